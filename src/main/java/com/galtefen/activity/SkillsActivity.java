/*
 * Shows one forum page in a WebView, with a progress wheel that is hidden once a page finishes
 * loading. http and https links stay inside the WebView; links with any other scheme are handed to
 * the system as an ACTION_VIEW intent. The back key steps through the WebView history before
 * leaving the activity.
 */
package com.galtefen.activity;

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

//发布技巧，也就是一个webView
public class SkillsActivity extends BaseActivity {
	private WebView webView_public;
	private ProgressWheel proWheel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_web);
		initView();
		initEvent();
		changeTitleText("发布技巧");
		// Only warns when offline; loading still goes ahead, and the cache mode set below lets a
		// cached copy be shown.
		if (!HYConnectivity.hasNetwork()) {
			Toast.makeText(SkillsActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
		}

		proWheel = (ProgressWheel) findViewById(R.id.progress);
		webView_public = (WebView) findViewById(R.id.webView_public);
		webView_public.loadUrl("http://t.portal.example/bbs-56-1.html");
		webView_public.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				proWheel.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// 非http/https链接交给系统处理
					if (!url.startsWith("http:") && !url.startsWith("https:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					return false;
				}
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webView_public.getSettings();
		// 设置支持javascript
		webSettings.setJavaScriptEnabled(true);
		// 设置webview缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// When there is no page to return to, the key falls through to the default handling,
			// which leaves the activity.
			if (webView_public.canGoBack()) {
				webView_public.goBack();// 返回前一个页面
				return true;
			}
		} else if (keycode == KeyEvent.KEYCODE_HOME) {
			System.exit(0);
		}
		return super.onKeyDown(keycode, event);
	}

}
