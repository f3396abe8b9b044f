/*
 * Caches the user's new-word list and one unit's words in memory, loading them through
 * NewWordsHelper and WordHelper and keeping the cached records' flags in step with later changes.
 * Both caches are TreeMaps that map each word to itself, so lookups follow WordInfo's ordering and
 * return the cached instance for any equal key. mUnitKey names the book and unit the unit cache
 * holds, and cleanup empties both maps and resets that key. updateNewWords and the two delete
 * methods write to the database first and change the cache only on success, and setWordInfo fills
 * in missing book and unit ids before a word is used as a key.
 */
package com.iflytek.elpmobile.logicmodule.dictate.cache;

import com.iflytek.elpmobile.app.dictateword.unit_word.actor.SortList;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.dao.NewWordsHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NewWordsBook {

    private String mUnitKey = "";
    /**
     * Holds the words of the unit named by mUnitKey.
     */
    private Map<WordInfo, WordInfo> mUnitWords = null;
    /**
     * New words loaded by getWords, getAllNewWords or LoadNewWords, and kept current on successful
     * writes.
     */
    private Map<WordInfo, WordInfo> mNewWords = null;

    public NewWordsBook() {
        mUnitWords = new TreeMap<WordInfo, WordInfo>();
        mNewWords = new TreeMap<WordInfo, WordInfo>();
    }

    public void getUnitWords(BookInfo book, UnitInfo unit) {
        // The cache is reused only for the same book and unit. A null unit throws here.
        if (!mUnitKey.equals(unitKey(book, unit))) {
            mUnitWords.clear();

            WordHelper helper = new WordHelper();
            List<WordInfo> list = helper.getWords(book, unit);
            for (WordInfo w : list) {
                mUnitWords.put(w, w);
            }

            mUnitKey = unitKey(book, unit);
        }
    }

    /**
     * Callers must run getUnitWords for the same book and unit first, or this searches another
     * unit's cache; null means no cached record.
     */
    public WordInfo getWord(BookInfo book, UnitInfo unit, WordInfo word) {
        setWordInfo(book, unit, word);

        return mUnitWords.get(word);
    }

    public List<WordInfo> getWords() {
        // Re-reads from the database on every call, replacing the whole cache.
        mNewWords.clear();

        // 从新更新生词本
        NewWordsHelper helper = new NewWordsHelper();
        List<WordInfo> listWord = helper.getNewWords();
        for (WordInfo w : listWord) {
            mNewWords.put(w, w);
        }

        // 按日期降序排列
        SortList<WordInfo> sortList = new SortList<WordInfo>();
        List<WordInfo> words = new ArrayList<WordInfo>();
        // listWord is sorted in place with the newest date first, then copied into a fresh list.
        sortList.Sort(listWord, "getDate", "desc");
        for (WordInfo word : listWord) {
            words.add(word);
        }

        return words;
    }

    /**
     * 展开使用过的生词本
     *
     * @return
     */
    public List<WordInfo> getAllNewWords() {
        // Clears both maps and the unit key first, so the next getUnitWords reloads from the
        // database.
        cleanup();
        //更新整个生词本
        NewWordsHelper helper = new NewWordsHelper();
        List<WordInfo> list = helper.getAllNewWords();
        for (WordInfo w : list) {
            mNewWords.put(w, w);
        }
        return list;
    }

    public void updateWords(BookInfo book, UnitInfo unit, List<WordInfo> words) {
        WordHelper helper = new WordHelper();

        // Computed once for the whole batch: the unit cache is touched only when it holds this
        // same unit, and a null unit skips it.
        boolean same = (unit != null && mUnitKey.equals(unitKey(book, unit)));
        for (WordInfo w : words) {
            setWordInfo(book, unit, w);

            if (same) {
                // An empty cache for the matching unit is filled from the database before the
                // first lookup.
                if (mUnitWords.size() == 0) {
                    List<WordInfo> list = helper.getWords(book, unit);
                    for (WordInfo word : list) {
                        mUnitWords.put(word, word);
                    }
                }
                WordInfo old = mUnitWords.get(w);
                if (old != null) {
                    old.setFlag(w.getFlag());
                }
            }

            // Only words already cached receive the new flag; words not in a cache are not added.
            WordInfo old = mNewWords.get(w);
            if (old != null) {
                old.setFlag(w.getFlag());
            }
        }
    }

    public boolean updateNewWords(BookInfo book, UnitInfo unit, WordInfo word) {
        NewWordsHelper helper = new NewWordsHelper();

        // On a database failure, false is returned and the cache is left as it was. On success, an
        // existing cached record takes the new values through assign; otherwise the word itself is
        // cached.
        boolean ret = helper.updateNewWords(book, unit, word);
        if (!ret) {
            return false;
        }

        setWordInfo(book, unit, word);
        WordInfo old = mNewWords.get(word);
        if (old != null) {
            old.assign(word);
        } else {
            mNewWords.put(word, word);
        }

        return ret;
    }

    public boolean isExitNewWord(BookInfo book, UnitInfo unit, WordInfo word) {
        setWordInfo(book, unit, word);

        // Answers from the cache alone, without a database query.
        return mNewWords.containsKey(word);
    }

    public boolean deleteNewWord(BookInfo book, UnitInfo unit, WordInfo word) {
        NewWordsHelper helper = new NewWordsHelper();

        boolean ret = false;
        // A null book switches to the book-less delete, which takes only the word.
        if (book == null) {
            ret = helper.deleteBookNewWord(word);
        } else {
            ret = helper.deleteNewWord(book, unit, word);
        }
        if (!ret) {
            return false;
        }

        setWordInfo(book, unit, word);
        mNewWords.remove(word);

        return ret;
    }

    public boolean deleteBookAndNewWord(BookInfo book, UnitInfo unit, WordInfo word) {
        NewWordsHelper helper = new NewWordsHelper();

        boolean ret = helper.deleteBookAndNewWord(book, unit, word);
        if (!ret) {
            return false;
        }

        setWordInfo(book, unit, word);
        mNewWords.remove(word);

        return ret;
    }

    public void cleanup() {
        // unitKey always contains "/", so the empty key never matches and the next getUnitWords
        // reloads from the database.
        mUnitKey = "";

        mNewWords.clear();
        mUnitWords.clear();
    }

    /**
     * Like getWords, but returns the database list without sorting it.
     */
    public List<WordInfo> LoadNewWords() {
        cleanup();

        // 更新生词本
        NewWordsHelper helper = new NewWordsHelper();
        List<WordInfo> list = helper.getNewWords();
        for (WordInfo w : list) {
            mNewWords.put(w, w);
        }

        return list;
    }

    private static String unitKey(BookInfo book, UnitInfo unit) {
        // For example, book id "B1" and unit id "U3" give "B1/U3", and a null book gives "/U3".
        return (book == null ? "" : book.getId()) + "/" + unit.getUnitId();
    }

    private void setWordInfo(BookInfo book, UnitInfo unit, WordInfo word) {
        // Ids are filled in only when isEmpty reports true, and only from a book or unit that is
        // not null.
        if (word.isEmpty()) {
            if (book != null) {
                word.setBookId(book.getId());
            }
            if (unit != null) {
                word.setUnitId(unit.getUnitId());
            }
        }
    }

    /**
     * Orders by date, then id, then unit id, all ascending; two words with the same date and id
     * are ordered by comparing their unit ids.
     */
    public class ComparatorWord implements Comparator<WordInfo> {
        @Override
        public int compare(WordInfo lhs, WordInfo rhs) {
            int ret = lhs.getDate().compareTo(rhs.getDate());
            if (ret == 0) {
                ret = lhs.getId().compareTo(rhs.getId());
            }
            if (ret == 0) {
                ret = lhs.getUnitId().compareTo(rhs.getUnitId());
            }

            return ret;
        }
    }

}
