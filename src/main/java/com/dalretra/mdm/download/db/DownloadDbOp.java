/*
 * Keeps a single lazily created wrapper around a writable database from DBOpenHelper and stores a
 * byte position for each URL in the table filedown. savePosition first reads the current value
 * through getPosition, then updates or inserts. Every database error is printed and swallowed, so
 * callers get 0 or no change instead of an exception.
 */
package com.dalretra.mdm.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 对数据中的数据进行操作
*/
public final class DownloadDbOp {
	private static DownloadDbOp mDownloadDbOp = null;
	private SQLiteDatabase db;

	private DownloadDbOp(Context context) {
		db = DBOpenHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * Only the first call's context is used to open the database; contexts passed later are
	 * ignored.
	 */
	public static DownloadDbOp getInstance(Context context) {
		if (mDownloadDbOp == null) {
			mDownloadDbOp = new DownloadDbOp(context);
		}

		return mDownloadDbOp;
	}

	public int getPosition(String url) {
		Cursor cursor = null;
		int result = 0;
		try {
			cursor = db.rawQuery("SELECT * FROM filedown WHERE url=?", new String[] { url });
			if (cursor != null && cursor.moveToNext()) {
				// Column index 2 is read as the position. No matching row or a query error both
				// yield 0.
				result = cursor.getInt(2);
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	public void deletePosition(String url) {
		try {
			db.execSQL("DELETE FROM filedown WHERE url=?", new Object[] { url });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void savePosition(String url, int position) {
		try {
			int result = getPosition(url);

			// The stored value chooses the statement: 500 leads to an UPDATE, while 0 (no row
			// found) leads to an INSERT.
			if (result > 0) { // 更新pos
				db.execSQL("UPDATE filedown SET position=? WHERE url=?", new Object[] { position, url });
			} else if (result == 0) { // 说明该url在数据库中记录不存在，就要添加一条新的记录
				db.execSQL("INSERT INTO filedown(url, position) VALUES(?, ?)", new Object[] { url, position });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void closeDb() {
		if (db != null) {
			db.close();
		}
	}

}
