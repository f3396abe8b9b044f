/*
 * Keeps, per app id and key, the last modification time of each category list in table
 * ResourceRecord. It also builds and parses the JSON exchanged with the server to compare those
 * times. getRequestJSON makes the request body, and parseResponeJson turns the reply into
 * ResourceDataInfo items that insertResourceData or updateResourceData can store. getResourceDatas
 * reads the stored times back, keyed by key.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.ResourceDataInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The times the category lists last changed (table ResourceRecord), and the JSON of the sync
 * request and reply: the request is {"keys":[…]}, the reply [{"key","modifyTime"}].
 */
public class ResourceDataHelper {
	private static final String TABLE_NAME = "ResourceRecord";

	private SQLiteHelper mDB = null;

	public ResourceDataHelper() {
		mDB = SQLiteHelper.getInstance();
	}

	public String getRequestJSON(List<String> keys) {
		JSONObject json = new JSONObject();
		try {
			// If put fails, the JSONException is only logged, the object stays empty and the
			// method returns {}.
			json.put("keys", new JSONArray(keys));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 课本授权请求 {"username","type"}
	 */
	public String getRequestJSON(String userName, String type) {
		JSONObject json = new JSONObject();
		try {
			json.put("username", userName);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public Map<String, ResourceDataInfo> getResourceDatas(String appId) {
		Map<String, ResourceDataInfo> map = new HashMap<String, ResourceDataInfo>();
		// Rows of other app ids are left out; when two rows share a key, the later one in the
		// cursor replaces the earlier one in the map.
		Cursor cur = mDB.query(TABLE_NAME, new String[] { "key", "LASTMODIFIEDTIME" }, "AppID=?",
				new String[] { appId }, null, null, null);
		while (cur.moveToNext()) {
			ResourceDataInfo info = new ResourceDataInfo();
			info.setKey(cur.getString(0));
			info.setModifyTime(cur.getString(1));
			map.put(info.getKey(), info);
		}
		cur.close();
		return map;
	}

	public boolean insertResourceData(ResourceDataInfo info) {
		ContentValues args = new ContentValues();
		args.put("key", info.getKey());
		args.put("LASTMODIFIEDTIME", info.getModifyTime());
		args.put("AppID", BaseGlobalVariables.getApplicationId());
		// SQLiteDatabase.insert returns -1 on failure, so only a real row id counts as success.
		return mDB.insert(TABLE_NAME, null, args) > 0;
	}

	public boolean updateResourceData(ResourceDataInfo info) {
		ContentValues args = new ContentValues();
		args.put("LASTMODIFIEDTIME", info.getModifyTime());
		// Rows are matched on key alone, so every row with that key is updated whatever its app
		// id. The result is false when no row has the key, and then only insertResourceData
		// creates one.
		return mDB.update(TABLE_NAME, args, "key=?", new String[] { info.getKey() }) > 0;
	}

	/**
	 * null on a malformed reply.
	 */
	public List<ResourceDataInfo> parseResponeJson(String text) {
		try {
			// A reply whose top level is not an array fails the cast, and an item without key or
			// modifyTime throws; both return null instead of a partial list.
			JSONArray array = (JSONArray) new JSONTokener(text).nextValue();
			List<ResourceDataInfo> list = new ArrayList<ResourceDataInfo>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ResourceDataInfo info = new ResourceDataInfo();
				info.setKey(item.getString("key"));
				info.setModifyTime(item.getString("modifyTime"));
				list.add(info);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
