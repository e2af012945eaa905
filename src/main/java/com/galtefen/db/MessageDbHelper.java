package com.galtefen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDbHelper extends SQLiteOpenHelper {

	private List<Table> tables;



	private final static String DB_NAME = "hy88.db";
	private final static int DB_VERSION = 3;


	/**
	 * Zero-length array used only as a monitor to serialise the MessageDbMgr calls that open and
	 * close the shared database (and the reads that share cursor fields).
	 */
	public final static byte[] DB_Lock = new byte[0];

	public MessageDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

		tables = null;

	}

	/**
	 * Built lazily because MessageDbMgr's constructor creates this helper, and calling
	 * shareInstance() there would recurse before the instance is assigned. By the time onCreate or
	 * onUpgrade runs, the singleton exists.
	 */
	private List<Table> getTables() {
		if (tables == null) {
			tables = new ArrayList<Table>();
			tables.add(MessageDbMgr.shareInstance());
		}
		return tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Table table : getTables()) {
			table.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		// The old table is rebuilt with today's columns, in the order MessageModel.instanceFromCursor
		// reads them, keeping its rows, before any table's own upgrade hook, so each hook already
		// sees every column that insert and update write.
		Cursor cursor = db.rawQuery("select * from messages limit 0", null);
		String columns = TextUtils.join(",", cursor.getColumnNames());
		cursor.close();
		db.execSQL("alter table messages rename to messages_old");
		onCreate(db);
		db.execSQL("insert into messages (" + columns + ") select " + columns + " from messages_old");
		db.execSQL("drop table messages_old");
		for (Table table : getTables()) {
			table.onUpgrade(db, oldversion, newversion);
		}
	}

	/**
	 * Overridden so a downgrade goes to each table's hook instead of the base class, which throws
	 * on a downgrade.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Table table : getTables()) {
			table.onDowngrade(db, oldVersion, newVersion);
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}



}
