/*
 * Receives the valid key once the request for it completes.
 */
package com.iflytek.elpmobile.app.dictateword.login.utils;

public interface IValidkeyCallback {
	void onSuccess(String validKey);
}
