/*
 * Records the outcome of a dictation. It bumps the per-unit dictation counters, stores words not
 * yet in the unit's word table, keeps the per-word mastered set in step with right and wrong
 * answers, refreshes the Director cache and rewrites the unit's study score. A framework caller
 * hands in a ViewModel through setData and then calls update, which routes on the command. Command
 * 0 handles one unit known in advance. Command 1 handles a pack whose words may come from several
 * units, resolving each word's book and unit through Director and saving one word at a time.
 */
package com.iflytek.elpmobile.logicmodule.dictate.controllor;

import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.mvc.model.ActorResult;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.dao.StudyProgressHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.StudyScoreHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordProgressHelper;
import com.iflytek.elpmobile.logicmodule.dictate.flow.ScoreReport;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordResultInfo;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class WordProgressControllor implements IBaseController {
	/**
	 * Result code set on the ActorResult that update returns, whatever the command did.
	 */
	public static final int UPDATE_COMPLETED = 0x10;
	
	private ViewModel mViewModel = null;

	@Override
	public void setData(ViewModel vm) {
		mViewModel = vm;
	}

	@Override
	public IActorResult update() {
		// setData must run first. Commands other than 0 and 1 save nothing but still report
		// completion.
		if(mViewModel.getCommand() == 0){
			execWordProgress();
		}
		else if(mViewModel.getCommand() == 1){
			execNewWordProgress();
		}
		ActorResult result = new ActorResult(null, 0);
		result.setResult(UPDATE_COMPLETED, null);
		return result;
	}
	
	private void execWordProgress() {
		// Model data for command 0 is an array of [dictation type, BookInfo, UnitInfo,
		// ScoreReport]. The type may be any object whose toString parses as an integer.
		Object[] objs = (Object[]) mViewModel.getModelData();
		int dictationType = Integer.parseInt(objs[0].toString());
		BookInfo bookInfo = (BookInfo) objs[1];
		UnitInfo unitInfo = (UnitInfo) objs[2];
		ScoreReport scoreReport = (ScoreReport) objs[3];
		// type 0 is a paper dictation, anything else a phone dictation
		boolean isPaper = (dictationType == ConstDef.PAPER_DICTATE ? true : false);
		StudyProgressHelper progressHelper = new StudyProgressHelper();
		// Exactly one counter is bumped: paper when the type equals PAPER_DICTATE, phone
		// otherwise.
		progressHelper.updateProgress(bookInfo, unitInfo, isPaper, !isPaper);
		saveWordProgress(bookInfo, unitInfo, scoreReport);
	}

	private void execNewWordProgress() {
		// Command 1 carries only the ScoreReport; each word supplies its own book and unit.
		ScoreReport scoreReport = (ScoreReport) mViewModel.getModelData();
		Collection<WordResultInfo> results = scoreReport.getWordsPack().getResults();
		for (WordResultInfo wordResult : results) {
			// Each result is saved as a paper dictation through a fresh controller.
			// saveNewBookWordProgress does not read mViewModel, so an instance without data can
			// run it.
			new WordProgressControllor().saveNewBookWordProgress(ConstDef.PAPER_DICTATE, wordResult, scoreReport);
		}
	}
	
	private void saveWordProgress(BookInfo bookInfo, UnitInfo unitInfo, ScoreReport scoreReport) {
		ArrayList<WordInfo> insertWords = new ArrayList<WordInfo>();
		ArrayList<WordInfo> updateWords = new ArrayList<WordInfo>();
		Collection<WordResultInfo> rightWords = scoreReport.getRightWords().getResults();
		Collection<WordResultInfo> wrongWords = scoreReport.getWrongWords().getResults();
		WordHelper wordHelper = new WordHelper();
		WordProgressHelper wordProgressHelper = new WordProgressHelper();
		// Snapshots are taken before any change. unitWords tells which ids the unit already
		// stores, and unitWordProgress tells which ids are already mastered. Only the progress set
		// is read again, at the end.
		Map<String, WordInfo> unitWords = wordHelper.getWordMap(bookInfo, unitInfo);
		Set<String> unitWordProgress = wordProgressHelper.getWordProgress(bookInfo, unitInfo);
		int newWordsCount = 0;
		for (WordResultInfo wordResultInfo : rightWords) {
			// For right answers, stored words are only refreshed in the cache and new ones are
			// queued for insertion. An id not yet mastered gets a progress row.
			if (unitWords.containsKey(wordResultInfo.getWord().getId())) {
				updateWords.add(wordResultInfo.getWord());
			} else {
				insertWords.add(wordResultInfo.getWord());
			}
			if (!unitWordProgress.contains(wordResultInfo.getWord().getId()))
				wordProgressHelper.insertWordProgress(bookInfo, unitInfo, wordResultInfo.getWord());
		}
		for (WordResultInfo wordResultInfo : wrongWords) {
			if (unitWords.containsKey(wordResultInfo.getWord().getId())) {
				updateWords.add(wordResultInfo.getWord());
			} else {
				insertWords.add(wordResultInfo.getWord());
			}
			// A wrong answer removes a mastered mark, and each removal lowers newWordsCount by
			// one.
			if (unitWordProgress.contains(wordResultInfo.getWord().getId())) {
				wordProgressHelper.deleteWordProgress(bookInfo, unitInfo, wordResultInfo.getWord());
				newWordsCount--;
			}
		}
		ArrayList<WordInfo> updateOrInsertWords = new ArrayList<WordInfo>();
		for (WordInfo wordInfo : insertWords) {
			wordHelper.insertWordInfo(bookInfo, unitInfo, wordInfo);
			updateOrInsertWords.add(wordInfo);
		}
		for (WordInfo wordInfo : updateWords) {
			updateOrInsertWords.add(wordInfo);
		}
		
		// Inserted words come first, then existing ones. The whole list reaches the Director cache
		// before the unit's word count is read from it.
		Director.getInstance().updateWords(bookInfo, unitInfo, updateOrInsertWords);
		// Uses the old progress snapshot, so it must run before the reread below. Example: one
		// wrong word was mastered (-1), the cache now holds 10 words, the snapshot held 4 and
		// there were 3 wrong words, giving -1 + 10 - 4 + 3 = 8.
		newWordsCount += Director.getInstance().getUnitWords(bookInfo, unitInfo).size() - unitWordProgress.size()
				+ wrongWords.size();
		unitWordProgress = wordProgressHelper.getWordProgress(bookInfo, unitInfo);
		StudyScoreHelper studyScoreHelper = new StudyScoreHelper();
		// The score gets the freshly read mastered count together with the derived newWordsCount.
		studyScoreHelper.updateStudyScore(bookInfo, unitInfo, unitWordProgress.size(), newWordsCount);
	}

	public void saveNewBookWordProgress(int dictationType, WordResultInfo wordResult, ScoreReport scoreReport) {
		WordInfo wordInfo = wordResult.getWord();
		ArrayList<WordInfo> insertWords = new ArrayList<WordInfo>();
		Collection<WordResultInfo> rightResults = scoreReport.getRightWords().getResults();
		Collection<WordResultInfo> wrongResults = scoreReport.getWrongWords().getResults();
		// Book and unit are resolved from the Director cache by the word's own ids. If either is
		// missing, the word is skipped before any counter or table changes.
		BookInfo bookInfo = Director.getInstance().getBook(wordInfo.getBookId());
		UnitInfo unitInfo = Director.getInstance().getUnit(bookInfo, wordInfo.getUnitId());
		if (bookInfo == null || unitInfo == null) {
			return;
		}
		// Runs before the word is stored, using the report's totals and the whole pack rather than
		// this word alone.
		saveUintFlag(scoreReport, wordInfo, unitInfo, bookInfo, dictationType);
		WordHelper wordHelper = new WordHelper();
		WordProgressHelper wordProgressHelper = new WordProgressHelper();
		Map<String, WordInfo> unitWords = wordHelper.getWordMap(bookInfo, unitInfo);
		Set<String> unitWordProgress = wordProgressHelper.getWordProgress(bookInfo, unitInfo);
		int newWordsCount = 0;
		// Membership relies on the result collections' contains, and so on how WordResultInfo
		// defines equality. In either branch the word ends up in insertWords, and it is written to
		// the word table only when the unit does not already hold its id.
		if (rightResults.contains(wordResult)) {
			if (unitWords.containsKey(wordInfo.getId())) {
				insertWords.add(wordInfo);
			} else {
				wordHelper.insertWordInfo(bookInfo, unitInfo, wordInfo);
				insertWords.add(wordInfo);
			}
			// The cache is updated before the unit size is read below.
			Director.getInstance().updateWords(bookInfo, unitInfo, insertWords);
			if (!unitWordProgress.contains(wordInfo.getId()))
				wordProgressHelper.insertWordProgress(bookInfo, unitInfo, wordInfo);
		}
		if (wrongResults.contains(wordResult)) {
			if (unitWords.containsKey(wordInfo.getId())) {
				insertWords.add(wordInfo);
			} else {
				wordHelper.insertWordInfo(bookInfo, unitInfo, wordInfo);
				insertWords.add(wordInfo);
			}
			Director.getInstance().updateWords(bookInfo, unitInfo, insertWords);
			// Unmarks a mastered word on a wrong answer, leaving newWordsCount at -1.
			if (unitWordProgress.contains(wordInfo.getId())) {
				wordProgressHelper.deleteWordProgress(bookInfo, unitInfo, wordInfo);
				newWordsCount--;
			}
		}
		// Same formula as the unit path, with 1 in place of the wrong-word total. Example: a wrong
		// word that was mastered, 10 cached words and 4 ids in the old snapshot give -1 + 10 - 4 +
		// 1 = 6.
		newWordsCount += Director.getInstance().getUnitWords(bookInfo, unitInfo).size() - unitWordProgress.size() + 1;
		unitWordProgress = wordProgressHelper.getWordProgress(bookInfo, unitInfo);
		StudyScoreHelper studyScoreHelper = new StudyScoreHelper();
		studyScoreHelper.updateStudyScore(bookInfo, unitInfo, unitWordProgress.size(), newWordsCount);
	}
	
	
	/**
	 * Counts a dictation for the unit only when the report holds at least validCount results and
	 * exactly validCount pack words share this word's unit. It is called for each word, so only
	 * the unit's first word in the pack counts it, once per dictation.
	 */
	private void saveUintFlag(ScoreReport scoreReport, WordInfo wordInfo, UnitInfo unitInfo, BookInfo bookInfo,int dictationType) {
		WordLearnPack wordsPack = scoreReport.getWordsPack();
		// Total of answered words in the whole report, across all units.
		int wordCount = scoreReport.getRightWordCount() + scoreReport.getWrongWordCount();
		int validCount = unitInfo.getValidCount();
		int unitWordCount = 0;
		if (wordCount >= validCount) {
			Collection<WordInfo> words = wordsPack.getWords();
			WordInfo first = null;
			for (WordInfo packWord : words) {
				// Counts the pack words that share this word's unit and remembers the first of
				// them in pack order.
				if (wordInfo.getUnitId().equals(packWord.getUnitId())){
					if (unitWordCount == 0) first = packWord;
					unitWordCount++;
				}
			}
			// Example: with validCount 5, a pack holding exactly 5 words of the unit counts once,
			// and 4 or 6 such words count nothing.
			if (unitWordCount == validCount && wordInfo.equals(first)){
				boolean isPaper = (dictationType == ConstDef.PAPER_DICTATE ? true : false);
				StudyProgressHelper progressHelper = new StudyProgressHelper();
				progressHelper.updateProgress(bookInfo, unitInfo, isPaper, !isPaper);
			}
		}
	}
}
