/*
 * The EN2CN flavour of the word-identify flow. A word's content is its translation, while each
 * choice shows its own text. Audio playback is allowed. When a word finishes, the player only
 * moves on to the next word.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import com.iflytek.elpmobile.logicmodule.dictate.model.WordIdentifyInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;

public class EngishChoiceChinese extends IWordIdentify{

    @Override
    public WordIdentifyType getType(){
        return WordIdentifyType.EN2CN;
    }

    @Override
    public String getWordContent(WordInfo word) {
        String text = null;
        if (null != word) {
            text = word.getTranslate();
        }
        return text;
    }

    @Override
    public boolean canPlayAudio() {
        return true;
    }

    @Override
    public void onWordComplete(WordPlayer player, WordInfo word, boolean isWrong) {
        // The word and isWrong are ignored, so right and wrong answers advance the same way.
        player.readyNextWord();
    }

    @Override
    public String getCurrentWordContent(WordIdentifyInfo word) {
        // A null choice gives "" instead of null.
        String text = "";
        if (null != word) {
            text = word.getText();
        }
        return text;
    }
}
