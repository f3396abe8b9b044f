/*
 * Operations of one third-party login. The asynchronous ones, fetching the profile and sharing
 * text with an image, report through a CallBackListener.
 */
package com.iflytek.elpmobile.socialoauth.model;

import android.content.Context;

/**
 * A live third-party login.
 */
public interface IOAuthImpl {
	IOAuthLoginInfo getLoginInfo();

	OAuthUserInfo getUserInfo();

	EnumSocialType getSocialType();

	void pushUserInfo(CallBackListener listener);

	void logOut();

	void upload(Context ctx, String text, String imgUrl, CallBackListener listener);
}
