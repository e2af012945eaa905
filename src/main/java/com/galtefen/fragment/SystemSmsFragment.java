package com.galtefen.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galtefen.activity.HomePageActivity;
import com.galtefen.hy88.Gl;
import com.galtefen.model.SysMessage;
import com.galtefen.model.User;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统消息（站内信）：the user's system messages from syslist.do, grouped by the key SysMessage.parseInfo
 * gives them (a date), with the unread count on top. Shown by SysmsgActivity / LJNSystemMsgActivity,
 * and by HomePageActivity (menu row systemMessageLayout, or the "SystemSmsFragment" extra).
 */
public class SystemSmsFragment extends Fragment {
	public static final String SYSLIST_URL = "http://www.directory.example/api/android/syslist.do?sec=YOUR_API_SEC&ver=7&uid=";

	private TextView unreadText;
	private ListView listView;
	/** Rows: a String is a group header, a SysMessage is a message. */
	private List<Object> rows = new ArrayList<Object>();
	private MsgAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity() instanceof HomePageActivity) {
			((HomePageActivity) getActivity()).otherPageHideShareBtn();
			((HomePageActivity) getActivity()).changTitleText("系统消息");
		}
		LinearLayout view = new LinearLayout(getActivity());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.parseColor("#f2f2f2"));
		unreadText = new TextView(getActivity());
		unreadText.setPadding(24, 16, 24, 16);
		unreadText.setTextColor(Color.parseColor("#ff8030"));
		unreadText.setText("正在加载...");
		view.addView(unreadText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		listView = new ListView(getActivity());
		adapter = new MsgAdapter();
		listView.setAdapter(adapter);
		view.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadMessages();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof HomePageActivity) {
			((MenuFragment) ((HomePageActivity) getActivity()).menuFragment).setselectTrue(((MenuFragment) ((HomePageActivity) getActivity()).menuFragment).systemMessageLayout);
		}
	}

	private void loadMessages() {
		Gl.sharedAsyncClient().post(SYSLIST_URL + User.shareInstance().getUid(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (getActivity() == null) {
					return;
				}
				try {
					rows.clear();
					if (response.getBoolean("state")) {
						LinkedHashMap<String, List<SysMessage>> map = SysMessage.parseInfo(response.getJSONArray("info"));
						SysMessage.unReadCount(map);
						for (Map.Entry<String, List<SysMessage>> entry : map.entrySet()) {
							rows.add(entry.getKey());
							rows.addAll(entry.getValue());
						}
					}
					if (rows.isEmpty()) {
						unreadText.setText("暂无系统消息");
					} else {
						unreadText.setText("未读消息 " + SysMessage.getUnReadCount() + " 条");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					unreadText.setText("暂无系统消息");
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				fail();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				fail();
			}
		});
	}

	private void fail() {
		if (getActivity() != null) {
			unreadText.setText("请求数据失败，请检查网络环境！");
			Toast.makeText(getActivity(), "请求数据失败，请检查网络环境！", Toast.LENGTH_LONG).show();
		}
	}

	private class MsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof SysMessage ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getActivity());
			if (row instanceof SysMessage) {
				SysMessage msg = (SysMessage) row;
				tv.setPadding(24, 16, 24, 16);
				tv.setBackgroundColor(Color.WHITE);
				tv.setTextColor(Color.parseColor("#333333"));
				tv.setText(msg.title + "\n" + msg.content);
			} else {
				tv.setPadding(24, 8, 24, 8);
				tv.setBackgroundColor(Color.parseColor("#f2f2f2"));
				tv.setTextColor(Color.parseColor("#999999"));
				tv.setText(String.valueOf(row));
			}
			return tv;
		}
	}
}
