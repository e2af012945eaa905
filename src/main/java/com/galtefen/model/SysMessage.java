package com.galtefen.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One system message (站内信) from syslist.do. parseInfo groups them by day ("date", yyyy-MM-dd)
 * in the server's order (newest first); unReadCount keeps the number of unread ones for
 * getUnReadCount.
 */
public class SysMessage {
	private static int unRead = 0;

	public String id;
	public String title;
	public String content;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String time;
	public String date;
	public boolean isRead;

	public static LinkedHashMap<String, List<SysMessage>> parseInfo(JSONArray info) throws JSONException {
		LinkedHashMap<String, List<SysMessage>> map = new LinkedHashMap<String, List<SysMessage>>();
		for (int i = 0; i < info.length(); i++) {
			JSONObject item = info.getJSONObject(i);
			SysMessage msg = new SysMessage();
			msg.id = item.optString("id");
			msg.title = item.optString("title");
			msg.content = item.optString("content");
			msg.time = item.optString("createdate");
			msg.date = item.optString("date", msg.time.length() >= 10 ? msg.time.substring(0, 10) : msg.time);
			msg.isRead = item.optInt("isread") != 0;
			List<SysMessage> list = map.get(msg.date);
			if (list == null) {
				list = new ArrayList<SysMessage>();
				map.put(msg.date, list);
			}
			list.add(msg);
		}
		return map;
	}

	/** Counts the unread messages of the map and remembers the count for getUnReadCount. */
	public static int unReadCount(LinkedHashMap<String, List<SysMessage>> map) {
		int count = 0;
		for (Map.Entry<String, List<SysMessage>> entry : map.entrySet()) {
			for (SysMessage msg : entry.getValue()) {
				if (!msg.isRead) {
					count++;
				}
			}
		}
		unRead = count;
		return count;
	}

	public static int getUnReadCount() {
		return unRead;
	}
}
