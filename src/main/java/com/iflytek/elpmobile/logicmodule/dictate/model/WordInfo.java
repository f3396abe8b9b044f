/*
 * Describes one dictation word by adding its translation, part of speech, phonetic, example
 * sentence with translation and audio, a new-word marker, a dictation flag, and the book, unit,
 * date and period it belongs to onto DetailInfo. Its identity is the set of id, unit id and book
 * id: compareTo orders by them in that order, and equals accepts any WordInfo for which compareTo
 * gives 0. assign copies another word's fields into this one, and isEmpty reports a missing book
 * or unit.
 */
package com.iflytek.elpmobile.logicmodule.dictate.model;

import android.text.TextUtils;

import com.iflytek.elpmobile.logicmodule.book.model.DetailInfo;
import com.iflytek.elpmobile.utils.StringUtils;

public class WordInfo extends DetailInfo implements Comparable<WordInfo> {
    private String mLabel;                                      //标签
    private String mTranslate;                                  //单词解释
    private String mProperty;                                   //词性
    private String mSpell;                                      //音标
    private String mExample;                                    //例句
    private String mExampleTranslate;                           //例句翻译
    private String mExampleAudio;                               //例句音频
    private String mInvalid;                                    //是否是生词（1:生词，0:熟词）

    /**
     * Starts at 0; this class gives no meaning to other values and only stores what setFlag is
     * given.
     */
    private int mFlag = 0;                                      //听写状态的标记
    /**
     * Book, unit, date and period start as empty strings rather than null, so a new word can go
     * through compareTo before its ids are set.
     */
    private String mBookId = "";                                   //听写词所属书籍ID
    private String mUnitId = "";                                   //听写词所属单元ID
    private String mDate = "";                                     //时间
    private String mPeriod = "";                                  //学段
    private String mPeriodName = "";                          //学段名称（四年级上）

    /**
     * DetailInfo.assign runs first, then this class's fields are copied, including mResource
     * inherited from DetailInfo; mPeriod and mPeriodName are not copied, so they keep this
     * object's own values.
     */
    public void assign(WordInfo v){
        super.assign(v);
        mLabel = v.mLabel;
        mTranslate = v.mTranslate;
        mProperty = v.mProperty;
        mSpell = v.mSpell;
        mExample = v.mExample;
        mExampleTranslate = v.mExampleTranslate;
        mExampleAudio = v.mExampleAudio;
        mInvalid = v.mInvalid;
        mResource = v.mResource;

        mFlag = v.mFlag;
        mBookId = v.mBookId;
        mUnitId = v.mUnitId;
        mDate = v.mDate;
    }

    public boolean isEmpty() {
        // Empty means the book id or the unit id is null or an empty string, whatever the word's
        // text or translation.
        return TextUtils.isEmpty(mBookId) || TextUtils.isEmpty(mUnitId);
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setTranslate(String translate) {
        this.mTranslate = translate;
    }

    public String getTranslate() {
        return mTranslate;
    }

    public void setProperty(String property) {
        this.mProperty = property;
    }

    public String getProperty() {
        return mProperty;
    }

    public void setSpell(String spell) {
        this.mSpell = spell;
    }

    public String getSpell() {
        return mSpell;
    }

    public void setExample(String example) {
        this.mExample = example;
    }

    public String getExample() {
        return mExample;
    }

    public void setExampleTranslate(String exampleTranslate) {
        this.mExampleTranslate = exampleTranslate;
    }

    public String getExampleTranslate() {
        return mExampleTranslate;
    }

    public void setExampleAudio(String exampleAudio) {
        this.mExampleAudio = exampleAudio;
    }

    public String getExampleAudio() {
        return mExampleAudio;
    }

    public void setInvalid(String invalid) {
        this.mInvalid = invalid;
    }

    public String getInvalid() {
        return mInvalid;
    }

    public boolean isValid() {
        // True only when mInvalid is exactly "1", which the field comment calls a new word; "0" or
        // any other text gives false.
        return mInvalid.equals("1");
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    public String getBookId() {
        return mBookId;
    }

    public void setBookId(String bookId) {
        this.mBookId = bookId;
    }

    public String getUnitId() {
        return mUnitId;
    }

    public void setUnitId(String unitId) {
        this.mUnitId = unitId;
    }

    @Override
    public int compareTo(WordInfo another) {
        // Example: with equal ids and unit ids "u1" and "u2", the unit step gives a negative
        // result and the book ids are never compared.
        int ret = mId.compareTo(another.getId());

        if (ret == 0) {
            ret = mUnitId.compareTo(another.getUnitId());
            if (ret == 0) {
                ret = mBookId.compareTo(another.getBookId());
            }
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        // Two words with the same id, unit and book count as equal even if their translations or
        // flags differ.
        return obj != null && (obj instanceof WordInfo) && compareTo((WordInfo) obj) == 0;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public boolean hasResource() {
        // True when the inherited mResource is non-empty by StringUtils.isEmpty.
        return !StringUtils.isEmpty(mResource);
    }

    public String getPeriod() {
        return mPeriod;
    }

    public void setPeriod(String period) {
        // Null or empty input is stored as an empty string, so getPeriod never returns null.
        if (!StringUtils.isEmpty(period)) {
            this.mPeriod = period;
        } else {
            this.mPeriod = "";
        }
    }

    public String getPeriodName() {
        return mPeriodName;
    }

    public void setPeriodName(String periodName) {
        // Same rule as setPeriod: null or empty input becomes an empty string, so getPeriodName
        // never returns null.
        if (!StringUtils.isEmpty(periodName)) {
            this.mPeriodName = periodName;
        } else {
            this.mPeriodName = "";
        }
    }
}
