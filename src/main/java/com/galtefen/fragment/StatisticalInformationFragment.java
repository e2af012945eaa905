/*
 * Displays message statistics: total, indexed and unindexed counts as text, plus an overall rate
 * and three per-source rates as circular progress bars. onCreate fires a one-off sync request
 * whose result is only printed; the retained instance means it is not repeated on configuration
 * changes. onActivityCreated binds the views and shows a loading dialog. It then renders the JSON
 * cached in ACache under "JSON" if present, or fetches it from the server. processDatas parses the
 * response, fills the views and also publishes the overall rate and tongji_url into static
 * HYConstants fields.
 */
package com.galtefen.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.activity.HomePageActivity;
import com.galtefen.dialog.MyDialog;
import com.galtefen.hy88.HYConstants;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.CircleProgressBar;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.User;
import com.galtefen.utils.ACache;
import com.galtefen.utils.DateUtil;
import com.galtefen.utils.HWFConnectivity;
import com.galtefen.utils.NetUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticalInformationFragment extends Fragment {

	private TextView message_sum, include_num, message_no_include, bd_num,
			hs_num, sg_num;
	private TextView updateTime;
	public View view;
	/** 每一个圆形的百分比进度条 */
	private CircleProgressBar circlePro, circlePro_bd, circlePro_hs, circlePro_sg;
	/**
	 * Replaced on every showDialog call; closeDialog only dismisses the most recent one.
	 */
	private MyDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		tongBuDatas();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity() instanceof HomePageActivity) {
			((HomePageActivity) getActivity()).hidePointButton();
			((HomePageActivity) getActivity()).showShareBtn();
			((HomePageActivity) getActivity()).otherPageHidePlusBbn();
			((HomePageActivity) getActivity()).changTitleText("信息统计");
		}

		view = inflater.inflate(R.layout.activity_my_statistical_message, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must precede processDatas, which writes into the views it finds.
		initView();
		showDialog();
		String json = ACache.get(getActivity()).getAsString("JSON");
		// A cached string is rendered without a request, and the dialog opened just above is
		// closed at once. Only an empty or missing cache triggers getDatas.
		if (!TextUtils.isEmpty(json)) {
			processDatas(json);
			closeDialog();
		} else {
			getDatas();
		}
	}

	/**
	 * 关闭对话框
	 */
	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 显示自定义的对话框
	 */
	private void showDialog() {
		dialog = new MyDialog(getActivity(), 250, 130, R.layout.dialog_layout,
				R.style.Theme_dialog);
		dialog.show();
	}

	/**
	 * 初始化Views
	 */
	private void initView() {
		message_sum = (TextView) view.findViewById(R.id.message_sum);// 信息总数
		include_num = (TextView) view.findViewById(R.id.include_num);// 收录数量
		message_no_include = (TextView) view
				.findViewById(R.id.message_no_include);// 未收录数量
		bd_num = (TextView) view.findViewById(R.id.bd_num);// 百度收录
		hs_num = (TextView) view.findViewById(R.id.hs_num);// 好搜收录
		sg_num = (TextView) view.findViewById(R.id.sg_num);// 搜狗收录
		// 更新时间
		updateTime = (TextView) view.findViewById(R.id.update_time);
		// Shows the time the view was bound, not the time the data was produced, so cached data
		// still gets the current time.
		updateTime.setText("更新时间：" + DateUtil.getCurrentDateTime());

		circlePro = (CircleProgressBar) view.findViewById(R.id.circle_pro); // 总收录率
		circlePro_bd = (CircleProgressBar) view
				.findViewById(R.id.circle_pro_bd);// 百度
		circlePro_hs = (CircleProgressBar) view
				.findViewById(R.id.circle_pro_hs);// 好搜
		circlePro_sg = (CircleProgressBar) view
				.findViewById(R.id.circle_pro_sg);// 搜狗

		circlePro.setType(0);
		circlePro_bd.setText("  百度 ");
		circlePro_bd.setType(1);
		circlePro_hs.setText("  好搜 ");
		circlePro_hs.setType(1);
		circlePro_sg.setText("  搜狗 ");
		circlePro_sg.setType(1);

	}

	/**
	 * 同步数据
	 */
	protected void tongBuDatas() {
		HttpUtils httpUtils = new HttpUtils();
		// Fire-and-forget: failure is ignored and success only prints the body, so nothing on
		// screen depends on this call.
		httpUtils.send(HttpRequest.HttpMethod.GET, HYConstants.tongbu,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println(response.result + ",,,,,,,,,,,,,,,,,");
					}
				});
	}

	/**
	 * 获取数据
	 */
	private void getDatas() {
		System.out.println("请求服务器执行了");
		HttpUtils httpUtils = new HttpUtils();
		String url = "http://www.b2bportal.example/api/android/newtotalmsg.do?sec=YOUR_API_SECRET&ver=7&uid="
				+ User.shareInstance().getUid();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				closeDialog();
				if (getActivity() != null) {
					new CustomDialog.Builder(getActivity())
							.setMessage("请求数据失败，请检查网络！").show();
				}
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				closeDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The dialog is closed before the attachment check, so it is dismissed even when
				// the response arrives after detaching.
				closeDialog();
				if (getActivity() == null) {
					return;
				}
				// Caches the raw body under "JSON" with a save time of 20. Until it expires,
				// onActivityCreated renders from the cache instead of requesting.
				ACache.get(getActivity()).put("JSON", response.result, 20 * 1);
				System.out.println(response.result);
				processDatas(response.result);
			}
		});
	}

	/**
	 * Silently does nothing when "state" is false or the body is not valid JSON.
	 */
	private void processDatas(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getBoolean and each getString throw JSONException when a key is missing, which skips
			// all remaining work. For example, a missing baidu_shoulushu leaves InfoShoululv
			// already updated but TONGJI_URL and every TextView untouched.
			if (jsonObject.getBoolean("state")) {
				JSONObject jsonObject2 = jsonObject.getJSONObject("info");
				// 信息总数
				String zongshu = jsonObject2.getString("zongshu");
				// 总收录数
				String zong_shoulushu = jsonObject2
						.getString("zong_shoulushu");
				// 总未收录数
				String wei_shoulushu = jsonObject2.getString("wei_shoulushu");
				// 总收录率
				HYConstants.InfoShoululv = jsonObject2.getString("shoululv");
				// 百度收录数
				String baidu_shoulushu = jsonObject2
						.getString("baidu_shoulushu");
				// 百度收录率
				String baidu_shoululv = jsonObject2.getString("baidu_shoululv");
				// 好搜收录数
				String haosou_shoulushu = jsonObject2
						.getString("haosou_shoulushu");
				// 好搜收录率
				String haosou_shoululv = jsonObject2
						.getString("haosou_shoululv");
				// 搜狗收录数
				String sogou_shoulushu = jsonObject2
						.getString("sogou_shoulushu");
				// 搜狗收录率
				String sogou_shoululv = jsonObject2.getString("sogou_shoululv");
				HYConstants.TONGJI_URL = jsonObject2.getString("tongji_url");
				// 赋值过程
				// 信息总数
				message_sum.setText(zongshu);
				// 收录数量
				include_num.setText(zong_shoulushu);
				// 未收录数量
				message_no_include.setText(wei_shoulushu);
				// 百度收录数
				bd_num.setText(baidu_shoulushu);
				// 好搜收录数
				hs_num.setText(haosou_shoulushu);
				// 搜狗收录数
				sg_num.setText(sogou_shoulushu);
				// The count texts are already set at this point. A rate that is not numeric, such
				// as "", makes parseDouble throw, and that bar and any bars after it keep their
				// old percent.
				try {
					circlePro.setPercent(Double
							.parseDouble(HYConstants.InfoShoululv));
					circlePro_bd.setPercent(Double.parseDouble(baidu_shoululv));
					circlePro_hs.setPercent(Double.parseDouble(haosou_shoululv));
					circlePro_sg.setPercent(Double.parseDouble(sogou_shoululv));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// the retained fragment outlives its activity: its dialog goes with the view
		closeDialog();
	}

	@Override
	public void onDestroy() {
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
		((MenuFragment) ((HomePageActivity) getActivity()).menuFragment)
				.setselectTrue(((MenuFragment) ((HomePageActivity) getActivity()).menuFragment).myMessageInclude);
		// The slow-network toast shows only when getAPNType returns something other than 1 and
		// isFastMobileNetwork is false.
		if (NetUtil.getAPNType(getActivity()) != 1) {
			if (!HWFConnectivity.isFastMobileNetwork(getActivity())) {
				Toast.makeText(getActivity(), "网络不稳定，请稍候",
						Toast.LENGTH_LONG).show();
			}
		}
		// Paired with MobclickAgent.onPause in onPause, so each visible period of this page is
		// recorded.
		MobclickAgent.onResume(getActivity());
	}
}
