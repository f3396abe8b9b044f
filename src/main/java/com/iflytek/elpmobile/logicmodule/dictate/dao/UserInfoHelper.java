/*
 * Keeps the user's name and a hashed password as two rows of the Setting table, identified by the
 * key values USERNAME and PASSWORD, with each value in the Name column. Each update deletes the
 * old row for its key and inserts a new one, so every key has at most one row. The getters read
 * that row back through queryByKey and return an empty string when it is missing.
 */
package com.iflytek.elpmobile.logicmodule.dictate.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserInfoHelper {
	
	private final String TABLE_NAME = "Setting";
	private final String USER_KEY = "USERNAME";
	private final String PASSWORD_KEY = "PASSWORD";

	private SQLiteHelper mDB = null;

	public UserInfoHelper() {
		mDB = SQLiteHelper.getInstance();
	}

	public boolean updateUsername(String username,int appid) {
		
		/*每次插入用户账号前先删除旧的用户账号记录*/
		mDB.delete(TABLE_NAME, "key='"+USER_KEY+"'", null);
		
		ContentValues args = new ContentValues();
		args.put("key", USER_KEY);
		args.put("Name", username);
		args.put("APPID", appid);
		args.put("Memo", "");
		// Setting has no unique index, so the preceding delete is what keeps a single USERNAME
		// row. insert returns -1 on failure, so the result is true only when a row id comes back.
		return mDB.insert(TABLE_NAME, null, args) > 0;
	}

	public boolean updateUserPassword(String password,int appid) {
		//先删除旧的密码记录
		mDB.delete(TABLE_NAME, "key='"+PASSWORD_KEY+"'", null);
		
		ContentValues args = new ContentValues();
		args.put("key", PASSWORD_KEY);
		// Only the salted hash is written, never the plain password.
		args.put("Name", hashPassword(password));
		args.put("APPID", appid);
		args.put("Memo", "");
		return mDB.insert(TABLE_NAME, null, args) > 0;
	}

	public String getUsername() {
		String username = "";
		String selection = "key='"+USER_KEY+"'";
		Cursor cur = queryByKey(selection);

		if (cur != null && cur.moveToFirst())
			username = cur.getString(cur.getColumnIndex("Name"));
		// The cursor is closed whether or not a row was found.
		if (cur != null)
			cur.close();

		return username;
	}

	/**
	 * Gives back what updateUserPassword stored: the salted hash, never the password itself.
	 */
	public String getPassword() {
		String password = "";
		String selection = "key='"+PASSWORD_KEY+"'";
		Cursor cur = queryByKey(selection);

		if (cur != null && cur.moveToFirst())
			password = cur.getString(cur.getColumnIndex("Name"));
		if (cur != null)
			cur.close();

		return password;
	}

	/**
	 * The password is kept only as a salted PBKDF2 hash, "salt:hash" in Base64, so the database
	 * file does not give it away.
	 */
	private static String hashPassword(String password) {
		// Example: a 16-byte salt is 24 Base64 characters and the 256-bit hash is 32 bytes or 44
		// characters, giving 69 characters in all. The salt is new on every call, so the same
		// password stored twice gives different strings. To check a password, split at ':', decode
		// the salt, rerun PBKDF2 with 10000 iterations and length 256, and compare the results.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] hash = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Thrown only if the platform lacks PBKDF2WithHmacSHA1. The caller gets an unchecked
			// exception instead of a stored value.
			throw new IllegalStateException(e);
		}
	}

	private Cursor queryByKey(String selection) {
		// The selection is built only from the constant keys and needs no arguments. Passing null
		// for columns returns every column.
		return mDB.query(TABLE_NAME, null, selection, null, null, null, null);
	}
}
