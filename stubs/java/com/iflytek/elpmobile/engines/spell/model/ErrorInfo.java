/*
 * API type of the spoken-spelling evaluator library (not available), written for its stand-in:
 * the result code of one letter of the evaluated text (0 = right, 5 = inserted filler, other =
 * wrong).
 */
package com.iflytek.elpmobile.engines.spell.model;

public class ErrorInfo {
	private final int mWordIndex;
	private final int mError;

	public ErrorInfo(int wordIndex, int error) {
		mWordIndex = wordIndex;
		mError = error;
	}

	public int getWordIndex() {
		return mWordIndex;
	}

	public int getError() {
		return mError;
	}
}
