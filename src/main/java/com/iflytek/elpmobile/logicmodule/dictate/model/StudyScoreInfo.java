/*
 * Plain data holder for one scored study record of a book unit: book, unit, grade and publisher
 * ids, counts of right and wrong words, a date-time string and a spare reserve field. Each getter
 * and setter only stores or returns its field.
 */
package com.iflytek.elpmobile.logicmodule.dictate.model;

public class StudyScoreInfo {
    private String BookId;
    private String UnitId;
    private String GradeId;
    private String PublisherId;
    /**
     * The counts default to 0 and are stored as given, so negative values are not rejected; no
     * total or rate is worked out from them here.
     */
    private int RightWordCount;
    private int ErrorWordCount;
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

    public int getRightWordCount() {
        return RightWordCount;
    }

    public void setRightWordCount(int rightWordCount) {
        RightWordCount = rightWordCount;
    }

    public int getErrorWordCount() {
        return ErrorWordCount;
    }

    public void setErrorWordCount(int errorWordCount) {
        ErrorWordCount = errorWordCount;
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
