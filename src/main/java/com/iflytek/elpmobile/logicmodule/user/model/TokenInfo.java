/*
 * Holds the five strings of one token row, each empty until set. TokenHelper fills it from a query
 * and writes all five back, with the user name and type serving as the row key.
 */
package com.iflytek.elpmobile.logicmodule.user.model;

/**
 * A row of table Token: a user's third-party access token. Type "1" is Sina, "2" Tencent.
 */
public class TokenInfo {
	/**
	 * Together with mTokenType, this is the key TokenHelper uses to look a row up and to update
	 * it.
	 */
	private String mUserName = "";
	private String mTokenType = "";
	private String mTokenValue = "";
	private String mTokenExpiresIn = "";
	private String mOpenId = "";

	public String getmUserName() {
		return mUserName;
	}

	public void setmUserName(String userName) {
		mUserName = userName;
	}

	public String getmTokenType() {
		return mTokenType;
	}

	public void setmTokenType(String tokenType) {
		mTokenType = tokenType;
	}

	public String getmTokenValue() {
		return mTokenValue;
	}

	public void setmTokenValue(String tokenValue) {
		mTokenValue = tokenValue;
	}

	public String getmTokenExpiresIn() {
		return mTokenExpiresIn;
	}

	public void setmTokenExpiresIn(String expiresIn) {
		mTokenExpiresIn = expiresIn;
	}

	public String getmOpenId() {
		return mOpenId;
	}

	public void setmOpenId(String openId) {
		mOpenId = openId;
	}
}
