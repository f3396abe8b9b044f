/*
 * Keeps one row per recording file with its user, level, result and insert time, read back oldest
 * first. Reads and writes go through the shared SQLiteHelper, while table creation uses the
 * database the caller passes in.
 */
package com.iflytek.elpmobile.logicmodule.task.speex;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Table SpeexRecord: the spelling recordings that were scored and wait to be uploaded.
 */
public class SpeexHelper {
	private static final String TABLE_NAME = "SpeexRecord";

	/**
	 * PcmFile is the primary key, so each file can have only one row.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS [SpeexRecord] ("
			+ "[PcmFile] VARCHAR(255) NOT NULL PRIMARY KEY,[UserName] VARCHAR(255),"
			+ "[Level] INTEGER NOT NULL,[Result] VARCHAR(255),[DateTime] VARCHAR(20));";

	/**
	 * Creates the table; run at creation and at the version 3 upgrade, so it keeps an existing one.
	 */
	public void upgradeVersion3(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	public boolean insertRecord(String pcmFile, String userName, int level, String result) {
		ContentValues args = new ContentValues();
		args.put("PcmFile", pcmFile);
		args.put("UserName", userName);
		args.put("Level", level);
		args.put("Result", result);
		// The insert time, as a millisecond count in text, is the column getPcmFiles orders by.
		args.put("DateTime", String.valueOf(System.currentTimeMillis()));
		SQLiteHelper db = SQLiteHelper.getInstance();
		// Deleting first turns a repeated insert for the same file into a replacement rather than
		// a primary-key clash, and the new row gets a fresh time.
		db.delete(TABLE_NAME, "PcmFile=?", new String[] { pcmFile });
		return db.insert(TABLE_NAME, null, args) > 0;
	}

	public List<String> getPcmFiles() {
		List<String> files = new ArrayList<String>();
		Cursor cur = SQLiteHelper.getInstance().query(TABLE_NAME, new String[] { "PcmFile" }, null, null, null, null,
				"DateTime");
		// An empty table gives an empty list, never null.
		while (cur.moveToNext()) {
			files.add(cur.getString(0));
		}
		cur.close();
		return files;
	}

	public void deleteRecord(String pcmFile) {
		SQLiteHelper.getInstance().delete(TABLE_NAME, "PcmFile=?", new String[] { pcmFile });
	}
}
