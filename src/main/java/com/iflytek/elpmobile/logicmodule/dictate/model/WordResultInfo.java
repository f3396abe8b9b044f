/*
 * Records one dictation answer for a word and whether it counts as right, set either directly or
 * by comparing the typed text with the word name, ignoring case.
 */
package com.iflytek.elpmobile.logicmodule.dictate.model;

public class WordResultInfo {

	private WordInfo mWord = null;

	private boolean mIsRight = false;

	private String mResult = "";

	public WordResultInfo(WordInfo word, String result) {
		mWord = word;
		setResult(result);
	}

	public WordResultInfo(WordInfo word, boolean isRigth) {
		mWord = word;
		setResult(isRigth);
	}

	public void setResult(boolean isRigth) {
		this.mIsRight = isRigth;
	}

	public void setResult(String result) {
		this.mResult = result;
		// Compares case-insensitively, so "Apple" typed for apple counts as right; both the result
		// and the word must be non-null.
		this.mIsRight = mResult.toLowerCase().equals(mWord.getName().toLowerCase());
	}

	public WordInfo getWord() {
		return mWord;
	}
	
	public boolean isRigth() {
		return mIsRight;
	}

	public String getResult() {
		return mResult;
	}

	public String getWordText() {
		return mWord.getName();
	}
	
}
