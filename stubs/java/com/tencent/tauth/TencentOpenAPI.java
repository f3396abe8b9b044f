/*
 * Stand-in for the Tencent open SDK's user API (com.tencent.tauth.TencentOpenAPI). The Tencent
 * service is not reachable here, so every request reports failure.
 */
package com.tencent.tauth;

import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {

	public static void userInfo(String accessToken, String appId, String openId, Callback callback) {
		callback.onFail(-1, "QQ服务暂不可用");
	}
}
