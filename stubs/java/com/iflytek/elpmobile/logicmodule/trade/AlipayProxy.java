/*
 * Stand-in for the Alipay billing proxy. No payment service is reachable, so it always answers
 * unpaid: no book is paid unless a test itself marks one with setPaidForTest.
 */
package com.iflytek.elpmobile.logicmodule.trade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlipayProxy {

	private static AlipayProxy sInstance = null;

	private Map<String, List<String>> mPaid = new HashMap<String, List<String>>();

	public static synchronized AlipayProxy getInstance() {
		if (sInstance == null) {
			sInstance = new AlipayProxy();
		}
		return sInstance;
	}

	/**
	 * The ids of the books this user has paid for; empty unless a test marked one.
	 */
	public synchronized List<String> getPaidIds(String userName) {
		List<String> ids = mPaid.get(userName);
		return (ids == null) ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	/**
	 * For tests only: makes the proxy report the book as paid by this user.
	 */
	public synchronized void setPaidForTest(String userName, String bookId) {
		List<String> ids = mPaid.get(userName);
		if (ids == null) {
			ids = new ArrayList<String>();
			mPaid.put(userName, ids);
		}
		ids.add(bookId);
	}
}
