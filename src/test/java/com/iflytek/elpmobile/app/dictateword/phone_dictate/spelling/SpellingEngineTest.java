/*
 * Runs SpellingEngine directly on generated PCM files and logs each listener callback as a line of
 * text, so the verdict and its HTML can be compared as strings. spell builds and loads a fresh
 * engine for each word and points it at a file with the given number of bursts. It then starts a
 * word evaluation, waits until all of the file's levels have arrived, and stops and releases the
 * engine.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.spelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.elpmobile.engines.spell.model.EvalType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SpellingEngine's letter check, with the stand-in evaluator reading recordings from files: one
 * burst per letter said.
 */
@RunWith(RobolectricTestRunner.class)
public class SpellingEngineTest {

	private final List<String> mHeard = new ArrayList<String>();
	/**
	 * Counts the onAudioLevel calls; spell uses it to tell when the whole file has been heard.
	 */
	private int mLevels = 0;

	private final SpellingEngine.ISpellingListen mListener = new SpellingEngine.ISpellingListen() {
		public void onAudioLevel(int volume) {
			mLevels++;
		}

		public void onEndAudio() {
		}

		public void reLearnWord(String editText) {
			mHeard.add("relearn");
		}

		public void rightSpeech(String editText, String result, String html) {
			mHeard.add("right " + result + " " + html);
		}

		public void wrongSpeech(String editText, String result, String html) {
			mHeard.add("wrong " + result + " " + html);
		}

		public void invalidSpeech(String editText) {
			mHeard.add("invalid " + editText);
		}

		public void cancelSpeech(String editText) {
			mHeard.add("cancel");
		}
	};

	private String spell(String word, int bursts) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		SpellingEngine engine = new SpellingEngine(RuntimeEnvironment.getApplication());
		engine.setListen(mListener);
		engine.setModel(new File(dir, "model").getPath(), new File(dir, "txt").getPath());
		assertTrue(engine.loadEngine(SpellingEngine.SPELLING_AIET_ENGINE));
		engine.setPcmFromFile();
		File pcm = new File(dir, word + ".pcm");
		SpellingTestAudio.writePcm(pcm, bursts);
		engine.setPcmPath(pcm.getPath());
		mHeard.clear();
		mLevels = 0;
		assertTrue(engine.startEval(EvalType.Spelling_Word, word));
		// the whole file has been heard when its last level (one per 100 ms) has come
		int levels = bursts == 0 ? 10 : bursts * 3;
		for (int i = 0; i < 250 && mLevels < levels; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Stopping after the whole file has been heard should produce the verdict; the main looper
		// is idled so that callback is delivered before the count below.
		engine.stopAudioRecord();
		shadowOf(Looper.getMainLooper()).idle();
		engine.releaseEngine();
		// Exactly one callback is expected, so a verdict followed by a cancel, or no verdict at
		// all, fails.
		assertEquals(1, mHeard.size());
		return mHeard.get(0);
	}

	@Test
	public void anExtraLetterIsAFillerThatCountsRightLettersNotSaidCountWrongSilenceIsInvalid() throws Exception {
		// Four bursts for cat count as right because the extra letter is a filler; two bursts
		// leave the last letter red as an underscore.
		assertEquals("right cat <font color=\"#53AA2B\">cat</font>", spell("cat", 4));
		assertEquals("wrong ca_ <font color=\"#4D4D4D\">c</font><font color=\"#4D4D4D\">a</font>"
				+ "<font color=\"#ff0000\">&nbsp;_</font>", spell("cat", 2));
		assertEquals("invalid cat", spell("cat", 0));
	}
}
