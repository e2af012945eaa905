/*
 * Schema hooks for one table; MessageDbHelper forwards its create, upgrade and downgrade callbacks
 * to each registered table.
 */
package com.galtefen.db;

import android.database.sqlite.SQLiteDatabase;

public interface Table {
	
	public void onCreate(SQLiteDatabase db);
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

	public void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion);
}
