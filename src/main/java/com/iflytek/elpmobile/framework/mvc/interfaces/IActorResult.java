/*
 * ActorResult is the implementation shown; update() may also return null for no result.
 */
package com.iflytek.elpmobile.framework.mvc.interfaces;

/**
 * Outcome of a controller's update: a code and its data. TaskExecuter passes both on to the
 * handler as a Message's what and obj.
 */
public interface IActorResult {

	/**
	 * Replaces the code and the data together.
	 */
	void setResult(int resultCode, Object resultData);

	int getResultCode();

	Object getResultData();
}
