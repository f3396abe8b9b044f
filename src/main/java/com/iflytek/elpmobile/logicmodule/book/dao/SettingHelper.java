/*
 * Stores text settings per key for the current app in table Setting, by deleting any existing row
 * for the key and inserting a new one. queryData returns a cursor, which the caller reads and must
 * close.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;

/**
 * Key/value settings in table Setting, the value in column Name. A key has at most one row: both
 * insertData and updateData replace it.
 */
public class SettingHelper {
	private static final String TABLE_NAME = "Setting";

	private SQLiteHelper mDB = null;

	public SettingHelper() {
		mDB = SQLiteHelper.getInstance();
	}

	/**
	 * The value is column 0 of the cursor; no row when the key was never stored.
	 */
	public Cursor queryData(String key) {
		return mDB.query(TABLE_NAME, new String[] { "Name" }, "key=?", new String[] { key }, null, null, null);
	}

	public boolean insertData(String key, String value) {
		return updateData(key, value) > 0;
	}

	public int updateData(String key, String value) {
		// Deleting before inserting keeps a single row per key, whichever app id wrote the old
		// row.
		mDB.delete(TABLE_NAME, "key=?", new String[] { key });
		ContentValues args = new ContentValues();
		args.put("key", key);
		args.put("Name", value);
		// parseInt does not throw here, because the app id only ever holds a number, either from
		// its default or from setApplicationId(int).
		args.put("APPID", Integer.parseInt(BaseGlobalVariables.getApplicationId()));
		return mDB.insert(TABLE_NAME, null, args) > 0 ? 1 : 0;
	}
}
