/*
 * Records per-user dictation results for each book unit in the WordStudyScore table and reads them
 * back as StudyScoreInfo objects. updateStudyScore first looks for a row for the book, unit and
 * current user, then either inserts a full row or overwrites the counts and time of the matching
 * rows. Reads go through one query helper and one cursor-to-object mapper. The book-level reads
 * also add each row's right-word count to a running total kept on the instance. The shared
 * database handle is static and set by the constructor, so an instance must be built before any
 * call.
 */
package com.iflytek.elpmobile.logicmodule.dictate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.StudyScoreInfo;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StudyScoreHelper {

    /**
     * Static handle, reassigned from SQLiteHelper.getInstance() by every constructor call; all
     * queries and writes go through it.
     */
    private static SQLiteHelper mDB = null;

    private static final String TABLE_NAME = "WordStudyScore";

    /**
     * Running sum of RightWordCount over every row read by either getStudyScore overload; nothing
     * here resets it, so it keeps growing across calls on the same instance.
     */
    private int graspWordTotal = 0;

    public StudyScoreHelper() {
        mDB = SQLiteHelper.getInstance();

    }

    public int getGraspWordTotal() {
        return graspWordTotal;
    }

    /**
     * Upsert keyed on book id, unit id and current user name: with no matching row it inserts,
     * otherwise it replaces the counts rather than adding to them. Returns true when the insert or
     * update reports a positive result.
     */
    public boolean updateStudyScore(BookInfo bookInfo, UnitInfo unitInfo, int rightCnt, int errorCnt) {

        StudyScoreInfo studyScoreInfo = getLastStudyScore(bookInfo, unitInfo);

        if (studyScoreInfo == null) {
            return insertScore(bookInfo, unitInfo, rightCnt, errorCnt);
        } else {
            return updateScore(bookInfo, unitInfo, rightCnt, errorCnt);
        }
    }

    /**
     * Grade and publisher from the book are written only here, so later updates keep the values
     * stored by the first insert.
     */
    private boolean insertScore(BookInfo bookInfo, UnitInfo unitInfo, int rightCnt, int errorCnt) {
        ContentValues values = new ContentValues();
        values.put("BookId", bookInfo.getId());
        values.put("UnitId", unitInfo.getUnitId());
        values.put("GradeId", bookInfo.getGradeId());
        values.put("PublisherId", bookInfo.getPublisherId());
        values.put("RightWordCount", rightCnt);
        values.put("ErrorWordCount", errorCnt);
        values.put("USERNAME", GlobalVariables.getUserName());
        // DateTime holds the Date.toString() text of the current moment, not a numeric timestamp.
        Date d = new Date();
        values.put("DateTime", d.toString());
        // The insert result is compared with zero, so any non-positive value is reported as
        // failure.
        return mDB.insert(TABLE_NAME, null, values) > 0;
    }

    private boolean updateScore(BookInfo bookInfo, UnitInfo unitInfo, int rightCnt, int errorCnt) {
        ContentValues values = new ContentValues();
        values.put("RightWordCount", rightCnt);
        values.put("ErrorWordCount", errorCnt);
        Date d = new Date();
        values.put("DateTime", d.toString());

        // Uses the same three key columns as getLastStudyScore, so the row found there is the one
        // rewritten; if several rows share the key, all are overwritten.
        String whereCalues = "BookId=? and UnitId=? and USERNAME=?";
        String[] whereargs = new String[]{bookInfo.getId(), unitInfo.getUnitId(),
                GlobalVariables.getUserName()};

        return mDB.update(TABLE_NAME, values, whereCalues, whereargs) > 0;


    }


    /**
     * Walks every matching row and keeps the last one the cursor yields, since the mapper never
     * returns null; returns null when nothing matches or no cursor comes back.
     */
    public StudyScoreInfo getLastStudyScore(BookInfo bookInfo, UnitInfo unitInfo) {
        String whereCaluse = "BookId=? and UnitId=? and USERNAME=?";
        String[] whereArgs = new String[]{String.valueOf(bookInfo.getId()), String.valueOf(unitInfo.getUnitId()),
                String.valueOf(GlobalVariables.getUserName())};
        StudyScoreInfo studyScoreInfo = null;
        Cursor cur = getStudyScoreInfoBywhere(whereCaluse, whereArgs);
        if (null != cur) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                StudyScoreInfo info = getStudyScoreInfo(cur);
                if (null != info) studyScoreInfo = info;
                cur.moveToNext();
            }
            cur.close();
        }
        return studyScoreInfo;
    }

    public List<StudyScoreInfo> getStudyScore(BookInfo bookInfo) {
        List<StudyScoreInfo> studyscorelist = new ArrayList<StudyScoreInfo>();
        String userName = GlobalVariables.getUserName();
        // When GlobalVariables has no user name, falls back to the stored "user_name" setting,
        // with empty text as the default.
        if (StringUtils.isEmpty(userName)) userName = IniUtils.getString("user_name", "");
        String whereCaluse = "BookId=? and USERNAME=?";
        String[] whereArgs = new String[]{String.valueOf(bookInfo.getId()), String.valueOf(userName)};
        Cursor cur = getStudyScoreInfoBywhere(whereCaluse, whereArgs);
        if (null != cur) {
            cur.moveToFirst();
            StudyScoreInfo scoreInfo;
            while (!cur.isAfterLast()) {
                scoreInfo = getStudyScoreInfo(cur);
                if (null != scoreInfo)
                    studyscorelist.add(scoreInfo);

                graspWordTotal += scoreInfo.getRightWordCount();

                cur.moveToNext();
            }
            cur.close();
        }

        return studyscorelist;
    }

    /**
     * Same as the BookInfo overload, but keyed by a raw book id string.
     */
    public List<StudyScoreInfo> getStudyScore(String bookId) {
        List<StudyScoreInfo> studyscorelist = new ArrayList<StudyScoreInfo>();
        String userName = GlobalVariables.getUserName();
        if (StringUtils.isEmpty(userName)) userName = IniUtils.getString("user_name", "");
        String whereCaluse = "BookId=? and USERNAME=?";
        String[] whereArgs = new String[]{String.valueOf(bookId), String.valueOf(userName)};
        Cursor cur = getStudyScoreInfoBywhere(whereCaluse, whereArgs);
        if (null != cur) {
            cur.moveToFirst();
            StudyScoreInfo scoreInfo;
            while (!cur.isAfterLast()) {
                scoreInfo = getStudyScoreInfo(cur);
                if (null != scoreInfo)
                    studyscorelist.add(scoreInfo);

                graspWordTotal += scoreInfo.getRightWordCount();

                cur.moveToNext();
            }
            cur.close();
        }

        return studyscorelist;
    }

    /**
     * Reads the current cursor row by column name, so the cursor must already sit on a row; always
     * returns a new object.
     */
    public StudyScoreInfo getStudyScoreInfo(Cursor cur) {

        StudyScoreInfo studyScoreInfo = new StudyScoreInfo();

        studyScoreInfo.setBookId(cur.getString(cur.getColumnIndex("BookId")));
        studyScoreInfo.setUnitId(cur.getString(cur.getColumnIndex("UnitId")));
        studyScoreInfo.setGradeId(cur.getString(cur.getColumnIndex("GradeId")));
        studyScoreInfo.setPublisherId(cur.getString(cur.getColumnIndex("PublisherId")));
        studyScoreInfo.setRightWordCount(cur.getInt(cur.getColumnIndex("RightWordCount")));
        studyScoreInfo.setErrorWordCount(cur.getInt(cur.getColumnIndex("ErrorWordCount")));
        studyScoreInfo.setDateTime(cur.getString(cur.getColumnIndex("DateTime")));

        return studyScoreInfo;
    }

    /**
     * Sums right-word counts over all of the user's units in the book; units with 3 and 5 right
     * words give 8. Because it goes through getStudyScore, graspWordTotal also rises by the same
     * 8.
     */
    public int getRightWordCount(BookInfo bookInfo) {
        int wordCnt = 0;
        List<StudyScoreInfo> studyScoreInfoList = getStudyScore(bookInfo);
        for (StudyScoreInfo studyScoreInfo : studyScoreInfoList) wordCnt += studyScoreInfo.getRightWordCount();
        return wordCnt;
    }

    private Cursor getStudyScoreInfoBywhere(String whereCaluse, String[] whereArgs) {
        // Passes null for columns, grouping, having and ordering, so all columns come back in the
        // database's own row order.
        return mDB.query(TABLE_NAME, null, whereCaluse, whereArgs, null, null, null);
    }


}
