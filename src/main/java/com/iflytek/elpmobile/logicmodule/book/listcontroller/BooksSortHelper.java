/*
 * Persists the books' order as a comma-joined id list, together with the last used id, in private
 * preferences. setSortIds writes the order and sort applies it to a list in place. Each value is
 * committed as soon as it is set.
 */
package com.iflytek.elpmobile.logicmodule.book.listcontroller;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.elpmobile.logicmodule.book.model.SimpleBookInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the user's order of the my-books list and the last book used, across starts.
 */
public class BooksSortHelper {
	private static final String PREFS = "books_state";
	private static final String KEY_ORDER = "sort_ids";
	private static final String KEY_USED = "used_id";

	private SharedPreferences mPrefs;

	public BooksSortHelper(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setSortIds(List<SimpleBookInfo> books) {
		StringBuilder ids = new StringBuilder();
		for (SimpleBookInfo book : books) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(book.getBookID());
		}
		mPrefs.edit().putString(KEY_ORDER, ids.toString()).commit();
	}

	/**
	 * Puts the books in the saved order; books not in it keep their order after the others.
	 */
	public void sort(List<SimpleBookInfo> books) {
		// For example, a saved order of b,a with books [a,c,b] gives [b,a,c]; c is not in the
		// saved order, so it follows the others.
		List<String> order = Arrays.asList(mPrefs.getString(KEY_ORDER, "").split(","));
		List<SimpleBookInfo> sorted = new ArrayList<SimpleBookInfo>();
		for (String id : order) {
			for (SimpleBookInfo book : books) {
				if (book.getBookID().equals(id)) {
					sorted.add(book);
				}
			}
		}
		for (SimpleBookInfo book : books) {
			if (!order.contains(book.getBookID())) {
				sorted.add(book);
			}
		}
		// The caller's list is refilled in place, so every reference to it sees the new order.
		books.clear();
		books.addAll(sorted);
	}

	public void setUsedId(String bookId) {
		mPrefs.edit().putString(KEY_USED, bookId).commit();
	}

	public String getUsedId() {
		return mPrefs.getString(KEY_USED, "");
	}
}
