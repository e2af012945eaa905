/*
 * Shows one fixed forum listing in a WebView on the same lifecycle pattern as the shop fragment.
 * onCreateView updates the title bar when hosted by HomePageActivity, opens the "WebView_URL"
 * preferences and inflates the layout. onActivityCreated loads the page through getWebView with
 * the same URL for both arguments. onDestroy empties last_Url in those preferences. onResume marks
 * skillLayout as selected in the menu and warns when the network looks slow.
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

public class SkillFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getActivity() instanceof HomePageActivity) {
			((HomePageActivity) getActivity()).otherPageHideShareBtn();
			((HomePageActivity) getActivity()).showPlusButton();
			((HomePageActivity) getActivity()).changTitleText("发布技巧");
		}
		// Assigned here because onDestroy edits sp without a null check.
		sp = getActivity().getSharedPreferences("WebView_URL", Activity.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.fragment_text, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so R.id.homeWebView already exists in the inflated layout.
		webview = getWebView(R.id.homeWebView, getActivity(),
				"http://t.b2bportal.example/forum.php?mod=forumdisplay&fid=56&mobile=2",
				"http://t.b2bportal.example/forum.php?mod=forumdisplay&fid=56&mobile=2");
	}

	@Override
	public void onDestroy() {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("last_Url", "");
		edit.commit();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		((MenuFragment) ((HomePageActivity) getActivity()).menuFragment)
				.setselectTrue(((MenuFragment) ((HomePageActivity) getActivity()).menuFragment).skillLayout);
		// Same test as the other fragments: a long toast only when getAPNType is not 1 and the
		// mobile network is not fast.
		if (NetUtil.getAPNType(getActivity()) != 1) {
			if (!HWFConnectivity.isFastMobileNetwork(getActivity())) {
				Toast.makeText(getActivity(), "网络不稳定，请稍候", Toast.LENGTH_LONG)
						.show();
			}
		}
		MobclickAgent.onResume(getActivity());
	}
}
