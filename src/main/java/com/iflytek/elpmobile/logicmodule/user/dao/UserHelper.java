/*
 * Maps users between UserInfo objects and rows of table User. Each call opens its own connection
 * and closes it before returning, after openDatabase has made sure the tables exist.
 * HeadPortraitBiz.upload uses getUser then modifyUser as a read-modify-write pair, and isLocalUser
 * tells the two kinds of account apart by Memo.
 */
package com.iflytek.elpmobile.logicmodule.user.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.logicmodule.dictate.dao.UserTablesAdapter;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

/**
 * The users kept on this device: table User of the user database, one row per UserName.
 */
public class UserHelper {

	private static final String TABLE_USER = "User";

	private Context mContext = null;

	public UserHelper() {
		// The application context is taken once, so the helper can be made without a Context.
		mContext = NetworkUtils.getApplicationContext();
	}

	/**
	 * A local account has an empty Memo; a third-party account keeps its social type there.
	 * A missing user (null) is not local.
	 */
	public static boolean isLocalUser(UserInfo user) {
		// A null Memo and an empty Memo both count as local.
		return user != null && StringUtils.isEmpty(user.getMemo());
	}

	/**
	 * The stored user with this UserName, or null.
	 */
	public UserInfo getUser(String userName) {
		// A null name returns without opening the database.
		if (userName == null) {
			return null;
		}
		SQLiteDatabase db = openDatabase();
		Cursor cur = null;
		try {
			cur = db.query(TABLE_USER, null, "UserName=?", new String[] { userName }, null, null,
					null);
			// When no row has this name the result is null, and the finally block still closes the
			// cursor and the database.
			if (!cur.moveToFirst()) {
				return null;
			}
			UserInfo user = new UserInfo();
			// Columns are looked up by name, so their order in the table does not matter.
			user.setName(cur.getString(cur.getColumnIndex("Name")));
			user.setBirthday(cur.getString(cur.getColumnIndex("Birthday")));
			user.setUserName(cur.getString(cur.getColumnIndex("UserName")));
			user.setEmail(cur.getString(cur.getColumnIndex("Email")));
			user.setPassword(cur.getString(cur.getColumnIndex("Password")));
			user.setGender(cur.getString(cur.getColumnIndex("Gender")));
			user.setGradeCode(cur.getString(cur.getColumnIndex("GradeCode")));
			user.setLocalPath(cur.getString(cur.getColumnIndex("LocalPath")));
			user.setNetPath(cur.getString(cur.getColumnIndex("NetPath")));
			user.setTimeStamp(cur.getString(cur.getColumnIndex("TimeStamp")));
			// AppID is read as an int; the other fields come back as strings.
			user.setAppID(cur.getInt(cur.getColumnIndex("AppID")));
			user.setMemo(cur.getString(cur.getColumnIndex("Memo")));
			return user;
		} finally {
			if (cur != null) {
				cur.close();
			}
			db.close();
		}
	}

	/**
	 * Stores the user: updates the row with its UserName, or adds one. False if nothing was
	 * written (no UserName).
	 */
	public boolean modifyUser(UserInfo user) {
		if (user == null || StringUtils.isEmpty(user.getUserName())) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("Name", user.getName());
		values.put("Birthday", user.getBirthday());
		values.put("UserName", user.getUserName());
		// Email and password are stored as "" rather than NULL, while the other fields keep any
		// null they have.
		values.put("Email", notNull(user.getEmail()));
		values.put("Password", notNull(user.getPassword()));
		values.put("Gender", user.getGender());
		values.put("GradeCode", user.getGradeCode());
		values.put("LocalPath", user.getLocalPath());
		values.put("NetPath", user.getNetPath());
		values.put("TimeStamp", user.getTimeStamp());
		values.put("AppID", user.getAppID());
		values.put("Memo", user.getMemo());
		SQLiteDatabase db = openDatabase();
		try {
			// Update first, and insert only when no row has this UserName, so a name never gets
			// two rows. For example, saving a user twice updates the row that the first save
			// added.
			if (db.update(TABLE_USER, values, "UserName=?", new String[] { user.getUserName() }) > 0) {
				return true;
			}
			// SQLiteDatabase.insert returns -1 on failure.
			return db.insert(TABLE_USER, null, values) != -1;
		} finally {
			db.close();
		}
	}

	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	/**
	 * The adapter creates the tables when the database is new; it keeps its connection to
	 * itself, so the file is opened here as well.
	 */
	private SQLiteDatabase openDatabase() {
		// The adapter is opened and closed at once, only for its side effect of creating the
		// tables.
		new UserTablesAdapter(mContext).open().close();
		// getDatabasePath turns the file name into a path inside the app's database folder.
		String path = mContext.getDatabasePath(GlobalVariables.getELPUserDBFile()).getPath();
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}
}
