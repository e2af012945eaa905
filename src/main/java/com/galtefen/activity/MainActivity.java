/*
 * Hosts the app's three bottom tabs, swapping a fresh fragment into R.id.content and recoloring
 * the tab icons on each tap. onCreate stores the instance for shareInstance, runs the Umeng update
 * check while SplashActivity.OnAppStart is 0, then calls initView. initView chooses whether to
 * start the background AutoCheckAllIncludeService from a saved preference, login state and network
 * type. onResume shows the Baidu update UI once per activity instance and asks for storage
 * permission whenever it is missing, and two back presses within 2 seconds end the process.
 */
package com.galtefen.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.galtefen.fragment.HomeFragment;
import com.galtefen.fragment.PersonalFragment;
import com.galtefen.fragment.SearchIncludeFragment;
import com.galtefen.hy88.R;
import com.galtefen.model.User;
import com.galtefen.services.AlarmServer;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.utils.HYConnectivity;
import com.galtefen.utils.NetUtil;
import com.galtefen.utils.PermissionUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentActivity implements View.OnClickListener ,
		ActivityCompat.OnRequestPermissionsResultCallback{
	public TextView home;
	public TextView searchIn;
	public TextView myHy;
	public static int page = 1;
	/**
	 * Request code passed to requestPermissions in onResume.
	 */
	public static Integer WRITE_EXTERNAL_STORAGE = 1;
	private Intent autoCheckAllIntent;
	private SharedPreferences sharedPre;
	private Boolean isExit = false;//是否需要退出
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always count as more than 2 seconds since the last one.
	 */
	private long exitTime = 0;//退出时间

	/**
	 * onResume runs on every return to the foreground, so this flag limits the update UI to the
	 * first resume of this instance.
	 */
	private boolean hasShowUpdatedAction = false;
	/**
	 * Holds the most recently created MainActivity; it stays null until the first onCreate.
	 */
	private static MainActivity instance;

	public static MainActivity shareInstance() {
		return instance;
	}

	/* 显示收录页 */
	public void showMessageActivity() {
		// Going through onClick applies the same network and login checks, so the tab may not
		// change.
		onClick(searchIn);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before any other setup so shareInstance already returns this activity while the
		// rest of onCreate runs.
		instance = this;

		setContentView(R.layout.activity_main);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if(SplashActivity.OnAppStart==0) { //启动应用只执行一次更新
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			// While the flag stays 1, later onCreate calls skip the update check.
			SplashActivity.OnAppStart = 1;
		}

		initView();
	}

	private void initView() {
		sharedPre=getSharedPreferences("isAutoCheck", Context.MODE_PRIVATE);
		autoCheckAllIntent = new Intent(MainActivity.this,
				AutoCheckAllIncludeService.class);
		// The default of "" means no setting has been saved under the current username.
		String isFirst = sharedPre.getString(User.shareInstance().getUsername(), "");

		AlarmServer.sendBroadcast();

		// With no saved setting, the automatic check defaults to on, but it starts only for a
		// logged-in user on network type 1.
		if(isFirst!=null&&"".equals(isFirst)) {
			if (User.shareInstance().isLogined()&&NetUtil.getAPNType(getApplicationContext())==1) { //判断是否为wifi网络
				startService(autoCheckAllIntent); //如果用户未进行设置，默认为开启 后台自动收录机制
			}
		}else {
			// Once a setting exists, the on/off value is read as a boolean stored under the uid
			// rather than the username, defaulting to off.
			boolean isAuto=sharedPre.getBoolean(User.shareInstance().getUid(),false);
			if (isAuto&&User.shareInstance().isLogined()&&NetUtil.getAPNType(getApplicationContext())==1) {
				startService(autoCheckAllIntent);
			}
		}

		// commitAllowingStateLoss does not throw if the activity's state has already been saved,
		// at the cost of losing this change on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.content,
				new HomeFragment()).commitAllowingStateLoss();
		home = (TextView) findViewById(R.id.home_ye);
		searchIn = (TextView) findViewById(R.id.search_include);
		myHy = (TextView) findViewById(R.id.my_hy);
		home.setOnClickListener(this);
		searchIn.setOnClickListener(this);
		myHy.setOnClickListener(this);
		chooseIcon(R.drawable.home, home, "#ff8030");
		chooseIcon(R.drawable.info_no, searchIn, "#b3b3b3");
		chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");
	}

	/**
	 * setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to its
	 * minimum size first; Color.parseColor throws IllegalArgumentException for a malformed color
	 * string.
	 */
	public void chooseIcon(int id, TextView tv, String color) {
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, drawable, null, null);
		tv.setTextColor(Color.parseColor(color));
	}

	@Override
	public void onClick(View v) {
		// Each case puts a new fragment instance into R.id.content and colors the tapped tab
		// "#ff8030" and the other two "#b3b3b3".
		switch (v.getId()) {
			case R.id.home_ye:
				getSupportFragmentManager().beginTransaction().replace(
						R.id.content, new HomeFragment()).commitAllowingStateLoss();
				chooseIcon(R.drawable.home, home, "#ff8030");
				chooseIcon(R.drawable.info_no, searchIn, "#b3b3b3");
				chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");
				break;
			case R.id.search_include:
				// When offline, a toast is shown and the current fragment and icons stay
				// unchanged.
				if (!HYConnectivity.hasNetwork()) {
					Toast.makeText(MainActivity.this,"网络不稳定，请稍候",Toast.LENGTH_LONG).show();
					break;
				}
				// A logged-out user is sent to LoginActivity, and the current tab stays selected.
				if (!User.shareInstance().isLogined()) {
					startActivity(new Intent(this, LoginActivity.class));
					break;
				}
				getSupportFragmentManager().beginTransaction().replace(
						R.id.content, new SearchIncludeFragment()).commitAllowingStateLoss();
				chooseIcon(R.drawable.home_no, home, "#b3b3b3");
				chooseIcon(R.drawable.info_new, searchIn, "#ff8030");
				chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");
				break;
			case R.id.my_hy:
				getSupportFragmentManager().beginTransaction().replace(
						R.id.content, new PersonalFragment()).commitAllowingStateLoss();
				chooseIcon(R.drawable.home_no, home, "#b3b3b3");
				chooseIcon(R.drawable.info_no, searchIn, "#b3b3b3");
				chooseIcon(R.drawable.user_new, myHy, "#ff8030");
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		// Returns false for every key and never calls super.onKeyDown.
		return false;
	}

	/* 双击退出 */
	private void exitBy2Click() {
		// Example: exitTime 0 and a press at 10,000 ms gives a gap of 10,000, so the toast shows
		// and exitTime becomes 10,000; a second press at 11,500 gives a gap of 1,500 and the app
		// exits.
		if ((System.currentTimeMillis() - exitTime) > 2000) {// 如果两次按键时间间隔大于2秒,则不退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// 将系统当前时间赋值给exitTime
			exitTime = System.currentTimeMillis();

		} else {
			// 否则退出程序
			finish();
			// Ends the whole process right after finish().
			System.exit(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(!hasShowUpdatedAction) {
			BDAutoUpdateSDK.uiUpdateAction(this, new MyUICheckUpdateCallback());
			hasShowUpdatedAction = true;
		}
		// Checked on every resume, so the request repeats each time the activity returns while the
		// permission is still missing.
		if (!PermissionUtils.hasExternal(this)) {
			ActivityCompat.requestPermissions(MainActivity.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					WRITE_EXTERNAL_STORAGE);
		}
		// Paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Both callback bodies are empty, so the update check's outcome has no further effect here.
	 */
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {

		}

		@Override
		public void onNoUpdateFound() {

		}
	}

	private static final String BUNDLE_ARG_KEY_WAP_URL = "wapUrl";
	/**
	 * Starts MainActivity from the given context, with the URL stored under the "wapUrl" extra
	 * key.
	 */
	public static void startActivity(Context context, String wapUrl) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(MainActivity.BUNDLE_ARG_KEY_WAP_URL, wapUrl);
		context.startActivity(intent);
	}

}
