/*
 * Describes one unit of a book. The book id is fixed when the unit is made, and the other fields
 * are filled by setters; strings start empty and the valid count starts at zero.
 */
package com.iflytek.elpmobile.logicmodule.book.model;

/**
 * One unit of a book as listed in the packet index: its word list is the packet entry txtKey, and
 * validCount counts the words of that list that are marked valid.
 */
public class UnitInfo {
	private String mBookId = "";
	private String mUnitId = "";
	private String mName = "";
	private String mDesc = "";
	private String mResource = "";
	private String mTxtKey = "";
	private int mValidCount = 0;

	/**
	 * The book id has no setter, so a unit stays tied to the book it was made for.
	 */
	public UnitInfo(String bookId) {
		mBookId = bookId;
	}

	public String getBookId() {
		return mBookId;
	}

	public String getUnitId() {
		return mUnitId;
	}

	public void setUnitId(String id) {
		mUnitId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String desc) {
		mDesc = desc;
	}

	/**
	 * 单元所在资源包的文件名
	 */
	public String getResource() {
		return mResource;
	}

	public void setResource(String resource) {
		mResource = resource;
	}

	public String getTxtKey() {
		return mTxtKey;
	}

	public void setTxtKey(String key) {
		mTxtKey = key;
	}

	public int getValidCount() {
		return mValidCount;
	}

	public void setValidCount(int count) {
		mValidCount = count;
	}
}
