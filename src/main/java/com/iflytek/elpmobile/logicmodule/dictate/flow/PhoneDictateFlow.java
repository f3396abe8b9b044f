/*
 * Steps through a word pack for phone dictation with the same cursor logic as the paper flow, but
 * stores typed string results, and storing the result of the last word ends the session.
 * addWordsPack must be called first, because it sets the pack and the report that the other
 * methods use. setWordResult(String) writes to the current word, so nextWord must already have
 * placed the cursor. When the last index is written, the report gets its start and end times,
 * setResult is called on the pack, and true is returned. Every other call returns false.
 */
package com.iflytek.elpmobile.logicmodule.dictate.flow;

import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordResultInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机默写流程管理
 *
 */
public class PhoneDictateFlow implements IDictateFlow{

	/**
	 * Null before the first nextWord, after the last word, or after reset.
	 */
	private WordInfo mCurrentWordInfo = null;
	
	// 词库
	private WordLearnPack mWordsPck = null;
	private ScoreReport mReport = null;
	
	private long mFirstTime;
	private List<WordResultInfo> mWordResults;

	public PhoneDictateFlow(){
		mFirstTime = 0;
		mWordResults = new ArrayList<WordResultInfo>();
	}
	
	/**
	 * 默写结果
	 * @return
	 */
	public ScoreReport getReport() {
		return mReport;
	}
	
	/**
	 * 添加默写数据
	 * @param wordLearnPack
	 */
	public void addWordsPack(WordLearnPack wordLearnPack) {
		mWordsPck = wordLearnPack;
		mReport = new ScoreReport(mWordsPck);
	}
	
	/**
	 * 当前单词
	 * @return
	 */
	public WordInfo currentWord(){
		return mCurrentWordInfo;
	}
	
	/**
	 * 获取下一个单词
	 * @return
	 */
	public WordInfo nextWord() {
		if(mWordsPck.isEmpty()) {
			return null;
		}
		if(mFirstTime == 0){ 
			mFirstTime = System.currentTimeMillis();
		}
		int index = getWordIndex();
		if(index == -1) {
			mCurrentWordInfo = mWordsPck.getWord(0);
		} else {
			index = index + 1;
			int wordCount = getWordCount();
			if(index >= wordCount) {
				mCurrentWordInfo = null;
			} else {
				mCurrentWordInfo = mWordsPck.getWord(index);
			}
		}
		return mCurrentWordInfo;
	}
	
	
	public void reset() {
		mCurrentWordInfo = null;
	}
	
	@Override
	public WordLearnPack getWordsPack() {
		return mWordsPck;
	}

	/**
	 * 获取单词数目
	 * @return
	 */
	public int getWordCount() {
		return mWordsPck.size();
	}
	
	/**
	 * 获取索引值
	 * @return
	 */
	public int getWordIndex() {
		int result = -1;
		if(mCurrentWordInfo != null) {
			result = mWordsPck.indexOf(mCurrentWordInfo);
		}
		return result;
	}

	/**
	 * 设置单词结果
	 * @param result
	 */
	public boolean setWordResult(String result) {
		// If nextWord has not been called, the index is -1, so the call below returns false and
		// stores nothing.
		int index = getWordIndex();
		return setWordResult(index, result);
	}
	
	/**
	 * 设置单词结果
	 * @param index
	 * @param result
	 */
	public boolean setWordResult(int index, String result) {
		boolean ret = false;
		if(index < 0 || index >= getWordCount()){
			return ret;
		}
		// The range check comes before this line, so an out-of-range index does not start the
		// timer.
		if(mFirstTime == 0) {
			mFirstTime = System.currentTimeMillis();
		}
		WordInfo word = mWordsPck.getWord(index);
		WordResultInfo resultInfo = mWordsPck.createResult(word);
		resultInfo.setResult(result);
		
		// With 5 words, writing index 4 gives 4 + 1 == 5 and closes the session. Writing any other
		// index does not, whatever order results were stored in.
		if(index + 1 == getWordCount()){
			mReport.addTime(mFirstTime, System.currentTimeMillis());
			// The report holds the same pack given to addWordsPack, so setResult acts on the words
			// stored above.
			mReport.getWordsPack().setResult();
			ret = true;
		}
		return ret;
	}
}
