/*
 * Base class for the word-identify quiz flows. It walks a WordLearnPack one word at a time and
 * keeps a ScoreReport for that pack. For each word it builds the answer choices, which are three
 * distractors followed by the correct word, using SQL-style filters. Calls must follow an order:
 * setWordPack first, then nextWord to move forward, seekWord to jump, getWordIdentifyList for the
 * current word, and finish to record the elapsed time from the first nextWord call. Subclasses
 * choose which text the prompt and each choice show, and what happens when a word completes.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import com.iflytek.elpmobile.logicmodule.dictate.dao.WordIdentifyHelper;
import com.iflytek.elpmobile.logicmodule.dictate.flow.IDictateFlow;
import com.iflytek.elpmobile.logicmodule.dictate.flow.ScoreReport;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordIdentifyInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;

import java.util.List;

public abstract class IWordIdentify implements IDictateFlow {

    private WordInfo mCurrentWord = null;
    private ScoreReport mReport = null;
    private WordLearnPack mWordsPack = null;
    /**
     * 0 means no nextWord call has happened yet; the first call stamps it and finish reads it.
     */
    private long mFirstTime = 0L;

    /** 获取当前单词的索引 */
    public int getCurrentIndex() {
        // Returns -1 when no word is current: before the first nextWord, or after the pack has run
        // out. mWordsPack must already be set.
        return (mCurrentWord == null) ? -1 : mWordsPack.indexOf(mCurrentWord);
    }

    /** 去下一个单词 */
    public WordInfo getNextWord() {
        // Delegates to nextWord, so it moves the position as well as returning the word.
        return nextWord();
    }

    // 获取单词类型
    public abstract WordIdentifyType getType();

    // 获取单词的内容
    public abstract String getWordContent(WordInfo wordInfo);

    // 是否能够进行发音
    public abstract boolean canPlayAudio();

    // 获取当前单词的内容
    public abstract String getCurrentWordContent(WordIdentifyInfo wordInfo);

    // 获取三个认读单词集合的信息
    public List<WordIdentifyInfo> getWordIdentifyList() {
        // mCurrentWord must be non-null, because both branches read it. The correct word is added
        // after the distractors, so it is the last entry.
        WordIdentifyUtil util = new WordIdentifyUtil();
        WordIdentifyHelper helper = new WordIdentifyHelper();
        WordIdentifyInfo word = helper.getCurrentWord(mCurrentWord);
        String strFilter = null;
        List<WordIdentifyInfo> list;

        //当单词本中没有认读单词时，从认读中随机选择
        if (null == word) {
            // When the helper has no record, one is built from the pack word. Its name serves as
            // both text and label.
            word = new WordIdentifyInfo();
            word.setText(mCurrentWord.getName());
            word.setLabel(mCurrentWord.getName());
            word.setTranslate(mCurrentWord.getTranslate());
            // Single quotes are doubled to escape them inside the filter literal; for example,
            // don't becomes Text<>'don''t'.
            strFilter = "Text<>'" + word.getText().replace("'", "''") + "'";
            list = util.getThreeWord(strFilter, "3");
            list.add(word);
        } else {
            // The pack's translation overwrites the helper record's translation, so the shown
            // meaning matches the pack.
            word.setTranslate(mCurrentWord.getTranslate());
            //优先从听指读词本中取出相同单词种类里面的其他单词
            strFilter = "Text<>'" + word.getText().replace("'", "''") + "' and Classify='" + word.getClassify() + "'";
            list = util.getThreeWord(strFilter, "3");
            // When needCount reports a shortfall, the rest is drawn from any classify, still
            // leaving out the word itself.
            int needCount = util.needCount(list);
            if (0 != needCount) {
                strFilter = "Text<>'" + word.getText().replace("'", "''") + "'";
                // As many more as are chosen already, so that the ones chosen twice can be left out.
                List<WordIdentifyInfo> moreWords = util.getThreeWord(strFilter, String.valueOf(needCount + list.size()));
                for (WordIdentifyInfo other : moreWords) {
                    // Duplicates are skipped by text, and adding stops once needCount reaches 0.
                    // For example, with one word already in the list and two needed, three are
                    // fetched, and the first two new texts are kept.
                    if (needCount > 0 && !hasText(list, other.getText())) {
                        list.add(other);
                        needCount--;
                    }
                }
            }
            list.add(word);
        }
        return list;
    }

    /**
     * A linear scan by exact text match. Each entry in the list must have non-null text, because
     * equals is called on it.
     */
    private static boolean hasText(List<WordIdentifyInfo> list, String text) {
        for (WordIdentifyInfo info : list) {
            if (info.getText().equals(text)) {
                return true;
            }
        }
        return false;
    }

    // 在听写过程中某个单词听写结束的时候回调
    public abstract void onWordComplete(WordPlayer player, WordInfo word, boolean isWrong);

    // 定位到某个单词.
    public void seekWord(WordInfo word) {
        // No check is made that the word belongs to the pack. getCurrentIndex then depends on the
        // pack's indexOf for that word.
        mCurrentWord = word;
    }

    public void setWordPack(WordLearnPack pack) {
        // A null pack is ignored, so the previous pack and report stay. A new pack always gets a
        // fresh ScoreReport.
        if (null != pack) {
            mWordsPack = pack;
            mReport = new ScoreReport(pack);
        }
    }

    @Override
    public ScoreReport getReport() {
        return mReport;
    }

    @Override
    public WordLearnPack getWordsPack() {
        return mWordsPack;
    }

    /** 去下一个单词 */
    @Override
    public WordInfo nextWord() {
        // Returns the next word, or null when the pack is empty or the last word has been passed.
        // mWordsPack must be set before this call.
        WordInfo word = null;
        if (!mWordsPack.isEmpty()) {
            if (mFirstTime == 0L) {
                mFirstTime = System.currentTimeMillis();
            }
            int index = getCurrentIndex();
            int PackSize = mWordsPack.size();
            if (index == -1) {// 从头开始
                // With no current word, the flow starts at index 0. This also happens after the
                // end has cleared the current word, so a further call starts the pack again.
                mCurrentWord = mWordsPack.getWord(0);
                word = mCurrentWord;
            } else {// 根据上一个单词的位置去查找下一个单词
                ++index;
                if (index >= PackSize) {// 已经结束
                    index = PackSize;
                    mCurrentWord = null;
                } else {// 换下一个单词
                    mCurrentWord = mWordsPack.getWord(index);
                }
                // Example: in a pack of 3 with current index 2, index becomes 3 and remaining
                // becomes 0. The call returns null and clears the current word.
                int remaining = PackSize - index;
                if (remaining > 0) word = mCurrentWord;
            }
        }
        return word;
    }

    public void finish(){
        // Records the span from the first nextWord call to now. It needs setWordPack to have
        // created the report.
        mReport.addTime(mFirstTime, System.currentTimeMillis());
    }
}
