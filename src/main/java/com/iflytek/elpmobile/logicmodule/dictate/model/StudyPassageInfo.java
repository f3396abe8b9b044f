/*
 * Plain data holder for one study record of a book unit: book, unit, grade and publisher ids, a
 * paper dictation time and a phone dictation time, a date-time string and a spare reserve field.
 * Each field has a getter and setter that store and return the value with no checks.
 */
package com.iflytek.elpmobile.logicmodule.dictate.model;

public class StudyPassageInfo {
    private String BookId;
    private String UnitId;
    private String GradeId;
    private String PublisherId;
    /**
     * Both times are ints that default to 0 until set, and the strings default to null; nothing
     * here fixes a unit for the times or a format for DateTime.
     */
    private int PaperDictateTime;
    private int PhoneDictateTime;
    private String DateTime;
    private String Reserve1;

    public String getBookId() {
        return BookId;
    }

    public void setBookId(String bookId) {
        BookId = bookId;
    }

    public String getUnitId() {
        return UnitId;
    }

    public void setUnitId(String unitId) {
        UnitId = unitId;
    }

    public String getGradeId() {
        return GradeId;
    }

    public void setGradeId(String gradeId) {
        GradeId = gradeId;
    }

    public String getPublisherId() {
        return PublisherId;
    }

    public void setPublisherId(String publisherId) {
        PublisherId = publisherId;
    }

    public int getPaperDictateTime() {
        return PaperDictateTime;
    }

    public void setPaperDictateTime(int paperDictateTime) {
        PaperDictateTime = paperDictateTime;
    }

    public int getPhoneDictateTime() {
        return PhoneDictateTime;
    }

    public void setPhoneDictateTime(int phoneDictateTime) {
        PhoneDictateTime = phoneDictateTime;
    }

    public String getDateTime() {
        return DateTime;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public String getReserve1() {
        return Reserve1;
    }

    public void setReserve1(String reserve1) {
        Reserve1 = reserve1;
    }
}
