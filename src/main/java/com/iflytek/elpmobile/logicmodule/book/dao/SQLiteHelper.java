/*
 * Wraps the SQLiteDatabase behind the resource tables, so every DAO here goes through the one
 * process-wide handle from getInstance. Each operation passes through db(), which swaps a closed
 * handle for the current shared one. It then delegates to the Android call unchanged and returns
 * that call's result.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;

/**
 * Shared handle on the resource database (the file TablesAdapter creates). getInstance opens it
 * again after close(), so any caller may close it, and a handle kept from before the close
 * reopens it too; getInstance(db) only wraps a handle that is being set up and never becomes the
 * shared one.
 */
public class SQLiteHelper {

	private static SQLiteHelper sInstance = null;

	private SQLiteDatabase mDb = null;

	private SQLiteHelper(SQLiteDatabase db) {
		mDb = db;
	}

	public static synchronized SQLiteHelper getInstance() {
		// The database is also reopened when the shared handle was closed other than through
		// close(), so a caller never gets a closed database.
		if (sInstance == null || !sInstance.mDb.isOpen()) {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseGlobalVariables.getELPMobileDBFile(), null,
					SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			sInstance = new SQLiteHelper(db);
		}
		return sInstance;
	}

	public static SQLiteHelper getInstance(SQLiteDatabase db) {
		return new SQLiteHelper(db);
	}

	/**
	 * Safe when nothing is open.
	 */
	public static synchronized void close() {
		if (sInstance != null) {
			sInstance.mDb.close();
			sInstance = null;
		}
	}

	/**
	 * For example, a helper built before close() still holds the closed handle; its next insert
	 * calls getInstance, which opens a new handle, and the helper keeps that one from then on.
	 */
	private SQLiteDatabase db() {
		if (!mDb.isOpen()) {
			mDb = getInstance().mDb;
		}
		return mDb;
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db().insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String where, String[] whereArgs) {
		return db().update(table, values, where, whereArgs);
	}

	public int delete(String table, String where, String[] whereArgs) {
		return db().delete(table, where, whereArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db().rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql) {
		db().execSQL(sql);
	}

	/**
	 * beginTransaction, setTransactionSuccessful and endTransaction must all reach the same
	 * handle. A close() between them would send the later calls to a newly opened handle.
	 */
	public void beginTransaction() {
		db().beginTransaction();
	}

	public void setTransactionSuccessful() {
		db().setTransactionSuccessful();
	}

	public void endTransaction() {
		db().endTransaction();
	}
}
