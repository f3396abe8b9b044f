/*
 * Drives voice-spelling dictation end to end, with the main looper stepped by hand. The word list
 * screen starts ShellPhoneDictate, the test switches it to speech mode, and the SpellingViewImp
 * installed as the begin button's click listener gives access to its engine. For each word, a WAV
 * file with one tone burst per letter is loaded into the engine, and the begin and speech buttons
 * then start and stop the recording. The Director must be initialised and loaded before any screen
 * opens, and tearDown closes the app and the server so the next test starts without either.
 * Results are read from view text, span colours, the SpeexRecord table and the flow's ScoreReport.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.spelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.ShellPhoneDictate;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordList;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.DownloadBiz;
import com.iflytek.elpmobile.logicmodule.dictate.flow.ScoreReport;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Phone dictation in the 语音 input mode, opened from the word list as the app opens it: the engine
 * download, then spelling each word aloud (the stand-in evaluator reads the test's recordings).
 */
@RunWith(RobolectricTestRunner.class)
public class SpellingDictateTest {

	/**
	 * Folder where willHear writes the WAV file and its PCM copy for the evaluator.
	 */
	private final File mDir = RuntimeEnvironment.getApplication().getCacheDir();
	private ShellPhoneDictate mShell;
	private SpellingViewImp mSpelling;

	@Before
	public void setUp() throws Exception {
		// Recreates the state the welcome screen leaves: a mounted storage card and the Director's
		// context and data loaded, which the screens read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Director.getInstance().InitContext(RuntimeEnvironment.getApplication());
		Director.getInstance().loadDataContext();
	}

	@After
	public void tearDown() {
		// Runs after both tests, so neither open screens nor the server started in one test carry
		// over to the next.
		AppModule.instace().exitApp(null);
		LocalServer.stop();
	}

	/**
	 * Advances the paused main looper's clock by ms and runs the tasks due in that span, which
	 * lets delayed steps such as the 2 s move to the next word be stepped through.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** runs the main looper until the condition holds, at most about 5 s */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round gives 10 ms of looper time and 20 ms of real sleep, so background threads
		// such as the download and the evaluator can post their results; 250 rounds is about 5 s.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			idle(10);
			Thread.sleep(20);
		}
		// If the condition never held, this fails the test instead of letting it continue in the
		// wrong state.
		assertTrue(condition.call());
	}

	/** unit 1 of the demo book from its word list's 手机听写 button, switched to the 语音 mode */
	private void startSpelling() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShellWordList.class)
				.putExtra("book_id", "042102").putExtra("unit_id", "u1").putExtra("type_id", 0);
		ShellWordList list = Robolectric.buildActivity(ShellWordList.class, open).setup().get();
		idle(100);
		list.findViewById(R.id.unitword_wordlist_phone_dictate).performClick();
		// The intent the word list fired on the click is reused, so the dictation screen gets
		// exactly the extras the app passes; visible() attaches the views so clicks and drawables
		// behave as on screen.
		mShell = Robolectric.buildActivity(ShellPhoneDictate.class, shadowOf(list).getNextStartedActivity())
				.setup().visible().get();
		idle(100);
		mShell.findViewById(R.id.dictate_input_speech_radiobtn).performClick();
		// Only after the speech radio button has been clicked is the begin button's listener a
		// SpellingViewImp; in any other mode this cast throws.
		mSpelling = (SpellingViewImp) shadowOf(view(R.id.dictate_scence_input_box_begin_btn)).getOnClickListener();
	}

	private View view(int id) {
		return mShell.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
		idle(10);
	}

	private static void answerYes(String question) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message must match exactly before the positive button is pressed, so an unexpected
		// dialog fails the test instead of being accepted.
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	/** the microphone image shows a level */
	private boolean levelShown() {
		ImageView mic = (ImageView) view(R.id.spelling_speech_img);
		// A drawn level is recognised by the drawable having been created from microphone_2;
		// before any level it may be null or another image.
		return mic.getDrawable() != null
				&& shadowOf(mic.getDrawable()).getCreatedFromResId() == R.drawable.microphone_2;
	}

	/** next time the evaluator records, it hears one burst per letter said */
	private void willHear(int letters) throws Exception {
		SpellingTestAudio.writeWav(new File(mDir, "said.wav"), letters);
		// The engine reads the PCM copy made from the WAV file, and the conversion must succeed
		// before the recording starts, or the evaluator would hear the previous word's audio.
		mSpelling.mEngine.setPcmPath(new File(mDir, "said.pcm").getPath());
		assertTrue(mSpelling.mEngine.loadPcmFromWav());
	}

	/** begin (or not: auto-record begins): the start tone plays, the recording runs; done ends it */
	private void spell(int letters, boolean begin) throws Exception {
		// With begin false, auto-record has already started, so the caller must have loaded the
		// audio with willHear beforehand, as the auto-record test does.
		if (begin) {
			willHear(letters);
			click(R.id.dictate_scence_input_box_begin_btn);
		}
		assertEquals(View.VISIBLE, view(R.id.dictate_scence_spelling_speech).getVisibility());
		assertEquals(mShell.getString(R.string.spelling_speech_title), text(R.id.spelling_title_speech_txt));
		// Silence never draws a level, so in that case the wait only checks that the evaluation
		// has started.
		final boolean silent = letters == 0;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mSpelling.mEngine.isStartEval() && (silent || levelShown());
			}
		});
		// The real 200 ms sleep lets the evaluator thread take in the rest of the audio before the
		// speech button stops it; once stopped, isStartEval must be false.
		Thread.sleep(200);
		idle(10);
		click(R.id.dictate_scence_input_box_speech_btn);
		assertFalse(mSpelling.mEngine.isStartEval());
	}

	private int[] colours(int id) {
		Spanned html = (Spanned) ((TextView) view(id)).getText();
		ForegroundColorSpan[] spans = html.getSpans(0, html.length(), ForegroundColorSpan.class);
		int[] colours = new int[spans.length];
		for (int i = 0; i < spans.length; i++) {
			// Masks off the alpha so colours compare as 0xRRGGBB, e.g. 0xFF53AA2B becomes
			// 0x53AA2B.
			colours[i] = spans[i].getForegroundColor() & 0xffffff;
		}
		return colours;
	}

	@Test
	public void spellingAloudAfterDownloadingTheEngine() throws Exception {
		// With auto-record off, recording begins only when the begin button is clicked.
		GlobalVariables.setAutoRecordType(false);
		// Removing both engine files makes the speech mode offer the download.
		new File(DownloadBiz.getAiETPath(DownloadBiz.AIET_MODEL)).delete();
		new File(DownloadBiz.getAiETPath(DownloadBiz.AIET_TXT)).delete();
		LocalServer.start(18080);
		startSpelling();

		// no engine files: the download is offered, then fetched from the server
		answerYes("使用语音功能需要下载评测引擎，是否确定下载（5MB）？");
		// A second confirmation follows when the network is not WiFi.
		answerYes("您当前不是WiFi环境，是否确定下载？");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "引擎下载完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(new File(DownloadBiz.getAiETPath(DownloadBiz.AIET_MODEL)).length() > 0);
		assertTrue(new File(DownloadBiz.getAiETPath(DownloadBiz.AIET_TXT)).length() > 0);

		// "library" spelt right: the green word, and on to the next word after 2 s
		spell(7, true);
		assertEquals(mShell.getString(R.string.spelling_result_right), text(R.id.spelling_title_result_txt));
		assertEquals("library", text(R.id.spelling_result_txt));
		assertEquals(0x53AA2B, colours(R.id.spelling_result_txt)[0]);
		// At 1900 ms the count still shows 1; after 200 ms more, 2100 ms in all, it has moved past
		// the 2 s delay to 2.
		idle(1900);
		assertEquals("1", text(R.id.dictate_scence_title_current_count));
		idle(200);
		assertEquals("2", text(R.id.dictate_scence_title_current_count));

		// "teacher" with two letters missing: the red letters, kept with its share of right letters
		spell(5, true);
		assertEquals(mShell.getString(R.string.spelling_result_wrong), text(R.id.spelling_title_result_txt));
		// Each missing letter is shown as a non-breaking space and an underscore.
		assertEquals("teach\u00a0_\u00a0_", text(R.id.spelling_result_txt));
		int[] colours = colours(R.id.spelling_result_txt);
		assertEquals(0xff0000, colours[colours.length - 1]);
		Cursor kept = SQLiteHelper.getInstance().rawQuery(
				"SELECT Level, Result FROM SpeexRecord ORDER BY DateTime DESC", null);
		assertTrue(kept.moveToFirst());
		// The level kept is the share of right letters: 5 of 7 is 71.4, stored as 71, with plain
		// underscores in the stored result.
		assertEquals(71, kept.getInt(0));
		assertEquals("teach__", kept.getString(1));
		kept.close();
		// it may be spoken again; next then counts it wrong
		spell(6, true);
		assertEquals("teache\u00a0_", text(R.id.spelling_result_txt));
		// After a wrong answer, next moves on to word 3 without another attempt.
		click(R.id.dictate_scence_input_box_next_btn);
		assertEquals("3", text(R.id.dictate_scence_title_current_count));

		// silence: the microphone-problem view, with speak-again
		spell(0, true);
		assertEquals(mShell.getString(R.string.spelling_respeech_title), text(R.id.spelling_title_speech_txt));
		ImageView mic = (ImageView) view(R.id.spelling_speech_img);
		assertEquals(R.drawable.microphone_problems, shadowOf(mic.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, view(R.id.dictate_scence_input_box_respeech_btn).getVisibility());

		// Finishing builds the report; only library counts as right, since teacher ended wrong and
		// the third word was silent.
		mShell.finishDictate();
		idle(10);
		ScoreReport report = Director.getInstance().getDictateFlow().getReport();
		assertEquals(1, report.getRightWordCount());
		assertEquals("library", report.getRightWords().getWords().iterator().next().getName());
	}

	@Test
	public void autoRecordStartsWhenTheWordHasBeenRead() throws Exception {
		// With auto-record on and the word played once, a single reading of the word starts the
		// recording.
		GlobalVariables.setAutoRecordType(true);
		GlobalVariables.setPlayMp3Times(1);
		// the engine files are there; every sound plays for 500 ms
		new FileOutputStream(DownloadBiz.getAiETPath(DownloadBiz.AIET_MODEL)).close();
		new FileOutputStream(DownloadBiz.getAiETPath(DownloadBiz.AIET_TXT)).close();
		// Every media source reports a 500 ms duration, so the reading and the start tone each end
		// after idle(500).
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
		// "library" is being read out: no recording yet; once read, the start tone plays and the
		// recording starts by itself
		startSpelling();
		// The audio must be in place before idle(500), because the recording begins by itself once
		// the reading ends.
		willHear(7);
		// While the word is still being read, the begin view is shown and nothing is recorded.
		assertEquals(View.VISIBLE, view(R.id.dictate_scence_spelling_begin).getVisibility());
		idle(500);
		spell(7, false);
		assertEquals("library", text(R.id.spelling_result_txt));
	}
}
