/*
 * setUp mounts external storage, gives every MediaPlayer a 400 ms clip and records each player's
 * shadow. It then loads the Director, opens the word list of the first unit of the first book, and
 * clicks the paper button to capture the dictation intent. Each test starts ShellPaperDictate from
 * that intent and moves looper time with idle() while playsWithin() counts clip starts. The
 * countdown and switch time are checked against the words from the same unit, in order. tearDown()
 * stops every shell and closes the Director, so the next test loads its data again.
 */
package com.iflytek.elpmobile.app.dictateword.paper_dictate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.report.ShellScoreReport;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellCheckAnswer;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordList;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Paper dictation started from the word list's paper button on the demo book's first unit, and
 * the answer check it leads to. The countdown reads System.currentTimeMillis, so its package is
 * instrumented to run on the looper's clock. Each word clip plays for 400 ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.iflytek.elpmobile.app.dictateword.paper_dictate")
public class PaperDictateTest {

	/**
	 * The intent captured in setUp. Each test starts a new dictation shell from it, and the
	 * settings test starts two.
	 */
	private Intent mDictateIntent;

	/**
	 * The unit's words in the order the dictation is expected to show them, as assertShows()
	 * compares by index.
	 */
	private List<WordInfo> mWords;

	/**
	 * The shadow of every player created during a test, in creation order. A test clears the list
	 * to count only the plays that come after that point.
	 */
	private final List<ShadowMediaPlayer> mPlayers = new ArrayList<ShadowMediaPlayer>();

	private final List<ActivityController<?>> mShells = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source reports a 400 ms duration with no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(400, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				mPlayers.add(shadow);
			}
		});
		Director.getInstance().InitContext(RuntimeEnvironment.getApplication());
		// The context is set before the data load, which the rest of the setup reads from.
		Director.getInstance().loadDataContext();
		BookInfo book = Director.getInstance().getBooks().get(0);
		UnitInfo unit = Director.getInstance().getBookUnits(book.getId()).iterator().next();
		mWords = Director.getInstance().getUnitWords(book, unit);
		Intent list = new Intent(RuntimeEnvironment.getApplication(), ShellWordList.class);
		list.putExtra("book_id", book.getId());
		list.putExtra("unit_id", unit.getUnitId());
		list.putExtra("type_id", 0);
		Activity words = start(ShellWordList.class, list);
		words.findViewById(R.id.unitword_wordlist_paper_dictate).performClick();
		mDictateIntent = shadowOf(words).getNextStartedActivity();
		// Fails early if the paper button does not lead to ShellPaperDictate, before any test uses
		// the intent.
		assertEquals(ShellPaperDictate.class.getName(), mDictateIntent.getComponent().getClassName());
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : mShells) {
			// Pauses, stops and destroys each shell in start order. The Director is then closed so
			// the next setUp loads it again.
			c.pause().stop().destroy();
		}
		Director.getInstance().close();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// visible() attaches the window, so clicks reach laid-out views. The 50 ms idle runs what
		// the new shell posts on start.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
		mShells.add(c);
		idle(50);
		return c.get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** how many clip plays start within ms (sampled every 50 ms) */
	private int playsWithin(long ms) {
		int plays = 0;
		boolean was = false;
		// Samples at 0, 50, …, ms inclusive and idles 50 ms after each sample, so ms=3000 takes 61
		// samples and 3050 ms of looper time. A play counts when some player changes from not
		// playing to playing between two samples, so plays that follow each other without a silent
		// sample between them count once.
		for (long t = 0; t <= ms; t += 50) {
			boolean now = false;
			for (ShadowMediaPlayer p : mPlayers) {
				now |= p.isReallyPlaying();
			}
			if (now && !was) {
				plays++;
			}
			was = now;
			idle(50);
		}
		return plays;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void assertShows(Activity a, int i) {
		// The current count is one-based, while i is the zero-based word index.
		assertEquals(String.valueOf(i + 1), text(a, R.id.paper_dictate_current_count));
		assertEquals(String.valueOf(mWords.size()), text(a, R.id.paper_dictate_total_count));
		assertEquals(mWords.get(i).getTranslate(), text(a, R.id.paper_dictate_word_translate));
	}

	@Test
	public void autoModePlaysEachWordAndMovesOnAfterTheSwitchTime() {
		// The play count is set to 2 before the shell starts, so every word plays twice.
		GlobalVariables.setPlayMp3Times(2);
		Activity a = start(ShellPaperDictate.class, mDictateIntent);
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.paper_dictate_mp3_progress);
		int n = mWords.size();
		for (int i = 0; i < n; i++) {
			assertShows(a, i);
			assertEquals(i == n - 1 ? "完成" : "下一个", text(a, R.id.paper_dictate_next_btn));
			assertEquals(View.VISIBLE, bar.getVisibility());
			// The bar's maximum of 15000 is the default 15 s switch time in milliseconds.
			assertEquals(15000, bar.getMax());
			// two plays 1.5 s apart, then the bar runs down before the next word comes
			assertEquals(2, playsWithin(3000));
			// The bar counts down. After playsWithin(3000) has used 3050 ms, about 15000 − 3050 =
			// 11950 remains, which is inside the accepted window.
			assertTrue(bar.getProgress() < 12500 && bar.getProgress() > 11000);
			// 3050 + 11500 = 14550 ms, which is still before the switch, so the same word must
			// still show.
			idle(11500);
			assertShows(a, i);
			// Waits at most 20 × 50 = 1000 ms more for the count to change or for the last word to
			// finish the shell.
			for (int t = 0; t < 20 && !a.isFinishing()
					&& text(a, R.id.paper_dictate_current_count).equals(String.valueOf(i + 1)); t++) {
				idle(50);
			}
		}
		Intent check = shadowOf(a).getNextStartedActivity();
		assertEquals(ShellCheckAnswer.class.getName(), check.getComponent().getClassName());
		// The check answer shell is started with type 0x100 after an automatic run.
		assertEquals(0x100, check.getIntExtra("type_id", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void nextWordWaitsForTheLastPlayWhenTheSwitchTimeIsShorter() {
		GlobalVariables.setPlayMp3Times(2);
		GlobalVariables.setProgressTotalTime(1000);
		Activity a = start(ShellPaperDictate.class, mDictateIntent);
		// the bar is down after 1 s, the second play ends at 2.3 s
		idle(2200);
		assertShows(a, 0);
		// 2200 + 300 = 2500 ms is past the 2.3 s end of the second play, so the next word has been
		// reached by then.
		idle(300);
		assertShows(a, 1);
	}

	@Test
	public void manualModeStopsTheCountdownAndMovesOnlyOnNext() {
		Activity a = start(ShellPaperDictate.class, mDictateIntent);
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.paper_dictate_mp3_progress);
		a.findViewById(R.id.paper_dicatte_auto_manual_btn).performClick();
		idle(50);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		idle(30000);
		assertShows(a, 0);

		mPlayers.clear();
		a.findViewById(R.id.paper_dictate_next_btn).performClick();
		assertShows(a, 1);
		assertEquals(1, playsWithin(5000));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		idle(30000);
		assertShows(a, 1);

		// play/pause plays the word once; pressed while it plays, it stops it
		View play = a.findViewById(R.id.paper_dictate_play_pause_btn);
		play.performClick();
		assertEquals(1, playsWithin(5000));
		play.performClick();
		idle(100);
		play.performClick();
		idle(100);
		// After the play has been stopped, no new play starts within a second, and the word stays
		// the same.
		assertEquals(0, playsWithin(1000));
		assertShows(a, 1);
	}

	@Test
	public void settingsChangeReadCountAndSwitchTimeAndFinish() {
		Activity a = start(ShellPaperDictate.class, mDictateIntent);
		a.findViewById(R.id.paper_dictate_set_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View menu = popup.getContentView();
		TextView count = (TextView) menu.findViewById(R.id.count_value_tv);
		TextView time = (TextView) menu.findViewById(R.id.time_value_tv);
		assertEquals("1次", count.getText().toString());
		assertEquals("15秒", time.getText().toString());

		menu.findViewById(R.id.play_count_relative).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("3次", count.getText().toString());
		assertEquals(3, GlobalVariables.getReadTimes());
		assertEquals("3", new UserSettingHelper().getReadTimes());

		menu.findViewById(R.id.play_time_relative).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup stepper = (ViewGroup) shadowOf(dialog).getView();
		stepper.getChildAt(3).performClick();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertEquals("20秒", time.getText().toString());
		assertEquals(20000, GlobalVariables.getSwitchTime());
		assertEquals("20", new UserSettingHelper().getSwitchTime());

		menu.findViewById(R.id.paper_dictate_finish_btn).performClick();
		Intent check = shadowOf(a).getNextStartedActivity();
		assertEquals(ShellCheckAnswer.class.getName(), check.getComponent().getClassName());
		assertTrue(a.isFinishing());

		// back asks first, then returns 200
		a = start(ShellPaperDictate.class, mDictateIntent);
		// onKeyDown is called directly, so the back handling is tested without key dispatch.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(a.isFinishing());
		// After the confirm, the shell finishes with result code 200.
		assertEquals(200, shadowOf(a).getResultCode());
	}

	@Test
	public void checkAnswersMarksEachDictatedWordThenReports() {
		Activity a = start(ShellPaperDictate.class, mDictateIntent);
		View next = a.findViewById(R.id.paper_dictate_next_btn);
		// There is no bound on this loop. It relies on the next click on the last word finishing
		// the shell.
		while (!a.isFinishing()) {
			next.performClick();
			idle(50);
		}
		Activity check = start(ShellCheckAnswer.class, shadowOf(a).getNextStartedActivity());
		int n = mWords.size();
		for (int i = 0; i < n; i++) {
			WordInfo w = mWords.get(i);
			assertEquals((i + 1) + "/" + n, text(check, R.id.unitword_check_answer_count));
			assertEquals(w.getName(), text(check, R.id.unitword_check_answer_word));
			assertEquals("[" + w.getSpell() + "]", text(check, R.id.unitword_check_answer_spell));
			assertEquals(w.getProperty(), text(check, R.id.unitword_check_answer_property));
			assertEquals(w.getTranslate(), text(check, R.id.unitword_check_answer_translate));
			check.findViewById(i == 1 ? R.id.unitword_check_answer_error
					: R.id.unitword_check_answer_right).performClick();
			idle(50);
		}
		Intent report = shadowOf(check).getNextStartedActivity();
		assertEquals(ShellScoreReport.class.getName(), report.getComponent().getClassName());
		assertEquals(0, report.getIntExtra("dictate_id", -1));
		Activity card = start(ShellScoreReport.class, report);
		assertEquals(String.valueOf(n - 1), text(card, R.id.report_txt_right_words));
		assertEquals("1", text(card, R.id.report_txt_wrong_words));
	}
}
