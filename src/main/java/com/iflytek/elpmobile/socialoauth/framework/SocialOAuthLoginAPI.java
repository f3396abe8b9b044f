/*
 * A lazily created singleton checks login's arguments in a fixed order: context, then login info,
 * then app id. It throws the checked exception for the first one that is missing, and
 * getCurrentLogin has no login to return.
 */
package com.iflytek.elpmobile.socialoauth.framework;

import android.content.Context;

import com.iflytek.elpmobile.socialoauth.exception.NoAppIdException;
import com.iflytek.elpmobile.socialoauth.exception.NoContextException;
import com.iflytek.elpmobile.socialoauth.exception.NoLoginInfoException;
import com.iflytek.elpmobile.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.socialoauth.model.IOAuthImpl;
import com.iflytek.elpmobile.socialoauth.model.IOAuthLoginInfo;

/**
 * Entry to the third-party logins. The Sina and Tencent authorisation services are not available
 * here, so no login is ever live and login() reports failure once its arguments are checked.
 */
public class SocialOAuthLoginAPI {

	private static SocialOAuthLoginAPI sInstance = null;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized SocialOAuthLoginAPI getInstance() {
		if (sInstance == null) {
			sInstance = new SocialOAuthLoginAPI();
		}
		return sInstance;
	}

	public IOAuthImpl getCurrentLogin(EnumSocialType type) {
		return null;
	}

	public void login(Context context, IOAuthLoginInfo loginInfo, CallBackListener listener)
			throws NoContextException, NoLoginInfoException, NoAppIdException {
		if (context == null) {
			throw new NoContextException("context is null");
		}
		if (loginInfo == null) {
			throw new NoLoginInfoException("login info is null");
		}
		// A null and an empty app id are both rejected, and the message names the social type, for
		// example "no app id for Sina".
		if (loginInfo.getAppID() == null || loginInfo.getAppID().length() == 0) {
			throw new NoAppIdException("no app id for " + loginInfo.getEnumSocialType());
		}
		// The listener is called synchronously on the caller's thread, with code -1, before login
		// returns.
		listener.onFail(-1, "第三方登录暂不可用");
	}
}
