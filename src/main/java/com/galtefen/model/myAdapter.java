/*
 * Builds each row in code the first time, a horizontal layout with a 32 dp icon and 16 sp text
 * inside 10 dp padding, and keeps a ViewHolder in the row's tag so reused rows skip building. The
 * list reference is kept, not copied, so later changes to it show in getCount and getView.
 */
package com.galtefen.model;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of an icon and a text for the engine menu dialogs. Each map holds "icon" (drawable id,
 * Integer) and "ItemText" (String).
 */
public class myAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	public myAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			int pad = dp(10);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			holder = new ViewHolder();
			holder.icon = new ImageView(context);
			row.addView(holder.icon, new LinearLayout.LayoutParams(dp(32), dp(32)));
			holder.text = new TextView(context);
			holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.text.setPadding(pad, 0, 0, 0);
			row.addView(holder.text, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			row.setTag(holder);
			convertView = row;
		} else {
			// Reused rows carry the ViewHolder set when they were built.
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> item = list.get(position);
		Object icon = item.get("icon");
		// A missing or non-Integer icon leaves the image view as it was, so a reused row keeps the
		// icon of its earlier item.
		if (icon instanceof Integer) {
			holder.icon.setImageResource((Integer) icon);
		}
		Object text = item.get("ItemText");
		// A missing text shows as empty rather than "null".
		holder.text.setText(text == null ? "" : text.toString());
		return convertView;
	}

	/**
	 * dp(10) is 20 px at density 2.0; the cast drops any fraction.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	private static class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
