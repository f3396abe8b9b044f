/*
 * Keeps per-user marks on words in the WordProgress table, keyed by book id, unit id, word id and
 * the user name from GlobalVariables. insertWordProgress adds a mark stamped with the current day,
 * deleteWordProgress removes marks, and getWordProgress returns the marked word ids for one book
 * and unit. WordHelper uses that set to flag words it loads.
 */
package com.iflytek.elpmobile.logicmodule.dictate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * 功能描述：生词本和听写模块单词操作类（只包含单词的id，单词名称等详细信息在Word数据库中）
 */
public class WordProgressHelper {

    private SQLiteHelper mDB = null;
    private final String TABLE_NAME = "WordProgress";

    public WordProgressHelper() {
        mDB = SQLiteHelper.getInstance();
    }

    /**
     * 点击加入生词本时在数据库中插入的信息
     * @param bookInfo
     * @param workbookInfo
     * @param wordInfo
     * @return
     */
    public boolean insertWordProgress(final BookInfo bookInfo, final UnitInfo workbookInfo, final WordInfo wordInfo) {
        final ContentValues args = new ContentValues();
        args.put("WordId", wordInfo.getId());
        args.put("BookId", bookInfo.getId());
        args.put("UnitId", workbookInfo.getUnitId());
        args.put("USERNAME", GlobalVariables.getUserName());
        // Only the day is stored, as yyyy-MM-dd text in the device's default time zone.
        args.put("DateTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return mDB.insert(TABLE_NAME, null, args) > 0;
    }

    /**
     * 点击从生词本删除时所调用的方法
     * @param bookInfo
     * @param workbookInfo
     * @param wordInfo
     * @return
     */
    public boolean deleteWordProgress(final BookInfo bookInfo, final UnitInfo workbookInfo, final WordInfo wordInfo) {
        // Matches the same four keys the insert writes, so every row for this word, unit, book and
        // user is removed.
        final String where = "BookId=? And UnitId=? And WordId=? And USERNAME=?";
        final String[] whereArgs = new String[] { String.valueOf(bookInfo.getId()),
                String.valueOf(workbookInfo.getUnitId()), String.valueOf(wordInfo.getId()),
                String.valueOf(GlobalVariables.getUserName()) };
        // True when at least one row was deleted.
        return mDB.delete(TABLE_NAME, where, whereArgs) > 0;
    }

    /**
     * 获得生词本和听写本中的所有单词
     * @param bookInfo
     * @param workbookInfo
     * @return
     */
    public Set<String> getWordProgress(final BookInfo bookInfo, final UnitInfo workbookInfo) {
        // TreeSet drops duplicate ids and keeps them sorted; an empty set means the user has
        // marked nothing in this unit.
        Set<String> set = new TreeSet<String>();
        final String sql = "SELECT * FROM " + TABLE_NAME + "  WHERE "
                + "BookId=? And UnitId=? And USERNAME=?";
        final String[] whereArgs = new String[] { String.valueOf(bookInfo.getId()),
                String.valueOf(workbookInfo.getUnitId()), String.valueOf(GlobalVariables.getUserName()) };
        // The book id, unit id and user name are bound, in that order, to the three placeholders.
        final Cursor cur = mDB.rawQuery(sql, whereArgs);
        if (cur != null && cur != null) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                set.add(cur.getString(cur.getColumnIndex("WordId")));
                
                cur.moveToNext();
            }
            cur.close();
        }
        return set;
    }
}
