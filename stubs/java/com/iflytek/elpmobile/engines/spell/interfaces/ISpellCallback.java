/*
 * API type of the spoken-spelling evaluator library (not available), written for its stand-in:
 * what the evaluator reports while recording (levels, speaking events) and when done (one bound
 * per letter, then evalOK; evalClose with -1 when nothing was said).
 */
package com.iflytek.elpmobile.engines.spell.interfaces;

import com.iflytek.elpmobile.engines.spell.impl.AiET;

public interface ISpellCallback {
	void onTrackInfo(AiET aet, AiET.AiETTrackInfo[] trackInfos);

	/** Type 262 = speaking: id 0 start, 1 stop, 2 over time, 3 no response. */
	void onEvent(AiET aet, int eventType, int eventId, int arg1);

	void evalOK(AiET aet);

	void evalCancel(AiET aet);

	void evalClose(AiET aet, int error);

	void onBoundInfo(AiET aet, AiET.AiETBoundInfo bound);

	void onRecResult(AiET aet, AiET.AiETRecResult recResult);

	/** 0 (silence) to 10. */
	void onAudioLevel(int level);

	void onStartRecord(long pos);

	void onStopRecord();

	void onEndAudio();
}
