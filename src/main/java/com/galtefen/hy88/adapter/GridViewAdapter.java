/*
 * Builds the home grid cells in code for IconTextAdapter, which binds each cell's icon and title
 * from its parallel arrays. newItemView runs only when there is no recycled cell, and it must fill
 * both holder fields because getView then uses them.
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
 * Home grid: one cell per title, its icon above its title.
 */
public class GridViewAdapter extends IconTextAdapter {

	public GridViewAdapter(String[] titles, int[] icons, Context context) {
		super(titles, icons, context);
	}

	@Override
	View newItemView(ViewHolder holder) {
		// dp converts with rounding: at density 1.5, dp(12) = (int)(18 + 0.5) = 18 px.
		int pad = dp(12);
		LinearLayout cell = new LinearLayout(mContext);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(pad, pad, pad, pad);
		cell.setBackgroundColor(Color.WHITE);
		// AbsListView params, because the cell is placed directly in the grid; the height follows
		// the icon, the margin and the text.
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		holder.icon = new ImageView(mContext);
		// The icon has a fixed 40x40 dp box, whatever the drawable's own size.
		cell.addView(holder.icon, new LinearLayout.LayoutParams(dp(40), dp(40)));
		holder.text = new TextView(mContext);
		holder.text.setTextColor(Color.parseColor("#333333"));
		holder.text.setTextSize(14);
		holder.text.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 6 dp gap between the icon and the title.
		lp.topMargin = dp(6);
		cell.addView(holder.text, lp);
		return cell;
	}
}
