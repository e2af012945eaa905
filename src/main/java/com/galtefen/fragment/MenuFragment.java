/*
 * Builds the left side menu of HomePageActivity and turns taps on its rows into content changes.
 * onCreateView inflates a ScrollView, and onActivityCreated then calls init, which finds every
 * row, registers this fragment as its listener and draws the header through createPhoto. onClick
 * maps the tapped row to a new content fragment, sends most rows through loginReady first,
 * highlights a row with setselectTrue and hands the fragment to the activity's switchContent.
 * userName and userPhoto are static, so the static createPhoto can redraw the header from
 * elsewhere; they point at the views of the instance that ran init last. Other fragments call
 * setselectTrue with the public row fields from their onResume, which works only after init has
 * run.
 */
package com.galtefen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtefen.activity.HomePageActivity;
import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MoreFragment;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;
import com.galtefen.model.User;
import com.galtefen.utils.ImageUtil;

/**
 * 左侧菜单栏
 * */
@SuppressLint("ResourceAsColor") 
public class MenuFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static and assigned in init, so createPhoto can reach the header views without a
	 * MenuFragment instance.
	 */
	public static TextView userName;
	public static ImageView userPhoto;
	private ScrollView view;
	public LinearLayout headlayout;
	public LinearLayout signinLayout;
	public LinearLayout refurbishLayout;
	public LinearLayout employLayout;
	public LinearLayout homepageLayout;
	public LinearLayout myMessageInclude;    //统计信息
	public LinearLayout MyMessageLayout;
	public LinearLayout MyshopLayout;
	public LinearLayout myPhoto;            //我的相册
	public LinearLayout systemMessageLayout;
	public LinearLayout setUpLayout;
	public LinearLayout aboutourLayout;
	public LinearLayout versionLayout;
	public LinearLayout skillLayout;
	/**
	 * Set back to 1 by reFreshOrCheck each time a MyMessageFragment is built.
	 */
	public static int firstin = 1;
	int index = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {	
		//定义要返回的对象
		view= (ScrollView) inflater.inflate(R.layout.activity_base, container, false);
		return view;
	}
	/**
	 * Reads from view, so it must run after onCreateView; onActivityCreated guarantees that order.
	 */
	public void init(){
		userPhoto = (ImageView) view.findViewById(R.id.userPhoto);
	 	// The default avatar is drawn rounded first; the createPhoto call at the end of init may
	 	// replace it with the stored photo.
	 	userPhoto.setImageBitmap( ImageUtil.getRoundBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.leftuser)));
		userName = (TextView) view.findViewById(R.id.userName);

		headlayout = (LinearLayout) view.findViewById(R.id.headlayout);
		headlayout.setOnClickListener(this);
		signinLayout = (LinearLayout) view.findViewById(R.id.signinLayout);
		signinLayout.setOnClickListener(this);
		refurbishLayout = (LinearLayout) view.findViewById(R.id.refurbishLayout);
		refurbishLayout.setOnClickListener(this);
		employLayout = (LinearLayout) view.findViewById(R.id.employLayout);
		employLayout.setOnClickListener(this);
		homepageLayout = (LinearLayout) view.findViewById(R.id.homepageLayout);
		homepageLayout.setOnClickListener(this);
		MyMessageLayout = (LinearLayout) view.findViewById(R.id.MyMessageLayout);
		MyMessageLayout.setOnClickListener(this);
		MyshopLayout = (LinearLayout) view.findViewById(R.id.MyshopLayout);
		MyshopLayout.setOnClickListener(this);
		systemMessageLayout = (LinearLayout) view.findViewById(R.id.systemMessageLayout);
		systemMessageLayout.setOnClickListener(this);
		myPhoto = (LinearLayout) view.findViewById(R.id.myPhoto);
		myPhoto.setOnClickListener(this);
		myMessageInclude = (LinearLayout) view.findViewById(R.id.message_include);
		myMessageInclude.setOnClickListener(this);
		setUpLayout = (LinearLayout) view.findViewById(R.id.setUpLayout);
		setUpLayout.setOnClickListener(this);
		aboutourLayout = (LinearLayout) view.findViewById(R.id.aboutourLayout);
		aboutourLayout.setOnClickListener(this);
		versionLayout=(LinearLayout)view.findViewById(R.id.versionLayout);
		versionLayout.setOnClickListener(this);
		
		skillLayout = (LinearLayout) view.findViewById(R.id.skillLayout);
		skillLayout.setOnClickListener(this);
		// A null bitmap makes createPhoto choose between the logged-in user's stored photo and the
		// default avatar.
		createPhoto(null,getActivity());
	}
	/**为左侧菜单绘制头像*/
	public static void createPhoto(Bitmap bitmap,Context con) {
		// Any exception, such as a null header view when init has not run yet, is printed and
		// swallowed, so callers never see a failure.
		try {
			// With no bitmap a logged-in user gets the stored photo and, if known, the user name;
			// a logged-out user gets the center-cropped, rounded default image and a login prompt.
			// A given bitmap is cropped and rounded, and the name is left unchanged.
			if (null == bitmap) { // 加载上次上传的
				if (User.shareInstance().isLogined()) {
					ImageUtil.setPhoto(userPhoto);
					if (User.shareInstance().getUsername() != null) {
						userName.setText(User.shareInstance().getUsername());
					}
				}else {
					userPhoto.setImageBitmap( ImageUtil.getRoundBitmap(ImageUtil.centerCrop(BitmapFactory.decodeResource(con.getResources(),R.drawable.leftuser))));
					userName.setText("登录用户中心");					
				}
			} else {
				userPhoto.setImageBitmap( ImageUtil.getRoundBitmap(ImageUtil.centerCrop(bitmap)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onResume() {
		super.onResume();
	}
 
	@Override
	public void onClick(View v) {
		// Stays null for the version row and for check-in, so no content switch happens for them.
		Fragment newContent = null;
		switch (v.getId()) {
		case R.id.versionLayout:
			Gl.versionlayout();
			break;
		case R.id.headlayout:  //头像
			// When loginReady returns false it has already started LoginActivity, so the click
			// ends here without a switch.
			if (loginReady()) {
				newContent = new UserInfoFragment();
			}else {
				return;
			}
			break;
		case R.id.signinLayout: //签到
			// When logged in, check-in runs in the activity and returns without switching or
			// highlighting; when logged out, the break leaves newContent null.
			if (loginReady()) {
				((HomePageActivity) getActivity()).doCheckIn();
				return;
			}
			break;
		case R.id.refurbishLayout:  //刷新
			if (loginReady()) {
				 // The refresh and publish rows both open MyMessageFragment, with "refurbish" or
				 // "employ" as its "one" argument, and highlight MyMessageLayout rather than their
				 // own row.
				 newContent = reFreshOrCheck("refurbish");
				 setselectTrue(MyMessageLayout);
			}else {
				return;
			}
			break;
		case R.id.employLayout:  //查看发布
			if (loginReady()) {
				newContent = reFreshOrCheck("employ");
				 setselectTrue(MyMessageLayout);
			
			}else {
				return;
			}
			break;
		case R.id.homepageLayout:  //首页
			// The home, tools, more and about rows need no login.
			newContent = new ContentFragment();
			setselectTrue(homepageLayout);
			break;
		case R.id.MyMessageLayout: //我的信息
			if (loginReady()) {
				newContent = reFreshOrCheck("");
				setselectTrue(MyMessageLayout);
			}else {
				return;
			}
			break;
		case R.id.MyshopLayout:
			if (loginReady()) {
				newContent = new MyshopFragment();
				setselectTrue(MyshopLayout);
			}else {
				return;
			}
			break;
		case R.id.systemMessageLayout:   //系统信息
			if (loginReady()) {
				newContent = new SystemSmsFragment();
				setselectTrue(systemMessageLayout);
			}else {
				return;
			}
			break;
		case R.id.skillLayout: //辅助工具
			newContent = new SkillFragment();
			setselectTrue(skillLayout);
			break;
		case R.id.myPhoto:
			if (loginReady()) {
			newContent = new MyPhotoAlbumFragment();
			setselectTrue(myPhoto);
			}else {
				return;
			}
			break;
		case R.id.message_include:
			if (loginReady()) {
				newContent = new StatisticalInformationFragment();
				setselectTrue(myMessageInclude);
			}else {
				return;
			}
			break;
		case R.id.setUpLayout:  //更多
			newContent = new MoreFragment();
			setselectTrue(setUpLayout);
			break;
		case R.id.aboutourLayout: //关于
			newContent = new AboutFragment();
			setselectTrue(aboutourLayout);
			break;
		}
		// Only rows that built a fragment reach the activity.
		if (newContent != null) {
			switchFragment(newContent);
		}
	}
	/**
	 * Builds a MyMessageFragment whose "one" argument is the given action; the MyMessageLayout row
	 * passes "".
	 */
	public Fragment  reFreshOrCheck(String action) {
		Fragment newContent = new MyMessageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("one", action);
		newContent.setArguments(bundle);
		firstin = 1;
		return newContent;
	}
	/**
	 * Clears the selected state of all fourteen menu rows and then selects v, so exactly one row
	 * shows as selected; a view outside the menu is selected and every row is cleared.
	 */
	public void setselectTrue(View v) {
		//将所有的组件设置非选状态
		myMessageInclude.setSelected(false);
		headlayout.setSelected(false);
		signinLayout.setSelected(false);
		refurbishLayout.setSelected(false);
		employLayout.setSelected(false);
		homepageLayout.setSelected(false);
		MyMessageLayout.setSelected(false);
		MyshopLayout.setSelected(false);
		systemMessageLayout.setSelected(false);
		setUpLayout.setSelected(false);
		aboutourLayout.setSelected(false);
		versionLayout.setSelected(false);
		skillLayout.setSelected(false);
		myPhoto.setSelected(false);
		//将点击的组件设置为选中
		v.setSelected(true);
	}
	//切换界面
	private void switchFragment(Fragment fragment) {
		// getActivity is null once the fragment is detached, and then the switch is skipped.
		if (getActivity() == null) {
			return;
		}
		((HomePageActivity) getActivity()).switchContent(fragment);
	}

	/**
	 * Returns true for a logged-in user; otherwise it starts LoginActivity with request code 1 and
	 * returns false so the caller stops.
	 */
	public Boolean loginReady() {
		if (User.shareInstance().isLogined()) {
			return true;
		}  else {
			Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(loginIntent, 1);
		}
		return false;
	}

}
