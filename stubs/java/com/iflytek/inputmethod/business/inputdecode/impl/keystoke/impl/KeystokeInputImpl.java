/*
 * Stand-in for the input-method engine's key-stroke decoder (KeystokeInputImpl, not available).
 * The app creates and releases it but never decodes with it, so it holds its callback only.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.keystoke.impl;

import android.content.Context;

import com.iflytek.elpmobile.engines.aiwrite.KeystokeCallbackImpl;

public class KeystokeInputImpl {
	private static KeystokeInputImpl sInstance;
	private KeystokeCallbackImpl mCallback;

	private KeystokeInputImpl() {
	}

	public static synchronized KeystokeInputImpl getInstance(Context context, KeystokeCallbackImpl callback) {
		if (sInstance == null) {
			sInstance = new KeystokeInputImpl();
		}
		sInstance.mCallback = callback;
		return sInstance;
	}

	public void releaseSmartEngine() {
		mCallback = null;
	}
}
