/*
 * Turns the text of a JSON object into ContentValues, with one string entry for each top-level
 * key.
 */
package com.iflytek.elpmobile.utils;

import android.content.ContentValues;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtils {
	/* 解析json数据，把每一项按照键值放入ContentValues中返回 */
	public static ContentValues ParseJson(StringBuilder sb) {
		ContentValues values = new ContentValues();
		try {
			JSONTokener jsonParser = new JSONTokener(sb.toString());

			// 此时还是Json的对象，所以要强制类型转换
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			Iterator<String> iterator = jsonObj.keys();
			/* 遍历键值对放入到ContentValues中返回 */
			while (iterator.hasNext()) {
				String key = iterator.next();
				// getString turns numbers, booleans and nested objects into their text, so every
				// value is stored as a String.
				values.put(key,
						jsonObj.getString(key));
			}

		} catch (JSONException | ClassCastException e) {
			e.printStackTrace();
		}
		// On an error, the entries collected so far are returned; the result is empty if parsing
		// failed before the loop.
		return values;
	}
}
