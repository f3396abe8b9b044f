/*
 * Every read and write calls getStore afresh, so a createFile call or a newly set application
 * context takes effect on the next call without reopening anything. Strings and ints share one
 * store per name.
 */
package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.elpmobile.utils.network.NetworkUtils;

/**
 * Key/value settings kept across launches, in a store named after the package. Until createFile
 * runs, the store of the application context's package is used; with no application context yet,
 * reads give the defaults and writes are dropped. Writes are saved at once.
 */
public class IniUtils {

	private static String sFileName = null;

	/**
	 * Only later calls use the new name; values already written stay in the store under the old
	 * name.
	 */
	public static synchronized void createFile(String name) {
		sFileName = name;
	}

	/**
	 * Synchronized together with createFile, so a read here sees the name most recently set.
	 */
	private static synchronized SharedPreferences getStore() {
		Context context = NetworkUtils.getApplicationContext();
		if (context == null) {
			return null;
		}
		String name = sFileName != null ? sFileName : context.getPackageName();
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defaultValue) {
		SharedPreferences store = getStore();
		return store == null ? defaultValue : store.getString(key, defaultValue);
	}

	public static void putString(String key, String value) {
		SharedPreferences store = getStore();
		if (store != null) {
			// commit writes synchronously on the calling thread before the method returns.
			store.edit().putString(key, value).commit();
		}
	}

	public static int getInt(String key, int defaultValue) {
		SharedPreferences store = getStore();
		// SharedPreferences throws ClassCastException when the key holds a value of another type,
		// for example a value saved with putString.
		return store == null ? defaultValue : store.getInt(key, defaultValue);
	}

	public static void putInt(String key, int value) {
		SharedPreferences store = getStore();
		if (store != null) {
			store.edit().putInt(key, value).commit();
		}
	}

	/** Removes one key (删除配置参数). */
	public static void clear(String key) {
		SharedPreferences store = getStore();
		if (store != null) {
			// Removing a key that is absent changes nothing, and a later get returns the caller's
			// default.
			store.edit().remove(key).commit();
		}
	}
}
