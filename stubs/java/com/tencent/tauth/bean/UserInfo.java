/*
 * Stand-in for the Tencent open SDK's user profile (com.tencent.tauth.bean.UserInfo).
 */
package com.tencent.tauth.bean;

public class UserInfo {
	private String mNickName = "";
	private String mIcon100 = "";

	public String getNickName() {
		return mNickName;
	}

	public String getIcon_100() {
		return mIcon100;
	}
}
