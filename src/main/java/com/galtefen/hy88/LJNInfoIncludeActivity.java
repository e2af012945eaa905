/*
 * Shows a statistics screen that fetches per-user counts and rates from the server and renders
 * them as numbers and circular progress rings. onCreate sets up the layout, then initUI opens a
 * loading dialog, starts an asynchronous GET and binds the views. The response handlers dismiss
 * the dialog and hand the body to processDatas, which fills the views and stores two values in
 * static HYConstants fields for other screens. The dialog field and the request tag are shared
 * between the callbacks and onDestroy, which tears both down.
 */
package com.galtefen.hy88;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.galtefen.hy88.okhttp.OkHttpClientManager;
import com.galtefen.hy88.view.CircleProgressBar;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.User;
import com.galtefen.utils.DateUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LJNInfoIncludeActivity extends LJNBaseActivity {

	/**
	 * Loading dialog shared by both request paths and onDestroy; it stays null when the activity
	 * was already finishing, and onDestroy sets it back to null, which is why every use checks for
	 * null first.
	 */
	private ProgressDialog show;
	private TextView message_sum;
	private TextView include_num;
	private TextView message_no_include;
	private TextView bd_num;
	private TextView hs_num;
	private TextView sg_num;
	private TextView updateTime;
	/**
	 * Overall ring, set to type 0; the three per-engine rings below use type 1.
	 */
	private CircleProgressBar circlePro;
	private CircleProgressBar circlePro_bd;
	private CircleProgressBar circlePro_hs;
	private CircleProgressBar circlePro_sg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ljn_info_include);
		initView();
		initEvent();
		showShareBtn();
		changeTitleText("信息统计");
		initUI();
	}

	private void initUI() {
		// Skips the dialog when the activity is already finishing, since showing a dialog on a
		// closing window can fail.
		if (!isFinishing()) {
			show = ProgressDialog.show(this, null, "正在加载...");
		}
		// The request is started before the views below are looked up, so processDatas depends on
		// these fields being assigned by the time a response arrives.
		getDatasFromOkHttp();// 获取数据
		message_sum = (TextView) findViewById(R.id.message_sum);
		include_num = (TextView) findViewById(R.id.include_num);
		message_no_include = (TextView) findViewById(R.id.message_no_include);
		bd_num = (TextView) findViewById(R.id.bd_num);
		hs_num = (TextView) findViewById(R.id.hs_num);
		sg_num = (TextView) findViewById(R.id.sg_num);
		updateTime = (TextView) findViewById(R.id.update_time);
		updateTime.setText("更新时间：" + DateUtil.getCurrentDateTime());
		circlePro = (CircleProgressBar) findViewById(R.id.circle_pro);
		circlePro_bd = (CircleProgressBar) findViewById(R.id.circle_pro_bd);
		circlePro_hs = (CircleProgressBar) findViewById(R.id.circle_pro_hs);
		circlePro_sg = (CircleProgressBar) findViewById(R.id.circle_pro_sg);
		circlePro.setType(0);
		circlePro_bd.setText("  百度 ");
		circlePro_bd.setType(1);
		circlePro_hs.setText("  好搜 ");
		circlePro_hs.setType(1);
		circlePro_sg.setText("  搜狗 ");
		circlePro_sg.setType(1);
	}

	/**
	 * Alternative fetch through xUtils HttpUtils using the same URL and failure message; a
	 * successful body goes through processDatas exactly like the OkHttp path.
	 */
	private void getDatas() {
		System.out.println("请求服务器执行了");
		HttpUtils utils = new HttpUtils();
		String url = "http://api.example/api/android/newtotalmsg.do?sec=YOUR_API_SECRET&ver=7&uid="
				+ User.shareInstance().getUid();
		utils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(msg);
				if (show != null && show.isShowing()) {
					show.dismiss();
				}
				if (LJNInfoIncludeActivity.this != null) {
					new CustomDialog.Builder(LJNInfoIncludeActivity.this)
							.setMessage("请求数据失败，请重新再试！").show();
				}
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (show != null && show.isShowing()) {
					show.dismiss();
				}
				System.out.println("信息统计数据" + response.result.toString());
				processDatas(response.result);
			}
		});
	}

	/**
	 * The "tag" passed with this request is the same string onDestroy hands to cancelTag.
	 */
	private void getDatasFromOkHttp() {
		String url = "http://api.example/api/android/newtotalmsg.do?sec=YOUR_API_SECRET&ver=7&uid="
				+ User.shareInstance().getUid();
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				if (show != null && show.isShowing()) {
					show.dismiss();
				}
				if (LJNInfoIncludeActivity.this != null) {
					new CustomDialog.Builder(LJNInfoIncludeActivity.this)
							.setMessage("请求数据失败，请重新再试！").show();
				}
			}

			@Override
			public void onResponse(String response) {
				System.out.println(response);
				if (show != null && show.isShowing()) {
					show.dismiss();
				}
				processDatas(response);
			}
		}, "tag");
	}

	/**
	 * Does nothing when "state" is false, so the views keep their layout values. A missing key or
	 * malformed JSON throws JSONException before any view is set, and the user sees the failure
	 * dialog.
	 */
	private void processDatas(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getBoolean("state")) {
				JSONObject infoJson = jsonObject.getJSONObject("info");
				String zongshu = infoJson.getString("zongshu");
				String zong_shoulushu = infoJson.getString("zong_shoulushu");
				String wei_shoulushu = infoJson.getString("wei_shoulushu");
				// Stored in a static field rather than a local so other code can read the overall
				// rate after this screen has loaded.
				HYConstants.InfoShoululv = infoJson.getString("shoululv");
				String baidu_shoulushu = infoJson.getString("baidu_shoulushu");
				String baidu_shoululv = infoJson.getString("baidu_shoululv");
				String haosou_shoulushu = infoJson
						.getString("haosou_shoulushu");
				String haosou_shoululv = infoJson.getString("haosou_shoululv");
				String sogou_shoulushu = infoJson.getString("sogou_shoulushu");
				String sogou_shoululv = infoJson.getString("sogou_shoululv");

				// Also kept in a static field for use outside this activity.
				HYConstants.TONGJI_URL = infoJson.getString("tongji_url");

				message_sum.setText(zongshu);
				include_num.setText(zong_shoulushu);
				message_no_include.setText(wei_shoulushu);
				bd_num.setText(baidu_shoulushu);
				hs_num.setText(haosou_shoulushu);
				sg_num.setText(sogou_shoulushu);
				// A rate that is not a number throws NumberFormatException, which is caught here
				// without a dialog. For example, with "x" as the Baidu rate, the overall ring is
				// set, the Baidu, Haosou and Sogou rings stay unchanged, and the counts set above
				// are kept.
				try {
					circlePro.setPercent(Double
							.parseDouble(HYConstants.InfoShoululv));
					circlePro_bd.setPercent(Double.parseDouble(baidu_shoululv));
					circlePro_hs.setPercent(Double
							.parseDouble(haosou_shoululv));
					circlePro_sg.setPercent(Double.parseDouble(sogou_shoululv));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			new CustomDialog.Builder(LJNInfoIncludeActivity.this)
					.setMessage("请求数据失败，请重新再试！").show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity's window. Cancelling the
		// tag after that asks OkHttpClientManager to stop the pending request.
		if (show != null) {
			show.dismiss();
		}
		show = null;
		OkHttpClientManager.cancelTag("tag");
	}

}
