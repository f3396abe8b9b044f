/*
 * Stand-in for the Tencent open SDK's request callback (com.tencent.tauth.http.Callback).
 */
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(Object data);

	void onCancel(int code);

	void onFail(int errCode, String msg);
}
