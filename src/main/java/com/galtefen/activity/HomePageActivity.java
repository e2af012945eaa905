/*
 * Runs the app's main screen inside a sliding-menu activity. onCreate puts a content fragment and
 * a menu fragment in place, wires the title bar, and may start a background auto-update service,
 * based on per-user preferences and the network type. Fragments call the public methods to change
 * the title, show or hide the share, plus, camera and dots buttons, and swap the centre page
 * through switchContent, which also closes the menu. Two popups, built lazily from the plus and
 * dots buttons, offer check-in, refresh, inquiry, settings, about and login or logout. A guide
 * overlay is offered on each onStart until it has been tapped once.
 */
package com.galtefen.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.dialog.MyDialog;
import com.galtefen.fragment.AboutFragment;
import com.galtefen.fragment.ContentFragment;
import com.galtefen.fragment.MenuFragment;
import com.galtefen.fragment.SystemSmsFragment;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.HYConstants;
import com.galtefen.hy88.MyPreferences;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.utils.DensityUtil;
import com.galtefen.utils.NetUtil;
import com.galtefen.utils.ServiceStatusUtils;
import com.galtefen.utils.log.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galtefen.utils.shareUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.update.UmengUpdateAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends SlidingFragmentActivity{
	protected static final String TAG = "HomePageActivity";
	/**
	 * Holds the ContentFragment created in initLeftRightSlidingMenu; onKeyDown switches back to
	 * this same instance when back is pressed on any other page.
	 */
	private Fragment mContent;//中间内容区域的Fragment
	public Fragment menuFragment; //左侧菜单Fragment
	/**
	 * Set only by switchContent with a non-null fragment, so it stays null until the first switch.
	 */
	public Fragment currentFragment;//当前页面的Fragment
	private SlidingMenu sm;//侧滑菜单
	private LinearLayout leftlayout;//左边按钮布局区域
	private ImageView imgbtn_left;//左边按钮
	private ImageButton btn_right;//右侧DOTS按钮
	protected ImageButton imgbtn_right;//右侧“+”号/相机按钮
	/**
	 * Both popups are built on first use and set back to null when a touch inside them or the back
	 * key dismisses them, so the next click rebuilds them.
	 */
	private PopupWindow leftwindow;
	private PopupWindow rightwindow;
	/**
	 * Replaced by the popup's own label in initRightPopupWindow; rightPopShowLogin_Logout writes
	 * to whichever TextView is current.
	 */
	TextView tv_login_logout = new TextView(Gl.Ct());
	private ImageView iv_share;
	public static int page = 1;
	/**
	 * Static, so the double-press state is shared by all instances; a timer resets it 2000 ms
	 * after the first press.
	 */
	private static Boolean isExit = false;//退出判断全局变量
	private TextView tv_title; //标题
	private SharedPreferences sharedPre;
	private Intent autoCheckAllIntent;
	private MyDialog requestDialog;
	/**
	 * Zero means no guide image is shown; onCreate sets it before onStart reads it.
	 */
	private int guideResourceId=0;

	@Override
	protected void onStart() {
		super.onStart();
		// Called on each start; the guided flag in preferences keeps the overlay from returning
		// once it has been tapped.
		addGuideImage();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent is needed so that getIntent below returns the new intent and not the one that
		// created the activity.
		super.onNewIntent(intent);
		//接收SystemSmsFragment意图
		setIntent(intent);
		String fromActivity = getIntent().getStringExtra("SystemSmsFragment");
		if("SystemSmsFragment".equals(fromActivity)){
			switchContent(new SystemSmsFragment());//直接加载站内信
		}
	}
	
	/**
	 * 在内容视图的父FrameLayout上添加引导图，点击后移除并记录已引导
	 */
	private void addGuideImage() {
		// Null if the current layout has no my_content_view, in which case no overlay is added.
		View view = getWindow().getDecorView()
				.findViewById(R.id.my_content_view);
		// The guided flag is keyed by the class name, so each activity class records its own guide
		// separately.
		if (view != null && !MyPreferences.activityIsGuided(this, getClass().getName())) {
			ViewParent parent = view.getParent();
			// The overlay is added only when the parent is a FrameLayout, so that it stacks over
			// the content instead of being laid out beside it.
			if (parent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) parent;
				if (guideResourceId != 0) {
					final ImageView guideImage = new ImageView(this);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					guideImage.setLayoutParams(params);
					// FIT_XY stretches the image to fill the whole frame, whatever its aspect
					// ratio.
					guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
					guideImage.setImageResource(guideResourceId);
					guideImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// One tap both removes the overlay and records the flag, so the guide
							// is shown only until its first tap.
							frameLayout.removeView(guideImage);
							MyPreferences.setIsGuided(HomePageActivity.this.getApplicationContext(), HomePageActivity.this.getClass().getName());
						}
					});
					// Added last, so it is drawn above its siblings and receives the taps.
					frameLayout.addView(guideImage);
				}
			}
		}
	}
	/**
	 * 设置引导图资源
	 * @param resId 引导图id
	 */
	protected void setGuideResId(int resId) {
		guideResourceId = resId;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动应用，检查是否需要更新版本
		if(SplashActivity.updateChecked == 0){
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		SplashActivity.updateChecked = 1;
		}
		// The fragment transactions committed here run after this method, once setContentView has
		// inflated the frame that holds R.id.content.
		initLeftRightSlidingMenu();
		setContentView(R.layout.frame_content);
		//title设置
		initTitleBar();
		
		// 获取intent传过来的意图，之后作相应的判断根据不同的传值加载不同的Fragment
		String fromActivity = getIntent().getStringExtra("SystemSmsFragment");
		// Opens the inbox fragment directly when the launching intent carries the matching extra.
		if("SystemSmsFragment".equals(fromActivity)){
			switchContent(new SystemSmsFragment());//直接加载站内信
		}
		// 自动数据更新
		sharedPre = getSharedPreferences("isAutoCheck", Context.MODE_PRIVATE);
		// One intent is kept in a field so logout can stop the same service it started.
		autoCheckAllIntent = new Intent(getApplicationContext(),AutoCheckAllIncludeService.class);
		
		// Looks the user up by username; with no entry the default "" comes back.
		String str = sharedPre.getString(User.shareInstance().getUsername(),"");
		// An empty value counts as a first login: the service starts if the user is logged in and
		// NetUtil.getAPNType returns 1, without checking any stored switch.
		if(str != null && "".equals(str)){// 首次登陆优先打开自动数据更新
			if(User.shareInstance().isLogined()&& NetUtil.getAPNType(getApplicationContext())==1){
				startService(autoCheckAllIntent);
			}
		}else {
			// Otherwise the stored on/off switch is read under the uid, a different key from the
			// username above, and defaults to off.
			boolean isAuto = sharedPre.getBoolean(User.shareInstance().getUid(), false);
			// 开启自动数据更新
			if (isAuto && User.shareInstance().isLogined()&& NetUtil.getAPNType(getApplicationContext()) == 1) {
				startService(autoCheckAllIntent);
			}
		}
		// A 250 by 130 dialog that logout shows while its request is in flight.
		requestDialog = new MyDialog(this, 250, 130, R.layout.dialog_layout, R.style.Theme_dialog);
		setGuideResId(R.drawable.yindao01);
	}

	/**
	 * title栏初始化设置
	 */
	private void initTitleBar() {
		/*左侧按钮*/
		leftlayout = (LinearLayout) findViewById(R.id.leftlayout);
		imgbtn_left = (ImageView) findViewById(R.id.imgbtn_left);
		// Sets the menu-lines icon on the left button; the whole left layout is the click target.
		imgbtn_left.setImageResource(R.drawable.menuline);	
		// 点击切换侧滑菜单
		leftlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(TAG,"侧滑菜单按钮点击了");
				sm.toggle();// 切换菜单状态
			}
		});
		/*标题logo*/
		ImageView iv_imgleft = (ImageView) findViewById(R.id.iv_imgleft);
		iv_imgleft.setImageResource(R.drawable.hylogo);
		/*右侧分享按钮*/
		iv_share = (ImageView) findViewById(R.id.imgbtn_share);
		/*右侧布局按钮集合*/
		ImageButton imgbtn_text = (ImageButton) findViewById(R.id.imgbtn_text);
		// Both right-hand buttons start hidden; showPlusButton and showCameraButton reveal
		// imgbtn_right again.
		imgbtn_text.setVisibility(View.GONE);
		imgbtn_right = (ImageButton) findViewById(R.id.imgbtn_right);
		imgbtn_right.setVisibility(View.GONE);
		/*右侧Dots按钮*/
		btn_right = (ImageButton) findViewById(R.id.btn_right);
		btn_right.setImageResource(R.drawable.dots);
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(TAG,"DOTS按钮点击了");
				// Builds the popup or dismisses an existing one, then shows it below the button,
				// shifted 110 dp left and 4 dp down.
				getRightPopupWindow();
				rightwindow.showAsDropDown(v,DensityUtil.dip2px(HomePageActivity.this, -110), 
						DensityUtil.dip2px(HomePageActivity.this, 4));
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title); /*动态设置title*/
		
	}

	/**
	 * 初始化动态加载SlidingMenu
	 */
	private void initLeftRightSlidingMenu() {
		// 用ContentFragment替换展示区域
		mContent = new ContentFragment();
		// The centre page is placed before the menu is attached, so the content frame already
		// holds a ContentFragment when the menu first opens.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, mContent).commit();
		// 设置侧拉菜单显示视图
		setBehindContentView(R.layout.frame_menu);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// 用MenuFragment替换菜单视图
		menuFragment = new MenuFragment();
		fragmentTransaction.replace(R.id.fragment_menu, menuFragment);
		fragmentTransaction.commit();
		// 设置SlidingMenu视图属性相关
		sm = getSlidingMenu();
		// Shadow is 10 px wide; the behind offset leaves 88 dp of content visible while the menu
		// is open; touch mode FULLSCREEN lets a swipe anywhere on the content open the menu.
		sm.setShadowWidth(10);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffset(DensityUtil.dip2px(this, 88));
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	/**
	 * 设置当前页title右侧分享按钮信息并触发点击事件
	 */
	@SuppressLint("NewApi")
	public void showShareBtn() {
		iv_share.setVisibility(View.VISIBLE);
		iv_share.setImageResource(R.drawable.share_tit);
		iv_share.setOnClickListener(new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The activity's handler is passed in, so share results come back as messages
				// handled at the end of this class.
				shareUtil.showShareToApp(getApplicationContext(), v.getRootView(),handler);//分享
			}
		});
	}
	/**
	 * 其他页面右侧显示“+”号按钮信息
	 */
	public void showPlusButton() {
		imgbtn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setImageResource(R.drawable.plus);
		// Each call replaces any earlier listener on this shared button, including one a camera
		// page set on the same button.
		imgbtn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(TAG,"+按钮点击了");
				getLeftPopupWindow();
				leftwindow.showAsDropDown(v,DensityUtil.dip2px(HomePageActivity.this, -100),  
						DensityUtil.dip2px(HomePageActivity.this, 4));
			}
		});
	}
	/**
	 * 其他界面隐藏右侧"+"号图标
	 */
	public void otherPageHidePlusBbn(){
		imgbtn_right.setVisibility(View.GONE);
	}
	/**
	 * 其他界面隐藏右侧“分享”图标
	 */
	public void otherPageHideShareBtn() {
		iv_share.setVisibility(View.GONE);	
	}
	/**
	 * 其他界面右侧“相机”图标
	 */
	public ImageButton showCameraButton() {
		imgbtn_right.setVisibility(View.VISIBLE);
		imgbtn_right.setImageResource(R.drawable.camera);
		// Returns the shared button so the calling page can attach its own listener; until it
		// does, a listener set earlier by showPlusButton stays attached.
		return imgbtn_right;
	}
	/**
	 * 其他界面隐藏DOTS点
	 */
	public void hidePointButton(){
		btn_right.setVisibility(View.GONE);
	}
	/**
	 * 动态设置标题内容
	 */
	public void changTitleText(String text){
		tv_title.setText(text);
	}
	/**
	 * “点击签到”-弹出Pop
	 */
	private void getLeftPopupWindow(){
		// An existing window is only dismissed and kept; a missing one is built. Either way the
		// caller then shows it, so one instance is reused.
		if(null !=leftwindow){
			leftwindow.dismiss();
		}else {
			initLeftPopupWindow();
		}
	}
	/**
	 * “点击签到”-布局加载
	 */
	@SuppressLint("InflateParams") 
	protected void initLeftPopupWindow() {
		View layout = getLayoutInflater().inflate(R.layout.left_pop_layout,null, false);
		// 140 by 121 dp and focusable; the transparent background drawable lets touches outside
		// the window dismiss it.
		leftwindow = new PopupWindow(layout,DensityUtil.dip2px(this, 140), DensityUtil.dip2px(this, 121), true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		leftwindow.setBackgroundDrawable(dw);
		leftwindow.setFocusable(true);
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch inside the layout closes the window and drops the reference; returning
				// false leaves the event unconsumed here.
				if (null != leftwindow && leftwindow.isShowing()) {
					leftwindow.dismiss();
					leftwindow = null;
				}
				return false;
			}
		});
		
		RelativeLayout rl_sign = (RelativeLayout) layout.findViewById(R.id.rl_sign);//签到按钮
		RelativeLayout rl_refresh = (RelativeLayout) layout.findViewById(R.id.rl_refresh);//信息刷新
		RelativeLayout rl_inquiry = (RelativeLayout) layout.findViewById(R.id.rl_inquiry);//查收录
		
		rl_sign.setOnClickListener(new OnClickListener() {//签到
			@Override
			public void onClick(View v) {
				System.out.println("签到操作");
				// If loginReady returns false, nothing happens and the window stays open.
				if( ((MenuFragment) menuFragment).loginReady()){
					doCheckIn();	
					leftwindow.dismiss();
				}
			}
		});
		rl_refresh.setOnClickListener(new OnClickListener() {//刷新
			@Override
			public void onClick(View v) {
				System.out.println("刷新操作");
				if(((MenuFragment) menuFragment).loginReady()){
					// reFreshOrCheck picks the page from the key string; switchContent ignores a
					// null result but still closes the sliding menu.
					Fragment fragment = ((MenuFragment) menuFragment).reFreshOrCheck("refurbish");
					switchContent(fragment);
					leftwindow.dismiss();
				}
			}
		});
		rl_inquiry.setOnClickListener(new OnClickListener() {//查收录
			
			@Override
			public void onClick(View v) {
				System.out.println("查收录操作");
				if(((MenuFragment) menuFragment).loginReady()){
					Fragment fragment = ((MenuFragment) menuFragment).reFreshOrCheck("employ");
					switchContent(fragment);
					leftwindow.dismiss();
				}
			}
		});
	}
	/**
	 * 发送签到请求
	 */
	public void doCheckIn(){
		// Delegates the check-in request to Gl, passing this activity.
		Gl.doCheckIn(this);
	}
	/**
	 * “点击DOTS”-弹出右侧pop
	 */
	private void getRightPopupWindow() {
		if(null !=rightwindow){
			rightwindow.dismiss();
		}else {
			initRightPopupWindow();
		}	
	}
	/**
	 * “点击DOTS”-布局加载
	 */
	@SuppressLint("InflateParams") 
	protected void initRightPopupWindow() {
		View layout = getLayoutInflater().inflate(R.layout.right_pop_layout,null, false);
		// Same size, background and touch-to-dismiss rules as the left popup.
		rightwindow = new PopupWindow(layout, DensityUtil.dip2px(this, 140), DensityUtil.dip2px(this, 121), true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		rightwindow.setBackgroundDrawable(dw);
		layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (rightwindow != null && rightwindow.isShowing()) {
					rightwindow.dismiss();
					rightwindow = null;
				}
				return false;
			}
		});
		
		RelativeLayout rl_setup = (RelativeLayout) layout.findViewById(R.id.rl_setup);//设置
		RelativeLayout rl_about = (RelativeLayout) layout.findViewById(R.id.rl_about);//关于
		RelativeLayout rl_out = (RelativeLayout) layout.findViewById(R.id.rl_out);//退出
		tv_login_logout = (TextView) layout.findViewById(R.id.tv_login_logout);	
		//动态设置登录、注销
		rightPopShowLogin_Logout();
		
		rl_setup.setOnClickListener(new OnClickListener() {//设置
			@Override
			public void onClick(View v) {
				System.out.println("设置操作");
				Fragment fragment = new MoreFragment();
				switchContent(fragment);
				rightwindow.dismiss();
			}
		});
		rl_about.setOnClickListener(new OnClickListener() {//关于
			@Override
			public void onClick(View v) {
				System.out.println("关于操作");
				Fragment fragment = new AboutFragment();
				switchContent(fragment);
				rightwindow.dismiss();
			}
		});

		rl_out.setOnClickListener(new OnClickListener() {//退出
			@Override
			public void onClick(View v) {
				// The same row logs in when no user is logged in and logs out otherwise; the
				// window is dismissed in both cases.
				if (!User.shareInstance().isLogined()) {// 没有登录
					Intent loginIntent = new Intent(HomePageActivity.this,LoginActivity.class);
					startActivityForResult(loginIntent, LoginActivity.requestCode);
				} else {
					// 退出登录
					logout();
				}
				rightwindow.dismiss();
			}
		});
	}
	/**
	 * 动态显示“登录”/"注销"按钮
	 */
	public void rightPopShowLogin_Logout(){
		// Reads the shared User state on each call, so it must be called again after a login or
		// logout.
		if(!User.shareInstance().isLogined()){
			tv_login_logout.setText("登录");
		}else {
			tv_login_logout.setText("注销");
		}
	}
	/**
	 * 返回时关闭已显示的PopupWindow
	 */
	public void onBackPressed() {
		// Back first closes at most one open popup and drops its reference, then still falls
		// through to the default back handling.
		if (null != rightwindow && rightwindow.isShowing()) {
			rightwindow.dismiss();
			rightwindow = null;
		} else if (null != leftwindow && leftwindow.isShowing()) {
			leftwindow.dismiss();
			leftwindow = null;
		} else {
			System.out.println("其他。。。");
		}
		super.onBackPressed();
	}
	/**
	 * 每个Fragment切换的时候都要调用替换，将当前Fragment替换
	 */
	public void switchContent(Fragment fragment) {
		// The new fragment replaces whatever is in R.id.content; a null argument skips the swap,
		// but the menu is still closed.
		if (fragment!=null) {
			currentFragment = fragment;
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.content, currentFragment)
					.commit();
		}
		getSlidingMenu().showContent();
	}
	/**
	 * 响应系统返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the content page starts the double-press exit; on any other page, including the
		// initial state where currentFragment is null, it returns to mContent. Returning false
		// skips the default handling, so back never closes the activity from here directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentFragment instanceof ContentFragment) {//如果在内容页则双击退出........
				exitBy2Click();
			} else {//如果在除内容页之外，则点击系统返回键回到内容页。
				switchContent(mContent);
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 双击退出程序
	 */
	private void exitBy2Click() {
		// Example: the first press at t=0 sets the flag and shows the toast; a second press at
		// t=1500 ms finishes the activity; a press at t=2500 ms finds the flag reset and only
		// shows the toast again.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() 
			{
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else { finish(); }
	}
	/**
	 * 注销登录
	 */
	public void logout() {
		// Cookies are cleared before the request is sent, so they are gone even if the server call
		// fails.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager.getInstance().removeAllCookie();
		
		AsyncHttpClient httpClient = Gl.sharedAsyncClient();
		String uid = User.shareInstance().getUid();
		// The current uid is appended as the last query parameter.
		final String url = "http://www.portal.example/api/android/logout.do?sec=YOUR_API_SECRET&ver=7&uid="+uid;
		httpClient.get(url, new JsonHttpResponseHandler(){ 
			@Override
			public void onStart() {
				super.onStart();
				// Shown when the request starts; onFinish hides it after either success or
				// failure.
				requestDialog.show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				if(requestDialog.isShowing()){
					requestDialog.dismiss();
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Local state is reset only when the response's state field is true; a missing
					// field throws a JSONException, which is caught and printed without any
					// change.
					if(response.getBoolean("state")){
						//清除本地数据信息
						clearSp("statistic_data");
						clearSp("msgNum");
						User.shareInstance().onLogoutSuccess();
						//判断服务是否被开启，如果开启了自动后台数据更新，则注销的时候把数据更新服务关掉
						if(ServiceStatusUtils.isRunningService(getApplicationContext(), "com.galtefen.services.AutoCheckAllIncludeService")){
							stopService(autoCheckAllIntent);
						}	
						// 刷新内容页面
						HomePageActivity.this.switchContent(new ContentFragment());
						// 用户退出，刷新侧滑菜单界面
						MenuFragment.createPhoto(null, HomePageActivity.this);
						// 跳转到登录界面
						Intent intent = new Intent();
						intent.setClass(HomePageActivity.this, LoginActivity.class);
						// Opens the login screen on top of this activity without finishing it.
						startActivity(intent);
						//动态显示“登录”/"注销"按钮
						HomePageActivity.this.rightPopShowLogin_Logout();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				// Only a toast is shown; cookies are already cleared, but the user state stays
				// logged in.
				Toast.makeText(HomePageActivity.this, "登出失败，服务器异常", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}		
		});
	}
	/**
	 * 注销的时候清除SharedPreferences存储的信息
	 */
	private void clearSp(String name){
		// clear plus commit empties the named preference file synchronously.
		SharedPreferences sp = getSharedPreferences(name,Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.clear();
		e.commit();
	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity and handles
	 * messages there; codes 0, 1, 5, 6 and 7 each show a toast, and any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			/*
			 * 显示分享结果
			 */
			switch (msg.what) 
			{
			case 0:
				Toast.makeText(HomePageActivity.this, "系统错误",Toast.LENGTH_LONG).show();
				break;
			case 1 : //分享成功
				// The points amount comes from HYConstants.JIFEN; this toast is centred on screen,
				// unlike the others.
				Toast toast = Toast.makeText(HomePageActivity.this, "恭喜您获得了" + HYConstants.JIFEN + "积分！" , Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case 5:
				Toast.makeText(HomePageActivity.this, "取消分享",Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(HomePageActivity.this, "失败了",Toast.LENGTH_LONG).show();
				break;
			case 7 : //已经分享过
				Toast.makeText(HomePageActivity.this, "只有每天的第一次分享才可以送积分噢",Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
}
