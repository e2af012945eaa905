/*
 * Shows the current user's message inclusion statistics: totals as text and percentages on four
 * circular progress bars. initUI shows a loading dialog, starts an asynchronous Retrofit request
 * keyed by the user's uid, and then binds the views. On success, processDatas fills the views and
 * also writes the overall rate and a statistics URL into static HYConstants fields. On failure, a
 * CustomDialog reports the error unless the activity is finishing.
 */
package com.galtefen.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.galtefen.hy88.HYConstants;
import com.galtefen.hy88.R;
import com.galtefen.hy88.view.CircleProgressBar;
import com.galtefen.hy88.view.CustomDialog;
import com.galtefen.model.TotalMessageBean;
import com.galtefen.model.User;
import com.galtefen.networks.NetworkService;
import com.galtefen.utils.DateUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MsgSummarizeActivity extends BaseActivity {
	private TextView message_sum, include_num, message_no_include,bd_num,hs_num,sm_num;
	private TextView updateTime;
	/**
	 * Loading dialog; it stays null if the activity was finishing in initUI and is cleared in
	 * onDestroy, which the callbacks' null checks rely on.
	 */
	private ProgressDialog show;

	/**
	 * circlePro is set to type 0 for the overall rate, and the other three are set to type 1 with
	 * a name label.
	 */
	private CircleProgressBar circlePro,circlePro_bd,circlePro_hs,circlePro_sg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_summarize);
		initView();
		initEvent();
		showShareBtn();
		changeTitleText("信息统计");

		initUI();
	}

	private void initUI() {
		if (!isFinishing())
			show = ProgressDialog.show(this, null,
					"正在加载...");

		// The request starts before the views are looked up; Retrofit delivers the callback on the
		// main thread on Android, so it runs only after initUI has assigned them.
		getDatasFromOkHttp();

		message_sum = (TextView) findViewById(R.id.message_sum);
		include_num = (TextView) findViewById(R.id.include_num);
		message_no_include = (TextView) findViewById(R.id.message_no_include);
		bd_num = (TextView)findViewById(R.id.bd_num);
		hs_num = (TextView)findViewById(R.id.hs_num);
		sm_num = (TextView)findViewById(R.id.sm_num);

		updateTime = (TextView) findViewById(R.id.update_time);
		// The time shown is the device's clock when the screen is built, not a value from the
		// server.
		updateTime.setText("更新时间："+DateUtil.getCurrentDateTime());

		circlePro = (CircleProgressBar)findViewById(R.id.circle_pro);
		circlePro_bd = (CircleProgressBar)findViewById(R.id.circle_pro_bd);
		circlePro_hs = (CircleProgressBar)findViewById(R.id.circle_pro_hs);
		circlePro_sg = (CircleProgressBar)findViewById(R.id.circle_pro_sg);

		circlePro.setType(0);
		circlePro_bd.setText("  百度 ");
		circlePro_bd.setType(1);
		circlePro_hs.setText("  好搜 ");
		circlePro_hs.setType(1);
		circlePro_sg.setText("  搜狗 ");
		circlePro_sg.setType(1);
	}


	/**
	 * A new Retrofit instance is built on every call, and its Gson converter maps the JSON reply
	 * onto TotalMessageBean.
	 */
	private void getDatasFromOkHttp() {
		// 使用retrofit获取数据
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("http://api.directory-service.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		NetworkService.TotalMessageService service
				= retrofit.create(NetworkService.TotalMessageService.class);
		Call<TotalMessageBean> repos = service.getTotalMessage(User.shareInstance().getUid());
		repos.enqueue(new Callback<TotalMessageBean>() {
			@Override
			public void onResponse(Call<TotalMessageBean> call, Response<TotalMessageBean> response) {
				if (show != null && show.isShowing()) {
					show.dismiss();
				}
				// For a non-2xx response, body() is null, and processDatas then leaves the views
				// unchanged.
				processDatas(response.body());
			}

			@Override
			public void onFailure(Call<TotalMessageBean> call, Throwable t) {
				if (show != null && show.isShowing()) {
					show.dismiss();
				}
				// Skips the dialog once the activity is finishing, since it can no longer be shown
				// reliably.
				if (!isFinishing()) {
					new CustomDialog.Builder(MsgSummarizeActivity.this)
							.setMessage("请求数据失败，请重新再试！")
							.show();
				}
			}
		});
	}

	private void processDatas(TotalMessageBean data) {
		// Only a non-null body with state true updates anything; otherwise the views keep their
		// layout text.
		if (data != null && data.state) {
			HYConstants.InfoShoululv = data.info.getShoululv();
			HYConstants.TONGJI_URL = data.info.getTongji_url();
			message_sum.setText(data.info.getZongshu());
			include_num.setText(data.info.getZong_shoulushu());
			message_no_include.setText(data.info.getWei_shoulushu());
			bd_num.setText(data.info.getBaidu_shoulushu());
			hs_num.setText(data.info.getHaoshou_shoulushu());
			sm_num.setText(data.info.getSogou_shoulushu());

			// Rates arrive as strings; a null or non-numeric value throws, is caught and printed,
			// and leaves that bar and every bar after it unset. For example, "85.5" becomes 85.5.
			try {
				circlePro.setPercent(Double.parseDouble(HYConstants.InfoShoululv));
				circlePro_bd.setPercent(Double.parseDouble(data.info.getBaidu_shoululv()));
				circlePro_hs.setPercent(Double.parseDouble(data.info.getHaosou_shoululv()));
				circlePro_sg.setPercent(Double.parseDouble(data.info.getSogou_shoululv()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		show = null;
	}
}
