/*
 * Holds its own copy of the latest online book list; null loads an empty list, and getBooks
 * returns the held list itself, not a copy.
 */
package com.iflytek.elpmobile.logicmodule.book.cache;

import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 云书库当前列出的课本
 */
public class OnlineBookManager {

	private List<BookInfo> mBooks = new ArrayList<BookInfo>();

	public void loadBooks(List<BookInfo> books) {
		mBooks = (books == null) ? new ArrayList<BookInfo>() : new ArrayList<BookInfo>(books);
	}

	public List<BookInfo> getBooks() {
		return mBooks;
	}
}
