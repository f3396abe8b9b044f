/*
 * Turns JSON word data into WordInfo objects, and stores and reads those words in the Words table
 * of the shared SQLite helper, keyed by book id, unit id and word id. parseDetail fills a WordInfo
 * from one JSON object, and parseDetails fills a list from the "words" array of a listing.
 * insertWordInfo writes one row, and updateWord inserts only when no row with that key exists yet.
 * getWord, getWords and getWordMap read rows back through getWordInfo. The two bulk readers also
 * ask WordProgressHelper for the current user's marked word ids in the same book and unit, and set
 * flag 1 on those words.
 */
package com.iflytek.elpmobile.logicmodule.dictate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.elpmobile.logicmodule.book.dao.DetailHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.DetailInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 功能描述：单词数据库的操作方法类
 */
public class WordHelper implements DetailHelper {
    /**
     * Shared database helper from SQLiteHelper.getInstance(); every query and insert in this class
     * goes through it.
     */
    private SQLiteHelper mDB = null;
    private final String TABLE_NAME = "Words";

    public WordHelper() {
        mDB = SQLiteHelper.getInstance();
    }

    /**
     * 解析数据（将json数据解析到单词对象中）
     * @param resultBuilder
     * @param detailInfo
     * @return
     */
    @Override
    public boolean parseDetail(StringBuilder resultBuilder, DetailInfo detailInfo) {
        boolean result = false;
        try {
            // The cast fails for any DetailInfo that is not a WordInfo; the exception is caught
            // below and the method returns false without touching the object.
            WordInfo wordInfoItem = (WordInfo) detailInfo;
            // The whole buffer must be one JSON object, because a top-level array or plain value
            // makes the cast throw. optString yields an empty string for each absent key, so
            // missing fields become "" rather than null.
            JSONObject json = (JSONObject) new JSONTokener(resultBuilder.toString()).nextValue();
            wordInfoItem.setId(json.optString("id"));
            wordInfoItem.setName(straightenQuotes(json.optString("name")));
            wordInfoItem.setLabel(json.optString("label"));
            wordInfoItem.setTranslate(json.optString("translate"));
            wordInfoItem.setProperty(json.optString("property"));
            // The single-word payload names the audio key "key", while the list payload read in
            // parseDetails names it "mp3key".
            wordInfoItem.setMp3Key(json.optString("key"));
            wordInfoItem.setSpell(json.optString("spell"));
            wordInfoItem.setExample(json.optString("example"));
            wordInfoItem.setExampleTranslate(json.optString("exampletranslate"));
            wordInfoItem.setExampleAudio(json.optString("exampleaudio"));
            wordInfoItem.setPeriod(json.optString("period"));
            wordInfoItem.setPeriodName(json.optString("periodName"));
            wordInfoItem.setInvalid(json.optString("invalid"));
            // Set only after every field is copied, so a failure part way leaves result false even
            // though the earlier setters have already run.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }
    
    /**
     * 解析数据（将json数据解析成list）
     * @param resultBuilder
     * @return
     */
    @Override
    public List<DetailInfo> parseDetails(StringBuilder resultBuilder) {
        // Created before parsing so the method never returns null: on a parse error it returns
        // whatever items were added before the failure, possibly none.
        List<DetailInfo> wordInfoList = new ArrayList<DetailInfo>();
        try {
            JSONObject json = (JSONObject) new JSONTokener(resultBuilder.toString()).nextValue();
            // Unlike optString, get throws when "words" is missing, so a listing without that
            // array ends in the catch with an empty list.
            JSONArray wordsTemp = (JSONArray) json.get("words");
            for (int i = 0; i < wordsTemp.length(); i++) {
                WordInfo wordInfoItem = new WordInfo();
                JSONObject itemTemp = (JSONObject) wordsTemp.get(i);
                // List items carry fewer fields than parseDetail reads (no label, spell or example
                // data), but they add txtkey.
                wordInfoItem.setId(itemTemp.optString("id"));
                wordInfoItem.setName(straightenQuotes(itemTemp.optString("name")));
                wordInfoItem.setTranslate(itemTemp.optString("translate"));
                wordInfoItem.setMp3Key(itemTemp.optString("mp3key"));
                wordInfoItem.setInvalid(itemTemp.optString("invalid"));
                wordInfoItem.setTxtKey(itemTemp.optString("txtkey"));
                wordInfoItem.setPeriod(itemTemp.optString("period"));
                wordInfoItem.setPeriodName(itemTemp.optString("periodName"));
                wordInfoList.add(wordInfoItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wordInfoList;
    }

    /**
     * 更新数据
     * @param bookInfo
     * @param workbookInfo
     * @param wordInfo
     * @return
     */
    public boolean updateWord(final BookInfo bookInfo, final UnitInfo workbookInfo, final WordInfo wordInfo) {
        Boolean result = false;
        // An existing row with the same book, unit and word id counts as success and is left as it
        // is; the values in wordInfo are not written in that case.
        if (getWord(bookInfo, workbookInfo, wordInfo.getId()) != null) {
            result = true;
        }
        else {
            result = insertWordInfo(bookInfo, workbookInfo, wordInfo);
        }
        return result;
    }

    /**
     * 根据ID从数据库中获得单词
     * @param bookInfo
     * @param workbookInfo
     * @param wordId
     * @return
     */
    public WordInfo getWord(final BookInfo bookInfo, final UnitInfo workbookInfo, final String wordId) {
        WordInfo res = null;
        String where = "BookId=? And UnitId=? And WordId=?";
        final Cursor cur = getWordByWhere(where, new String[] { String.valueOf(bookInfo.getId()),
                String.valueOf(workbookInfo.getUnitId()), String.valueOf(wordId) });
        if (cur != null) {
            // On an empty cursor, moveToFirst leaves it after the last row, so isAfterLast detects
            // an empty result; only the first matching row is converted.
            cur.moveToFirst();
            if (cur.isAfterLast()) {
                cur.close();
            }
            else {
                res = getWordInfo(cur);
                cur.close();
            }
        }
        return res;
    }
    
    /**
     * 获得单词集
     * @param bookInfo
     * @param workbookInfo
     * @return
     */
    public Map<String, WordInfo> getWordMap(final BookInfo bookInfo, final UnitInfo workbookInfo) {
    	WordProgressHelper progressDB = new WordProgressHelper();
        // Word ids the current user has marked in this book and unit; each loaded word whose id is
        // in this set gets flag 1.
        Set<String> progressSet = progressDB.getWordProgress(bookInfo, workbookInfo);
        Map<String, WordInfo> wordMap = new HashMap<String, WordInfo>();
        String where = "BookId=? And UnitId=?";
        final Cursor cur = getWordByWhere(where, new String[] { String.valueOf(bookInfo.getId()),
                String.valueOf(workbookInfo.getUnitId()) });
        if (cur != null) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                WordInfo word = getWordInfo(cur);
                if (word != null) {
                	// Keyed by word id, so if two rows share an id, the later row replaces the
                	// earlier one in the map.
                	wordMap.put(word.getId(), word);
                    if (progressSet.contains(word.getId())) {
                        // Words outside the set keep whatever flag a new WordInfo starts with;
                        // this method never clears a flag.
                        word.setFlag(1);
                    }
                }
                cur.moveToNext();
            }
            cur.close();
        }
        return wordMap;
    }

    /**
     * 根据ID获得该单元所有单词集
     * @param bookInfo
     * @return
     */
    public List<WordInfo> getWords(final BookInfo bookInfo, final UnitInfo workbookInfo) {
        WordProgressHelper progressDB = new WordProgressHelper();
        Set<String> progressSet = progressDB.getWordProgress(bookInfo, workbookInfo);
        List<WordInfo> wordList = new ArrayList<WordInfo>();
        // Unlike getWordMap, the list keeps cursor order and keeps rows that share an id.
        String where = " BookId=? AND UnitId=?";
        final Cursor cur = getWordByWhere(where, new String[] { String.valueOf(bookInfo.getId()),
                String.valueOf(workbookInfo.getUnitId()) });
        if (cur != null) {
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                WordInfo word = getWordInfo(cur);
                if (word != null) {
                	wordList.add(word);
                    if (progressSet.contains(word.getId())) {
                        word.setFlag(1);
                    }
                }
                cur.moveToNext();
            }
            cur.close();
        }
        return wordList;
    }
    
    /**
     * 根据Word的Cursor获得WordInfo
     * @param cur
     * @return
     */
    public static WordInfo getWordInfo(final Cursor cur) {
        // A closed cursor yields null, which is why getWords and getWordMap check each result
        // before using it.
        if (cur.isClosed())
            return null;
        WordInfo info = new WordInfo();

        // Columns are read by name, so the cursor must include all of these; the all-column query
        // in getWordByWhere supplies them.
        info.setId(cur.getString(cur.getColumnIndex("WordId")));
        info.setName(cur.getString(cur.getColumnIndex("Text")));
        info.setLabel(cur.getString(cur.getColumnIndex("Label")));
        info.setSpell(cur.getString(cur.getColumnIndex("Spell")));
        info.setProperty(cur.getString(cur.getColumnIndex("property")));
        info.setTranslate(cur.getString(cur.getColumnIndex("Translate")));
        info.setMp3Key(cur.getString(cur.getColumnIndex("Key")));
        info.setExample(cur.getString(cur.getColumnIndex("Example")));
        info.setExampleTranslate(cur.getString(cur.getColumnIndex("ExampleTranslate")));
        info.setExampleAudio(cur.getString(cur.getColumnIndex("ExampleAudio")));
        info.setResource(cur.getString(cur.getColumnIndex("Resource")));
        info.setUnitId(cur.getString(cur.getColumnIndex("UnitId")));
        info.setBookId(cur.getString(cur.getColumnIndex("BookId")));
        // getColumnIndex returns -1 for a column the cursor lacks. DateTime is not among the
        // columns insertWordInfo writes, so it is read only when the query provides it.
        if (cur.getColumnIndex("DateTime") >= 0) {
            info.setDate(cur.getString(cur.getColumnIndex("DateTime")));
        }
        return info;
    }

    /**
     * 将单词实例插入到数据库当中
     * @param bookInfo
     * @param workbookInfo
     * @param wordInfo
     * @return
     */
    public boolean insertWordInfo(final BookInfo bookInfo, final UnitInfo workbookInfo, final WordInfo wordInfo) {
        final ContentValues args = new ContentValues();
        args.put("WordId", wordInfo.getId());
        args.put("Text", wordInfo.getName());
        args.put("Label", wordInfo.getLabel());
        args.put("Spell", wordInfo.getSpell());
        args.put("property", wordInfo.getProperty());
        args.put("Translate", wordInfo.getTranslate());
        args.put("Key", wordInfo.getMp3Key());
        args.put("Example", wordInfo.getExample());
        args.put("ExampleTranslate", wordInfo.getExampleTranslate());
        args.put("ExampleAudio", wordInfo.getExampleAudio());
        // Resource and the unit name come from the unit, and the book title from the book; any
        // book or unit id held in wordInfo is not used.
        args.put("Resource", workbookInfo.getResource());
        args.put("BookId", bookInfo.getId());
        args.put("UnitId", workbookInfo.getUnitId());
        args.put("BookName", bookInfo.getTitle());
        args.put("UnitName", workbookInfo.getName());
        // Success means the helper's insert returned a positive row id.
        return mDB.insert(TABLE_NAME, null, args) > 0;
    }

    /**
     * 根据where获得数据库中的单词
     * @param where
     * @return
     */
    private Cursor getWordByWhere(final String where) {
        return getWordByWhere(where, null);
    }

    private Cursor getWordByWhere(final String where, final String[] whereArgs) {
        // A null column list selects every column, as getWordInfo needs; no grouping or ordering
        // is applied.
        return mDB.query(TABLE_NAME, null, where, whereArgs, null, null, null);
    }
    
    /**
     * 如果该字符串为空则返回空"",如果该字符串不是空则将字符串中的左右引号换成单引号
     * @param initString
     * @return
     */
    private String straightenQuotes(String initString) {
        return StringUtils.isEmpty(initString) ? ""
                : initString.replace('\u2018', 
                        '\'').replace('\u2019', '\'');
    }
}
