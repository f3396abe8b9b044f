/*
 * Checks ScoreReport's letter grade for a WordLearnPack in which each word's result is set right
 * or wrong. The grade helper builds total words with distinct ids, adds them to a pack, creates a
 * result for each and marks the first right of them true.
 */
package com.iflytek.elpmobile.logicmodule.dictate.flow;

import static org.junit.Assert.assertEquals;

import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ScoreReportTest {

	/** a report of ten words, the first `right` of them answered right */
	private static String grade(int right, int total) {
		List<WordInfo> words = new ArrayList<WordInfo>();
		for (int i = 0; i < total; i++) {
			WordInfo word = new WordInfo();
			word.setId("w" + i);
			word.setName("word" + i);
			words.add(word);
		}
		WordLearnPack pack = new WordLearnPack();
		pack.addWords(words);
		for (int i = 0; i < total; i++) {
			pack.createResult(words.get(i)).setResult(i < right);
		}
		return new ScoreReport(pack).getGrade();
	}

	/** A from 90 %, B from 80, C from 70, D from 60, else E; the per cent is cut, not rounded */
	@Test
	public void gradeBands() {
		StringBuilder bands = new StringBuilder();
		for (int right = 0; right <= 10; right++) {
			bands.append(grade(right, 10));
		}
		// Ten words per step: 0 to 5 right (0–50 %) give E, 6 gives D, 7 C, 8 B, and 9 and 10 both
		// give A.
		assertEquals("EEEEEEDCBAA", bands.toString());
		// 89 of 100 is 89 %, just under A's 90 bound.
		assertEquals("B", grade(89, 100));
		// An empty pack grades E rather than throwing on zero words.
		assertEquals("E", grade(0, 0));
	}
}
