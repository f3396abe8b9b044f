/*
 * Builds a report from a WordLearnPack: counts of right and wrong words, their sub-packs, a letter
 * grade and the time used. Counts come from the pack each time they are asked for, so the grade
 * reflects the results stored so far. The start and end times are set only through addTime.
 */
package com.iflytek.elpmobile.logicmodule.dictate.flow;

import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 评分报告
 *
 */
public class ScoreReport {
	
	// 单词词库
	private WordLearnPack mWords = null;
	private String mReport = "";
	
	private long mStartTime = 0;
	private long mEndTime = 0;
	
	public ScoreReport(WordLearnPack pck){
		mWords = pck;
	}
	
	/**
	 * 获取正确单词词库
	 * @return
	 */
	public WordLearnPack getRightWords(){
		return mWords.getRightPack();
	}

	/**
	 * 默写结果
	 * @return
	 */
	public WordLearnPack getWordsPack(){
		return mWords;
	}
	
	public WordLearnPack getCloneWord() {
		return mWords.clone();
	}

	/**
	 * 正确单词数目
	 * @return
	 */
	public int getRightWordCount() {
		return mWords.rigthSize();
	}
	
	/**
	 * 获取错误词库
	 * @return
	 */
	public WordLearnPack getWrongWords(){
		return mWords.getWrongPack();
	}

	/**
	 * 错误单词数目
	 * @return
	 */
	public int getWrongWordCount() {
		return mWords.wrongSize();
	}

	/**
	 * 获取结果成绩
	 * @return
	 */
	public String getGrade() {
		int score;
		int total;
		int right;
		right = getRightWordCount();
		total = getRightWordCount() + getWrongWordCount();
		if(total == 0) {
			score = 0;
		} else {
			// The division is on ints and happens before rounding, so the score is truncated. For
			// 7 right out of 9, 700/9 gives 77, which is grade "C".
			score = Math.round(right * 100/total);
		}
		
		// The score is 0 when no results exist, so an empty session grades "E".
		if (score <= 100 && score >= 90) {
			mReport = "A";
		}else if (score < 90 && score >= 80) {
			mReport = "B";
		}else if (score < 80 && score >= 70) {
			mReport = "C";
		}else if (score < 70 && score >= 60) {
			mReport = "D";
		}else if (score < 60) {
			mReport = "E";
		}

		return mReport;
	}
	
	/**
	 * 添加开始时间和结束时间
	 * @param start
	 * @param end
	 */
	public void addTime(long start, long end){
		mStartTime = start;
		mEndTime = end;
	}
	
	/**
	 * If addTime was never called, both times are 0 and the result is "0秒".
	 */
	public String getUseTime() {
		SimpleDateFormat formatter = null;
		// Date(0) shows the local time-zone offset in its fields, and subtracting its hours,
		// minutes and seconds cancels that offset. For example, 125000 ms leaves 0 hours and 2
		// minutes, so the "m分s秒" pattern gives "2分5秒".
		Date zero = new Date(0L);
		Date elapsed = new Date(mEndTime - mStartTime);
		elapsed.setHours(elapsed.getHours() - zero.getHours());
		elapsed.setMinutes(elapsed.getMinutes() - zero.getMinutes());
		elapsed.setSeconds(elapsed.getSeconds() - zero.getSeconds());
		if(elapsed.getHours() > 0) {
			formatter = new SimpleDateFormat("h时m分s秒");
		} else if(elapsed.getMinutes() > 0) {
			formatter = new SimpleDateFormat("m分s秒");
		} else {
			formatter = new SimpleDateFormat("s秒");
		}
		return formatter.format(elapsed);
	}
	
}
