/*
 * Base activity for screens that share a title bar with back, title, share, camera and edit
 * controls. A subclass calls setContentView, then initView or initTitleBar, and only after that
 * initEvent and the show* methods, since those use fields filled by findViewById. It also turns
 * share-result message codes into toasts, copies cookies into the WebView before loading a page,
 * and reports each resume and pause to MobclickAgent. Subclasses override onClick and call super,
 * so the back and share clicks keep working.
 */
package com.galtefen.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.hy88.HYConstants;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.ProgressWheel;
import com.galtefen.model.User;
import com.galtefen.utils.shareUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements View.OnClickListener {

	public ImageView imgShare;// 分享按钮
	public ImageView edit_img;// 相册编辑按钮
	public ImageView share_img;// 相册分享按钮
	public ImageView camera_img;// 相册上传按钮
	private ImageView go_back;// 返回按钮
	private TextView global_title;// 标题
	private TextView go_register;// 标题按钮
	public ImageButton imgbtn_text, imgbtn_right, btn_right;// 标题右侧按钮
	public WebView webview;
	
	/**
	 * Created as a field, so it binds to the main thread's Looper and its toasts are shown on the
	 * UI thread; codes other than 0, 1, 5, 6 and 7 are ignored.
	 */
	protected Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 系统错误
				Toast.makeText(BaseActivity.this, "系统错误",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Centered so the points reward stands out; the amount comes from
				// HYConstants.JIFEN.
				Toast toast = Toast.makeText(BaseActivity.this, "恭喜您获得了"+HYConstants.JIFEN+"积分！", Toast.LENGTH_LONG);      
				toast.setGravity(Gravity.CENTER, 0, 0);  
				toast.show();  
				break;
			case 5:// 取消分享的
				Toast.makeText(BaseActivity.this, "取消分享",
						Toast.LENGTH_LONG).show();
				break;
			case 6:// 分享失败了
				Toast.makeText(BaseActivity.this, "失败了",
						Toast.LENGTH_LONG).show();
				break;
			case 7:// 第一次分享才可以送积分
				Toast.makeText(BaseActivity.this, "只有每天的第一次分享才可以送积分噢",
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * url only decides whether to sync at all, since the cookies themselves come from
	 * User.setCookie; below Lollipop, CookieSyncManager must exist before CookieManager is used.
	 */
	public void synCookies(Context context, String url) {

		if(url != null)
		{
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		      CookieSyncManager.createInstance(context);
		    }

		    CookieManager cookieManager = CookieManager.getInstance();
		    cookieManager.setAcceptCookie(true);
		    
		    User.setCookie(cookieManager);
		}
	}
	
	/**
	 * 显示进度等待
	 */
	public void showDialog() {
		new ProgressWheel(this);
	}

	/**
	 * 绑定事件
	 */
	public void initEvent() {
		go_back.setOnClickListener(this);
		global_title.setOnClickListener(this);
		go_register.setOnClickListener(this);
		share_img.setOnClickListener(this);
		camera_img.setOnClickListener(this);
		edit_img.setOnClickListener(this);
		imgShare.setOnClickListener(this);
	}

	/**
	 * 得到页面所有控件对像
	 */
	public void initView() {
		edit_img = (ImageView)findViewById(R.id.edit_img);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		share_img = (ImageView) findViewById(R.id.share_img);
		camera_img = (ImageView) findViewById(R.id.camera_img);
		go_back = (ImageView) findViewById(R.id.go_back);
		global_title = (TextView) findViewById(R.id.global_title);
		go_register = (TextView) findViewById(R.id.go_register);
	}

	/**
	 * title栏初始化设置
	 */
	public void initTitleBar() {
		initView();
		go_back.setOnClickListener(this);
		imgbtn_text = (ImageButton) findViewById(R.id.imgbtn_text);
		imgbtn_right = (ImageButton) findViewById(R.id.imgbtn_right);
		btn_right = (ImageButton) findViewById(R.id.btn_right);
	}

	/**
	 * Needs initTitleBar first, because imgbtn_text is null otherwise.
	 */
	public void showBtnText() {
		imgbtn_text.setVisibility(View.VISIBLE);
	}

	public WebView getWebView(int webViewResId, Activity activity, String url, String url2) {
		// Cookies are synced before loadUrl so that the first request already carries them; url2
		// only has to be non-null.
		synCookies(activity, url2);
		WebView webView = (WebView) activity.findViewById(webViewResId);
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading each link in the same view and returning true keeps navigation inside this
		// WebView rather than handing it to a browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
		return webView;
	}

	/**
	 * 改变标题方法
	 * 
	 * @param text
	 */
	public void changeTitleText(String text) {
		global_title.setText(text);
	}


	/**
	 * 显示分享方法
	 */
	public void showShareBtn() {
		share_img.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示标题按钮
	 */
	public void showRegister() {
		go_register.setVisibility(View.VISIBLE);
	}
	/**
	 * Reuses the go_register view as a "完成" button instead of adding a new control.
	 */
	public void showSuccess(){
		go_register.setVisibility(View.VISIBLE);
		go_register.setText("完成");
	}

	/**
	 * 相册页面方法
	 */
	public void showCamera() {
		camera_img.setVisibility(View.VISIBLE);
	}
	public void showEditAndShare(){
		edit_img .setVisibility(View.VISIBLE);
		imgShare.setVisibility(View.VISIBLE);
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only back and share are handled here; every other id is left to the subclass's override.
		switch (v.getId()) {
		case R.id.go_back:// 点击返回
			this.finish();
			break;
		case R.id.share_img:// 点击分享
			// The root view and the shared handler are passed along, so the handler's share-result
			// codes above can be posted from there.
			shareUtil.showShareToApp(BaseActivity.this, v.getRootView(), handler);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each onResume has a matching onPause call, so MobclickAgent sees every visit to the
		// page.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
