/*
 * Checks how a typed answer is graded against the stored word, under Robolectric. A ProbeShell
 * activity is built only to host a KeyboardWriteImp. setResult fixes the expected word, and
 * resultIsRight is then asked about variants of it.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.elpmobile.app.user.ScreenTestSupport.ProbeShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradingTest {

	/** the right/wrong judgement of a typed or written answer: case and outer spaces do not count */
	@Test
	public void answerIsRightIgnoringCaseAndOuterSpacesOnly() {
		ProbeShell shell = Robolectric.buildActivity(ProbeShell.class).setup().get();
		InputImp input = new KeyboardWriteImp(shell, null, null, 0);
		input.setResult("teacher");
		assertTrue(input.resultIsRight("Teacher"));
		assertTrue(input.resultIsRight(" TEACHER  "));
		assertFalse(input.resultIsRight("tea cher"));
		assertFalse(input.resultIsRight("teachers"));
		assertFalse(input.resultIsRight(""));
		// An empty expected word never matches, not even an empty answer, so a blank result can
		// never be graded right.
		input.setResult("");
		assertFalse(input.resultIsRight(""));
	}
}
