/*
 * Binds each MessageModel to an inflated listrow, with a holder that caches the row's text views
 * and the six engine status icons. getView reuses recycled rows, refreshes them through the holder
 * and sets a click listener that starts the detail screen with the model as the "extraId" extra.
 * The adapter reads the list it was given directly, so changes to that list show on the next bind.
 */
package com.galtefen.hy88.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtefen.hy88.LJNMessageDetailActivity;
import com.galtefen.hy88.R;
import com.galtefen.model.MessageModel;

import java.util.List;

/**
 * Rows of the user's messages (layout listrow): title, content, time and one status icon per
 * search engine (a question mark while a check runs, else included / not included). A row opens
 * LJNMessageDetailActivity for its message (extra "extraId").
 */
public class MyMessageAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Held as given, not copied; each count, item and click reads it when called.
	 */
	private final List<MessageModel> mList;

	public MyMessageAdapter(Context context, List<MessageModel> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// A recycled view is reused only if it is a LinearLayout. Anything else, or null, gets a
		// freshly inflated listrow with a new holder in its tag.
		if (convertView != null && convertView instanceof LinearLayout) {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		} else {
			// Inflated without a parent, which is what the lint suppression above is for; the
			// row's own layout params then come from the list.
			view = LayoutInflater.from(mContext).inflate(R.layout.listrow, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		holder.refreshUI(mList.get(position));
		// The listener is replaced on every bind so that it holds this call's position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LJNMessageDetailActivity.class);
				// The model is read from the list at click time and put into the intent as an
				// extra.
				intent.putExtra("extraId", mList.get(position));
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	static class ViewHolder {
		TextView title;
		TextView contentView;
		TextView timeView;
		ImageView stateBaiduView;
		ImageView stateSousouView;
		ImageView stateSougouView;
		ImageView stateBaiduMobileView;
		ImageView stateSougouMobileView;
		ImageView stateShenmaMobileView;

		/**
		 * Looks up each child view once, so later binds skip findViewById.
		 */
		ViewHolder(View rootView) {
			title = (TextView) rootView.findViewById(R.id.ItemTitle);
			contentView = (TextView) rootView.findViewById(R.id.ItemContent);
			timeView = (TextView) rootView.findViewById(R.id.ItemTime);
			stateBaiduView = (ImageView) rootView.findViewById(R.id.iv_baidu_sts);
			stateSousouView = (ImageView) rootView.findViewById(R.id.iv_sousou_sts);
			stateSougouView = (ImageView) rootView.findViewById(R.id.iv_sougou_sts);
			stateBaiduMobileView = (ImageView) rootView.findViewById(R.id.iv_baidu_mobile_sts);
			stateSougouMobileView = (ImageView) rootView.findViewById(R.id.iv_sougou_mobile_sts);
			stateShenmaMobileView = (ImageView) rootView.findViewById(R.id.iv_shenma_mobile_sts);
		}

		/**
		 * When state is 1, all six icons show the pending image and nothing else is checked.
		 * Otherwise each icon shows its included image when its count is above 0, and its
		 * not-included image for 0 or any negative value.
		 */
		void refreshUI(MessageModel model) {
			title.setText(model.itemTitle);
			contentView.setText(model.itemContent);
			timeView.setText(model.getItemTime());
			if (model.state == 1) {
				stateBaiduView.setImageResource(R.drawable.q);
				stateSousouView.setImageResource(R.drawable.q);
				stateSougouView.setImageResource(R.drawable.q);
				stateBaiduMobileView.setImageResource(R.drawable.q);
				stateSougouMobileView.setImageResource(R.drawable.q);
				stateShenmaMobileView.setImageResource(R.drawable.q);
				return;
			}
			stateBaiduView.setImageResource(model.collected_Baidu > 0 ? R.drawable.hbai : R.drawable.nbai);
			stateSougouView.setImageResource(model.collected_Sougou > 0 ? R.drawable.hsougou : R.drawable.nsougou);
			stateBaiduMobileView.setImageResource(model.collected_BaiduMb > 0 ? R.drawable.mbbaidu : R.drawable.n_mbbaidu);
			stateSousouView.setImageResource(model.collected_Haosou > 0 ? R.drawable.haosou : R.drawable.nhao);
			stateShenmaMobileView.setImageResource(model.collected_Shenma > 0 ? R.drawable.mbshenma : R.drawable.n_mbshenma);
			stateSougouMobileView.setImageResource(model.collected_SougouMb > 0 ? R.drawable.mbsougou : R.drawable.n_mbsougou);
		}
	}
}
