/*
 * Builds the settings screen for a HomePageActivity host. It shows the signed-in user's name, the
 * app version and one switch per search engine, and it controls the background checking service
 * (AutoCheckAllIncludeService). The engine switches are loaded from the User singleton and write
 * straight back to it when toggled. The background switch follows whether the service is running,
 * starts or stops it, and mirrors its state into the "isAutoCheck" preferences under the user's
 * uid. onCreateView opens the preferences and onActivityCreated then looks up and wires the views,
 * because initView needs both.
 */
package com.galtefen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.dialog.MyDialog;
import com.galtefen.fragment.MenuFragment;
import com.galtefen.fragment.UserInfoFragment;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.SwitchButton;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.utils.NetUtil;
import com.galtefen.utils.ServiceStatusUtils;

public class MoreFragment extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private TextView nickTextView;
	private View userInfoView;

	private Button refreshSwitchButton;
	private SwitchButton seekInBackground_switch;

	private SwitchButton baiduSwitchButton;
	private SwitchButton baiduMbSwitchButton;

	private SwitchButton shenmaMbSwitchButton;
	private SwitchButton haosouSwitchButton;

	private SwitchButton sougouMbSwitchButton;

	private SwitchButton sougouSwitchButton;

	/**
	 * Preferences file "isAutoCheck" holds one boolean per user, keyed by the uid, recording
	 * whether background checking is on for that user; it is opened in onCreateView and written in
	 * initView and onCheckedChanged.
	 */
	private SharedPreferences sp;

	private TextView nowVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Searches the host activity's view tree rather than this fragment's own view, so it finds the
	 * fragment's views only once they are attached to the activity; that is why the lookups happen
	 * in onActivityCreated.
	 */
	private View findViewById(int rid) {
		return getActivity().findViewById(rid);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only a HomePageActivity host gets its share and plus buttons hidden and its title set to
		// the settings text; any other host just gets the layout.
		if (getActivity() instanceof HomePageActivity) {
			((HomePageActivity) getActivity()).otherPageHideShareBtn();
			((HomePageActivity) getActivity()).otherPageHidePlusBbn();
			((HomePageActivity) getActivity()).changTitleText("设置");
		}
		// Opened here so that sp is ready before onActivityCreated calls initView, which writes to
		// it.
		sp = getActivity().getSharedPreferences("isAutoCheck", Context.MODE_PRIVATE);
		// Inflated without a parent, so the root's layout parameters from the XML are not applied;
		// the fragment manager attaches the view to its container afterwards.
		return inflater.inflate(R.layout.activity_more, null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first, because initEvent uses the userInfoView that initView finds.
		initView();
		initEvent();
	}

	private void initView() {
		nickTextView = (TextView) findViewById(R.id.tv_nick);
		userInfoView = findViewById(R.id.user_info);
		refreshSwitchButton = (Button) findViewById(R.id.setting_refresh_switcher);
		seekInBackground_switch = (SwitchButton) findViewById(R.id.setting_seekInBackground_switch);
		baiduSwitchButton = (SwitchButton) findViewById(R.id.setting_baidu_switcher);
		baiduMbSwitchButton = (SwitchButton) findViewById(R.id.setting_baidumb_switcher);
		shenmaMbSwitchButton = (SwitchButton) findViewById(R.id.setting_sm_switcher);
		haosouSwitchButton = (SwitchButton) findViewById(R.id.setting_haosou_switcher);
		sougouMbSwitchButton = (SwitchButton) findViewById(R.id.setting_sougoumb_switcher);
		sougouSwitchButton = (SwitchButton) findViewById(R.id.setting_sougou_switcher);
		nowVersion = (TextView) findViewById(R.id.setting_item_nowVersion);
		nowVersion.setText(Gl.getVersion());
		refreshSwitchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Gl.versionlayout();
			}
		});
		// The switch states are set before their listeners are attached below, so loading them
		// does not call onCheckedChanged and write the same values back into User.
		baiduSwitchButton.setChecked(User.shareInstance().isBaiduOn());
		baiduMbSwitchButton.setChecked(User.shareInstance().isBaiduMbOn());
		sougouMbSwitchButton.setChecked(User.shareInstance().isSougouMbOn());
		sougouSwitchButton.setChecked(User.shareInstance().isSougouOn());
		haosouSwitchButton.setChecked(User.shareInstance().isHaosouOn());
		shenmaMbSwitchButton.setChecked(User.shareInstance().isShenmaOn());
		baiduSwitchButton.setOnCheckedChangeListener(this);
		baiduMbSwitchButton.setOnCheckedChangeListener(this);
		haosouSwitchButton.setOnCheckedChangeListener(this);
		sougouSwitchButton.setOnCheckedChangeListener(this);
		sougouMbSwitchButton.setOnCheckedChangeListener(this);
		shenmaMbSwitchButton.setOnCheckedChangeListener(this);

		seekInBackground_switch.setOnClickListener(this);

		// The switch follows whether the service is actually running, not the stored preference,
		// and the preference is corrected to match. For a logged-in user, running gives true and
		// stopped gives false. When nobody is logged in, no key is written and the switch shows
		// off even if the service runs.
		boolean isAutoIsRunning = ServiceStatusUtils.isRunningService(
				getActivity(),
				"com.galtefen.services.AutoCheckAllIncludeService");
		SharedPreferences.Editor editor = sp.edit();
		if (isAutoIsRunning && User.shareInstance().isLogined()) {
			seekInBackground_switch.setChecked(true);
			editor.putBoolean(User.shareInstance().getUid(), true);
		} else {
			if (User.shareInstance().isLogined()) {
				editor.putBoolean(User.shareInstance().getUid(), false);
			}
			seekInBackground_switch.setChecked(false);
		}
		editor.commit();
		// Attached only after the initial setChecked, so that restoring the switch neither starts
		// nor stops the service.
		seekInBackground_switch.setOnCheckedChangeListener(this);
	}

	private void initEvent() {
		userInfoView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((MenuFragment) ((HomePageActivity) getActivity()).menuFragment)
				.setselectTrue(((MenuFragment) ((HomePageActivity) getActivity()).menuFragment).setUpLayout);
		// Runs again when the screen returns from LoginActivity, so a fresh login shows the new
		// name here.
		if (User.shareInstance().isLogined()) {
			nickTextView.setText(User.shareInstance().getUsername());
		} else {
			nickTextView.setText("未登录");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info:
			// Logged-in users are switched to UserInfoFragment; others are sent to LoginActivity,
			// and because the request is started from this fragment, its result comes back to this
			// fragment's onActivityResult.
			if (User.shareInstance().isLogined()) {
				if (getActivity() instanceof HomePageActivity) {
					((HomePageActivity) getActivity())
							.switchContent(new UserInfoFragment());
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, LoginActivity.requestCode);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LoginActivity.requestCode:
			// Only a successful login is announced; any other result, cancel included, passes
			// silently.
			if (resultCode == LoginActivity.resultCodeSucess) {
				Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.setting_seekInBackground_switch:
			SharedPreferences.Editor editor = sp.edit();

			Intent autoIntent = new Intent(getActivity(),
					AutoCheckAllIncludeService.class);
			// Turning the switch off always stops the service and stores false under the current
			// uid, with no login or network check.
			if (seekInBackground_switch.isChecked() == false) {
				System.out.println("关闭按钮");
				seekInBackground_switch.setChecked(false);
				getActivity().stopService(autoIntent);
				editor.putBoolean(User.shareInstance().getUid(), false);
			} else {
				// Turning the switch on needs a logged-in user and an APN type of 1, the case the
				// code logs as having Wi-Fi. Any other type, or no login, flips the switch back
				// off and shows a dialog saying why, without starting the service or writing a
				// preference.
				if (User.shareInstance().isLogined()) {
					if (NetUtil.getAPNType(getActivity()) == 1) {
						seekInBackground_switch.setChecked(true);
						System.out.println("有wifi，开按钮");
						getActivity().startService(autoIntent);
						editor.putBoolean(User.shareInstance().getUid(), true);
					} else {
						seekInBackground_switch.setChecked(false);
						MyDialog dialog = new MyDialog(getActivity(), 250, 120,
								R.layout.layout_dialog, R.style.Theme_dialog);
						TextView tView = (TextView) dialog
								.findViewById(R.id.message);
						tView.setText("为了节省您的流量，在非wifi状态下，不可以开启后台查收录。");
						dialog.show();

					}
				} else {
					seekInBackground_switch.setChecked(false);
					MyDialog dialog = new MyDialog(getActivity(), 250, 100,
							R.layout.layout_dialog, R.style.Theme_dialog);
					TextView tView = (TextView) dialog
							.findViewById(R.id.message);
					tView.setText("您还没有登录，请先去登录。");
					dialog.show();
				}
			}
			// Committed in every branch, even when nothing was put.
			editor.commit();
			break;

		// Each engine switch writes its new state straight into the User singleton; nothing in
		// this class stores it in preferences.
		case R.id.setting_baidu_switcher:
			User.shareInstance().setBaidu(isChecked);
			break;
		case R.id.setting_baidumb_switcher:
			User.shareInstance().setBaiduMb(isChecked);
			break;
		case R.id.setting_sm_switcher:
			User.shareInstance().setShenma(isChecked);
			break;
		case R.id.setting_sougoumb_switcher:
			User.shareInstance().setSougouMb(isChecked);
			break;
		case R.id.setting_sougou_switcher:
			User.shareInstance().setSougou(isChecked);
			break;
		case R.id.setting_haosou_switcher:
			User.shareInstance().setHaosou(isChecked);
			break;
		case R.id.setting_refresh_switcher:
			User.shareInstance().setRefresh(isChecked);
			break;
		}
	}
}
