/*
 * Shows the personal tab: onCreateView inflates the layout into the field view, then onViewCreated
 * binds the header and menu list in intiView and attaches the list click handler in initEvent.
 * Menu rows are built from the parallel label and icon arrays, and the click switch uses the same
 * row index; most rows send a logged-out user to the login screen first. createPhoto writes to the
 * static header fields that intiView assigns, and onDestroyView nulls them. onResume shows a toast
 * when a network exists but is not fast.
 */
package com.galtefen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.MsgSummarizeActivity;
import com.galtefen.activity.MyAlbumActivity;
import com.galtefen.activity.MyShopActivity;
import com.galtefen.activity.SettingActivity;
import com.galtefen.activity.SkillsActivity;
import com.galtefen.activity.SysmsgActivity;
import com.galtefen.activity.UserInfoActivity;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.LJNAboutActivity;
import com.galtefen.hy88.R;
import com.galtefen.hy88.adapter.PersonalAdapter;
import com.galtefen.model.User;
import com.galtefen.utils.HWFConnectivity;
import com.galtefen.utils.ImageUtil;
import com.galtefen.utils.LJNConstants;
import com.galtefen.utils.NetUtil;

/**
 * Personal tab: a header with the avatar, name, points and sign-in button, above a fixed menu
 * list. The header views are static so createPhoto can refresh them from elsewhere, and they
 * always point at the most recently created view, until that view is destroyed.
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onCreateView and read by intiView, which the lifecycle always calls later from
	 * onViewCreated.
	 */
	private View view;// 我的列表布局
	private ListView myListView;
	private ImageView sign_in;
	public static TextView user_name;
	private static TextView integral; // 用户积分显示
	/**
	 * Row i shows mContent[i] with icon mResId[i], and onItemClick's case i opens that row's
	 * screen, so reordering one of the three means reordering all of them.
	 */
	private String[] mContent = {"我的商铺", "系统消息", "发布技巧", "我的相册", "信息统计",
			"设置中心", "关于", "版本检测"};
	private int[] mResId = {R.drawable.shangpu, R.drawable.xitongxiaoxi_my,
			R.drawable.fabujiqiao, R.drawable.xiangce, R.drawable.xinxitongji,
			R.drawable.shezhi, R.drawable.guanyu, R.drawable.banben};
	public static ImageView head_photo;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		intiView();
		initEvent();
	}

	/**
	 * Shared by every menu row that needs a logged-in user.
	 */
	private void jumpLogin() {
		startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	private void initEvent() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the row index; for example, tapping the third row gives 2 and opens
				// SkillsActivity with no login check.
				switch (position) {

					case 0 :// 我的商铺
						if (!User.shareInstance().isLogined()) {// 没登录
							jumpLogin();
						} else {
							startActivity(new Intent(getActivity(),
									MyShopActivity.class));
						}
						break;

					case 1 : // 系统消息
						if (!User.shareInstance().isLogined()) {// 没登录
							jumpLogin();
						} else {// 登录了
							Intent systemMsg = new Intent(getActivity(),
									SysmsgActivity.class);
							startActivity(systemMsg);
						}
						break;
					case 2 : // 发布技巧
						Intent skills = new Intent(getActivity(),
								SkillsActivity.class);
						startActivity(skills);
						break;
					case 3 : // 我的相册
						if (!User.shareInstance().isLogined()) {// 没登录
							jumpLogin();
						} else {
							startActivity(new Intent(getActivity(),
									MyAlbumActivity.class));
						}
						break;
					case 4 : // 信息统计
						if (!User.shareInstance().isLogined()) {// 没登录
							jumpLogin();
						} else {
							Intent number = new Intent(getActivity(),
									MsgSummarizeActivity.class);
							startActivity(number);
						}
						break;
					case 5 : // 设置中心
						if (!User.shareInstance().isLogined()) {// 没登录
							jumpLogin();
						} else {
							Intent setting = new Intent(getActivity(),
									SettingActivity.class);
							startActivity(setting);
						}
						break;
					case 6 : // 关于
						Intent about = new Intent(getActivity(),
								LJNAboutActivity.class);
						startActivity(about);
						break;
					case 7 : // 版本检测
						// Version check is left to Gl and needs no login.
						Gl.versionlayout();
						break;
				}
			}
		});
	}

	/**
	 * Needs the inflated view from onCreateView, and assigns the static header fields that
	 * createPhoto later writes to.
	 */
	private void intiView() {
		sign_in = (ImageView) view.findViewById(R.id.sign_in);
		head_photo = (ImageView) view.findViewById(R.id.head_photo);
		user_name = (TextView) view.findViewById(R.id.user_name);
		integral = (TextView) view.findViewById(R.id.integral);

		// An empty username is shown as logged out: the placeholder label replaces the name and
		// the points line is hidden with GONE.
		if (User.shareInstance().getUsername().equals("")) {
			user_name.setText("登录用户中心");
			integral.setVisibility(View.GONE);
		} else {
			user_name.setText(User.shareInstance().getUsername());
			// For example, 30 points from getJifen are shown as "30积分".
			integral.setText(User.shareInstance().getJifen() + "积分");
		}
		sign_in.setOnClickListener(this);
		head_photo.setOnClickListener(this);
		myListView = (ListView) view.findViewById(R.id.my_list);
		PersonalAdapter adatper = new PersonalAdapter(mContent, mResId,
				getActivity());
		myListView.setAdapter(adatper);
		// ImageUtil fills the avatar view; createPhoto can later replace that image.
		ImageUtil.setPhoto(head_photo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.new_my, container, false);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Both header views use this fragment as listener; the avatar opens the login screen or,
		// when logged in, the profile screen.
		switch (v.getId()) {
			case R.id.head_photo :
				if (!User.shareInstance().isLogined()) {
					Intent loginIntent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					Intent loginIntent = new Intent(getActivity(),
							UserInfoActivity.class);
					startActivity(loginIntent);
				}

				break;
			case R.id.sign_in : // 签到
				if (!User.shareInstance().isLogined()) {
					Intent loginIntent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(loginIntent);
				} else {
					// Check-in is handed to LJNConstants with the host activity as context.
					LJNConstants.doCheckIn(getActivity());
				}
			default :
				break;
		}
	}

	/**
	 * The static fields are only set once intiView has run; before that and after onDestroyView
	 * they are null, and the catch below swallows the resulting exception.
	 */
	public static void createPhoto(Bitmap bitmap, Context con) {
		try {
			// A null bitmap means re-sync the header from User: a logged-in user gets the stored
			// avatar, the name and the points made VISIBLE again (intiView may have hidden them),
			// and a logged-out user gets the default image and placeholder text.
			if (bitmap == null) {
				if (User.shareInstance().isLogined()) {
					ImageUtil.setPhoto(head_photo);
					if (User.shareInstance().getUsername() != null) {
						user_name.setText(User.shareInstance().getUsername());
					}
					integral.setVisibility(View.VISIBLE);
					integral.setText(User.shareInstance().getJifen() + "积分");
				} else {
					head_photo.setImageResource(R.drawable.leftuser);
					user_name.setText("登录用户中心");
					integral.setText("");
				}
			} else {
				// A real bitmap replaces only the avatar: it is center-cropped and then rounded,
				// and the name and points are left as they are.
				head_photo
						.setImageBitmap(ImageUtil.getRoundBitmap(ImageUtil.centerCrop(bitmap)));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the statics so they do not hold destroyed views; a later createPhoto call then
		// throws inside its try and is only logged.
		head_photo = null;
		user_name = null;
		integral = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 有网络但网速慢时提示
		if (NetUtil.getAPNType(getActivity()) != -1
				&& !HWFConnectivity.isFastMobileNetwork(getActivity())) {
			Toast.makeText(getActivity(), "网络不稳定，请稍候", Toast.LENGTH_LONG).show();
		}
	}
}
