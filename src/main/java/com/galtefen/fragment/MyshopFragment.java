/*
 * Shows the user's shop page in a WebView, or a placeholder when the user has no shop.
 * onCreateView adjusts the title bar when hosted by HomePageActivity, opens the "WebView_URL"
 * preferences and inflates the layout. onActivityCreated then calls initView, which requests the
 * shop info and passes the "info" string to Shop.save. A non-empty shop.url is loaded into the
 * page; otherwise the noshop layout is shown. setRetainInstance keeps this instance, and its Shop,
 * across configuration changes, so onCreate runs once per instance.
 */
package com.galtefen.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galtefen.activity.HomePageActivity;
import com.galtefen.hy88.Gl;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.Shop;
import com.galtefen.model.User;
import com.galtefen.utils.HWFConnectivity;
import com.galtefen.utils.NetUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyshopFragment extends BaseFragment {
	/**
	 * Lives as long as the retained fragment; shop.shouldUpdate() decides whether initView sends a
	 * request at all, and onSuccess reads shop.url after saving.
	 */
	private Shop shop = new Shop();
	private LinearLayout noshop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (getActivity() instanceof HomePageActivity) {
			((HomePageActivity) getActivity()).otherPageHideShareBtn();
			((HomePageActivity) getActivity()).showPlusButton();
			((HomePageActivity) getActivity()).changTitleText("我的商铺");
		}

		// sp must be assigned here because onDestroy writes to it unconditionally.
		sp = getActivity().getSharedPreferences("WebView_URL", Activity.MODE_PRIVATE);
		View view = inflater.inflate(R.layout.activity_my_shop, null);
		noshop = (LinearLayout) view.findViewById(R.id.noshop);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		if (shop.shouldUpdate()) {
			AsyncHttpClient client = Gl.sharedAsyncClient();
			// AsyncHttpClient timeouts are in milliseconds, so this is 10 seconds.
			client.setTimeout(10000);
			client.get("http://www.b2bportal.example/api/android/cominfo.do?sec=YOUR_API_SECRET&ver=7&uid="
					+ User.shareInstance().getUid(),
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// getString throws when "info" is absent; the catch below then
								// leaves both the placeholder and the page unchanged.
								shop.save(response.getString("info"));
								// Null and "" both count as no shop. For example, an info that
								// leaves url empty makes noshop VISIBLE and dismisses the progress
								// dialog instead of creating a WebView.
								if (shop.url != null && !shop.url.equals("")) {
									noshop.setVisibility(View.GONE);
									webview = getWebView(R.id.myshopWebView,
											getActivity(), shop.url, shop.url);
								} else {
									noshop.setVisibility(View.VISIBLE);
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// The response can arrive after the fragment has detached, when
							// getActivity() returns null; the dialog is then skipped, but
							// super.onFailure still runs.
							if (getActivity() != null) {
								new CustomDialog.Builder(getActivity())
										.setMessage("请求数据失败，请检查网络环境！")
										.show();
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		SharedPreferences.Editor edit = sp.edit();
		// Writes an empty last_Url; commit stores it synchronously before the fragment is
		// destroyed.
		edit.putString("last_Url", "");
		edit.commit();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only when hosted by HomePageActivity is the MyshopLayout entry of its MenuFragment
		// marked as selected.
		if (getActivity() instanceof HomePageActivity)
			((MenuFragment) ((HomePageActivity) getActivity()).menuFragment).setselectTrue(((MenuFragment) ((HomePageActivity) getActivity()).menuFragment).MyshopLayout);
	
		// The toast appears only when getAPNType returns something other than 1 and
		// isFastMobileNetwork reports false.
		if (NetUtil.getAPNType(getActivity()) != 1) {
			if (!HWFConnectivity.isFastMobileNetwork(getActivity())) {
				Toast.makeText(getActivity(), "网络不稳定，请稍候", Toast.LENGTH_LONG).show();
			}
		}

		MobclickAgent.onResume(getActivity());
	}
}
