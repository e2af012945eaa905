/*
 * Shows the home page in a web view inside HomePageActivity. onCreateView shows the plus button,
 * sets the title, opens the private "WebView_URL" preferences into sp and inflates the layout.
 * onActivityCreated, which runs after that, builds the web view through the inherited getWebView.
 * onDestroy blanks the "last_Url" entry in those preferences, so sp must have been set in
 * onCreateView first. onResume marks the home entry in the side menu, warns about a slow
 * connection and reports the resume to the analytics agent.
 */
package com.galtefen.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galtefen.activity.HomePageActivity;
import com.galtefen.hy88.R;
import com.galtefen.utils.HWFConnectivity;
import com.galtefen.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 主页面展示
 * */
public class ContentFragment  extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (getActivity() instanceof HomePageActivity) {
			((HomePageActivity) getActivity()).otherPageHideShareBtn();
			((HomePageActivity) getActivity()).showPlusButton();
			((HomePageActivity) getActivity()).changTitleText("首页");
		}
		sp=getActivity().getSharedPreferences("WebView_URL",Activity.MODE_PRIVATE);
		View view=inflater.inflate(R.layout.fragment_text, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has returned the inflated layout that holds R.id.homeWebView.
		webview = getWebView(R.id.homeWebView, getActivity(), "http://m.corp.example", "http://m.corp.example");
	}
	 @Override
	   public void onDestroy() {
		SharedPreferences.Editor edit = sp.edit();
		// An empty string is written rather than removing the key, so "last_Url" stays present but
		// blank; commit writes it synchronously before the fragment is destroyed.
		edit.putString("last_Url", "");
		edit.commit();
		   super.onDestroy();
	   }
	@Override
	public void onResume() {
		super.onResume();
		((MenuFragment)((HomePageActivity)getActivity()).menuFragment).setselectTrue(((MenuFragment)((HomePageActivity)getActivity()).menuFragment).homepageLayout);
		// 1 = WiFi
		if(NetUtil.getAPNType(getActivity())!= 1 && !HWFConnectivity.isFastMobileNetwork(getActivity())){
			// Both tests must hold: a WiFi type of 1 never shows the toast, and any other type
			// shows it only when isFastMobileNetwork returns false.
			Toast.makeText(getActivity(), "网络不稳定，请稍候", Toast.LENGTH_LONG).show();
		}
		// Paired with the analytics agent's pause call in the host, if one exists, to measure time
		// on screen.
		MobclickAgent.onResume(getActivity());
	}
}
