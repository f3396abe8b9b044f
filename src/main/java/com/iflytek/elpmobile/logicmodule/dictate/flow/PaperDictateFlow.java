/*
 * Steps through a word pack one word at a time for paper dictation, stores a true/false result per
 * word, and times the session for a ScoreReport. addWordsPack must run first, because it sets the
 * pack and builds the report that every other method reads. nextWord finds its place by looking up
 * the current word in the pack. The timer starts on the first nextWord or setWordResult call, and
 * finish copies the start and end times into the report.
 */
package com.iflytek.elpmobile.logicmodule.dictate.flow;

import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordResultInfo;

/**
 * 纸上默写流程管理
 *
 */
public class PaperDictateFlow implements IDictateFlow{

	/**
	 * Cursor into the pack; null means the first word comes next, and reset sets it back to null.
	 */
	private WordInfo mCurrentWordInfo = null;
	
	// 词库
	private WordLearnPack mWordsPack = null;
	private ScoreReport mReport = null;
	
	/**
	 * Zero means the session has not started.
	 */
	private long mFirstTime;
	
	public PaperDictateFlow(){
		mFirstTime = 0;
	}
	
	/**
	 * 添加默写数据
	 * @param wordLearnPack
	 */
	public void addWordsPack(WordLearnPack wordLearnPack) {
		// Replacing the pack builds a new report, but the cursor and start time stay as they were.
		mWordsPack = wordLearnPack;
		mReport = new ScoreReport(mWordsPack);
	}
	
	/**
	 * 获取结果组
	 * @return
	 */
	public WordLearnPack getResultPack(){
		return mWordsPack.getResultWords();
	}
	
	public ScoreReport getReport() {
		return mReport;
	}
	
	/**
	 * 获取下一个单词
	 * @return
	 */
	public WordInfo nextWord() {
		if(mWordsPack.isEmpty()) {
			return null;
		}
		if(mFirstTime == 0){ 
			mFirstTime = System.currentTimeMillis();
		}
		// With 3 words and the cursor on index 2, index becomes 3, which is at least the count, so
		// null is returned. The next call then sees -1 and starts again at word 0.
		int index = getWordIndex();
		if(index == -1) {
			mCurrentWordInfo = mWordsPack.getWord(0);
		} else {
			index = index + 1;
			int wordCount = getWordCount();
			if(index >= wordCount) {
				mCurrentWordInfo = null;
			} else {
				mCurrentWordInfo = mWordsPack.getWord(index);
			}
		}
		return mCurrentWordInfo;
	}
	
	
	public void reset() {
		mCurrentWordInfo = null;
	}
	
	@Override
	public WordLearnPack getWordsPack() {
		return mWordsPack;
	}

	/**
	 * 获取单词数目
	 * @return
	 */
	public int getWordCount() {
		return mWordsPack.size();
	}
	
	/**
	 * 获取索引值
	 * @return
	 */
	public int getWordIndex() {
		int result = -1;
		if(mCurrentWordInfo != null) {
			result = mWordsPack.indexOf(mCurrentWordInfo);
		}
		return result;
	}

	/**
	 * 设置单词结果
	 * @param index
	 * @param result
	 */
	public void setWordResult(int index, boolean result) {
		if(mFirstTime == 0) {
			mFirstTime = System.currentTimeMillis();
		} else {
			// This range check sits in the else branch, so it applies only once mFirstTime has
			// been set.
			if(index < 0 || index >= getWordCount()){
				return;
			}		
		}
		WordInfo word = mWordsPack.getWord(index);
		WordResultInfo resultInfo = mWordsPack.createResult(word);
		// When createResult returns null, the result is dropped.
		if(resultInfo != null) {
			resultInfo.setResult(result);
		}
	}
	
	/**
	 * 记录默写结束时间
	 */
	public void finish() {
		// If the session never started, the stored start time is 0.
		mReport.addTime(mFirstTime, System.currentTimeMillis());
	}
}
