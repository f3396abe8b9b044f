/*
 * Extends the book row with the fields of the cloud library's detail page: the paid download
 * address, the size, the download count and the word list.
 */
package com.iflytek.elpmobile.logicmodule.book.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 云书库课本详情: the book row plus what the detail page shows. Size is in MB as text, and each
 * word of the list is a map with "text" and "translate".
 */
public class BookDetailInfo extends BookInfo {
	private String mChargeResource = "";
	private String mSize = "0";
	private String mDownloadCount = "0";
	/**
	 * There is no setter; callers fill the list through getWordList, which returns this same list.
	 */
	private List<HashMap<String, String>> mWordList = new ArrayList<HashMap<String, String>>();

	/**
	 * Returns the same value as getPrice under a second name.
	 */
	public String getmPrice() {
		return getPrice();
	}

	/**
	 * 付费课本完整版的下载地址
	 */
	public String getChargeResource() {
		return mChargeResource;
	}

	public void setChargeResource(String url) {
		mChargeResource = url;
	}

	public String getSize() {
		return mSize;
	}

	public void setSize(String size) {
		mSize = size;
	}

	public String getDownloadCount() {
		return mDownloadCount;
	}

	public void setDownloadCount(String count) {
		mDownloadCount = count;
	}

	public List<HashMap<String, String>> getWordList() {
		return mWordList;
	}

}
