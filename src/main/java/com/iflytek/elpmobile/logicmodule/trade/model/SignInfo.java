/*
 * Gathers the fields of one payment request through setters. Only the app id, book id and user
 * name can be read back.
 */
package com.iflytek.elpmobile.logicmodule.trade.model;

/**
 * The data of one payment request: which book, for whom and for how much.
 */
public class SignInfo {
	private String mAppId;
	/**
	 * Body, subject and total fee have setters only.
	 */
	private String mBody;
	private String mBookId;
	private String mSubject;
	private String mTotalFee;
	private String mUserName;

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}


	public void setBody(String body) {
		mBody = body;
	}

	public String getBookId() {
		return mBookId;
	}

	public void setBookId(String bookId) {
		mBookId = bookId;
	}


	public void setSubject(String subject) {
		mSubject = subject;
	}


	public void setTotalFee(String totalFee) {
		mTotalFee = totalFee;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}
}
