/*
 * Stand-in for the Tencent open SDK's sharing API (com.tencent.tauth.TencentOpenAPI2). The Tencent
 * service is not reachable here, so every request reports failure.
 */
package com.tencent.tauth;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.http.Callback;

public class TencentOpenAPI2 {

	public static void sendStore(Context context, String accessToken, String appId, String openId,
			String target, Bundle params, Callback callback, Object extra) {
		callback.onFail(-1, "QQ服务暂不可用");
	}
}
