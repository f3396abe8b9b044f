/*
 * Chained setters collect one service's app id, access token, open id and expiry, and
 * toOAuthLoginInfo freezes them into an immutable IOAuthLoginInfo. The social type is fixed at
 * construction.
 */
package com.iflytek.elpmobile.socialoauth.framework;

import com.iflytek.elpmobile.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.socialoauth.model.IOAuthLoginInfo;

/**
 * Builds the login info of one third-party service.
 */
public class OAuthLoginInfoBuilder {
	private final EnumSocialType mType;
	/**
	 * Defaults to the empty string, so an info built without setAppID is rejected by
	 * SocialOAuthLoginAPI.login with NoAppIdException. A null given to a setter replaces the
	 * default with null.
	 */
	private String mAppID = "";
	private String mAccessToken = "";
	private String mOpenID = "";
	private String mExpiresIn = "";

	public OAuthLoginInfoBuilder(EnumSocialType type) {
		mType = type;
	}

	public OAuthLoginInfoBuilder setAppID(String appID) {
		mAppID = appID;
		return this;
	}

	public OAuthLoginInfoBuilder setAccessToken(String token) {
		mAccessToken = token;
		return this;
	}

	public OAuthLoginInfoBuilder setOpenID(String openID) {
		mOpenID = openID;
		return this;
	}

	public OAuthLoginInfoBuilder setExpiresIn(String expiresIn) {
		mExpiresIn = expiresIn;
		return this;
	}

	public IOAuthLoginInfo toOAuthLoginInfo() {
		// Each field is copied into a final local first, so the returned info keeps the values as
		// they were at this call. Later setter calls on the builder affect only infos built after
		// them.
		final EnumSocialType type = mType;
		final String appID = mAppID;
		final String token = mAccessToken;
		final String openID = mOpenID;
		final String expiresIn = mExpiresIn;
		return new IOAuthLoginInfo() {
			@Override
			public String getAppID() {
				return appID;
			}

			@Override
			public String getAccessToken() {
				return token;
			}

			@Override
			public String getOpenID() {
				return openID;
			}

			@Override
			public String getExpiresIn() {
				return expiresIn;
			}

			@Override
			public EnumSocialType getEnumSocialType() {
				return type;
			}
		};
	}
}
