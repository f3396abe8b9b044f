/*
 * Runs the word identify quiz and its option builder against the demo data. setUp mounts storage,
 * reloads the Director singleton and makes every shadow MediaPlayer report 200 ms media, so spoken
 * words finish quickly. Tests click views and advance the paused main looper with idle(). Where
 * the app's work runs on other threads or by real time, they also sleep in bounded polling loops.
 * Each word's mode comes from GlobalVariables' type set, which a test changes just before the
 * looper moves on to that word. Options are checked against the AllWord table, read straight
 * through SQLiteHelper.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.report.ShellScoreReport;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordList;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.WordIdentifyControllor;
import com.iflytek.elpmobile.app.user.ScreenTestSupport;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordIdentifyHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordIdentifyInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.flow.ScoreReport;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The word identify quiz, started from the word list's 识词 button on the demo book as the
 * welcome screen loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class WordIdentifyTest {

	/**
	 * Parallel to OPTION_TEXTS: index i is the clickable box whose text sits at OPTION_TEXTS[i].
	 * So the index checkOptions returns picks the box to click.
	 */
	private static final int[] OPTIONS = { R.id.a_relative, R.id.b_relative, R.id.c_relative,
			R.id.d_relative };
	private static final int[] OPTION_TEXTS = { R.id.a_word_tv, R.id.b_word_tv, R.id.c_word_tv,
			R.id.d_word_tv };

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Closed before InitContext so that a cache left by an earlier test is dropped before the
		// demo data is loaded again.
		Director.getInstance().close();
		Director.getInstance().InitContext(RuntimeEnvironment.getApplication());
		Director.getInstance().loadDataContext();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source reports a duration of 200 ms and a preparation delay of 0, so
				// playback ends soon after the looper advances.
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
	}

	@After
	public void tearDown() {
		AppModule.instace().exitApp(null);
		Director.getInstance().close();
	}

	/**
	 * Moves the paused main looper's clock by ms and runs what falls due. idle(0) only runs tasks
	 * that are already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> options(Activity a) {
		List<String> shown = new ArrayList<String>();
		for (int id : OPTION_TEXTS) {
			shown.add(text(a, id));
		}
		return shown;
	}

	/**
	 * Gives the resource id the background drawable was created from. This only works for
	 * backgrounds loaded from a resource.
	 */
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** the meanings and words of table AllWord */
	private static Set<String> allWord(String column) {
		Set<String> values = new HashSet<String>();
		// Callers pass only the column names Text and Translate.
		Cursor cur = SQLiteHelper.getInstance().rawQuery("SELECT " + column + " FROM AllWord", null);
		while (cur.moveToNext()) {
			// English words are kept as stored. Meanings go through WordIdentifyUtil.getTranslate,
			// so the set holds them in the form the option texts are compared in.
			values.add(column.equals("Text") ? cur.getString(0) : WordIdentifyUtil.getTranslate(cur.getString(0)));
		}
		cur.close();
		return values;
	}

	/** the quiz shows the word's four options: the right one once, three other AllWord entries */
	private static int checkOptions(Activity a, String right, Set<String> all) {
		List<String> shown = options(a);
		// Four distinct texts mean no option repeats. The list is the message, so a failure shows
		// what was on screen.
		assertEquals(shown.toString(), 4, new HashSet<String>(shown).size());
		assertTrue(shown + " lacks " + right, shown.contains(right));
		assertTrue(all.containsAll(shown));
		// The options are distinct, so indexOf finds the single box with the right answer.
		return shown.indexOf(right);
	}

	@Test
	public void wordListStartsTheQuizWhichAsksEachWordInTheSetModeAndEndsWithTheReport() throws Exception {
		Intent list = new Intent(RuntimeEnvironment.getApplication(), ShellWordList.class)
				.putExtra("book_id", "042102").putExtra("unit_id", "u1").putExtra("type_id", 0);
		ShellWordList words = Robolectric.buildActivity(ShellWordList.class, list).setup().get();
		// Runs the word list's start-up tasks without moving the clock.
		idle(0);
		words.findViewById(R.id.unitword_word_wordidentify).performClick();
		// The latest dialog is the progress dialog shown while the unit's words are put into the
		// table.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("单词正在入库", shadowOf(progress).getTitle());
		assertTrue(progress.isShowing());
		Intent quiz = null;
		for (int i = 0; i < 250 && quiz == null; i++) {
			idle(0);
			quiz = shadowOf(words).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertFalse(progress.isShowing());
		assertEquals(ShellWordIdentify.class.getName(), quiz.getComponent().getClassName());
		// The list hands the quiz dictate id 2. The report intent must carry the same value.
		assertEquals(2, quiz.getIntExtra("dictate_id", -1));
		Set<String> meanings = allWord("Translate");
		Set<String> english = allWord("Text");
		// More than 40 meanings leaves plenty of other entries to draw three wrong options from.
		assertTrue(meanings.size() > 40);

		// word 1 (library), listen and choose the meaning; a right pick counts right
		GlobalVariables.setTypeSet("3002");
		// The first word is shown in the mode set just before the quiz is built.
		Activity a = Robolectric.buildActivity(ShellWordIdentify.class, quiz).setup().get();
		idle(0);
		assertEquals("*请听声音*", text(a, R.id.word_show_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.play_stop_btn).getVisibility());
		// In listen mode the screen shows a placeholder instead of the word, so only the options
		// reveal it.
		int right = checkOptions(a, "图书馆", meanings);
		a.findViewById(OPTIONS[right]).performClick();
		assertEquals("1", text(a, R.id.right_counts_tv));
		assertEquals(R.drawable.w_optionright, background(a.findViewById(OPTIONS[right])));

		// word 2 (teacher), meaning → English; a wrong pick counts wrong and shows the answer
		GlobalVariables.setTypeSet("3003");
		// 2500 ms covers the pause after an answer before the next word. The type set changed
		// above therefore applies to word 2.
		idle(2500);
		assertEquals("教师", text(a, R.id.word_show_tv));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.play_stop_btn).getVisibility());
		right = checkOptions(a, "teacher", english);
		// Any box but the right one. For example, right = 3 gives (3 + 1) % 4 = 0.
		int wrong = (right + 1) % 4;
		a.findViewById(OPTIONS[wrong]).performClick();
		assertEquals("1", text(a, R.id.wrong_counts_tv));
		assertEquals(R.drawable.w_optionwrong, background(a.findViewById(OPTIONS[wrong])));
		// After a wrong pick, the chosen box is marked wrong and the right box is marked too.
		assertEquals(R.drawable.w_optionright, background(a.findViewById(OPTIONS[right])));

		// word 3 (classroom), English → meaning; the answer time (real time) runs out
		GlobalVariables.setTypeSet("3004");
		// The answer time is 300 ms and runs in real time. The loop advances the looper 30 ms and
		// sleeps 10 ms until the wrong count moves off 1, for at most 250 rounds.
		GlobalVariables.setIdentifyTime(300);
		idle(2500);
		assertEquals("classroom", text(a, R.id.word_show_tv));
		right = checkOptions(a, "教室", meanings);
		for (int i = 0; i < 250 && text(a, R.id.wrong_counts_tv).equals("1"); i++) {
			idle(30);
			Thread.sleep(10);
		}
		assertEquals("2", text(a, R.id.wrong_counts_tv));
		assertEquals(R.drawable.w_optionright, background(a.findViewById(OPTIONS[right])));
		// Set back because GlobalVariables is static. A 300 ms limit would otherwise time out the
		// remaining words.
		GlobalVariables.setIdentifyTime(10000);

		// words 4 and 5 in a random mode
		GlobalVariables.setTypeSet("3001");
		idle(2500);
		// Random mode may pick listening, meaning or English, so any of the three displays is
		// accepted.
		assertTrue(Arrays.asList("*请听声音*", "操场", "playground").contains(text(a, R.id.word_show_tv)));
		// The first box is clicked whether it is right or wrong. Either way the word is counted,
		// which the total of 5 at the end relies on.
		a.findViewById(OPTIONS[0]).performClick();
		idle(2500);
		assertTrue(Arrays.asList("*请听声音*", "计算机", "computer").contains(text(a, R.id.word_show_tv)));
		a.findViewById(OPTIONS[0]).performClick();
		idle(2500);

		// after the last word the score report opens
		Intent report = shadowOf(a).getNextStartedActivity();
		// After the fifth word, the quiz starts the score report on its own.
		assertNotNull(report);
		assertEquals(ShellScoreReport.class.getName(), report.getComponent().getClassName());
		assertEquals(2, report.getIntExtra("dictate_id", -1));
		assertEquals("u1", report.getStringExtra("unit_id"));
		assertTrue(a.isFinishing());
		ScoreReport score = Director.getInstance().getDictateFlow().getReport();
		// The counters on screen and the flow's report must agree.
		assertEquals(text(a, R.id.right_counts_tv), "" + score.getRightWordCount());
		assertEquals(text(a, R.id.wrong_counts_tv), "" + score.getWrongWordCount());
		// Right plus wrong equals the unit's five words. Word 1 was right and words 2 and 3 were
		// wrong; words 4 and 5 may land on either side.
		assertEquals(5, score.getRightWordCount() + score.getWrongWordCount());

		// with the words in the table, 识词 starts the quiz at once
		words.findViewById(R.id.unitword_word_wordidentify).performClick();
		// The words are already in the table, so no progress dialog shows and the started intent
		// is available at once.
		assertEquals(ShellWordIdentify.class.getName(), shadowOf(words).getNextStartedActivity().getComponent().getClassName());
	}

	/** the quiz as the word list starts it */
	private static Activity openQuiz() {
		// Carries the extras the word list puts on the quiz intent, with an empty list of selected
		// words.
		Intent quiz = new Intent(RuntimeEnvironment.getApplication(), ShellWordIdentify.class)
				.putExtra("book_id", "042102").putExtra("unit_id", "u1")
				.putExtra("period_name", "全部词汇").putExtra("type_id", 11).putExtra("dictate_id", 2)
				.putIntegerArrayListExtra("selected_words", new ArrayList<Integer>());
		Activity a = Robolectric.buildActivity(ShellWordIdentify.class, quiz).setup().get();
		idle(0);
		return a;
	}

	@Test
	public void setDialogSwitchesKeepsTheTimeContinuesAndStopsAndBackConfirmsWithBroadcast201() throws Exception {
		// Called before the quiz opens, so AllWord holds entries for the options without the word
		// list's storing step.
		new WordIdentifyControllor().update();
		GlobalVariables.setTypeSet("3004");
		Activity a = openQuiz();
		UserSettingHelper settings = new UserSettingHelper();
		// The starting values are read first, so the toggle checks hold whichever way the settings
		// began.
		boolean tone = GlobalVariables.getPromptTone();
		boolean shake = GlobalVariables.getShake();

		a.findViewById(R.id.set_btn).performClick();
		Dialog set = ShadowDialog.getLatestDialog();
		assertTrue(set.isShowing());
		set.findViewById(R.id.wordidenty_tishi_on_off).performClick();
		set.findViewById(R.id.wordidenty_shake_rly).performClick();
		assertEquals(!tone, GlobalVariables.getPromptTone());
		// Each switch changes both the global value and the value kept by UserSettingHelper.
		assertEquals(!tone, settings.getPromptToneType());
		assertEquals(!shake, GlobalVariables.getShake());
		assertEquals(!shake, settings.getShakeType());
		// After the toggle the prompt tone is !tone. If tone was on, it is now off and the button
		// shows s_off.
		assertEquals(tone ? R.drawable.s_off : R.drawable.s_on,
				background(set.findViewById(R.id.wordidenty_tishi_on_off)));

		TextView time = (TextView) set.findViewById(R.id.wordidenty_time_text);
		// 10 s, matching the 10000 ms answer time.
		assertEquals("10s", time.getText().toString());
		set.findViewById(R.id.wordidenty_time_up).performClick();
		assertEquals("15s", time.getText().toString());
		// One press up gives 15s. Three presses down give 10s, 5s and then 5s again, so the steps
		// are 5 s and the time is held at 5 s.
		for (int i = 0; i < 3; i++) {
			set.findViewById(R.id.wordidenty_time_down).performClick();
		}
		assertEquals("5s", time.getText().toString());
		assertEquals(5000, GlobalVariables.getIdentifyTime());
		// The global holds milliseconds (5000), while the stored setting holds seconds as a
		// string.
		assertEquals("5", settings.getIdentifySwitchTime());

		// continue: the dialog closes and the quiz goes on
		set.findViewById(R.id.wordidenty_jixu_btn).performClick();
		idle(0);
		assertFalse(set.isShowing());
		// Mode 3004 shows English and asks for the meaning, so the first word's meaning is among
		// the options.
		int right = checkOptions(a, "图书馆", allWord("Translate"));
		a.findViewById(OPTIONS[right]).performClick();
		assertEquals("1", text(a, R.id.right_counts_tv));
		idle(2500);
		// The second word, also in mode 3004, is shown in English.
		assertEquals("teacher", text(a, R.id.word_show_tv));

		// stop: the score report opens at once
		a.findViewById(R.id.set_btn).performClick();
		set = ShadowDialog.getLatestDialog();
		// Stopping ends the quiz at once, with no pause for a next word.
		set.findViewById(R.id.wordidenty_stop_btn).performClick();
		idle(0);
		assertFalse(set.isShowing());
		Intent report = shadowOf(a).getNextStartedActivity();
		assertEquals(ShellScoreReport.class.getName(), report.getComponent().getClassName());
		assertEquals(2, report.getIntExtra("dictate_id", -1));
		assertTrue(a.isFinishing());
		// and the quiz it closed stays paused
		ProgressBar bar = (ProgressBar) a.findViewById(R.id.wordidenty_progressbar);
		// The progress is read after the stop. It is unchanged 2000 ms later, which shows the
		// answer timer no longer runs.
		int stopped = bar.getProgress();
		idle(2000);
		assertEquals(stopped, bar.getProgress());

		// back asks first; yes leaves with broadcast 201
		ScreenTestSupport.ProbeShell probe = Robolectric.buildActivity(ScreenTestSupport.ProbeShell.class).setup().get();
		a = openQuiz();
		// A key down followed by a key up makes one back press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals(a.getString(R.string.identify_back_Confirm_msg), shadowOf(confirm).getMessage().toString());
		// The back press alone must not close the quiz. Only the confirm button does.
		assertFalse(a.isFinishing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(probe.messages.contains(201));
		assertTrue(a.isFinishing());
	}

	@Test
	public void optionsHoldTheAnswerOnceAndThreeDistinctOthers() {
		// Fills AllWord, so options can be drawn for every demo word.
		new WordIdentifyControllor().update();
		BookInfo book = Director.getInstance().getBook("042102");
		List<WordInfo> words = new ArrayList<WordInfo>();
		for (UnitInfo unit : Director.getInstance().getBookUnits("042102")) {
			words.addAll(Director.getInstance().getUnitWords(book, unit));
		}
		// A word missing from AllWord must still get four distinct options, one of them itself.
		WordInfo unknown = new WordInfo();
		unknown.setName("zebra");
		unknown.setTranslate("斑马");
		words.add(unknown);
		// The 15 demo words plus the extra word, each asked once, give 16.
		assertEquals(16, askAll(words, 1));

		// a word whose class has one other word: two more come from the other classes
		SQLiteHelper.getInstance().execSQL("DELETE FROM AllWord");
		WordIdentifyHelper table = new WordIdentifyHelper();
		table.insertWordIdentifyInfo(new WordIdentifyInfo("cat", "cat", "n. 猫", "animal"));
		table.insertWordIdentifyInfo(new WordIdentifyInfo("dog", "dog", "n. 狗", "animal"));
		table.insertWordIdentifyInfo(new WordIdentifyInfo("red", "red", "adj. 红色的", "colour"));
		table.insertWordIdentifyInfo(new WordIdentifyInfo("blue", "blue", "adj. 蓝色的", "colour"));
		WordInfo cat = new WordInfo();
		cat.setName("cat");
		cat.setTranslate("猫");
		// The word cat has one classmate, so each of the 10 askings needs both colours to reach
		// four distinct options.
		assertEquals(10, askAll(Collections.singletonList(cat), 10));
	}

	/** asks each word times times and checks its four options; gives the number asked */
	private static int askAll(List<WordInfo> words, int times) {
		// getNextWord returns null after the pack's last word. The count of 10 for one word asked
		// 10 times relies on getNextWord starting over after that null.
		WordLearnPack pack = new WordLearnPack();
		pack.addWords(words);
		IWordIdentify quiz = new AudioChoiceChinese();
		quiz.setWordPack(pack);
		WordIdentifyInfo[] options = new WordIdentifyInfo[4];
		int asked = 0;
		for (int i = 0; i < times; i++) {
			for (WordInfo word = quiz.getNextWord(); word != null; word = quiz.getNextWord()) {
				// shuffle fills the same four-slot array each time, replacing the previous word's
				// options.
				WordIdentifyUtil.shuffle(quiz, options);
				Set<String> texts = new HashSet<String>();
				int right = 0;
				for (WordIdentifyInfo option : options) {
					texts.add(option.getText());
					// Counts the options whose text matches the word's name, ignoring case.
					// Exactly one may match.
					right += option.getText().equalsIgnoreCase(word.getName()) ? 1 : 0;
				}
				assertEquals(word.getName() + ": " + texts, 4, texts.size());
				assertEquals(1, right);
				asked++;
			}
		}
		return asked;
	}

	@Test
	public void typeCodesChooseTheirModeAndRandomChoosesAmongTheThree() {
		// Each fixed type code maps to one mode.
		assertEquals(WordIdentifyType.AUDIO2CN, WordIdentifyUtil.setCurrentObject("3002"));
		assertEquals(WordIdentifyType.CN2EN, WordIdentifyUtil.setCurrentObject("3003"));
		assertEquals(WordIdentifyType.EN2CN, WordIdentifyUtil.setCurrentObject("3004"));
		Set<WordIdentifyType> drawn = new HashSet<WordIdentifyType>();
		for (int i = 0; i < 100; i++) {
			drawn.add(WordIdentifyUtil.setCurrentObject("3001"));
		}
		// Comparing with EnumSet.allOf also requires the enum to have no constants beyond the
		// three that 3001 can draw.
		assertEquals(EnumSet.allOf(WordIdentifyType.class), drawn);
	}
}
