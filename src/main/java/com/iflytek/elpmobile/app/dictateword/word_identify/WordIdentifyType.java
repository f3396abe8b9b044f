package com.iflytek.elpmobile.app.dictateword.word_identify;

/**
 * 单词识记类型
 */
public enum WordIdentifyType {
    /**
     * The codes 3002, 3003 and 3004 map to these values in WordIdentifyUtil.setCurrentObject.
     */
    AUDIO2CN,//听声音选意思->音->中
    CN2EN,//中选英->中->英
    EN2CN//英选中->英->中
}
