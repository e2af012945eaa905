package com.galtefen.hy88.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Home grid: one cell per title, its icon above its title.
 */
public class GridViewAdapter extends BaseAdapter {
	private final String[] mTitles;
	private final int[] mIcons;
	private final Context mContext;

	public GridViewAdapter(String[] titles, int[] icons, Context context) {
		mTitles = titles;
		mIcons = icons;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			int pad = dp(12);
			LinearLayout cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(pad, pad, pad, pad);
			cell.setBackgroundColor(Color.WHITE);
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.icon = new ImageView(mContext);
			cell.addView(holder.icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
			holder.title = new TextView(mContext);
			holder.title.setTextColor(Color.parseColor("#333333"));
			holder.title.setTextSize(14);
			holder.title.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = dp(6);
			cell.addView(holder.title, lp);
			cell.setTag(holder);
			convertView = cell;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(mIcons[position]);
		holder.title.setText(mTitles[position]);
		return convertView;
	}

	private int dp(int value) {
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
