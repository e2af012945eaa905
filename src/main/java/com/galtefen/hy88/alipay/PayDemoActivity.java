/*
 * Reads the price from its intent, builds a simple screen in code and starts the payment at once.
 * pay() calls the Alipay PayTask on a new thread and posts the result map back through mHandler on
 * the main thread. The handler either forwards the price to PaySuccessActivity and closes, or
 * shows the memo and stays here.
 */
package com.galtefen.hy88.alipay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galtefen.activity.PaySuccessActivity;
import com.galtefen.model.User;

import java.util.Map;

/**
 * 支付宝支付：started by BuyIntegralActivity / LJNBuyIntegralActivity with the price ("50", "100",
 * "500") in extra "LJN". On opening it asks PayTask on a worker thread; resultStatus "9000" opens
 * PaySuccessActivity with the same "LJN" extra and closes this screen, any other answer says the
 * payment is not complete and stays here.
 */
public class PayDemoActivity extends Activity {
	/**
	 * The extra key for the price, used both to read this screen's intent and to write
	 * PaySuccessActivity's intent.
	 */
	public static final String PRICE = "LJN";
	private static final int SDK_PAY_FLAG = 1;
	private static final String PAID = "9000";

	private String price;
	private TextView resultText;

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and can touch views.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Ignores any message that is not a payment result.
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			Map<String, String> result = (Map<String, String>) msg.obj;
			// A null map counts as not paid.
			String status = result == null ? null : result.get("resultStatus");
			if (PAID.equals(status)) {
				Intent intent = new Intent(PayDemoActivity.this, PaySuccessActivity.class);
				intent.putExtra(PRICE, price);
				startActivity(intent);
				finish();
			} else {
				String memo = result == null ? null : result.get("memo");
				// A non-empty memo is added after "：", so memo m gives "支付未完成：m". A null or empty
				// memo leaves the bare text.
				resultText.setText("支付未完成" + (memo == null || memo.equals("") ? "" : "：" + memo));
				Toast.makeText(PayDemoActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		price = getIntent().getStringExtra(PRICE);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#f2f2f2"));
		TextView title = new TextView(this);
		title.setText("〈  支付宝支付");
		title.setTextSize(18);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(Color.parseColor("#ff8030"));
		title.setPadding(24, 24, 24, 24);
		// The title bar works as the back button.
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(title);
		TextView priceText = new TextView(this);
		priceText.setText("购买积分  支付金额：" + price + "元");
		priceText.setTextSize(18);
		priceText.setTextColor(Color.parseColor("#333333"));
		priceText.setGravity(Gravity.CENTER);
		priceText.setPadding(24, 48, 24, 24);
		root.addView(priceText);
		resultText = new TextView(this);
		resultText.setGravity(Gravity.CENTER);
		resultText.setTextColor(Color.parseColor("#ff6600"));
		resultText.setPadding(24, 24, 24, 24);
		root.addView(resultText);
		setContentView(root);
		// Payment starts as soon as the screen is built, before the user acts.
		pay();
	}

	/**
	 * 调用支付宝支付（支付接口须在子线程中调用）
	 */
	public void pay() {
		// With price "50" the order reads subject=积分充值&body=50元积分套餐&total_fee=50&uid=<current
		// uid>.
		final String orderInfo = "subject=积分充值&body=" + price + "元积分套餐&total_fee=" + price
				+ "&uid=" + User.shareInstance().getUid();
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayDemoActivity.this);
				// payV2 blocks until the payment flow ends, which is why it runs on this thread
				// rather than the main one.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Passes the result map across to mHandler on the main thread.
				mHandler.sendMessage(msg);
			}
		};
		new Thread(payRunnable).start();
	}
}
