package com.galtefen.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtefen.model.User;

/**
 * Base of the web page fragments shown in HomePageActivity (ContentFragment, SkillFragment,
 * MyshopFragment) and of AboutFragment. Subclasses set sp to the "WebView_URL" preferences in
 * onCreateView and blank its "last_Url" in onDestroy; the page last opened in the WebView is kept
 * there meanwhile, and getWebView goes back to it when the view is made again.
 * progressDialog is shown from onCreate until the page has loaded (subclasses dismiss it
 * themselves when no page is loaded).
 */
public class BaseFragment extends Fragment {
	public SharedPreferences sp;
	public WebView webview;
	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在加载...");
		progressDialog.show();
	}

	/**
	 * Finds the WebView by id in the activity, syncs the login cookies for url2, and loads url (or
	 * the page last opened, when sp holds one).
	 */
	public WebView getWebView(int webViewResId, Activity activity, String url, String url2) {
		if (url2 != null) {
			if (Build.VERSION.SDK_INT < 21) {
				CookieSyncManager.createInstance(activity);
			}
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			User.setCookie(cookieManager);
		}
		WebView webView = (WebView) activity.findViewById(webViewResId);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (sp != null) {
					sp.edit().putString("last_Url", url).commit();
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
		String last = sp == null ? "" : sp.getString("last_Url", "");
		webView.loadUrl(last == null || last.equals("") ? url : last);
		return webView;
	}

	@Override
	public void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
