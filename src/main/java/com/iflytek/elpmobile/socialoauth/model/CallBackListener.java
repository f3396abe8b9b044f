/*
 * Receives the outcome of a third-party call: a result object on success, a code and message on
 * failure, or cancellation.
 */
package com.iflytek.elpmobile.socialoauth.model;

public interface CallBackListener {
	void onSuccess(Object obj);

	void onFail(int ret, String msg);

	void onCancel();
}
