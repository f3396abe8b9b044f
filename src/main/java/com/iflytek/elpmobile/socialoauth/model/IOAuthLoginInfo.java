/*
 * Read-only view of one login's credentials and social type, as produced by
 * OAuthLoginInfoBuilder.toOAuthLoginInfo.
 */
package com.iflytek.elpmobile.socialoauth.model;

/**
 * What a third-party login holds: the application id there and the user's token.
 */
public interface IOAuthLoginInfo {
	String getAppID();

	String getAccessToken();

	String getOpenID();

	String getExpiresIn();

	EnumSocialType getEnumSocialType();
}
