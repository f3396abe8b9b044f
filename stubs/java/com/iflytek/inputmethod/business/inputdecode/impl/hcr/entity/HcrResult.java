/*
 * Stand-in for the handwriting engine's candidate entity (HcrResult of the input-method engine
 * library, which is not available): one candidate string.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.hcr.entity;

public class HcrResult {
	private final String mResult;

	public HcrResult(String result) {
		mResult = result;
	}

	public String getResult() {
		return mResult;
	}
}
