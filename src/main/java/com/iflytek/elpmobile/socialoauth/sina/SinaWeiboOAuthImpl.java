/*
 * The Sina variant reports its type as Sina and answers both asynchronous calls at once with
 * onFail(-1, ...) on the caller's thread. Because of this, mUserInfo is never assigned and
 * getUserInfo keeps returning null.
 */
package com.iflytek.elpmobile.socialoauth.sina;

import android.content.Context;

import com.iflytek.elpmobile.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.socialoauth.model.IOAuthLoginInfo;
import com.iflytek.elpmobile.socialoauth.model.OAuthImpl;

/**
 * 新浪微博登录. The Weibo service is not available here: fetching the profile and sharing report
 * failure.
 */
public class SinaWeiboOAuthImpl extends OAuthImpl {

	public SinaWeiboOAuthImpl(IOAuthLoginInfo loginInfo) {
		super(loginInfo);
	}

	@Override
	public EnumSocialType getSocialType() {
		return EnumSocialType.Sina;
	}

	@Override
	public void pushUserInfo(CallBackListener listener) {
		listener.onFail(-1, "新浪微博暂不可用");
	}

	/**
	 * Nothing to release, since no session is ever opened here.
	 */
	@Override
	public void logOut() {
	}

	@Override
	public void upload(Context ctx, String text, String imgUrl, CallBackListener listener) {
		listener.onFail(-1, "新浪微博暂不可用");
	}
}
