/*
 * The CN2EN flavour of the word-identify flow. A word's own content is its name, and each choice
 * built from a WordIdentifyInfo shows its translation after it passes through
 * WordIdentifyUtil.getTranslate. Audio playback is turned off. When a word finishes, the player is
 * told to skip ahead and play that word's sound.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import com.iflytek.elpmobile.logicmodule.dictate.model.WordIdentifyInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;

public class ChineseChoiceEngish extends IWordIdentify {

    @Override
    public WordIdentifyType getType() {
        return WordIdentifyType.CN2EN;
    }

    @Override
    public String getWordContent(WordInfo word) {
        String text = null;
        if (null != word) {
            text = word.getName();
        }
        return text;
    }

    @Override
    public boolean canPlayAudio() {
        return false;
    }

    @Override
    public void onWordComplete(WordPlayer player, WordInfo word, boolean isWrong) {
        // This differs from the EN2CN flow, which only calls readyNextWord: here the player is
        // marked to skip the next step before the sound is played.
        player.setSkipNext();
        player.playSound(word, 1, 0);
    }

    @Override
    public String getCurrentWordContent(WordIdentifyInfo word) {
        // A null choice gives "" rather than the null that getWordContent returns for a null word.
        String text = "";
        if (null != word) {
            text = WordIdentifyUtil.getTranslate(word.getTranslate());
        }
        return text;
    }
}
