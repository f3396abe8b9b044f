/*
 * Listening mode: the word's audio can always play, the answer text is the word's translation, and
 * any answer, right or wrong, goes straight to the player's readyNextWord. getCurrentWordContent
 * gives null for this mode.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import com.iflytek.elpmobile.logicmodule.dictate.model.WordIdentifyInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;

/*
 * 听音选择汉语
 */
public class AudioChoiceChinese extends IWordIdentify {

	@Override
	public WordIdentifyType getType() {
		return WordIdentifyType.AUDIO2CN;
	}

	@Override
	public String getWordContent(WordInfo w) {
		return w != null ? w.getTranslate() : null;
	}

	@Override
	public boolean canPlayAudio() {
		return true;
	}

	@Override
	public void onWordComplete(WordPlayer player, WordInfo word, boolean isWrong) {
		player.readyNextWord();
	}

	@Override
	public String getCurrentWordContent(WordIdentifyInfo w) {
		return null;
	}

}
