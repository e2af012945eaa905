/*
 * Shows the payment history screen. After the shared base setup and the title, initUI binds the
 * beans list to a PayHistoryAdapter on pay_history_list.
 */
package com.galtefen.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.galtefen.hy88.R;
import com.galtefen.hy88.adapter.PayHistoryAdapter;
import com.galtefen.model.PayHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class PayHistoryActivity extends BaseActivity {
	/**
	 * Handed to the adapter as this same object, starting empty, so the rows are whatever this
	 * list holds.
	 */
	List<PayHistoryBean> beans = new ArrayList<PayHistoryBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_history);
		initView();
		initEvent();
		changeTitleText("支付记录");
		initUI();
	}

	private void initUI() {
		TextView year = (TextView) findViewById(R.id.year);
		TextView how_money = (TextView) findViewById(R.id.how_money);
		ListView pay_history_list = (ListView) findViewById(R.id.pay_history_list);
		pay_history_list.setAdapter(new PayHistoryAdapter(this, beans));
	}
	
}
