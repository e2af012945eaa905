/*
 * Shows the user's nickname, a switch for each of several search engines, and a background
 * auto-check switch. The engine switches are loaded from the User singleton and each toggle writes
 * straight back to it. The background switch mirrors whether AutoCheckAllIncludeService is running
 * and the user is logged in. Toggling it starts or stops that service and records the state in the
 * "isAutoCheck" preferences under the user's uid. Listeners are attached only after the initial
 * setChecked calls, so loading the screen does not start or stop anything.
 */
package com.galtefen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galtefen.dialog.MyDialog;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.SwitchButton;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.utils.ServiceStatusUtils;

//设置Activity，包括各搜索引擎开关和后台自动检测开关
public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private SwitchButton setting_baidu_switcher, setting_baidumb_switcher, setting_sm_switcher, setting_sougoumb_switcher, setting_sougou_switcher, setting_haosou_switcher,
			setting_seekInBackground_switch;
	private SharedPreferences sp;
	private TextView nickTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initEvent();
		changeTitleText("设置");
		// Must be set before initUI, which writes to these preferences.
		sp = getSharedPreferences("isAutoCheck", Context.MODE_PRIVATE);
		initUI();
	}

	private void initUI() {
		setting_seekInBackground_switch = (SwitchButton) findViewById(R.id.setting_seekInBackground_switch);
		setting_baidu_switcher = (SwitchButton) findViewById(R.id.setting_baidu_switcher);
		setting_baidumb_switcher = (SwitchButton) findViewById(R.id.setting_baidumb_switcher);
		setting_sm_switcher = (SwitchButton) findViewById(R.id.setting_sm_switcher);
		setting_sougoumb_switcher = (SwitchButton) findViewById(R.id.setting_sougoumb_switcher);
		setting_sougou_switcher = (SwitchButton) findViewById(R.id.setting_sougou_switcher);
		setting_haosou_switcher = (SwitchButton) findViewById(R.id.setting_haosou_switcher);
		// 刷新用户昵称
		nickTextView = (TextView) findViewById(R.id.tv_nick);
		nickTextView.setText(User.shareInstance().getUsername());
		setting_baidu_switcher.setChecked(User.shareInstance().isBaiduOn());
		setting_baidumb_switcher.setChecked(User.shareInstance().isBaiduMbOn());
		setting_sougoumb_switcher.setChecked(User.shareInstance().isSougouMbOn());
		setting_sougou_switcher.setChecked(User.shareInstance().isSougouOn());
		setting_haosou_switcher.setChecked(User.shareInstance().isHaosouOn());
		setting_sm_switcher.setChecked(User.shareInstance().isShenmaOn());

		setting_baidu_switcher.setOnCheckedChangeListener(this);
		setting_baidumb_switcher.setOnCheckedChangeListener(this);
		setting_haosou_switcher.setOnCheckedChangeListener(this);
		setting_sougou_switcher.setOnCheckedChangeListener(this);
		setting_sougoumb_switcher.setOnCheckedChangeListener(this);
		setting_sm_switcher.setOnCheckedChangeListener(this);

		// 判断是否运行
		boolean isRunningService = ServiceStatusUtils.isRunningService(SettingActivity.this, "com.galtefen.services.AutoCheckAllIncludeService");
		SharedPreferences.Editor edit = sp.edit();
		// The stored flag is rewritten from the actual service state every time the screen opens.
		// A logged-out user gets an unchecked switch and no entry written.
		if (isRunningService && User.shareInstance().isLogined()) {
			setting_seekInBackground_switch.setChecked(true);
			edit.putBoolean(User.shareInstance().getUid(), true);
		} else {
			if (User.shareInstance().isLogined()) {
				edit.putBoolean(User.shareInstance().getUid(), false);
			}
			setting_seekInBackground_switch.setChecked(false);
		}
		edit.commit();
		// Attached last so the setChecked calls above do not reach onCheckedChanged.
		setting_seekInBackground_switch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// One listener serves all seven switches; each engine case only updates the matching User
		// flag.
		switch (buttonView.getId()) {
		case R.id.setting_baidu_switcher://百度开关
			User.shareInstance().setBaidu(isChecked);
			break;
		case R.id.setting_sm_switcher://神马开关
			User.shareInstance().setShenma(isChecked);
			break;
		case R.id.setting_baidumb_switcher://百度移动
			User.shareInstance().setBaiduMb(isChecked);
			break;
		case R.id.setting_haosou_switcher://好搜开关
			User.shareInstance().setHaosou(isChecked);
			break;
		case R.id.setting_sougou_switcher://搜狗开关
			User.shareInstance().setSougou(isChecked);
			break;
		case R.id.setting_sougoumb_switcher://搜狗移动开关
			User.shareInstance().setSougouMb(isChecked);
			break;
			//自动检测开关
		case R.id.setting_seekInBackground_switch://要判断用户是否登录
			SharedPreferences.Editor edit = sp.edit();
			Intent intent = new Intent(this, AutoCheckAllIncludeService.class);
			// The switch's own state is read here; it equals the isChecked argument for this
			// button.
			if (!setting_seekInBackground_switch.isChecked()) {
				// 开关关闭的状态，要去停止检测
				setting_seekInBackground_switch.setChecked(false);
				stopService(intent);
				edit.putBoolean(User.shareInstance().getUid(), false);
			} else {// 如果是开关打开的状态，再去判断是否有登录
				// Turning the switch on needs a logged-in user; only then is the service started
				// and true stored under the uid.
				if (User.shareInstance().isLogined()) {
					setting_seekInBackground_switch.setChecked(true);
					System.out.println("有wifi，开按钮");
					startService(intent);
					edit.putBoolean(User.shareInstance().getUid(), true);
				} else {
					// When logged out, the switch is turned back off and a new dialog is built for
					// each attempt; no preference changes in this branch, so the commit below
					// writes nothing new.
					setting_seekInBackground_switch.setChecked(false);
					MyDialog dialog = new MyDialog(this, 250, 100, R.layout.layout_dialog, R.style.Theme_dialog);
					TextView message = (TextView) dialog.findViewById(R.id.message);
					message.setText("您还没有登录，请先去登录。");
					dialog.show();
				}

			}
			edit.commit();
			break;
		default:
			break;
		}
	}

}
