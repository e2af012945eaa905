/*
 * Persists MessageModel rows in the "messages" SQLite table through one shared MessageDbHelper,
 * and gives that helper the create statement for the table. Each public call takes
 * MessageDbHelper.DB_Lock, opens the database, runs one statement and closes it again, so no
 * connection stays open between calls. Inserts and updates stamp updateTime with the current time.
 * Reads are limited either to the logged-in user's itemUserId or to one itemId. The helper fetches
 * this same object through shareInstance when it creates the table, which works because the
 * database is opened only from these methods, after the instance has been assigned.
 */
package com.galtefen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtefen.hy88.Gl;
import com.galtefen.model.MessageModel;
import com.galtefen.model.User;

import java.util.ArrayList;

public class MessageDbMgr implements Table {

	/**
	 * Static and created by the private constructor; every method opens and closes the database
	 * through it.
	 */
	private static MessageDbHelper mDbHelper;
	private static MessageDbMgr instance = null;
	/**
	 * Connection and cursor that getList holds between its query and its finally block; they are
	 * shared across calls, so they are only touched inside DB_Lock.
	 */
	private SQLiteDatabase db;
	private Cursor cursor;
	/**
	 * Cursor used only by getModel, which closes it in its finally block.
	 */
	private Cursor cursor1;

	/**
	 * The same constants name the columns in the ContentValues writes and in the query selections,
	 * so renaming one changes both.
	 */
	public static class MessageTable {
		public static final String TBL_NAME = "messages";

		public static final String FLD_ID = "id";
		public static final String FLD_itemUserId = "itemUserId";
		public static final String FLD_itemId = "itemId";
		public static final String FLD_itemTitle = "itemTitle";
		public static final String FLD_itemTime = "itemTime";
		public static final String FLD_itemContent = "itemContent";
		public static final String FLD_itemImg = "itemImg";
		public static final String FLD_itemUrl = "itemUrl";
		public static final String FLD_itemRefreshTime = "itemRefreshTime";
		public static final String FLD_itemUpdateTime = "itemUpdateTime";
		public static final String FLD_collected = "collected";
		public static final String FLD_updateTime = "updateTime";

		public static final String FLD_collected_Google = "collected_Google";
		public static final String FLD_collected_Baidu = "collected_Baidu";
		public static final String FLD_collected_360 = "collected_360";
		public static final String FLD_collected_Soso = "collected_Soso";
		public static final String FLD_collected_Sougou = "collected_Sougou";

		public static final String FLD_gg_Uptime = "gg_uptime";
		public static final String FLD_bd_Uptime = "bd_uptime";
		public static final String FLD_so_Uptime = "so_uptime";
		public static final String FLD_sg_Uptime = "sg_uptime";

		/**
		 * A column added here is created by the helper's upgrade rebuild, but the copy step there
		 * moves only the columns the old table had, so the new column is null in every
		 * carried-over row.
		 */
		public static final String CREATESQL_STRING = "create table " + TBL_NAME + "("
				+ FLD_ID + " integer PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ FLD_itemUserId + " varchar(128),"
				+ FLD_itemId + " int,"
				+ FLD_itemTitle + " varchar(128),"
				+ FLD_itemTime + " long,"
				+ FLD_itemContent + " text,"
				+ FLD_itemImg + " varchar(255),"
				+ FLD_itemUrl + " varchar(255),"
				+ FLD_itemRefreshTime + " long,"
				+ FLD_itemUpdateTime + " long,"
				+ FLD_collected + " int,"
				+ FLD_updateTime + " long,"
				+ FLD_collected_Google + " int,"
				+ FLD_gg_Uptime + " long,"
				+ FLD_collected_Baidu + " int,"
				+ FLD_bd_Uptime + " long,"
				+ FLD_collected_360 + " int,"
				+ FLD_so_Uptime + " long,"
				+ FLD_collected_Sougou + " int,"
				+ FLD_sg_Uptime + " long,"
				+ FLD_collected_Soso + " int)";

	}

	/**
	 * Private, so only shareInstance creates it; the helper is made once here, before any database
	 * access.
	 */
	private MessageDbMgr() {
		mDbHelper = new MessageDbHelper(Gl.Ct());
	}

	/**
	 * Creates the single instance on the first call; later calls return the same object.
	 */
	public static MessageDbMgr shareInstance() {
		if (null == instance) {
			instance = new MessageDbMgr();
		}
		return instance;
	}

	/**
	 * Returns the new row id, also written into messageModel.id, or -1 when opening or inserting
	 * fails.
	 */
	public int insert(MessageModel messageModel) {
		synchronized (MessageDbHelper.DB_Lock) {
			int id = -1;
			try {
				// getReadableDatabase returns the same writable connection as getWritableDatabase
				// unless the database can only be opened read-only, so the insert goes through it.
				SQLiteDatabase sqldb = mDbHelper.getReadableDatabase();

				ContentValues cv = new ContentValues();
				// itemUserId is written only here; update leaves it as it is, so a row stays with
				// the user who inserted it.
				cv.put(MessageTable.FLD_itemUserId, messageModel.itemUserId);
				cv.put(MessageTable.FLD_itemId, messageModel.itemId);
				cv.put(MessageTable.FLD_itemTitle, messageModel.itemTitle);
				cv.put(MessageTable.FLD_collected, messageModel.collected);
				cv.put(MessageTable.FLD_itemTime, messageModel.itemTime);
				cv.put(MessageTable.FLD_itemContent, messageModel.itemContent);
				cv.put(MessageTable.FLD_itemImg, messageModel.itemImg);
				cv.put(MessageTable.FLD_itemUrl, messageModel.itemUrl);
				cv.put(MessageTable.FLD_itemRefreshTime, messageModel.itemRefreshTime);
				cv.put(MessageTable.FLD_itemUpdateTime, messageModel.itemUpdatetime);
				// The save time in milliseconds, not a model field; getList's time filter compares
				// against it.
				cv.put(MessageTable.FLD_updateTime, (System.currentTimeMillis()));

				cv.put(MessageTable.FLD_collected_Baidu, messageModel.collected_Baidu);
				cv.put(MessageTable.FLD_collected_Sougou, messageModel.collected_Sougou);
				cv.put(MessageTable.FLD_collected_Google, messageModel.collected_Google);
				cv.put(MessageTable.FLD_collected_360, messageModel.collected_360);
				cv.put(MessageTable.FLD_collected_Soso, messageModel.collected_Soso);

				cv.put(MessageTable.FLD_gg_Uptime, messageModel.gg_uptime);
				cv.put(MessageTable.FLD_so_Uptime, messageModel.so_uptime);
				cv.put(MessageTable.FLD_bd_Uptime, messageModel.bd_uptime);
				cv.put(MessageTable.FLD_sg_Uptime, messageModel.sg_uptime);

				// SQLiteDatabase.insert returns a long row id, or -1 on error; the int cast leaves
				// ids below 2^31 unchanged.
				id = (int) sqldb.insert(MessageTable.TBL_NAME, null, cv);
				messageModel.id = id;
				// Closing both the connection and the helper after each insert means the next call
				// reopens the file.
				sqldb.close();
				mDbHelper.close();
				return id;
			} catch (Exception e) {

				return -1;
			}

		}
	}

	/**
	 * Removes every row whose itemId matches, not the row id; returns the number removed, 0 when
	 * none matched, or -1 on failure.
	 */
	public int delete(MessageModel messageModel) {
		synchronized (MessageDbHelper.DB_Lock) {
			int deleteNum = -1;
			try {
				SQLiteDatabase sqldb = mDbHelper.getReadableDatabase();
				String where = MessageTable.FLD_itemId + "=?";
				String wherevalue[] = { messageModel.itemId + "" };
				deleteNum = sqldb.delete(MessageTable.TBL_NAME, where, wherevalue);

				sqldb.close();
				mDbHelper.close();
				return deleteNum;
			} catch (Exception e) {

				return -1;
			}

		}
	}

	/**
	 * Rewrites every column except itemUserId in the row whose primary key equals messageModel.id;
	 * returns the number of rows changed, 0 when no row has that id, or -1 on failure.
	 */
	public int update(MessageModel messageModel) {
		synchronized (MessageDbHelper.DB_Lock) {
			int updateNum = -1;
			try {

				SQLiteDatabase sqldb = mDbHelper.getReadableDatabase();
				ContentValues cv = new ContentValues();

				cv.put(MessageTable.FLD_itemId, messageModel.itemId);
				cv.put(MessageTable.FLD_itemTitle, messageModel.itemTitle);
				cv.put(MessageTable.FLD_itemTime, messageModel.itemTime);
				cv.put(MessageTable.FLD_itemContent, messageModel.itemContent);
				cv.put(MessageTable.FLD_itemImg, messageModel.itemImg);
				cv.put(MessageTable.FLD_itemUrl, messageModel.itemUrl);
				cv.put(MessageTable.FLD_itemRefreshTime, messageModel.itemRefreshTime);
				cv.put(MessageTable.FLD_itemUpdateTime, messageModel.itemUpdatetime);
				cv.put(MessageTable.FLD_collected, messageModel.collected);
				cv.put(MessageTable.FLD_updateTime, (System.currentTimeMillis()));

				cv.put(MessageTable.FLD_collected_Baidu, messageModel.collected_Baidu);
				cv.put(MessageTable.FLD_collected_Sougou, messageModel.collected_Sougou);
				cv.put(MessageTable.FLD_collected_Google, messageModel.collected_Google);
				cv.put(MessageTable.FLD_collected_360, messageModel.collected_360);
				cv.put(MessageTable.FLD_collected_Soso, messageModel.collected_Soso);

				cv.put(MessageTable.FLD_gg_Uptime, messageModel.gg_uptime);
				cv.put(MessageTable.FLD_so_Uptime, messageModel.so_uptime);
				cv.put(MessageTable.FLD_bd_Uptime, messageModel.bd_uptime);
				cv.put(MessageTable.FLD_sg_Uptime, messageModel.sg_uptime);

				String where = MessageTable.FLD_ID + "=?";
				// Matches on the primary key that insert wrote back into messageModel.id.
				String wherevalue[] = { messageModel.id + "" };
				updateNum = sqldb.update(MessageTable.TBL_NAME, cv, where, wherevalue);

				sqldb.close();
			} catch (Exception e) {
				updateNum = -1;
			}
			return updateNum;
		}
	}

	/**
	 * Returns up to fatchNum rows of the logged-in user ordered by itemTime, an empty list when
	 * nobody is logged in, or null when the read fails. Both Boolean arguments are unboxed inside
	 * the try, so passing null for either one also gives null.
	 */
	public ArrayList<MessageModel> getList(int fatchNum, Boolean isNew, Boolean FilterTime) {
		ArrayList<MessageModel> result = null;
		String selections, selectionValue[];
		try {
			synchronized (MessageDbHelper.DB_Lock) {
				result = new ArrayList<MessageModel>();
				if (!User.shareInstance().isLogined())
					return result;
				db = mDbHelper.getWritableDatabase();
				// With FilterTime set, only rows whose updateTime is earlier than the current
				// millisecond are kept.
				if (FilterTime) {
					selections = MessageTable.FLD_updateTime + "<? and " + MessageTable.FLD_itemUserId + " =? ";
					selectionValue = new String[] { System.currentTimeMillis() + "",
							User.shareInstance().getUid() };
				} else {
					selections = MessageTable.FLD_itemUserId + " =? ";
					selectionValue = new String[] { User.shareInstance().getUid() };
				}

				// Example: getList(20, true, false) reads the user's 20 rows with the latest
				// itemTime, newest first, and isNew false gives the 20 oldest instead. The limit
				// is passed as text, as query expects.
				cursor = db.query(MessageTable.TBL_NAME,
						null,
						selections,
						selectionValue, null, null, MessageTable.FLD_itemTime + (isNew ? " desc" : " asc"),
						"" + fatchNum);
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						MessageModel msgModel = MessageModel.instanceFromCursor(cursor);
						result.add(msgModel);
					}
				}
				cursor.close();
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			// Closes the shared fields again under the lock, so they are released even when the
			// query threw after opening.
			synchronized (MessageDbHelper.DB_Lock) {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
		}

		return result;
	}

	/**
	 * Looks up a row by itemId, with msgId bound as text, and returns the first match, or null
	 * when there is no match or the read fails.
	 */
	public MessageModel getModel(String msgId) {
		synchronized (MessageDbHelper.DB_Lock) {
			MessageModel model = null;
			try {

				SQLiteDatabase sqldb = mDbHelper.getReadableDatabase();
				cursor1 = sqldb.query(MessageTable.TBL_NAME, null,
						MessageTable.FLD_itemId + "=?",
						new String[] { msgId + "" },
						null,
						null,
						null,
						"1");
				if (cursor1.getCount() > 0) {
					cursor1.moveToFirst();
					model = MessageModel.instanceFromCursor(cursor1);

				}
				sqldb.close();
				return model;
			} catch (Exception e) {
				return null;
			} finally {
				// Runs on every path, including the return with a model.
				if (cursor1 != null)
					cursor1.close();
			}
		}
	}

	/**
	 * Called by MessageDbHelper.onCreate, and also by its onUpgrade after the old table has been
	 * renamed, to build the current schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MessageTable.CREATESQL_STRING);
	}

	/**
	 * Empty because the helper's onUpgrade already rebuilds the table and copies its rows before
	 * it calls this hook.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Empty, so a downgrade keeps the existing table and rows instead of the SQLiteOpenHelper
	 * default, which throws.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
