/*
 * Callback that is handed the recording file that was dealt with.
 */
package com.iflytek.elpmobile.logicmodule.task.speex;

/**
 * Told when a waiting recording has been dealt with, so it can be dropped (PcmFileCache).
 */
public interface ISpeexListener {
	void onSpeexPosted(String pcmFile);
}
