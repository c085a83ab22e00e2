/*
 * Creates and opens the download database, which keeps one table of url/position rows. Each caller
 * gets one shared helper.
 */
package com.dalretra.mdm.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of download positions: table filedown(_id, url, position).
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "download.db";
	/**
	 * onCreate runs only when no database file exists yet.
	 */
	private static final int VERSION = 1;
	private static DBOpenHelper instance;

	private DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public static synchronized DBOpenHelper getInstance(Context context) {
		if (instance == null) {
			// Holds the application context, so the process-wide helper never keeps an activity
			// alive.
			instance = new DBOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE filedown(_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, position INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
