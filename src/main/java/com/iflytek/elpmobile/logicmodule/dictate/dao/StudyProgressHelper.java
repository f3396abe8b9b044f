/*
 * Stores how many times each unit has been dictated on paper and by phone, in one
 * WordStudyProgress row per book, unit and current user. updateProgress reads the row through
 * getProgress. It then either inserts a new row with counts of 0 or 1 from the flags, or writes
 * back the old counts plus one for each flag set. getStudyPassageInfo maps rows to
 * StudyPassageInfo by column name, and getProgresses lists every unit row of a book for the user.
 * All queries and writes filter on the user name from GlobalVariables at call time.
 */
package com.iflytek.elpmobile.logicmodule.dictate.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.StudyPassageInfo;

import java.util.ArrayList;
import java.util.List;

public class StudyProgressHelper  {
	
	private static final String TABLENAME = "WordStudyProgress";

	private SQLiteHelper mDB = null;

	public StudyProgressHelper() {
		mDB = SQLiteHelper.getInstance();
	}

	public boolean updateProgress(BookInfo bookInfo, UnitInfo unitInfo, boolean paper,
			boolean phone) {
		// The row is looked up first, and whether to insert or update depends on that result.
		StudyPassageInfo passageInfo = getProgress(bookInfo, unitInfo);
		boolean rt = false;
		if (passageInfo == null){
			passageInfo = new StudyPassageInfo();
			passageInfo.setBookId(bookInfo.getId());
			passageInfo.setUnitId(unitInfo.getUnitId());
			passageInfo.setGradeId(bookInfo.getGradeId());
			passageInfo.setPublisherId(bookInfo.getPublisherId());
			// A new row starts from the flags alone. Example: paper true and phone false give
			// counts of 1 and 0.
			passageInfo.setPaperDictateTime(paper ? 1 : 0);
			passageInfo.setPhoneDictateTime(phone ? 1 : 0);
			rt = insertStudyPassageInfo(passageInfo);
		}else{
			// Example: a stored row with paper 2 and phone 3, called with paper true and phone
			// false, becomes 3 and 3.
			rt = updateStudyPassageInfo(passageInfo, paper, phone);
		}
		return rt;
	}

	private boolean insertStudyPassageInfo(StudyPassageInfo studypassageInfo) {
		ContentValues args = new ContentValues();
		args.put("BookId", studypassageInfo.getBookId());
		args.put("UnitId", studypassageInfo.getUnitId());
		args.put("GradeId", studypassageInfo.getGradeId());
		args.put("PublisherId", studypassageInfo.getPublisherId());
		args.put("PaperDictateTime", studypassageInfo.getPaperDictateTime());
		args.put("PhoneDictateTime", studypassageInfo.getPhoneDictateTime());
		// DateTime is whatever the StudyPassageInfo holds; updateProgress sets none on a new one.
		args.put("DateTime", studypassageInfo.getDateTime());
		args.put("USERNAME", GlobalVariables.getUserName());
		return mDB.insert(TABLENAME, null, args) > 0;
	}
	
	/* 
	 * 功能描述：获取听写进度
	 */
	public StudyPassageInfo getProgress(BookInfo bookInfo,UnitInfo unitInfo) {
		// Stays null when no row matches. If several rows match, the last one read is returned.
		StudyPassageInfo studypassageInfo = null;
		// 绑定参数
		String selection =" BookId=? and UnitId=? and USERNAME=?" ;
		String[] selectionArgs = {String.valueOf(bookInfo.getId()), String.valueOf(unitInfo.getUnitId()),
				String.valueOf(GlobalVariables.getUserName())};
		Cursor c = getStudyProgressInfoBywhere(selection, selectionArgs);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				studypassageInfo = new StudyPassageInfo();
				studypassageInfo = getStudyPassageInfo(c);
				c.moveToNext();
			}
			c.close();
		}
		return studypassageInfo;
	}
	
	private boolean updateStudyPassageInfo(StudyPassageInfo studypassageInfo, boolean paper,boolean phone) {
		ContentValues args = new ContentValues();
		// 1.进行基本设置项构建 
		
		int paperNum=studypassageInfo.getPaperDictateTime();
		if(paper){
			paperNum++;
		}
		
		int phoneNum=studypassageInfo.getPhoneDictateTime();
		if(phone){
			phoneNum++;
		}
		
		args.put("PaperDictateTime", paperNum);
		args.put("PhoneDictateTime", phoneNum);
		// Writes back the DateTime read from the row, so the stored timestamp keeps its value.
		args.put("DateTime", studypassageInfo.getDateTime());
		String whereCalues = "BookId=? and UnitId=? and USERNAME=?";
		// The key values come from the stored row that getProgress read, so the update targets the
		// same row as the lookup.
		String[] whereargs = {studypassageInfo.getBookId(), studypassageInfo.getUnitId(), GlobalVariables.getUserName()};
		// 2.进行操作数据设置

		return mDB.update(TABLENAME, args, whereCalues, whereargs) > 0;
	}
	

	// 根据BookId来获取听写进度信息
	public List<StudyPassageInfo> getProgresses(BookInfo bookInfo) {
		// Rows for every unit of the book for the current user, in query order. The list is empty
		// when there are none.
		List<StudyPassageInfo> infolist = new ArrayList<StudyPassageInfo>();

		String selection ="BookId=? and USERNAME=?";
		// 绑定参数
		String[] selectionArgs = {String.valueOf(bookInfo.getId()), String.valueOf(GlobalVariables.getUserName())};
		Cursor c = getStudyProgressInfoBywhere(selection, selectionArgs);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				StudyPassageInfo studypassageInfo = getStudyPassageInfo(c);
				if (studypassageInfo != null){
					infolist.add(studypassageInfo);
				}
				c.moveToNext();
			}
			c.close();
		}
		return infolist;
	}

	private Cursor getStudyProgressInfoBywhere(String selection, String[] selectionArgs) {
		// Selects all columns with no ordering; the caller owns and closes the returned cursor.
		return mDB.query(TABLENAME, null, selection, selectionArgs, null, null, null);
	}
	
	private StudyPassageInfo getStudyPassageInfo(Cursor c) {
		StudyPassageInfo study = new StudyPassageInfo();
		// Columns are found by name, so their order in the table does not matter. Counts are read
		// as ints, while ids and DateTime are read as strings.
		study.setBookId(c.getString(c.getColumnIndex("BookId")));
		study.setUnitId(c.getString(c.getColumnIndex("UnitId")));
		study.setGradeId(c.getString(c.getColumnIndex("GradeId")));
		study.setPublisherId(c.getString(c.getColumnIndex("PublisherId")));
		study.setPaperDictateTime(c.getInt(c.getColumnIndex("PaperDictateTime")));
		study.setPhoneDictateTime(c.getInt(c.getColumnIndex("PhoneDictateTime")));
		study.setDateTime(c.getString(c.getColumnIndex("DateTime")));
		return study;
	}

}
