/*
 * Carries one order's ids, book, price, times, user and app as strings, plus an int state. A new
 * order starts unpaid, and isPaid is the only test of the state that the class gives.
 */
package com.iflytek.elpmobile.logicmodule.trade.model;

import java.io.Serializable;

/**
 * One order of the trade history. Serializable, as the trade list hands it to the detail screen
 * as the Intent extra "OrderInfo".
 */
public class OrderInfo implements Serializable {
	/**
	 * A fixed version id, so a serialized order reads back as long as its fields agree.
	 */
	private static final long serialVersionUID = 1L;

	/** order states */
	public static final int STATE_NOT_PAY = 0;
	/**
	 * Any state other than STATE_PAY_OK counts as unpaid in isPaid, including values outside these
	 * two.
	 */
	public static final int STATE_PAY_OK = 1;

	/**
	 * The string fields start null, not empty as in the book models.
	 */
	private String mOrderId;
	private String mBookId;
	private String mBookName;
	private String mPrice;
	private int mState = STATE_NOT_PAY;
	private String mCreateTime;
	private String mPayTime;
	private String mUserName;
	private String mAppId;

	public String getOrderId() {
		return mOrderId;
	}

	public void setOrderId(String orderId) {
		mOrderId = orderId;
	}

	public String getBookId() {
		return mBookId;
	}

	public void setBookId(String bookId) {
		mBookId = bookId;
	}

	public String getBookName() {
		return mBookName;
	}

	public void setBookName(String bookName) {
		mBookName = bookName;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}

	public boolean isPaid() {
		return mState == STATE_PAY_OK;
	}

	public String getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(String createTime) {
		mCreateTime = createTime;
	}

	public String getPayTime() {
		return mPayTime;
	}

	public void setPayTime(String payTime) {
		mPayTime = payTime;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}
}
