/*
 * Holds one category row as four strings, each empty rather than null until set, with a display
 * text that falls back from the name to the value.
 */
package com.iflytek.elpmobile.logicmodule.book.model;

/**
 * A row of the grade, publisher or volume table. Its text in lists is the name, or the value when
 * there is no name (the volume table has none).
 */
public class CategoryInfo {
	private String mCode = "";
	private String mId = "";
	private String mName = "";
	private String mValue = "";

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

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

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	@Override
	public String toString() {
		// A null name and an empty name both fall back to the value. For example, a row with name
		// "" and value "2" shows "2", while name "A" and value "2" shows "A".
		return (mName == null || mName.length() == 0) ? mValue : mName;
	}
}
