package com.galtefen.hy88.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Items of an icon and a text from two parallel arrays: base of GridViewAdapter (home grid cells)
 * and PersonalAdapter ("my" menu rows), each of which builds its own item view.
 */
abstract class IconTextAdapter extends BaseAdapter {
	private final String[] mTexts;
	private final int[] mIcons;
	final Context mContext;

	IconTextAdapter(String[] texts, int[] icons, Context context) {
		mTexts = texts;
		mIcons = icons;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return mTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** A new item view holding holder.icon and holder.text, which it sets. */
	abstract View newItemView(ViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = newItemView(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.icon.setImageResource(mIcons[position]);
		holder.text.setText(mTexts[position]);
		return convertView;
	}

	int dp(int value) {
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	static class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
