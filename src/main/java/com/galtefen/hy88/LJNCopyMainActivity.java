/*
 * Hosts the main tabbed screen: three text tabs swap the content area between three fragments, and
 * each tab's top icon and color show which one is active. On creation it runs the update check
 * once per process and may start AutoCheckAllIncludeService, depending on preferences, login and
 * NetUtil's result. A back press needs a second press within two seconds to finish and end the
 * process. Resume and pause are reported to the analytics agent.
 */
package com.galtefen.hy88;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.activity.LoginActivity;
import com.galtefen.activity.SplashActivity;
import com.galtefen.fragment.NewContentFragment;
import com.galtefen.fragment.PersonalFragment;
import com.galtefen.fragment.SearchIncludeFragment;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class LJNCopyMainActivity extends FragmentActivity implements View.OnClickListener{
	
	private SharedPreferences sharedPre; 
	public TextView home, searchIn, myHy;
	private Boolean isExit = false;
	/**
	 * Time of the last back press that showed the hint; starting at 0 makes the first press always
	 * show it.
	 */
	private long exitTime = 0;
	public static int page = 1;
	private Intent autoCheckAllIntent;//自检

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ljn_copy_main);

		// The update check runs only while SplashActivity.ljnUpdateChecked is 0 and then sets it to 1, so later
		// creations in the same process skip it.
		if (SplashActivity.ljnUpdateChecked == 0) {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.update(this);
			SplashActivity.ljnUpdateChecked = 1;
		}
		initView();
		
	}

	private void initView() {
		sharedPre = getSharedPreferences("isAutoCheck", MODE_PRIVATE);
		autoCheckAllIntent = new Intent(this, AutoCheckAllIncludeService.class);
		// The "isAutoCheck" preferences hold a string keyed by username and a boolean keyed by
		// uid. A missing username entry reads as the empty string.
		String isFirst = sharedPre.getString(User.shareInstance().getUsername(), "");
		
		//自检service start
		if (isFirst != null && "".equals(isFirst)) {
			if (User.shareInstance().isLogined()
					&& NetUtil.getAPNType(getApplicationContext()) == 1) {
				startService(autoCheckAllIntent);
			}
		} else {
			boolean isAuto = sharedPre.getBoolean(User.shareInstance().getUid(), false);
			if (isAuto) {
				if (User.shareInstance().isLogined()
						&& NetUtil.getAPNType(getApplicationContext()) == 1) {
					startService(autoCheckAllIntent);
				}
			}
		}

		// commitAllowingStateLoss lets the swap go ahead even after state has been saved, at the
		// cost of losing the change if the activity is restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, new NewContentFragment()).commitAllowingStateLoss();


		home = (TextView)findViewById(R.id.home_ye);
		searchIn = (TextView)findViewById(R.id.search_include);
		myHy = (TextView)findViewById(R.id.my_hy);
		

		
		home.setOnClickListener(this);
		searchIn.setOnClickListener(this);
		myHy.setOnClickListener(this);
		
		chooseIcon(R.drawable.home, home, "#ff8030");
		chooseIcon(R.drawable.info_no, searchIn, "#b3b3b3");
		chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");

	}

	/**
	 * setBounds is needed because setCompoundDrawables uses the drawable's own bounds, and without
	 * them the icon has no size. The icon goes above the text. color must be a string
	 * Color.parseColor accepts, or it throws.
	 */
	public void chooseIcon(int id, TextView tv, String color){

		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, drawable, null, null);
		tv.setTextColor(Color.parseColor(color));
		
	} 
		
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.home_ye:
			// Each tab tap builds a new fragment instance, so the previous fragment and its state
			// are dropped.
			getSupportFragmentManager().beginTransaction().replace(R.id.content, new NewContentFragment()).commitAllowingStateLoss();

			chooseIcon(R.drawable.home, home, "#ff8030");
			chooseIcon(R.drawable.info_no, searchIn, "#b3b3b3");
			chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");
			break;
		case R.id.search_include:
			
			// When getAPNType returns -1 or the user is not logged in, the tab and icons stay as
			// they are. The first case only shows a toast; the second opens LoginActivity.
			if(NetUtil.getAPNType(this) == -1){
				Toast.makeText(this, "网络不稳定，请稍候", Toast.LENGTH_LONG).show();
			}else if(!User.shareInstance().isLogined()) {
				startActivity(new Intent(this,LoginActivity.class));
			}else {			
				getSupportFragmentManager().beginTransaction().replace(R.id.content, new SearchIncludeFragment()).commitAllowingStateLoss();

				chooseIcon(R.drawable.home_no, home, "#b3b3b3");
				chooseIcon(R.drawable.info_new, searchIn, "#ff8030");
				chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");
			}	
			
			break;

		case R.id.my_hy:
			
			getSupportFragmentManager().beginTransaction().replace(R.id.content, new PersonalFragment()).commitAllowingStateLoss();
			chooseIcon(R.drawable.home_no, home, "#b3b3b3");
			chooseIcon(R.drawable.info_no, searchIn, "#b3b3b3");
			chooseIcon(R.drawable.user_new, myHy, "#ff8030");
			break;
		}
	}
	
   public boolean onKeyDown(int keyCode, KeyEvent event) {  
         
        // Back presses go to exitBy2Click. The method returns false for every key and never calls
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            exitBy2Click();      //调用双击退出函数  
        }  
        return false;  
    }
   
    /** 
     * 双击退出函数 
     */  
    private void exitBy2Click() {  
        // 距上次按键超过2秒则只提示，否则退出程序
        if ((System.currentTimeMillis()-exitTime) > 2000) {  
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                              
            exitTime = System.currentTimeMillis();  
        } else {  
            // Example: a hint at t=10000 ms and a second press at t=11500 ms gives 1500, which is
            // not over 2000, so the activity finishes and System.exit(0) ends the process.
            finish();  
            System.exit(0);  
        }  
    } 
	
    
    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
