package com.galtefen.model;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.galtefen.db.MessageDbMgr;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One published message (newlist.do item) with its per-engine inclusion state.
 * collected_* values: 1 (any value > 0) indexed, -1 not indexed or unknown, 0 not checked or the
 * check failed. *_uptime values are epoch milliseconds of the last check, 0 for never.
 * Persisted in the messages table through MessageDbMgr (only the columns that table has).
 */
@SuppressLint("SimpleDateFormat")
public class MessageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Engine codes: the first argument of setCollected and the spiders' identify(). */
	public static final int ENGINE_BAIDU = 1;
	public static final int ENGINE_GOOGLE = 2;
	public static final int ENGINE_SHENMA_MB = 3;
	public static final int ENGINE_360 = 4;
	public static final int ENGINE_HAOSOU = 5;
	public static final int ENGINE_HAOSOU_MB = 6;
	public static final int ENGINE_BAIDU_MB = 7;
	public static final int ENGINE_SOGOU = 8;
	public static final int ENGINE_SOGOU_MB = 9;
	public static final int ENGINE_SOSO = 16;

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Row id in the messages table, 0 until inserted. */
	public int id;
	public String itemUserId;
	public String itemId;
	public String itemTitle;
	public String itemContent;
	public String itemUrl;
	public String mbUrl;
	public String wapUrl;
	public String itemImg;
	public long itemTime;
	public long itemRefreshTime;
	public long itemUpdatetime;

	/** 1 while a check runs, 2 once checked. */
	public int state;
	public int collected;

	public int collected_Baidu;
	public int collected_BaiduMb;
	public int collected_Sougou;
	public int collected_SougouMb;
	public int collected_Haosou;
	public int collected_HaosouMb;
	public int collected_Shenma;
	public int collected_Google;
	public int collected_360;
	public int collected_Soso;

	public long bd_uptime;
	public long bd_mb_uptime;
	public long sg_uptime;
	public long sg_mb_uptime;
	public long hss_uptime;
	public long hs_mb_uptime;
	public long sm_uptime;
	public long so_uptime;
	public long gg_uptime;

	/** One instance per itemId, so a check on any list shows in every list holding the message. */
	private static final Map<String, MessageModel> instances = new HashMap<String, MessageModel>();

	/**
	 * The message with this itemId for the logged-in user: the one already in memory, else the
	 * stored one, else a new one (not yet stored).
	 */
	public static synchronized MessageModel instanceFromItemId(String itemId) {
		String uid = User.shareInstance().getUid();
		MessageModel model = instances.get(itemId);
		if (model == null || uid == null || !uid.equals(model.itemUserId)) {
			model = MessageDbMgr.shareInstance().getModel(itemId);
		}
		if (model == null || uid == null || !uid.equals(model.itemUserId)) {
			model = new MessageModel();
			model.itemId = itemId;
			model.itemUserId = uid;
		}
		instances.put(itemId, model);
		return model;
	}

	/** Reads a row of the messages table queried with all columns, in MessageTable's order. */
	public static MessageModel instanceFromCursor(Cursor cursor) {
		MessageModel model = new MessageModel();
		model.id = cursor.getInt(0);
		model.itemUserId = cursor.getString(1);
		model.itemId = cursor.getString(2);
		model.itemTitle = cursor.getString(3);
		model.itemTime = cursor.getLong(4);
		model.itemContent = cursor.getString(5);
		model.itemImg = cursor.getString(6);
		model.itemUrl = cursor.getString(7);
		model.itemRefreshTime = cursor.getLong(8);
		model.itemUpdatetime = cursor.getLong(9);
		model.collected = cursor.getInt(10);
		// column 11 is the row's own updateTime
		model.collected_Google = cursor.getInt(12);
		model.gg_uptime = cursor.getLong(13);
		model.collected_Baidu = cursor.getInt(14);
		model.bd_uptime = cursor.getLong(15);
		model.collected_360 = cursor.getInt(16);
		model.so_uptime = cursor.getLong(17);
		model.collected_Sougou = cursor.getInt(18);
		model.sg_uptime = cursor.getLong(19);
		model.collected_Soso = cursor.getInt(20);
		return model;
	}

	/** Inserts the message, or updates its row when it has been stored before. */
	public void sync() {
		MessageDbMgr mgr = MessageDbMgr.shareInstance();
		if (id <= 0 || mgr.update(this) <= 0) {
			mgr.insert(this);
		}
	}

	/** Stores an engine's state; engine is one of the ENGINE_* codes. */
	public void setCollected(int engine, int value) {
		switch (engine) {
		case ENGINE_BAIDU:
			collected_Baidu = value;
			break;
		case ENGINE_GOOGLE:
			collected_Google = value;
			break;
		case ENGINE_SHENMA_MB:
			collected_Shenma = value;
			break;
		case ENGINE_360:
			collected_360 = value;
			break;
		case ENGINE_HAOSOU:
			collected_Haosou = value;
			break;
		case ENGINE_HAOSOU_MB:
			collected_HaosouMb = value;
			break;
		case ENGINE_BAIDU_MB:
			collected_BaiduMb = value;
			break;
		case ENGINE_SOGOU:
			collected_Sougou = value;
			break;
		case ENGINE_SOGOU_MB:
			collected_SougouMb = value;
			break;
		case ENGINE_SOSO:
			collected_Soso = value;
			break;
		default:
			break;
		}
	}

	/** Stores the time of an engine's last check; engine is one of the ENGINE_* codes. */
	public void setUptime(int engine, long time) {
		switch (engine) {
		case ENGINE_BAIDU:
			bd_uptime = time;
			break;
		case ENGINE_GOOGLE:
			gg_uptime = time;
			break;
		case ENGINE_SHENMA_MB:
			sm_uptime = time;
			break;
		case ENGINE_360:
			so_uptime = time;
			break;
		case ENGINE_HAOSOU:
			hss_uptime = time;
			break;
		case ENGINE_HAOSOU_MB:
			hs_mb_uptime = time;
			break;
		case ENGINE_BAIDU_MB:
			bd_mb_uptime = time;
			break;
		case ENGINE_SOGOU:
			sg_uptime = time;
			break;
		case ENGINE_SOGOU_MB:
			sg_mb_uptime = time;
			break;
		default:
			break;
		}
	}

	/** Publication time from the server's "yyyy-MM-dd HH:mm:ss" text; left unchanged if unreadable. */
	public void setItemTime(String time) {
		try {
			itemTime = new SimpleDateFormat(TIME_FORMAT).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/** Publication time as "yyyy-MM-dd HH:mm:ss", or "" when unknown. */
	public String getItemTime() {
		if (itemTime <= 0) {
			return "";
		}
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(itemTime));
	}

	private static boolean ellapsed(long uptime, int millis) {
		return System.currentTimeMillis() - uptime > millis;
	}

	/** True when Baidu PC was last checked more than millis ago (or never). */
	public boolean isBaiduUpdateTimeEllapsedFromNow(int millis) {
		return ellapsed(bd_uptime, millis);
	}

	public boolean isBaiduMbUpdateTimeEllapsedFromNow(int millis) {
		return ellapsed(bd_mb_uptime, millis);
	}

	public boolean isSogouUpdateTimeEllapsedFromNow(int millis) {
		return ellapsed(sg_uptime, millis);
	}

	public boolean isSogouMbUpdateTimeEllapsedFromNow(int millis) {
		return ellapsed(sg_mb_uptime, millis);
	}

	public boolean isHaosouUpdateTimeEllapsedFromNow(int millis) {
		return ellapsed(hss_uptime, millis);
	}

	public boolean isHaosouMbUpdateTimeEllapsedFromNow(int millis) {
		return ellapsed(hs_mb_uptime, millis);
	}

	public boolean isShenmaMbUpdateTimeEllapsedFromNow(int millis) {
		return ellapsed(sm_uptime, millis);
	}
}
