/*
 * Subclasses supply the social type and the service calls, and share the login info passed at
 * construction. getUserInfo returns null until a subclass assigns mUserInfo.
 */
package com.iflytek.elpmobile.socialoauth.model;

/**
 * Base of the logins: keeps the login info and the user's profile once pushUserInfo has fetched it.
 */
public abstract class OAuthImpl implements IOAuthImpl {
	protected IOAuthLoginInfo mLoginInfo;
	protected OAuthUserInfo mUserInfo = null;

	public OAuthImpl(IOAuthLoginInfo loginInfo) {
		mLoginInfo = loginInfo;
	}

	@Override
	public IOAuthLoginInfo getLoginInfo() {
		return mLoginInfo;
	}

	@Override
	public OAuthUserInfo getUserInfo() {
		return mUserInfo;
	}
}
