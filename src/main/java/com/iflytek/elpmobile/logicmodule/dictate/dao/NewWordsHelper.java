/*
 * Keeps a per-user new-words book in the NewWordsBook table, where each row ties a book, unit and
 * word id to a user name and a millisecond timestamp. Adding a word first updates its entry in the
 * Words table through WordHelper. It then inserts a book row or, when that insert adds nothing,
 * refreshes the timestamp instead. Reads join NewWordsBook with Words on book, unit and word id
 * and turn each row into a WordInfo through WordHelper.getWordInfo. Deletes differ in scope: by
 * user, by book and unit for all users, or by word id across books.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class NewWordsHelper {
	private SQLiteHelper mDB = null;
	private final String TABLE_NAME = "NewWordsBook";
	/**
	 * A join limited to one user, bound with mQueryArgs by getNewWords.
	 */
	String SQL_QUERY;
	// user name bound to SQL_QUERY, taken when the helper is created
	private String[] mQueryArgs;
	
	public NewWordsHelper() {
		SQL_QUERY = "SELECT a.*,b.DateTime FROM Words a, NewWordsBook b "
			+" WHERE a.BookId=b.BookId And a.UnitId=b.UnitId And a.WordId=b.WordId "
			+" And b.USERNAME=?";
		// The user name is read once here, so getNewWords keeps using it even if the current user
		// changes later. The other methods read the name on every call.
		mQueryArgs = new String[]{String.valueOf(GlobalVariables.getUserName())};
		mDB = SQLiteHelper.getInstance();
	}
	
	/**
	 * Returns false without touching NewWordsBook when the Words update fails. The insert is tried
	 * first, and if it adds no row the existing entry's timestamp is refreshed, so a word already
	 * in the book moves to the current time.
	 */
	public boolean updateNewWords(BookInfo book, UnitInfo unit, WordInfo word){
		WordHelper wordHelper = new WordHelper();
		boolean rt = wordHelper.updateWord(book, unit, word);
		if(!rt){
			return false;
		}
		rt = insertNewWord(book,unit,word);
		if(!rt){
			rt = updateWord(book, unit, word);
		}
		return rt;
	}
	
	public List<WordInfo> getNewWords(){
		 return getWordByWhere(SQL_QUERY, mQueryArgs);
	}
	
	public List<WordInfo> getAllNewWords(){
		// The same join with no user filter, so rows of every user come back.
		String SQL_QUERY = "SELECT a.*,b.DateTime FROM Words a, NewWordsBook b "
							+" WHERE a.BookId=b.BookId And a.UnitId=b.UnitId And a.WordId=b.WordId ";
		return getWordByWhere(SQL_QUERY, null);
	}
	
	public boolean updateWord(BookInfo book, UnitInfo unit, WordInfo word) {
		ContentValues args = new ContentValues();
		args.put("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date()));
		// Matches on WordId alone, so every NewWordsBook row with that id gets the new time,
		// whatever its book, unit or user.
		String whereClause = " WordId = ?" ;
		String[] whereArgs = {word.getId()};
		return mDB.update(TABLE_NAME, args, whereClause, whereArgs) > 0;
	}
	
	private boolean insertNewWord(BookInfo book, UnitInfo unit, WordInfo word) {
		ContentValues args = new ContentValues();
		args.put("WordId", word.getId());
		args.put("BookId", book.getId());
		args.put("UnitId", unit.getUnitId());
		args.put("USERNAME", GlobalVariables.getUserName());
		args.put("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(new Date()));
		return mDB.insert(TABLE_NAME, null, args) > 0;
	}
	
	public boolean deleteNewWord(BookInfo book, UnitInfo unit, WordInfo word){
		// Removes only the current user's row.
		String whereClause="BookId=? And UnitId=? And WordId=? And USERNAME=?";
		String[] whereArgs = {String.valueOf(book.getId()), String.valueOf(unit.getUnitId()),
				String.valueOf(word.getId()), String.valueOf(GlobalVariables.getUserName())};
		return mDB.delete(TABLE_NAME, whereClause, whereArgs)>0;
	}
	
	public boolean deleteBookAndNewWord(BookInfo book, UnitInfo unit, WordInfo word){
		// Has no user condition, so this word leaves the book for every user.
		String whereClause="BookId=? And UnitId=? And WordId=?";
		String[] whereArgs = {String.valueOf(book.getId()), String.valueOf(unit.getUnitId()),
				String.valueOf(word.getId())};
		return mDB.delete(TABLE_NAME, whereClause, whereArgs)>0;
	}
	
	public boolean deleteBookNewWord(WordInfo word){
		// Removes the current user's rows for this word id in any book or unit.
		String whereClause="WordId=? And USERNAME=?";
		String[] whereArgs = {String.valueOf(word.getId()), String.valueOf(GlobalVariables.getUserName())};
		return mDB.delete(TABLE_NAME, whereClause, whereArgs)>0;
	}
	
	private List<WordInfo> getWordByWhere(String SQL_QUERY, String[] selectionArgs){
		List<WordInfo> wordList = new ArrayList<WordInfo>();
		Cursor c = mDB.rawQuery(SQL_QUERY, selectionArgs);
		if (c == null || c == null) {
			return wordList;
		}
		// On an empty result isAfterLast is already true, so the loop is skipped and an empty list
		// is returned. The cursor is closed after all rows are read.
		c.moveToFirst();
		while (!c.isAfterLast()) {

			WordInfo wordInfo = WordHelper.getWordInfo(c);

			wordList.add(wordInfo);
			c.moveToNext();
		}
		c.close();
		return wordList;
	}
	
	public Set<String> getNewWordIds(BookInfo bookInfo, UnitInfo unitInfo) {
		// The TreeSet keeps the ids sorted and drops duplicates.
		Set<String> result = new TreeSet<String>();
		String SQL_QUERY = "SELECT * FROM NewWordsBook "
							+" WHERE BookId=?"
							+ " And UnitId=?" + " And USERNAME=?";
		String[] selectionArgs = {String.valueOf(bookInfo.getId()), String.valueOf(unitInfo.getUnitId()),
				String.valueOf(GlobalVariables.getUserName())};
		Cursor c = mDB.rawQuery(SQL_QUERY, selectionArgs);
		if (c != null && c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				result.add(c.getString(c.getColumnIndex("WordId")));
				c.moveToNext();
			}
			c.close();
		}
		return result;
	}
	
}
