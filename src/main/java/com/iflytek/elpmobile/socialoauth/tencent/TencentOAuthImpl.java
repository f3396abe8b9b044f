/*
 * Tencent implementation of the shared OAuth base. Both API calls read the access token, app id
 * and open id from the login info held by the base class. pushUserInfo fetches the profile and
 * fills the inherited mUserInfo before it notifies the listener, so that field is set only after a
 * successful fetch. upload posts a share through the Tencent share API with the same credentials.
 */
package com.iflytek.elpmobile.socialoauth.tencent;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.elpmobile.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.socialoauth.model.IOAuthLoginInfo;
import com.iflytek.elpmobile.socialoauth.model.OAuthImpl;
import com.iflytek.elpmobile.socialoauth.model.OAuthUserInfo;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.TencentOpenAPI2;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

/**
 * 腾讯微博，QQ互联会员接口
 */
public class TencentOAuthImpl extends OAuthImpl{

	public TencentOAuthImpl(IOAuthLoginInfo loginInfo) {
		super(loginInfo);
	}
	
	@Override
	public EnumSocialType getSocialType() {
		return EnumSocialType.Tencent;
	}
	
	@Override
	public void pushUserInfo(final CallBackListener listener) {
		// The callback runs when the request completes. The nickname is stored as both user name
		// and nickname, and the icon from getIcon_100 becomes the profile image.
		TencentOpenAPI.userInfo(mLoginInfo.getAccessToken(), mLoginInfo.getAppID(), mLoginInfo.getOpenID(), new Callback() {
			
			public void onSuccess(Object data) {
				UserInfo userInfo = (UserInfo)data;
				String username = userInfo.getNickName();
				String profileImg = userInfo.getIcon_100();
				
				mUserInfo = new OAuthUserInfo();
				mUserInfo.setUserName(username);
				mUserInfo.setNickname(username);
				mUserInfo.setProfileImg(profileImg);
				
				// The listener receives null. The fetched profile is reachable only through
				// mUserInfo, which is set just above.
				listener.onSuccess(null);
			}
			
			public void onCancel(int code)
			{
				listener.onCancel();
			}
			
			public void onFail(int errCode, String msg)
			{
				listener.onFail(errCode, msg);
			}
		});
	}
	
	@Override
	public void logOut() {
		
	}
	
	@Override
	public void upload(Context ctx,String text,String imgUrl, final CallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("title", "\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd\u04e6\ufffd\ufffd\ufffd\u01bc\ufffd");
		// The current time is appended after # so the shared url differs on each call while its
		// address part stays the same.
		params.putString("url", "http://www.qq.com#" + System.currentTimeMillis());
		params.putString("comment", text);
		params.putString("summary", "QQ\ufffd\ufffd\u00bcSDK\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdsummary");
		params.putString("images",imgUrl);
		params.putString("type", "5");
		params.putString("playurl", "http://player.youku.com/player.php/Type/Folder/Fid/15442464/Ob/1/Pt/0/sid/XMzA0NDM2NTUy/v.swf");
		
		// Only a failure reaches the listener; success and cancel return without calling it.
		TencentOpenAPI2.sendStore(ctx, mLoginInfo.getAccessToken(), mLoginInfo.getAppID(), mLoginInfo.getOpenID(), null, params, new Callback(){
			
	    	public void onSuccess(Object data) {
	    	}

			public void onCancel(int code)
			{
			}
			
			public void onFail(int errCode, String msg)
			{
				listener.onFail(errCode, msg);
			}
	    	
	    }, null);
	}
}
