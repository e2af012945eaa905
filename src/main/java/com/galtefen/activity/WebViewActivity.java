package com.galtefen.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.galtefen.hy88.R;
import com.galtefen.hy88.view.ProgressWheel;
import com.galtefen.utils.HYConnectivity;

/**
 * 网页浏览：标题栏（返回）+ WebView。
 * The one web view screen. hy88.WebViewActivity is the same screen under its older name; both read
 * the url from extra URL_KEY ("ljn") and the title from TITLE_KEY ("title_name").
 */
public class WebViewActivity extends BaseActivity {
	public static final String URL_KEY = "ljn";
	public static final String TITLE_KEY = "title_name";

	private WebView webView_public;
	private ProgressWheel proWheel;

	public static void startActivity(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra(URL_KEY, url);
		intent.putExtra(TITLE_KEY, title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_web);
		initView();
		initEvent();
		String title = getIntent().getStringExtra(TITLE_KEY);
		changeTitleText(title == null ? "" : title);
		if (!HYConnectivity.hasNetwork()) {
			Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}

		proWheel = (ProgressWheel) findViewById(R.id.progress);
		webView_public = (WebView) findViewById(R.id.webView_public);
		webView_public.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				proWheel.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 非http/https链接交给系统处理
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webView_public.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra(URL_KEY);
		synCookies(this, url);
		if (url != null) {
			webView_public.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先在网页历史中后退
		if (keyCode == KeyEvent.KEYCODE_BACK && webView_public.canGoBack()) {
			webView_public.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
