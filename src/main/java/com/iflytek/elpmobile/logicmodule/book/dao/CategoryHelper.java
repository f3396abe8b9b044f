/*
 * Base for the grade, publisher and volume helpers: a subclass supplies the table name, whether
 * the table has Id and Name columns, and a factory for its info type. getList fetches the list,
 * and the listener's reply goes to parseJson. Parsed entries are written with insert and read back
 * by getAll for one application, and deleteAll clears that application's rows.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.CategoryInfo;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared part of the grade, publisher and volume lists: fetched from
 * {resource_url}/{appId}/category/{name}{ext} as a JSON array of {"code","id","name","value"}, and
 * stored in the table of that name (volume has no Id/Name columns).
 */
abstract class CategoryHelper<T extends CategoryInfo> {

	private final String mTable;
	/**
	 * When false, Id and Name are dropped both when storing and when reading back, so those parsed
	 * fields do not survive a round trip.
	 */
	private final boolean mHasName;

	CategoryHelper(String table, boolean hasName) {
		mTable = table;
		mHasName = hasName;
	}

	protected abstract T newInfo();

	protected void getList(NetworkStatusListener listener) {
		// For example, table "grade", resource url R, app id A and ext E give
		// "R/A/category/gradeE".
		String url = String.format("%s/%s/category/%s%s", BaseGlobalVariables.getResourceUrl(),
				BaseGlobalVariables.getApplicationId(), mTable, BaseGlobalVariables.getServiceExt());
		HTTPUtils.httpGet(url, listener);
	}

	/**
	 * null on a malformed reply.
	 */
	public List<T> parseJson(StringBuilder text) {
		try {
			// A reply that is not a JSON array fails the cast and, like an item with no "code",
			// ends in null rather than a partial list.
			JSONArray array = (JSONArray) new JSONTokener(text.toString()).nextValue();
			List<T> list = new ArrayList<T>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				T info = newInfo();
				info.setCode(item.getString("code"));
				info.setId(item.optString("id"));
				info.setName(item.optString("name"));
				info.setValue(item.optString("value"));
				list.add(info);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The stored entries of this application, in the order they were stored.
	 */
	protected List<T> getAll(String appId) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = SQLiteHelper.getInstance().query(mTable, null, "AppID=?",
				new String[] { appId }, null, null, null);
		while (cursor.moveToNext()) {
			T info = newInfo();
			info.setCode(cursor.getString(cursor.getColumnIndex("Code")));
			info.setValue(cursor.getString(cursor.getColumnIndex("Value")));
			if (mHasName) {
				info.setId(cursor.getString(cursor.getColumnIndex("Id")));
				info.setName(cursor.getString(cursor.getColumnIndex("Name")));
			}
			list.add(info);
		}
		cursor.close();
		return list;
	}

	protected void deleteAll(String appId) {
		SQLiteHelper.getInstance().delete(mTable, "AppID=?", new String[] { appId });
	}

	protected boolean insert(T info) {
		ContentValues args = new ContentValues();
		// Always the running application's id, whatever list the entry came from.
		args.put("AppID", BaseGlobalVariables.getApplicationId());
		args.put("Code", info.getCode());
		args.put("Value", info.getValue());
		if (mHasName) {
			args.put("Id", info.getId());
			args.put("Name", info.getName());
		}
		SQLiteHelper db = SQLiteHelper.getInstance();
		// Deletes by Code alone across all applications, so each code keeps a single row in the
		// table.
		db.delete(mTable, "Code=?", new String[] { info.getCode() });
		return db.insert(mTable, null, args) > 0;
	}
}
