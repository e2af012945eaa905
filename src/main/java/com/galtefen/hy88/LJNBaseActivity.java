/*
 * Base activity for the screens in this package. It binds a shared title bar made of a back arrow,
 * a title, a register text and four action images, and makes this activity the click listener for
 * all of them. It also reports each resume and pause to the analytics agent. Subclasses must call
 * setContentView, then initView, then initEvent before using the title helpers. Sharing started
 * from share_img posts its outcome to handler, which turns message codes into toasts.
 */
package com.galtefen.hy88;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.hy88.view.ProgressWheel;
import com.galtefen.model.User;
import com.galtefen.utils.shareUtil;
import com.umeng.analytics.MobclickAgent;

public class LJNBaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Built during construction, so it is tied to the looper of the thread that creates the
	 * activity. Codes 0, 1, 5, 6 and 7 each show a toast, and any other code is ignored.
	 */
	protected Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				Toast.makeText(LJNBaseActivity.this, "取消分享",Toast.LENGTH_LONG).show();
				break;
			case 1:
				//分享成功
				Toast GLtoast = Toast.makeText(LJNBaseActivity.this, "恭喜您获得了" + HYConstants.JIFEN + "积分！", Toast.LENGTH_LONG);
				GLtoast.setGravity(Gravity.CENTER, 0, 0);
				GLtoast.show();
				break;
			case 6:
				Toast.makeText(LJNBaseActivity.this, "失败了",Toast.LENGTH_LONG).show(); 
				break;
			case 0:
				Toast.makeText(LJNBaseActivity.this, "系统错误",Toast.LENGTH_LONG).show(); 
				
				break;
			case 7:
				Toast.makeText(LJNBaseActivity.this, "只有每天的第一次分享才可以送积分噢", Toast.LENGTH_LONG).show();
				break;
			}
			
		}
		
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * Does nothing for a null url. Otherwise it stores User.getCookieString() as the cookie for
	 * that url, syncing before and after. createInstance comes first because
	 * CookieSyncManager.getInstance fails unless an instance exists.
	 */
	public void synCookies(Context context, String url) {
		if(url!=null){
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
			cookieSyncManager.sync(); 
			CookieManager cookieManager = CookieManager.getInstance();  
		    cookieManager.setAcceptCookie(true);  
		    cookieManager.setCookie(url, User.getCookieString());  
		    CookieSyncManager.getInstance().sync();  
		}
	}

	public void showDialog(){
		new ProgressWheel(this);
	}
	
	/**
	 * Uses the fields set by initView, so calling it first throws a NullPointerException. Every
	 * layout used with it must contain all seven ids.
	 */
	public void initEvent(){
		go_back.setOnClickListener(this);
		global_title.setOnClickListener(this);
		go_register.setOnClickListener(this);
		share_img.setOnClickListener(this);
		camera_img.setOnClickListener(this);
		edit_img.setOnClickListener(this);
		imgShare.setOnClickListener(this);
	}
	
	public void initView(){
		edit_img = (ImageView)findViewById(R.id.edit_img);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		share_img = (ImageView)findViewById(R.id.share_img);
		camera_img = (ImageView)findViewById(R.id.camera_img);
		go_back = (ImageView)findViewById(R.id.go_back);
		global_title = (TextView)findViewById(R.id.global_title);
		go_register = (TextView)findViewById(R.id.go_register);
	}
	
	public void changeTitleText(String title){
		global_title.setText(title);
	}
		
	public void showShareBtn(){
		share_img.setVisibility(View.VISIBLE);
	}
	
	public void showRegister(){
		go_register.setVisibility(View.VISIBLE);
	}
	
	public void showSuccess(){
		go_register.setVisibility(View.VISIBLE);
		go_register.setText("完成");
	}
		
	public void showCamera(){
		camera_img.setVisibility(View.VISIBLE);
	}
	
	public void showEditAndShare(){
		edit_img.setVisibility(View.VISIBLE);
		imgShare.setVisibility(View.VISIBLE);
	}
	
	public ImageView camera_img,edit_img, share_img,imgShare;
	private ImageView go_back;
	private TextView global_title,go_register;
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.go_back:
			finish();
			break;
		case R.id.share_img:
			shareUtil.showShareToApp(this, view.getRootView(),handler);
			break;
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
