/*
 * Runs phone dictation from the word list of book 042102, unit u1, through to the score report,
 * including settings, back handling, handwriting and the report's follow-ups. setUp reloads the
 * Director from fresh files and makes every clip 300 ms long, keeping only the newest player.
 * Typing is done with real touch events at key centres on the KeyboardView. Each verdict is read
 * from the latest dialog's right or wrong layout. Where a result does not arrive through looper
 * time alone, tests poll with both idle() and Thread.sleep up to a bound. tearDown() asks
 * AppModule to exit the app, because these tests keep no controllers.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.common_ui.WriteView;
import com.iflytek.elpmobile.app.dictateword.report.ShellScoreReport;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordList;
import com.iflytek.elpmobile.app.user.ScreenTestSupport.ProbeShell;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.dao.StudyScoreHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;

/**
 * Phone dictation of the demo book's unit 1 (five words), started as the word list's 手机听写
 * button starts it, to the score report. Each word clip plays for 300 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDictateTest {

	/** the last player made: the current word's */
	private ShadowMediaPlayer mPlayer;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a fresh load on each test's fresh files (the Director outlives a test)
		Director.getInstance().close();
		// The context is set before the data load.
		Director.getInstance().InitContext(RuntimeEnvironment.getApplication());
		Director.getInstance().loadDataContext();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source reports a 300 ms duration with no preparation delay.
				return new ShadowMediaPlayer.MediaInfo(300, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				// Each new player overwrites the previous one, so playsWithin() follows only the
				// player made most recently.
				mPlayer = shadow;
			}
		});
	}

	@After
	public void tearDown() {
		// These shells are built without keeping their controllers, so ending them is left to
		// AppModule.exitApp.
		AppModule.instace().exitApp(null);
	}

	/** how many times the current word's audio starts within ms */
	private int playsWithin(long ms) {
		int plays = 0;
		boolean was = false;
		// The end is exclusive and the step is 100 ms, so ms=4000 takes 40 samples and 4000 ms of
		// looper time. A play counts when the newest player changes from not playing to playing
		// between two samples.
		for (long t = 0; t < ms; t += 100) {
			boolean playing = mPlayer != null && mPlayer.isReallyPlaying();
			if (playing && !was) {
				plays++;
			}
			was = playing;
			idle(100);
		}
		return plays;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** the intent the word list of unit 1 sends from its 手机听写 button */
	private static Intent fromWordList() {
		// These are the extras the word list is opened with for unit 1. The dictation intent
		// itself comes from the list's button, so the tests get whatever extras the list adds.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShellWordList.class)
				.putExtra("book_id", "042102").putExtra("unit_id", "u1").putExtra("type_id", 0);
		ShellWordList list = Robolectric.buildActivity(ShellWordList.class, open).setup().get();
		// The list gets 100 ms of looper time to finish its posted setup before the button is
		// clicked.
		idle(100);
		list.findViewById(R.id.unitword_wordlist_phone_dictate).performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	private static ShellPhoneDictate startDictate() {
		ShellPhoneDictate shell = Robolectric.buildActivity(ShellPhoneDictate.class, fromWordList())
				.setup().visible().get();
		idle(100);
		return shell;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** taps the keys of the on-screen keyboard, shift before each capital, then enter */
	private static void typeAndEnter(ShellPhoneDictate shell, String word) {
		KeyboardView view = (KeyboardView) shell.findViewById(R.id.inputmethod_handwrite_keyboard);
		for (char c : word.toCharArray()) {
			// Shift, which has code -1, is tapped before each capital to turn it on and after it
			// to turn it off again. For "Library" that gives shift, l, shift, i, b, r, a, r, y,
			// then enter. Letters are always sent as lower-case codes, and a space uses the key
			// with code 32.
			if (Character.isUpperCase(c)) {
				tap(view, -1);
			}
			tap(view, Character.toLowerCase(c));
			if (Character.isUpperCase(c)) {
				tap(view, -1);
			}
		}
		tap(view, shell.getResources().getInteger(R.integer.keyboard_enter_keycode));
	}

	private static Keyboard.Key key(KeyboardView view, int code) {
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				return key;
			}
		}
		// A missing key fails the test here instead of returning null.
		throw new AssertionError("no key " + code);
	}

	private static void tap(KeyboardView view, int code) {
		Keyboard.Key key = key(view, code);
		// Key positions are measured inside the view's padding, so the padding is added and the
		// touch lands at the key's centre.
		float x = view.getPaddingLeft() + key.x + key.width / 2f;
		float y = view.getPaddingTop() + key.y + key.height / 2f;
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart, with no idle between them, form a single
		// tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean dialogSays(boolean right) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View layout = dialog.findViewById(right ? R.id.dictate_result_right_layout : R.id.dictate_result_wrong_layout);
		// True only when the latest dialog is showing and the layout for the expected verdict is
		// visible.
		return dialog.isShowing() && layout.getVisibility() == View.VISIBLE;
	}

	@Test
	public void keyboardDictationGradesEachWordAndEndsInTheReport() throws Exception {
		GlobalVariables.setPlayMp3Times(2);
		ShellPhoneDictate shell = startDictate();
		assertEquals("5", text(shell, R.id.dictate_scence_title_total_count));
		String[] answers = { "Library", "techer", "CLASSROOM", " playground ", "" };
		for (int i = 0; i < answers.length; i++) {
			assertEquals(String.valueOf(i + 1), text(shell, R.id.dictate_scence_title_current_count));
			assertEquals(2, playsWithin(4000));
			KeyboardView keyboard = (KeyboardView) shell.findViewById(R.id.inputmethod_handwrite_keyboard);
			assertEquals(shell.getString(i == 4 ? R.string.complete : R.string.text_next),
					key(keyboard, shell.getResources().getInteger(R.integer.keyboard_enter_keycode)).label);
			typeAndEnter(shell, answers[i]);
			assertTrue(dialogSays(i != 1 && i != 4));
			// The verdict dialog is still up after 1.9 s. After another 200 ms, the next loop pass
			// checks that the next word's count is shown.
			idle(1900);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			idle(200);
		}
		assertTrue(shell.isFinishing());
		Intent next = shadowOf(shell).getNextStartedActivity();
		assertEquals(ShellScoreReport.class.getName(), next.getComponent().getClassName());
		ShellScoreReport report = Robolectric.buildActivity(ShellScoreReport.class, next).setup().get();
		assertEquals("3", text(report, R.id.report_txt_right_words));
		assertEquals("2", text(report, R.id.report_txt_wrong_words));
		assertEquals("D", text(report, R.id.report_txt_grade));
		assertTrue(text(report, R.id.report_txt_cost_time).matches("\\d+秒"));
	}

	@Test
	public void handwritingOffersCandidatesAndNextGradesTheAnswer() throws Exception {
		// Switches to handwriting input and draws one stroke whose points are fractions of the
		// canvas size, so the canvas must already be laid out. Polling waits up to 50 rounds for
		// the candidate tool to appear. The top candidate fills the edit text, and choosing
		// candidate 1 replaces the text and hides the tool.
		ShellPhoneDictate shell = startDictate();
		shell.findViewById(R.id.dictate_input_write_radiobtn).performClick();
		idle(100);
		View canvas = shell.findViewById(R.id.inputmethod_aiwrite_canvas_view);
		long t = SystemClock.uptimeMillis();
		float w = canvas.getWidth(), h = canvas.getHeight();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.2f, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.35f, h * 0.5f, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.6f, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.6f, h * 0.3f, 0));
		View tool = shell.findViewById(R.id.dictate_handwrite_optional_tool);
		for (int i = 0; i < 50 && tool.getVisibility() != View.VISIBLE; i++) {
			idle(100);
			Thread.sleep(100);
		}
		assertEquals(View.VISIBLE, tool.getVisibility());
		TextView edit = ((WriteView) shell.findViewById(R.id.inputmethod_aiwrite_view)).getEditText();
		String top = text(shell, R.id.handwrite_optional_btn_0);
		String other = text(shell, R.id.handwrite_optional_btn_1);
		assertEquals(top, edit.getText().toString());
		shell.findViewById(R.id.handwrite_optional_btn_1).performClick();
		assertEquals(other, edit.getText().toString());
		assertEquals(View.INVISIBLE, tool.getVisibility());

		View next = shell.findViewById(R.id.dictate_scence_input_box_next_btn);
		next.performClick();
		next.performClick();
		// After two clicks on next, the wrong verdict shows "library" as the correct answer, and
		// 2.1 s later the second word is on screen.
		assertTrue(dialogSays(false));
		assertEquals("library", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dictate_right_answer_textview)).getText().toString());
		idle(2100);
		assertEquals("2", text(shell, R.id.dictate_scence_title_current_count));
	}

	@Test
	public void backAsksFirstAndSettingsSetReadCountAutoRecordAndFinish() throws Exception {
		ProbeShell probe = Robolectric.buildActivity(ProbeShell.class).setup().get();
		ShellPhoneDictate left = startDictate();
		left.findViewById(R.id.dictate_scence_back_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(left.getString(R.string.dictate_back_Confirm_msg), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(left.isFinishing());
		left.findViewById(R.id.dictate_scence_back_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(left.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(left).getResultCode());
		assertTrue(probe.messages.contains(119));

		ShellPhoneDictate shell = startDictate();
		shell.findViewById(R.id.dictate_scence_setting_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View menu = popup.getContentView();
		menu.findViewById(R.id.setting_play_count_relative).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("3次", ((TextView) menu.findViewById(R.id.setting_count_value_tv)).getText().toString());
		assertEquals(3, GlobalVariables.getReadTimes());
		assertEquals("3", new UserSettingHelper().getReadTimes());

		boolean auto = GlobalVariables.getAutoRecordType();
		menu.findViewById(R.id.setting_auto_record_relative).performClick();
		assertEquals(auto ? "关" : "开", ((TextView) menu.findViewById(R.id.setting_auto_record_value)).getText().toString());
		assertEquals(!auto, GlobalVariables.getAutoRecordType());
		assertEquals(!auto, new UserSettingHelper().getAutoRecordType());

		// the word typed so far counts, the words not reached count as wrong
		Intent next = finishAfterTyping(shell, menu, "library");
		// Finishing from the popup after typing the first word counts that word as right and the
		// four words not reached as wrong, which gives grade E.
		assertTrue(shell.isFinishing());
		ShellScoreReport report = Robolectric.buildActivity(ShellScoreReport.class, next).setup().get();
		assertEquals("1", text(report, R.id.report_txt_right_words));
		assertEquals("4", text(report, R.id.report_txt_wrong_words));
		assertEquals("E", text(report, R.id.report_txt_grade));
	}

	/** types a word without enter, then 完成 in the settings popup; gives the report's intent */
	private static Intent finishAfterTyping(ShellPhoneDictate shell, View menu, String word) {
		KeyboardView keyboard = (KeyboardView) shell.findViewById(R.id.inputmethod_handwrite_keyboard);
		// Characters are tapped by their own codes, with no shift and no enter, so the word stays
		// typed but is not submitted before the finish button is clicked.
		for (char c : word.toCharArray()) {
			tap(keyboard, c);
		}
		menu.findViewById(R.id.setting_dictate_finish_btn).performClick();
		idle(100);
		return shadowOf(shell).getNextStartedActivity();
	}

	private static boolean waitFor(ProbeShell probe, int what) throws Exception {
		// Each round idles the looper 20 ms and sleeps 100 ms of real time, for at most 50 rounds.
		// The final check is returned so the caller can assert on it.
		for (int i = 0; i < 50 && !probe.messages.contains(what); i++) {
			idle(20);
			Thread.sleep(100);
		}
		return probe.messages.contains(what);
	}

	@Test
	public void whatOutlivesItsStateIgnoresLateMessagesAndTaps() {
		// the revert of the right/wrong animation, queued when the dictation's actors were collected
		DictateMediator.DictateResultHaldler animation = new DictateMediator.DictateResultHaldler();
		animation.setActor(null, null);
		animation.handleMessage(animation.obtainMessage(3));

		// a report opened with no dictation behind it, as after the process was restored
		Director.getInstance().setDictateFlow(null);
		ShellScoreReport report = Robolectric.buildActivity(ShellScoreReport.class).setup().get();
		report.findViewById(R.id.report_right_words_layout).performClick();
		report.findViewById(R.id.report_btn_test_again).performClick();
		assertEquals(null, shadowOf(report).getNextStartedActivity());
	}

	@Test
	public void reportSavesProgressOpensWordListsRetestsAndShares() throws Exception {
		ProbeShell probe = Robolectric.buildActivity(ProbeShell.class).setup().get();
		ShellPhoneDictate shell = startDictate();
		shell.findViewById(R.id.dictate_scence_setting_btn).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Intent open = finishAfterTyping(shell, menu, "library");
		ShellScoreReport report = Robolectric.buildActivity(ShellScoreReport.class, open).setup().visible().get();

		// progress: the right word is mastered in unit 1's study score, and the lists are told
		assertTrue(waitFor(probe, 2004));
		BookInfo book = Director.getInstance().getBook("042102");
		assertEquals(1, new StudyScoreHelper().getRightWordCount(book));

		report.findViewById(R.id.report_right_words_layout).performClick();
		Intent right = shadowOf(report).getNextStartedActivity();
		assertEquals(ShellWordList.class.getName(), right.getComponent().getClassName());
		assertEquals(1, right.getIntExtra("type_id", -1));
		report.findViewById(R.id.report_wrong_words_layout).performClick();
		Intent wrong = shadowOf(report).getNextStartedActivity();
		assertEquals(2, wrong.getIntExtra("type_id", -1));

		// the wrong list adds its words to the new-words book and retests them
		ShellWordList list = Robolectric.buildActivity(ShellWordList.class, wrong).setup().get();
		list.findViewById(R.id.unitword_wordlist_add_wrong_newbook).performClick();
		// The unit has five words and one was right, so the wrong list should add 4 new words. The
		// loop polls until it has.
		for (int i = 0; i < 50 && Director.getInstance().getNewWords().size() < 4; i++) {
			idle(20);
			Thread.sleep(100);
		}
		assertEquals(4, Director.getInstance().getNewWords().size());
		list.findViewById(R.id.unitword_wordlist_wrong_again).performClick();
		Intent retest = shadowOf(list).getNextStartedActivity();
		assertEquals(ShellPhoneDictate.class.getName(), retest.getComponent().getClassName());
		assertEquals(2, retest.getIntExtra("type_id", -1));
		ShellPhoneDictate again = Robolectric.buildActivity(ShellPhoneDictate.class, retest).setup().visible().get();
		assertEquals("4", text(again, R.id.dictate_scence_title_total_count));
		// The retest shell is finished so it does not keep running while the report is checked
		// further.
		again.finish();

		report.findViewById(R.id.score_report_share).performClick();
		Intent chooser = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("E"));
		// the picture behind the stream is what the type says: a JPEG
		assertEquals("image/jpeg", send.getType());
		InputStream image = report.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
		// 0xFF followed by 0xD8 is the start-of-image marker that opens every JPEG stream.
		assertEquals(0xFF, image.read());
		assertEquals(0xD8, image.read());
		image.close();

		report.findViewById(R.id.report_btn_test_again).performClick();
		Intent testAgain = shadowOf(report).getNextStartedActivity();
		assertEquals(ShellPhoneDictate.class.getName(), testAgain.getComponent().getClassName());
		assertEquals(4, testAgain.getIntExtra("type_id", -1));
		assertEquals(1, testAgain.getIntExtra("dictate_id", -1));
		assertTrue(report.isFinishing());
		ShellPhoneDictate retestAll = Robolectric.buildActivity(ShellPhoneDictate.class, testAgain).setup().get();
		assertEquals("5", text(retestAll, R.id.dictate_scence_title_total_count));
	}
}
