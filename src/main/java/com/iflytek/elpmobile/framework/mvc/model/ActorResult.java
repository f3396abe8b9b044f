/*
 * A mutable holder of a result code and its data, the IActorResult that controllers return.
 */
package com.iflytek.elpmobile.framework.mvc.model;

import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;

public class ActorResult implements IActorResult {

	private int mResultCode = 0;
	private Object mResultData = null;

	/**
	 * The data comes first here, the reverse of setResult's order.
	 */
	public ActorResult(Object resultData, int resultCode) {
		mResultData = resultData;
		mResultCode = resultCode;
	}

	@Override
	public void setResult(int resultCode, Object resultData) {
		mResultCode = resultCode;
		mResultData = resultData;
	}

	@Override
	public int getResultCode() {
		return mResultCode;
	}

	@Override
	public Object getResultData() {
		return mResultData;
	}
}
