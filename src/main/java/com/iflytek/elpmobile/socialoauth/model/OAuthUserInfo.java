/*
 * Mutable third-party profile whose fields start as empty strings rather than null. A setter given
 * null stores null.
 */
package com.iflytek.elpmobile.socialoauth.model;

/**
 * The third-party profile: user name, nickname and picture address.
 */
public class OAuthUserInfo {
	private String mUserName = "";
	private String mNickname = "";
	private String mProfileImg = "";

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}


	public void setNickname(String nickname) {
		mNickname = nickname;
	}


	public void setProfileImg(String profileImg) {
		mProfileImg = profileImg;
	}
}
