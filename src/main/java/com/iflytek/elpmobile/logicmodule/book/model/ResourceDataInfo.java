/*
 * Pairs a category list key with the time the server last changed it, both kept as strings and
 * empty until set.
 */
package com.iflytek.elpmobile.logicmodule.book.model;

/**
 * One row of ResourceRecord: a category list key and the time the server last changed it.
 */
public class ResourceDataInfo {
	private String mKey = "";
	private String mModifyTime = "";

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getModifyTime() {
		return mModifyTime;
	}

	public void setModifyTime(String time) {
		mModifyTime = time;
	}
}
