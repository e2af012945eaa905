/*
 * Shows the payment-success screen. It reads the paid amount from the "LJN" extra, maps it to the
 * points bought, and shows the current time and the user's point balance. Tapping go_register
 * opens PayHistoryActivity.
 */
package com.galtefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtefen.hy88.R;
import com.galtefen.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyScoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		initView();
		initEvent();
		showSuccess();
		changeTitleText("支付成功");
		initUI();
	}

	private void initUI() {
		Intent intent = getIntent();
		String price = intent.getStringExtra("LJN");
		TextView pay_money = (TextView) findViewById(R.id.pay_money);
		TextView goumai_jf = (TextView) findViewById(R.id.goumai_jf);
		TextView now_jf = (TextView) findViewById(R.id.now_jf);
		TextView goumai_time = (TextView) findViewById(R.id.goumai_time);
		TextView payMode = (TextView) findViewById(R.id.pay_mode);
		pay_money.setText(price);
		// 50 maps to 1200 points, 100 to 3000, and any other amount to 20000. The extra must be
		// present, because a null price would throw here.
		if(price.equals("50")){
			goumai_jf.setText("1200积分");
		}else if(price.equals("100")){
			goumai_jf.setText("3000积分");
		}else{
			goumai_jf.setText("20000积分");
		}
		// "hh" is the 12-hour hour with no AM/PM marker, so 14:05 shows as 02:05.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
		String date = sDateFormat.format(new Date());
		goumai_time.setText(date);
		// The balance is read from the User singleton when the screen is built.
		now_jf.setText(User.shareInstance().getJifen()+"积分");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.go_register:
			Intent intent = new Intent(MyScoreActivity.this,PayHistoryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
