/*
 * Message "what" codes for the dictation logic Handler, for example NEXT_STEP after input ends or
 * after the first layout, and SOUND_COMPLETION after playback.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

public interface DictateLogicAction {
	public static final int NEXT_STEP = 1;
	
	public static final int SCENE_BACK_BTN_CLICKED = 2;
	
	public static final int STOP_SOUND = 3;
	
	public static final int SCENE_FINISH_BTN_CLICKED = 4;
	
	public static final int IS_CAN_PLAY_SOUND = 5;
	
	public static final int SOUND_COMPLETION = 6;
}
