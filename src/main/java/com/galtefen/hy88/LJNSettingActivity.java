/*
 * Settings screen that keeps a set of per-engine switches in step with flags on the shared User
 * object and controls the background checking service. onCreate builds the view, opens the
 * "isAutoCheck" preferences and then calls initUI, which loads each switch from User and attaches
 * this activity as the listener. The background switch starts from whether the service is running
 * and the user is logged in, and that state is written to the preferences under the user's uid.
 * onCheckedChanged routes each switch by id: engine switches write straight to User, while the
 * background switch starts or stops the service, gated on login and network type.
 */
package com.galtefen.hy88;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galtefen.dialog.MyDialog;
import com.galtefen.hy88.view.SwitchButton;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.utils.NetUtil;
import com.galtefen.utils.ServiceStatusUtils;

public class LJNSettingActivity extends LJNBaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    private SwitchButton setting_seekInBackground_switch;
    private SwitchButton setting_baidu_switcher;
    private SwitchButton setting_baidumb_switcher;
    private SwitchButton setting_sm_switcher;
    private SwitchButton setting_sougoumb_switcher;
    private SwitchButton setting_sougou_switcher;
    private SwitchButton setting_haosou_switcher;
    private TextView nickTextView;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ljn_setting);
        initView();
        initEvent();

        changeTitleText("设置");

        // sp must be assigned before initUI runs, because initUI calls sp.edit(); reversing the
        // two calls would throw a NullPointerException.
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
        nickTextView = (TextView) findViewById(R.id.tv_nick);
        nickTextView.setText(User.shareInstance().getUsername());

        // Checked states are loaded before any listener is attached, so this initial sync never
        // calls back into the User setters.
        setting_baidu_switcher.setChecked(User.shareInstance().isBaiduOn());
        setting_baidumb_switcher.setChecked(User.shareInstance().isBaiduMbOn());
        setting_sougoumb_switcher.setChecked(User.shareInstance()
                .isSougouMbOn());
        setting_sougou_switcher.setChecked(User.shareInstance().isSougouOn());
        setting_haosou_switcher.setChecked(User.shareInstance().isHaosouOn());
        setting_sm_switcher.setChecked(User.shareInstance().isShenmaOn());// 神马

        setting_baidu_switcher.setOnCheckedChangeListener(this);
        setting_baidumb_switcher.setOnCheckedChangeListener(this);
        setting_haosou_switcher.setOnCheckedChangeListener(this);
        setting_sougou_switcher.setOnCheckedChangeListener(this);
        setting_sougoumb_switcher.setOnCheckedChangeListener(this);
        setting_sm_switcher.setOnCheckedChangeListener(this);


        // The service is found by its fully qualified class name, so this string must match
        // AutoCheckAllIncludeService's package and name.
        boolean isServiceRunning = ServiceStatusUtils.isRunningService(this,
               "com.galtefen.services.AutoCheckAllIncludeService");
        SharedPreferences.Editor editor = sp.edit();
        // The preference entry is keyed by uid and reflects the actual service state. For example,
        // a logged-in user whose service was stopped gets false here. When nobody is logged in,
        // nothing is written and the switch just shows off.
        if (isServiceRunning && User.shareInstance().isLogined()) {

            setting_seekInBackground_switch.setChecked(true);
            editor.putBoolean(User.shareInstance().getUid(), true);
        } else {

            if (User.shareInstance().isLogined()) {
                editor.putBoolean(User.shareInstance().getUid(), false);
            }
            setting_seekInBackground_switch.setChecked(false);
        }
        editor.commit();

        // This listener is attached last, after setChecked above, so setting the switch's starting
        // state does not start or stop the service.
        setting_seekInBackground_switch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.setting_seekInBackground_switch:
                SharedPreferences.Editor editor = sp.edit();

                Intent intent = new Intent(LJNSettingActivity.this,
                        AutoCheckAllIncludeService.class);

                // The branch is chosen from the switch's own state rather than the isChecked
                // argument; the two hold the same value inside this callback.
                if (!setting_seekInBackground_switch.isChecked()) {
                    setting_seekInBackground_switch.setChecked(false);
                    stopService(intent);
                    editor.putBoolean(User.shareInstance().getUid(), false);


                } else {
                    if (User.shareInstance().isLogined()) {

                        // Only a getAPNType result of 1 allows the service to start; the code's
                        // own log and dialog text treat that value as wifi, and any other value
                        // shows the traffic-saving dialog instead.
                        if (NetUtil.getAPNType(this) == 1) {
                            setting_seekInBackground_switch.setChecked(true);
                            System.out.println("有wifi，开按钮");
                            startService(intent);
                            editor.putBoolean(User.shareInstance().getUid(),
                                    true);
                        } else {
                            // The switch is pushed back off so it does not show on when the
                            // service was not started and no preference was written.
                            setting_seekInBackground_switch.setChecked(false);
                            MyDialog dialog = new MyDialog(this, 250, 120,
                                    R.layout.layout_dialog, R.style.Theme_dialog);

                            TextView msg = (TextView) dialog
                                    .findViewById(R.id.message);
                            msg.setText("为了节省您的流量，在非wifi状态下，不可以开启后台查收录。");

                            dialog.show();
                        }
                    } else {
                        setting_seekInBackground_switch.setChecked(false);
                        MyDialog dialog = new MyDialog(this, 250, 100,
                                R.layout.layout_dialog, R.style.Theme_dialog);

                        TextView msg = (TextView) dialog
                                .findViewById(R.id.message);
                        msg.setText("您还没有登录，请先去登录。");

                        dialog.show();
                    }
                }
                // One commit covers whichever branch ran; the two dialog branches put nothing, so
                // committing there changes no stored value.
                editor.commit();

                break;


            // Engine switches only update the in-memory User flag; this activity writes nothing
            // for them to the preferences.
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

            default:
                break;
        }

    }

}
