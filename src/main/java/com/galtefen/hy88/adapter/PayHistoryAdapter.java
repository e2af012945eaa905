/*
 * Shows payment history as plain TextView rows built in code, one record per row. A recycled
 * TextView is rebound, and any other view is replaced. Null fields show as empty, and a null list
 * shows no rows.
 */
package com.galtefen.hy88.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtefen.model.PayHistoryBean;

import java.util.List;

/**
 * Payment history rows: time, amount paid and points bought, one line per record.
 */
public class PayHistoryAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<PayHistoryBean> mBeans;

	public PayHistoryAdapter(Context context, List<PayHistoryBean> beans) {
		mContext = context;
		mBeans = beans;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no views.
		return mBeans == null ? 0 : mBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row;
		// Only a TextView can be reused, because that is the only kind this adapter builds.
		if (convertView instanceof TextView) {
			row = (TextView) convertView;
		} else {
			float density = mContext.getResources().getDisplayMetrics().density;
			// Padding scales with density: at 2.0 it is 24 px vertically and 32 px horizontally.
			int pad = (int) (12 * density);
			row = new TextView(mContext);
			row.setPadding((int) (16 * density), pad, (int) (16 * density), pad);
			row.setTextColor(Color.parseColor("#333333"));
			row.setTextSize(15);
			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		PayHistoryBean bean = mBeans.get(position);
		// For example, time t, price "50" and points "500" give "t  支付50元  获得500积分".
		row.setText(text(bean.time) + "  支付" + text(bean.price) + "元  获得" + text(bean.points) + "积分");
		return row;
	}

	private static String text(String value) {
		// Turns null into an empty string so the concatenation never shows "null".
		return value == null ? "" : value;
	}
}
