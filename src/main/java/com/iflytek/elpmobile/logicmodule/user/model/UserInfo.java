/*
 * Serializable holder of one user's profile and login data, filled and read only through per-field
 * getters and setters that do no checks. A String field stays null until it is set, and mAppID
 * starts at 0.
 */
package com.iflytek.elpmobile.logicmodule.user.model;

import java.io.Serializable;

/**
 * A user: one row of the User table, plus the token of the current login (not stored).
 * Memo is empty for a local account; for a third-party account it holds the social type
 * (Auth3rdConst.SOCIAL_TYPE_*) and UserName holds the openId.
 */
public class UserInfo implements Serializable {
	/**
	 * Fixed, so a serialized UserInfo still reads back after compatible field changes; changing
	 * the number makes copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String mName;
	private String mBirthday;
	private String mUserName;
	private String mEmail;
	private String mPassword;
	private String mGender;
	private String mGradeCode;
	private String mLocalPath;
	private String mNetPath;
	private String mTimeStamp;
	private int mAppID;
	private String mMemo;
	/**
	 * The table does not store this field, but it is not transient, so Java serialization of a
	 * UserInfo still writes it.
	 */
	private String mToken;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getBirthday() {
		return mBirthday;
	}

	public void setBirthday(String birthday) {
		mBirthday = birthday;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}

	public String getGradeCode() {
		return mGradeCode;
	}

	public void setGradeCode(String gradeCode) {
		mGradeCode = gradeCode;
	}

	public String getLocalPath() {
		return mLocalPath;
	}

	public void setLocalPath(String localPath) {
		mLocalPath = localPath;
	}

	public String getNetPath() {
		return mNetPath;
	}

	public void setNetPath(String netPath) {
		mNetPath = netPath;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		mTimeStamp = timeStamp;
	}

	public int getAppID() {
		return mAppID;
	}

	public void setAppID(int appID) {
		mAppID = appID;
	}

	public String getMemo() {
		return mMemo;
	}

	public void setMemo(String memo) {
		mMemo = memo;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}
}
