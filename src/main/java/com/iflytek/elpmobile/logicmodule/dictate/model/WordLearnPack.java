/*
 * Holds an ordered list of dictation words plus a result map keyed by word, and builds filtered
 * sub-packs from them. Results are created lazily by createResult. The list-ordered queries walk
 * mWords, so their output follows list order and skips words that have no result. Filters copy
 * references into a new pack: clone, getResultWords, getRightPack and getWrongPack also share the
 * result objects, while the flag, period and selection filters start with no results. The static
 * getWords(Intent) reads screen extras, loads a unit's words through Director, picks a source list
 * by type and can narrow it to selected positions.
 */
package com.iflytek.elpmobile.logicmodule.dictate.model;

import android.content.Intent;

import com.iflytek.elpmobile.app.dictateword.unit_word.actor.WordConstDef;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.flow.IDictateFlow;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WordLearnPack {

	/**
	 * Order here sets the positions used by getWord, indexOf and getSelectedWords; getWords
	 * returns this same list, not a copy.
	 */
	private List<WordInfo> mWords = new ArrayList<WordInfo>();
	
	/**
	 * Can hold entries for words not in mWords if createResult is given such a word, and rigthSize
	 * and wrongSize count those entries too.
	 */
	private Map<WordInfo, WordResultInfo> mWordResults = null;
	
	/**
	 * Filled once by getPeriodsType and then reused; addWords and clear leave it unchanged.
	 */
	private List<String> mPeriodList = new ArrayList<String>();
	
	public WordLearnPack() {
		mWordResults = new HashMap<WordInfo, WordResultInfo>();
	}
	
	/**
	 * Replaces the current list, and a null argument leaves it as it is; results already in the
	 * map are kept.
	 */
	public void addWords(Collection<WordInfo> words) {
		if (words != null) {
			mWords.clear();
			mWords.addAll(words);
		}
	}
	
	/**
	 * With no results yet, returns the words themselves; once any result exists, returns only
	 * WordResultInfo objects, in list order, for words that have one. For example, three words
	 * with a result only for the second give a one-element list.
	 */
	public List<Object> getObjects() {
		ArrayList<Object> list = new ArrayList<Object>();
		if (mWordResults.size() == 0) {
			list.addAll(mWords);
		} else {
			for (WordInfo word : mWords) {
				WordResultInfo result = mWordResults.get(word);
				if (result != null) {
					list.add(result);
				}
			}
		}
		return list;
	}
	
	public Collection<WordInfo> getWords() {
		return mWords;
	}
	
	/**
	 * HashMap value view, so the order is unspecified; getOrderResults gives list order.
	 */
	public Collection<WordResultInfo> getResults() {
		return mWordResults.values();
	}
	
	public Collection<WordResultInfo> getOrderResults() {
		ArrayList<WordResultInfo> list = new ArrayList<WordResultInfo>();
		for (WordInfo word : mWords) {
			WordResultInfo result = mWordResults.get(word);
			if (result != null) {
				list.add(result);
			}
		}
		return list;
	}

	public Collection<String> getPeriodsType(){

		// 添加分时段的字词
		if(mWords.isEmpty()){
			return new ArrayList<String>();
		}else{
			// Collects distinct non-empty period names in first-seen order, only on the first call
			// that finds words.
			if(mPeriodList.isEmpty()){
				for (WordInfo w: mWords){
					String periodName = w.getPeriodName();
					if (!StringUtils.isEmpty(periodName)&&!mPeriodList.contains(periodName)){
						mPeriodList.add(periodName);
					}
				}

			}
			return mPeriodList;
		}
	}
	
	/**
	 * 得到已经学习过的词语
	 * @return
	 */
	public WordLearnPack getLearnedWords() {
		WordLearnPack pck = new WordLearnPack();
		for (WordInfo w : mWords) {
			// Only flag 1 counts as learned and getUnLearnWords takes only flag 0, so a word with
			// any other flag value lands in neither pack; results are not carried over.
			if (w.getFlag() == 1) {
				pck.mWords.add(w);
			}
		}
		return pck;
	}

	public WordLearnPack getUnLearnWords() {
		WordLearnPack pck = new WordLearnPack();
		for (WordInfo w : mWords) {
			if (w.getFlag() == 0) {
				pck.mWords.add(w);
			}
		}
		return pck;
	}

	/**
	 * periodName must be non-null; a word with no period name never matches.
	 */
	public WordLearnPack getPeriodWords(String periodName) {
		WordLearnPack pck = new WordLearnPack();
		for (WordInfo w : mWords) {
			if (periodName.equals(w.getPeriodName())) {
				pck.mWords.add(w);
			}
		}
		return pck;
	}
	
	public WordLearnPack getSelectedWords(List<Integer> list) {
		WordLearnPack pck ;
		// A selection longer than the pack gives an empty pack. Otherwise each index goes through
		// getWord, so out-of-range indices are skipped and repeated ones add the word twice: with
		// 5 words, [0, 7, 2] gives words 0 and 2.
		if (list.size() < 0 || list.size() > size()) {
			pck = new WordLearnPack();
		} else {
			pck = new WordLearnPack();
			for (int index : list) {
				WordInfo word = getWord(index);
				if (word != null) {
					pck.mWords.add(word);
				}
			}
		}
		return pck;
	}

	public WordLearnPack getResultWords() {
		WordLearnPack pck = new WordLearnPack();
		for (WordInfo word : mWords) {
			WordResultInfo result = mWordResults.get(word);
			if (result != null) {
				pck.mWords.add(word);
				pck.mWordResults.put(word, result);
			}
		}
		return pck;
	}

	public WordInfo getWord(int index) {
		// Returns null instead of throwing when the index is out of range.
		return index >= 0 && index < size() ? mWords.get(index) : null;
	}
	
	public int indexOf(WordInfo w) {
		return mWords.indexOf(w);
	}

	public WordResultInfo getWordResult(WordInfo word) {
		return word == null ? null :mWordResults.get(word);
	}

	/**
	 * Returns the stored result, or creates one marked wrong and stores it; a null word gives null
	 * and leaves the map unchanged.
	 */
	public WordResultInfo createResult(WordInfo word) {
		WordResultInfo result;
		if (word == null) {
			return null;
		}
		else {
			result = mWordResults.get(word);
			if (result == null) {
				result = new WordResultInfo(word, false);
				mWordResults.put(word, result);
			}
		}
		return result;
	}
	
	/**
	 * Gives every listed word a result, keeping any that already exist.
	 */
	public void initResultValue() {
		if (mWordResults != null && mWords != null) {
			if (mWords.size() != 0) {
				for (WordInfo word : mWords) {
					createResult(word);
				}
			}
		}
	}
	
	/**
	 * Works in two phases. With no results, it only creates default wrong results and leaves flags
	 * alone. Once results exist, it writes each result into its word's flag, 1 when right and 0
	 * otherwise, including words no longer in the list.
	 */
	public void setResult() {
		if (mWordResults.size() == 0) {
			for (WordInfo word : mWords) {
				createResult(word);
			}
		} else {
			Set<Map.Entry<WordInfo, WordResultInfo>> list = mWordResults.entrySet();
			for (Map.Entry<WordInfo, WordResultInfo> e : list) {
				e.getKey().setFlag(e.getValue().isRigth() ? 1 : 0);
			}	
		}
	}

	public void clear() {
		mWords.clear();
		clearResult();
	}
	
	public void clearResult() {
		mWordResults.clear();
	}
	
	public boolean isEmpty() {
		return mWords.isEmpty();
	}
	
	public boolean isEmptyResult() {
		return mWordResults.isEmpty();
	}

	public int size() {
		return mWords.size();
	}
	
	@Override
	public WordLearnPack clone() {
		WordLearnPack pck = new WordLearnPack();
		for (WordInfo w : mWords) {
			pck.mWords.add(w);
			WordResultInfo result = mWordResults.get(w);
			if (result != null) {
				pck.mWordResults.put(w, result);
			}
		}
		return pck;
	}
	
	/**
	 * A word without a result appears in neither this pack nor getWrongPack.
	 */
	public WordLearnPack getRightPack() {
		WordLearnPack pck = new WordLearnPack();
		for (WordInfo word : mWords) {
			WordResultInfo result = mWordResults.get(word);
			if (result != null && result.isRigth()) {
				pck.mWords.add(word);
				pck.mWordResults.put(word, result);
			}
		}
		return pck;
	}
	
	public WordLearnPack getWrongPack() {
		WordLearnPack pck = new WordLearnPack();
		for (WordInfo word : mWords) {
			WordResultInfo result = mWordResults.get(word);
			if (result != null && !result.isRigth()) {
				pck.mWords.add(word);
				pck.mWordResults.put(word, result);
			}
		}
		return pck;
	}
	
	/**
	 * Counts every stored result, not just those for listed words.
	 */
	public int rigthSize() {
		int n = 0;
		Collection<WordResultInfo> list = mWordResults.values();
		for (WordResultInfo w : list) {
			if (w.isRigth()) n++;
		}
		return n;
	}
	
	public int wrongSize() {
		int n = 0;
		Collection<WordResultInfo> list = mWordResults.values();
		for (WordResultInfo w : list) {
			if (!w.isRigth()) n++;
		}
		return n;
	}
	
	/**
	 * Reads the extras unit_id, book_id, type_id (0 when absent), period_name and selected_words.
	 * An unknown type gives an empty pack, and so does a missing unit for the unit-based types.
	 */
	public static WordLearnPack getWords(Intent intent) {
		String unitId = intent.getStringExtra("unit_id");
		String bookId = intent.getStringExtra("book_id");
		int viewType = intent.getIntExtra("type_id", 0);
		String periodName = intent.getStringExtra("period_name");
		List<Integer> wordIndexs = intent.getIntegerArrayListExtra("selected_words");
		BookInfo book = Director.getInstance().getBook(bookId);
		UnitInfo unit = Director.getInstance().getUnit(book, unitId);
		WordLearnPack wordPck = new WordLearnPack();
		if (unit != null) {
			List<WordInfo> words = Director.getInstance().getUnitWords(book, unit);
			wordPck.addWords(words);
		}
		// Used only by the error-word case.
		IDictateFlow flow = Director.getInstance().getDictateFlow();
		WordLearnPack pck = new WordLearnPack();
		switch (viewType) {
		case ConstDef.CACHE_WORD_LIST_VIEW:
			// 缓存的词语
			pck = Director.getInstance().getCacheWords().clone();
			pck.clearResult();
			break;
		case ConstDef.NEW_WORD_LIST_VIEW:
			// 生词
			pck.addWords(Director.getInstance().getNewWords());
			// Selected indices refer to positions in the new-word list.
			if (wordIndexs != null && wordIndexs.size() != 0) {
				wordPck = pck;
				pck = wordPck.getSelectedWords(wordIndexs);
			}
			break;
		case ConstDef.ERROR_WORD_LIST_VIEW:
			// 听写报告中的错词
			pck = flow.getReport().getWrongWords();
			pck.clearResult();
			break;
		case ConstDef.UNIT_WORD_LIST_VIEW:
		case WordConstDef.ALL_WORDS_ID:
			pck = wordPck.clone();
			if (wordIndexs != null && wordIndexs.size() != 0) {
				wordPck = pck;
				pck = wordPck.getSelectedWords(wordIndexs);
			}
			break;
		case WordConstDef.LEARNED_WORDS_ID:
			pck = wordPck.getLearnedWords();
			// Indices are applied after filtering: selection [0] picks the first learned word,
			// even if it is the unit's third word.
			if (wordIndexs != null && wordIndexs.size() != 0) {
				wordPck = pck;
				pck = wordPck.getSelectedWords(wordIndexs);
			}
			break;
		case WordConstDef.UNLEARN_WORDS_ID:
			pck = wordPck.getUnLearnWords();
			if (wordIndexs != null && wordIndexs.size() != 0) {
				wordPck = pck;
				pck = wordPck.getSelectedWords(wordIndexs);
			}
			break;
		case WordConstDef.PERIOD_WORDS_ID:
			// Needs a period_name extra, since getPeriodWords requires a non-null name.
			pck = wordPck.getPeriodWords(periodName);
			if (wordIndexs != null && wordIndexs.size() != 0) {
				wordPck = pck;
				pck = wordPck.getSelectedWords(wordIndexs);
			}
			break;
		default:
			break;
		}
		return pck;
	}

}
