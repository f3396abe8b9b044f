/*
 * Holds the paid ids in a set that every mutator locks: initPayIDs refills it from AlipayProxy for
 * the logged-in user, addPayId adds one id and cleanPayIDs empties it. isAvailable and initState
 * read it to choose a book's state.
 */
package com.iflytek.elpmobile.logicmodule.book.cache;

import android.content.Context;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookDetailInfo;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.BookState;
import com.iflytek.elpmobile.logicmodule.trade.AlipayProxy;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the books the current user has paid for, which only the billing proxy supplies, and
 * the states they give: a free or paid book can be downloaded or opened; a priced unpaid book must
 * be paid first.
 */
public class BookStateManager {

	/**
	 * Books whose price equals this string are available to everyone; any other price, including
	 * an empty one, needs a paid id.
	 */
	private static final String FREE = "免费";

	private Set<String> mPayIds = new HashSet<String>();

	public synchronized void cleanPayIDs() {
		mPayIds.clear();
	}

	public synchronized void addPayId(String bookId) {
		mPayIds.add(bookId);
	}

	/**
	 * Asks the billing proxy for the current user's paid books.
	 */
	public synchronized void initPayIDs(Context context) {
		mPayIds.clear();
		String user = BaseGlobalVariables.getUserName();
		// With no user name the set stays empty, so only free books are available.
		if (user.length() > 0) {
			mPayIds.addAll(AlipayProxy.getInstance().getPaidIds(user));
		}
	}

	/**
	 * isNew: the book has no usable local copy.
	 */
	public BookState initState(BookDetailInfo book, boolean isNew) {
		if (isAvailable(book)) {
			// For example, a free book not yet downloaded gets down, while a priced unpaid book
			// already on disk gets pay_and_open.
			return isNew ? BookState.down : BookState.open;
		}
		return isNew ? BookState.pay_and_down : BookState.pay_and_open;
	}

	public synchronized boolean isAvailable(BookInfo book) {
		return book != null && (FREE.equals(book.getPrice()) || mPayIds.contains(book.getId()));
	}
}
