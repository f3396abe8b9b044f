/*
 * Holds the id, name, mastered-word count, total-word count and cover image of one book row.
 * Strings start empty, counts start at zero and the cover starts null.
 */
package com.iflytek.elpmobile.logicmodule.book.model;

import android.graphics.Bitmap;

/**
 * What a row of the my-books list shows.
 */
public class SimpleBookInfo {
	private String mBookID = "";
	private String mBookName = "";
	private int mGraspWord = 0;
	private int mWordTotal = 0;
	/**
	 * Null until set, so a row must be ready to show no cover at all.
	 */
	private Bitmap mCover = null;

	public String getBookID() {
		return mBookID;
	}

	public void setBookID(String id) {
		mBookID = id;
	}

	public String getBookName() {
		return mBookName;
	}

	public void setBookName(String name) {
		mBookName = name;
	}

	public int getGraspWord() {
		return mGraspWord;
	}

	public void setGraspWord(int count) {
		mGraspWord = count;
	}

	public int getWordTotal() {
		return mWordTotal;
	}

	public void setWordTotal(int count) {
		mWordTotal = count;
	}

	public Bitmap getCover() {
		return mCover;
	}

	public void setCover(Bitmap cover) {
		mCover = cover;
	}
}
