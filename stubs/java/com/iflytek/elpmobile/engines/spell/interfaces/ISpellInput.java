/*
 * API type of the spoken-spelling evaluator library (not available), written for its stand-in:
 * one evaluation at a time, started on a text and stopped to get one result per letter.
 */
package com.iflytek.elpmobile.engines.spell.interfaces;

import com.iflytek.elpmobile.engines.spell.model.ErrorInfo;
import com.iflytek.elpmobile.engines.spell.model.EvalType;

public interface ISpellInput {
	boolean startEval(EvalType type, String text);

	/** The text being evaluated, letters only. */
	String getETText();

	boolean stopEval(int waitMs);

	/** Stops at once, with no result. */
	boolean terminateEval();

	/** Stops recording and delivers the result. */
	boolean stopAudioRecord();

	ErrorInfo[] getErrorInfos();
}
