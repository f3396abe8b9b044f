/*
 * Reads and writes Token rows through a connection opened on the user database file for each call
 * and closed before the call returns. The user name and token type together pick the row.
 */
package com.iflytek.elpmobile.logicmodule.user.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.model.TokenInfo;

/**
 * Table Token of the user database (created by UserTablesAdapter): at most one token per user and
 * token type.
 */
public class TokenHelper {
	private static final String TABLE_NAME = "Token";

	private SQLiteDatabase open() {
		// CREATE_IF_NECESSARY makes a missing file, but the Token table itself is not created
		// here.
		return SQLiteDatabase.openDatabase(BaseGlobalVariables.getELPUserDBFile(), null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
	}

	/**
	 * null when the user has no token of this type.
	 */
	public TokenInfo getToken(String userName, String tokenType) {
		SQLiteDatabase db = open();
		try {
			Cursor cur = db.query(TABLE_NAME, new String[] { "TokenValue", "TokenExpiresIn", "OpenId" },
					"UserName=? AND TokenType=?", new String[] { userName, tokenType }, null, null, null);
			TokenInfo info = null;
			// Only the first matching row is read.
			if (cur.moveToFirst()) {
				info = new TokenInfo();
				info.setmUserName(userName);
				info.setmTokenType(tokenType);
				info.setmTokenValue(cur.getString(0));
				info.setmTokenExpiresIn(cur.getString(1));
				info.setmOpenId(cur.getString(2));
			}
			cur.close();
			return info;
		} finally {
			db.close();
		}
	}

	public boolean modifyToken(TokenInfo info) {
		ContentValues args = new ContentValues();
		args.put("TokenType", info.getmTokenType());
		args.put("TokenValue", info.getmTokenValue());
		args.put("TokenExpiresIn", info.getmTokenExpiresIn());
		args.put("OpenId", info.getmOpenId());
		args.put("UserName", info.getmUserName());
		SQLiteDatabase db = open();
		try {
			String[] key = new String[] { info.getmUserName(), info.getmTokenType() };
			// Tries an update first, and only inserts when no row matched, which keeps one row per
			// user and type. For example, a second type "1" token for the same user replaces the
			// first.
			if (db.update(TABLE_NAME, args, "UserName=? AND TokenType=?", key) > 0) {
				return true;
			}
			// SQLiteDatabase.insert returns -1 on failure, so a positive id means a row was
			// written.
			return db.insert(TABLE_NAME, null, args) > 0;
		} finally {
			db.close();
		}
	}
}
