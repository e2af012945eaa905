/*
 * Main screen with three fragment pages in a ViewPager and three bottom TextView tabs. initView
 * may start AutoCheckAllIncludeService, builds the fragment list, wires the tabs and a page-change
 * listener, and sets the adapter. Tab looks change only through chooseIcon, which gives the
 * selected tab its active icon and colour #ff8030 and the others their inactive icon and #b3b3b3.
 * Tab taps and onPageSelected both apply the same three calls per position. The back key needs two
 * presses within two seconds, and the second one ends the process.
 */
package com.galtefen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.fragment.NewContentFragment;
import com.galtefen.fragment.PersonalFragment;
import com.galtefen.fragment.SearchIncludeFragment;
import com.galtefen.hy88.R;
import com.galtefen.hy88.adapter.MyPagerAdapter;
import com.galtefen.hy88.view.BanSlidingViewPager;
import com.galtefen.model.User;
import com.galtefen.services.AutoCheckAllIncludeService;
import com.galtefen.utils.NetUtil;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LJNMainActivity extends FragmentActivity implements View.OnClickListener{
    
    private TextView home ;
    private TextView searchIn ;
    private TextView myHy ;
    public List<Fragment> fList;
    public ViewPager turn;
    private SharedPreferences sharedPre;
    private Intent autoCheckAllIntent;
    public static int page=1;
	/**
	 * True for two seconds after a first back press, during which a second press exits; the timer
	 * task sets it back to false.
	 */
	private Boolean isExit = false;
    
    @SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       setContentView(R.layout.ljn_activity_main);
       // Runs the update check only while SplashActivity.ljnUpdateChecked is 0, then sets it to 1, so later
       // creations of this activity skip it.
       if(SplashActivity.ljnUpdateChecked == 0) {
		    	UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.update(this);
				SplashActivity.ljnUpdateChecked = 1;
		}
       initView();
	}
	
	private void initView() {
		sharedPre = getSharedPreferences("isAutoCheck", Context.MODE_PRIVATE);
		autoCheckAllIntent= new Intent(getApplicationContext(),AutoCheckAllIncludeService.class);
		// Both keys are in the "isAutoCheck" preferences file. An empty or missing string under
		// the username takes the first-launch branch, which starts the service without reading the
		// boolean stored under the uid; otherwise that boolean, default false, decides.
		String isFirst = sharedPre.getString(User.shareInstance().getUsername(), "");
		 //判断是否首次开启软件
		if(isFirst!=null&&"".equals(isFirst)){			
			//首次开启,自动检测收录，默认开启
			if(User.shareInstance().isLogined()){
				// The service starts only for a logged-in user and only when getAPNType returns 1;
				// any other type skips the start here.
				if(NetUtil.getAPNType(this.getApplicationContext())==1){
					LJNMainActivity.this.startService(autoCheckAllIntent);
				}						
			}
		}else{
			//2.判断自动检测收录是否开启
			boolean isAuto = sharedPre.getBoolean(User.shareInstance().getUid(), false);
			if(isAuto){
				if(User.shareInstance().isLogined()){
					if(NetUtil.getAPNType(this.getApplicationContext())==1){
						LJNMainActivity.this.startService(autoCheckAllIntent);
					}						
				}						
			}
		}
       // Order must match pager positions: onPageSelected and onClick use indexes 0 to 2, and
       // onClick casts element 1 to SearchIncludeFragment, so reordering would mark the wrong tab
       // or throw ClassCastException.
       fList = new ArrayList<Fragment>() ;
       fList.add(new NewContentFragment());//0
       fList.add(new SearchIncludeFragment());//1
       fList.add(new PersonalFragment());//2
       
       home = (TextView) findViewById(R.id.home_ye);
       searchIn = (TextView) findViewById(R.id.search_include) ;
       myHy = (TextView) findViewById(R.id.my_hy);
	   	 
	   home.setOnClickListener(this);
	   searchIn.setOnClickListener(this);
	   myHy.setOnClickListener(this);
	   //动态设置图片。
	   
	   turn = (BanSlidingViewPager)findViewById(R.id.viewpager);
	   // The listener is registered after setCurrentItem(0), so it gets no call for the starting
	   // page, and the tabs are therefore set to the page-0 state by hand here.
	   chooseIcon(R.drawable.home, home, "#ff8030");
		chooseIcon(R.drawable.search_no, searchIn, "#b3b3b3");
		chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");
	   turn.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fList, this));
	   turn.setCurrentItem(0);
	   
	   
	   
	   turn.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0://首页
					chooseIcon(R.drawable.home, home, "#ff8030");
					chooseIcon(R.drawable.search_no, searchIn, "#b3b3b3");
					chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");
					break;
				case 1://收录中心
					chooseIcon(R.drawable.home_no, home, "#b3b3b3");
					chooseIcon(R.drawable.search, searchIn, "#ff8030");
					chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");
					break;
				case 2://个人中心
					chooseIcon(R.drawable.home_no, home, "#b3b3b3");
					chooseIcon(R.drawable.search_no, searchIn, "#b3b3b3");
					chooseIcon(R.drawable.user_new, myHy, "#ff8030");
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	/**
	 * 选中时按钮发生变化
	 * @param id
	 * @param tv
	 * @param color
	 */
	private void chooseIcon(int id,TextView tv,String color){
		Drawable backDrawable = getResources().getDrawable(id);
		// setCompoundDrawables draws with the drawable's own bounds, so without setBounds the icon
		// would have empty bounds; here the bounds are the drawable's minimum size, and the icon
		// goes in the top slot above the text.
		backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(), backDrawable.getMinimumHeight());
		tv.setCompoundDrawables(null, backDrawable, null, null); 	
		tv.setTextColor(Color.parseColor(color));
	}
	
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.home_ye:
			turn.setCurrentItem(0);
			chooseIcon(R.drawable.home, home, "#ff8030");
			chooseIcon(R.drawable.search_no, searchIn, "#b3b3b3");
			chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");
			break;
		case R.id.search_include:// 搜索
			// A -1 network type shows a toast and leaves the page and tabs unchanged; a logged-out
			// user is sent to LoginActivity, also without switching pages.
			if(NetUtil.getAPNType(this)==-1){
				Toast.makeText(this, "网络不稳定，请稍候", Toast.LENGTH_LONG).show();
				break;
			}
			if(!User.shareInstance().isLogined()){
				Intent loginIntent = new Intent(this,LoginActivity.class);
				startActivity(loginIntent);
				break;
			}
			// doCheck runs on every tap that passes the checks, even when page 1 is already
			// showing; reaching page 1 only through onPageSelected runs neither the checks nor
			// doCheck.
			turn.setCurrentItem(1);	
			SearchIncludeFragment colludFra=(SearchIncludeFragment)fList.get(1);
	    	colludFra.doCheck();
			chooseIcon(R.drawable.home_no, home, "#b3b3b3");
			chooseIcon(R.drawable.search, searchIn, "#ff8030");
			chooseIcon(R.drawable.user_no, myHy, "#b3b3b3");
			break;
		case R.id.my_hy:
			turn.setCurrentItem(2);
			chooseIcon(R.drawable.home_no, home, "#b3b3b3");
			chooseIcon(R.drawable.search_no, searchIn, "#b3b3b3");
			chooseIcon(R.drawable.user_new, myHy, "#ff8030");
			break;
		}	
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        
        // Every back press goes to exitBy2Click; the method returns false for all keys and does
        // not call super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            exitBy2Click();
        }  
        return false;  
    }  
  
    //双击返回键 退出应用 
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            // finish() closes this activity, and System.exit(0) then ends the whole app process.
            finish();
            System.exit(0);
        }
    }
}
