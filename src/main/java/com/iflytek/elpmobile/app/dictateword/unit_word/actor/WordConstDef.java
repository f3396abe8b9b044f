/*
 * Holds shared constants for the word list screens: Chinese header and prompt texts, bundle keys
 * and the numeric ids of the word filters.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

public class WordConstDef {
    public static final String UNLEARN_WORDS_TEXT = "未掌握词汇"; //表头未掌握词汇文本
    public static final String LEARNED_WORDS_TEXT = "已掌握词汇"; //表头已掌握词汇文本
    public static final String ALL_WORDS_TEXT = "全部词汇"; //表头全部词汇文本

    public static final String UNLEARN_WORDS_EMPTY = "未掌握词汇为空！"; //未掌握词汇为空时提示语
    public static final String LEARN_WORDS_EMPTY = "已掌握词汇为空！"; //已掌握词汇为空时提示语
    public static final String SELECTED_1 = "已选择"; //选中确认1
    public static final String SELECTED_2 = "项"; //选中确认2
    public static final String WRAR_TEXT = "请选择单词！"; //错误选项提示
    public static final String WORD_NULL = "单词为空！"; //单词为空时提示语

    /**
     * Bundle key under which ActorWordListItem passes the unit name to the word detail screen.
     */
    public static final String PERIOD_NAME = "period_name";
    public static final String SELECTED_WORDS = "selected_words";

    /**
     * These ids, with PERIOD_WORDS_ID for a named word type, are the FilterInfo Id values tagged
     * on the popup's filter entries.
     */
    public static final int UNLEARN_WORDS_ID = 13; // 未掌握词汇
    public static final int LEARNED_WORDS_ID = 12; // 已掌握词汇
    public static final int ALL_WORDS_ID = 11; // 全部词汇

    public static final int PERIOD_WORDS_ID = 14; //某单词类型的词汇

    public static final int PERIOD_TITLE_ID = 5;
    public static final int GENERAL_TITLE_ID = 6;
    public static final int SELECT_WORDS_ID = 15;

}
