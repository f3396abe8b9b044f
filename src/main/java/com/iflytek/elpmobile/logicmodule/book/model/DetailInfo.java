/*
 * Carries one word entry as five strings, all starting empty, and lets assign() take every field
 * over from another entry.
 */
package com.iflytek.elpmobile.logicmodule.book.model;

/**
 * One entry of a unit's word list: its id and text, the packet entries holding its audio (mp3Key)
 * and its detail (txtKey), and the packet file it comes from.
 */
public class DetailInfo {
	protected String mId = "";
	protected String mName = "";
	protected String mMp3Key = "";
	protected String mTxtKey = "";
	protected String mResource = "";

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getMp3Key() {
		return mMp3Key;
	}

	public void setMp3Key(String key) {
		mMp3Key = key;
	}

	public String getTxtKey() {
		return mTxtKey;
	}

	public void setTxtKey(String key) {
		mTxtKey = key;
	}

	public String getResource() {
		return mResource;
	}

	public void setResource(String resource) {
		mResource = resource;
	}

	/**
	 * Copies field by field into this object, so every holder of this instance sees the new
	 * values. The strings themselves are shared with v, and a null v throws NullPointerException.
	 */
	public void assign(DetailInfo v) {
		mId = v.mId;
		mName = v.mName;
		mMp3Key = v.mMp3Key;
		mTxtKey = v.mTxtKey;
		mResource = v.mResource;
	}
}
