/*
 * Builds the "my" menu rows in code for IconTextAdapter, which binds each row's icon and text.
 * Every row is icon, text, then a grey ">" marker.
 */
package com.galtefen.hy88.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "My" menu rows: icon and text.
 */
public class PersonalAdapter extends IconTextAdapter {

	public PersonalAdapter(String[] texts, int[] icons, Context context) {
		super(texts, icons, context);
	}

	@Override
	View newItemView(ViewHolder holder) {
		int pad = dp(12);
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp of horizontal padding and 12 dp of vertical padding, both rounded by dp.
		row.setPadding(dp(16), pad, dp(16), pad);
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		holder.icon = new ImageView(mContext);
		row.addView(holder.icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
		holder.text = new TextView(mContext);
		holder.text.setTextColor(Color.parseColor("#333333"));
		holder.text.setTextSize(16);
		// A width of 0 with weight 1 gives the text all the space left over, which pushes the
		// arrow to the right edge.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		// Puts 12 dp between the icon and the text.
		lp.leftMargin = pad;
		row.addView(holder.text, lp);
		TextView arrow = new TextView(mContext);
		arrow.setText(">");
		arrow.setTextColor(Color.parseColor("#b3b3b3"));
		row.addView(arrow);
		return row;
	}
}
