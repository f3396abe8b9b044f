/*
 * Stand-in for the spoken-spelling evaluator's session object (AiET, not available): the type of
 * the running evaluation and the result structures passed to ISpellCallback.
 */
package com.iflytek.elpmobile.engines.spell.impl;

import com.iflytek.elpmobile.engines.spell.model.EvalType;

public class AiET {
	/** One letter's place in the recording (ms) and its code; nWordIndex -1 for an insertion. */
	public static class AiETBoundInfo {
		public int nWordIndex;
		public int nBegPos;
		public int nEndPos;
		public int nDPResult;
	}

	public static class AiETTrackInfo {
	}

	public static class AiETRecResult {
		public int nResultCnt;
		public int[] pCmdWordID;
	}

	EvalType mType = EvalType.Spelling_Word;

	public EvalType getETType() {
		return mType;
	}

	public void closeAiET() {
	}

	/** The characters that are spelt aloud: ASCII letters. */
	public static boolean isSpellChar(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
}
