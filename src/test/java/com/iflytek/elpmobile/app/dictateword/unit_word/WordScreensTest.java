/*
 * Exercises the unit word list, the word detail pager, the new-words book and the logic under them
 * on the book with id 042102 that Director loads. setUp resets Director, loads its data and routes
 * every MediaPlayer data source into mPlayed so playback can be asserted. Activities started
 * through open are remembered in mOpened and torn down before Director is closed after each test.
 * Helpers seed state the way the screens would: dictated records a dictation result, addNewWord
 * adds a unit word to the new-words book, and learned writes word and progress rows directly.
 * Lists are measured and laid out by hand in rows so their children exist before they are read or
 * clicked.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.book.ShellBookFrame;
import com.iflytek.elpmobile.app.dictateword.paper_dictate.ShellPaperDictate;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.ShellPhoneDictate;
import com.iflytek.elpmobile.app.dictateword.unit_word.actor.ActorNewWordsBook;
import com.iflytek.elpmobile.app.dictateword.unit_word.adapter.SimpleBookInfoAdapter;
import com.iflytek.elpmobile.app.user.ScreenTestSupport.ProbeShell;
import com.iflytek.elpmobile.app.dictateword.word_identify.ShellWordIdentify;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.SimpleBookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.cache.NewWordsBook;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.WordProgressControllor;
import com.iflytek.elpmobile.logicmodule.dictate.dao.StudyProgressHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordProgressHelper;
import com.iflytek.elpmobile.logicmodule.dictate.flow.ScoreReport;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordLearnPack;
import com.iflytek.elpmobile.utils.PackageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The word list of a unit, the word detail pager and the new-words book, on the demo book as the
 * welcome screen loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class WordScreensTest {

	/**
	 * Controllers of every activity a test opens, destroyed in tearDown so none outlives the
	 * Director it uses.
	 */
	private final List<ActivityController<?>> mOpened = new ArrayList<ActivityController<?>>();
	/**
	 * Each data source handed to a MediaPlayer, in play order; tests compare it or count it.
	 */
	private final List<DataSource> mPlayed = new ArrayList<DataSource>();

	@Before
	public void setUp() {
		// Storage is reported mounted before Director is set up, so setup sees external storage
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Director is a shared instance, so it is closed first to drop anything a previous test
		// left in it.
		Director.getInstance().close();
		Director.getInstance().InitContext(RuntimeEnvironment.getApplication());
		Director.getInstance().loadDataContext();
		// Every source is recorded and reported as 200 ms long with no preparation delay, so
		// playback needs no real file.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				mPlayed.add(source);
				return new ShadowMediaPlayer.MediaInfo(200, 0);
			}
		});
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : mOpened) {
			// Takes each activity through the rest of its lifecycle before Director is closed
			// below.
			c.pause().stop().destroy();
		}
		Director.getInstance().close();
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs create, start and resume; the idle after it runs work those steps posted.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		mOpened.add(c);
		idle();
		return c.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent wordList(String unitId) {
		// type_id 0 opens the plain unit list; wordsFor overrides it with other values.
		return new Intent(RuntimeEnvironment.getApplication(), ShellWordList.class)
				.putExtra("book_id", "042102").putExtra("unit_id", unitId).putExtra("type_id", 0);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** the words the list shows, as "word=meaning" */
	private static List<String> rows(ListView list) {
		// A ListView only creates rows on layout; 4000 px is tall enough for a whole unit, so
		// after laying out from the top child index equals list position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			shown.add(text(row, R.id.unitword_word_word_word) + "=" + text(row, R.id.unitword_word_word_translate));
		}
		return shown;
	}

	private static void tap(ListView list, int position) {
		// The position is also passed as the row id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static void longPress(ListView list, int position) {
		View row = list.getChildAt(position);
		// The long-click listener is called directly with the position as both position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		// the long press is not consumed, so the release still clicks the row
		list.performItemClick(row, position, position);
	}

	private static void choose(String filter) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ArrayList<View> found = new ArrayList<View>();
		// Finds the popup option by its text and clicks the first match; choosing must also close
		// the popup.
		popup.getContentView().findViewsWithText(found, filter, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		assertFalse(popup.isShowing());
	}

	/** the pager's page that shows the given word */
	private static View page(ViewGroup pager, String word) {
		// Searches by the word shown, since a ViewPager keeps only the pages near the current one
		// as children and their child order need not follow page position.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (word.equals(text(page, R.id.unitword_word_detail_item_word))) {
				return page;
			}
		}
		throw new AssertionError("no page shows " + word);
	}

	private static boolean shown(View page, int id) {
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** adds the word to the new-words book as the detail page does */
	private static void addNewWord(String unitId, int index) {
		BookInfo book = Director.getInstance().getBook("042102");
		UnitInfo unit = Director.getInstance().getUnit(book, unitId);
		// index is a position in the unit's word list, so ("u1", 0) adds library.
		Director.getInstance().updateNewWords(book, unit, Director.getInstance().getUnitWords(book, unit).get(index));
	}

	private static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** records a phone dictation of the unit where only the given word was right, as the score report does */
	private static void dictated(String unitId, int rightIndex) {
		// Builds a pack of all the unit's words with results initialised, then marks only
		// rightIndex right; dictated("u1", 1) therefore leaves teacher learned and the other four
		// not.
		BookInfo book = Director.getInstance().getBook("042102");
		UnitInfo unit = Director.getInstance().getUnit(book, unitId);
		WordLearnPack pck = new WordLearnPack();
		pck.addWords(Director.getInstance().getUnitWords(book, unit));
		pck.initResultValue();
		pck.getWordResult(pck.getWord(rightIndex)).setResult(true);
		pck.setResult();
		WordProgressControllor record = new WordProgressControllor();
		// The ViewModel carries 0 and the array {1, book, unit, report} in that order; update then
		// writes the progress the list reads.
		record.setData(new ViewModel(0, new Object[] { 1, book, unit, new ScoreReport(pck) }));
		record.update();
	}

	@Test
	public void wordListShowsPlaysFiltersSelectsAndStartsTheThreeExercises() throws Exception {
		dictated("u1", 1);
		ShellWordList screen = open(ShellWordList.class, wordList("u1"));
		View root = screen.getWindow().getDecorView();
		ListView list = (ListView) screen.findViewById(R.id.unitword_word_word_item);
		// The unit's five words in book order; teacher is the one marked learned above.
		assertEquals(Arrays.asList("library=图书馆", "teacher=教师", "classroom=教室", "playground=操场",
				"computer=计算机"), rows(list));

		// the row's speaker plays that word's audio entry in place from the packet
		list.getChildAt(3).findViewById(R.id.unitword_word_word_notebooks).performClick();
		BookInfo book = Director.getInstance().getBook("042102");
		UnitInfo unit = Director.getInstance().getUnit(book, "u1");
		WordInfo playground = Director.getInstance().getUnitWords(book, unit).get(3);
		PackageUtils.FilePosition pos = Director.getInstance().getMp3Position(unit, playground);
		// Exactly one play, and it reads the word's entry in place: the packet stream plus the
		// offset and size Director gives for playground.
		assertEquals(Arrays.asList(DataSource.toDataSource(Director.getInstance().openPacket(unit, playground),
				pos.getOffset(), pos.getSize())), mPlayed);

		// the filter: a word type, the learned words, the unlearned words, all words again
		screen.findViewById(R.id.select_period_linear).performClick();
		choose("三会单词");
		assertEquals("三会单词", text(root, R.id.period_name_tv));
		// Only playground and computer belong to the 三会单词 group.
		assertEquals(Arrays.asList("playground=操场", "computer=计算机"), rows(list));
		screen.findViewById(R.id.select_period_linear).performClick();
		choose("已掌握");
		// 已掌握 keeps the learned words, here only teacher from the dictation above.
		assertEquals(Arrays.asList("teacher=教师"), rows(list));
		screen.findViewById(R.id.select_period_linear).performClick();
		choose("未掌握");
		// 未掌握 keeps the other four, 5 - 1.
		assertEquals(4, rows(list).size());
		screen.findViewById(R.id.select_period_linear).performClick();
		choose("全部");
		assertEquals(5, rows(list).size());

		// select mode: long press picks the row, select all, cancel
		longPress(list, 1);
		View editBar = screen.findViewById(R.id.unitword_word_list_main_linear02);
		assertEquals(View.VISIBLE, editBar.getVisibility());
		// The long press already picked one row; select all then counts all five.
		assertEquals("已选择1项", text(root, R.id.selected_words_text));
		screen.findViewById(R.id.selected_all_btn).performClick();
		assertEquals("已选择5项", text(root, R.id.selected_words_text));
		screen.findViewById(R.id.cancel_btn).performClick();
		assertEquals(View.GONE, editBar.getVisibility());

		// the three exercises start with the words picked
		longPress(list, 0);
		// In select mode a tap adds the row, so the picks are positions 0 and 4, sent as
		// selected_words.
		tap(list, 4);
		screen.findViewById(R.id.unitword_wordlist_phone_dictate).performClick();
		Intent phone = started(screen);
		assertEquals(ShellPhoneDictate.class.getName(), phone.getComponent().getClassName());
		assertEquals(Arrays.asList(0, 4), phone.getIntegerArrayListExtra("selected_words"));
		assertEquals("u1", phone.getStringExtra("unit_id"));
		// Phone dictation is sent with dictate_id 1, paper with 0 and word identify with 2.
		assertEquals(1, phone.getIntExtra("dictate_id", -1));

		screen.findViewById(R.id.unitword_wordlist_paper_dictate).performClick();
		Intent paper = started(screen);
		assertEquals(ShellPaperDictate.class.getName(), paper.getComponent().getClassName());
		assertEquals(0, paper.getIntExtra("dictate_id", -1));

		screen.findViewById(R.id.unitword_word_wordidentify).performClick();
		Intent identify = null;
		// The identify screen is not started within the click, so the loop idles and sleeps up to
		// 250 × 20 ms, about 5 s, until it appears.
		for (int i = 0; i < 250 && identify == null; i++) {
			idle();
			identify = started(screen);
			Thread.sleep(20);
		}
		assertEquals(ShellWordIdentify.class.getName(), identify.getComponent().getClassName());
		assertEquals(2, identify.getIntExtra("dictate_id", -1));
		assertEquals("042102", identify.getStringExtra("book_id"));
	}

	@Test
	public void detailPagerCountsPlaysKeepsNewWordsAndHidesWhatTheSettingSays() throws Exception {
		ShellWordList list = open(ShellWordList.class, wordList("u2"));
		ListView rows = (ListView) list.findViewById(R.id.unitword_word_word_item);
		// Lays out the rows so that the tap below has a child to click.
		rows(rows);
		tap(rows, 1);
		ShadowActivity.IntentForResult sent = shadowOf(list).getNextStartedActivityForResult();
		// The detail is started for a result with request code 15.
		assertEquals(15, sent.requestCode);
		ShellWordDetail detail = open(ShellWordDetail.class, sent.intent);
		View root = detail.getWindow().getDecorView();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.unitword_word_detail_item);
		// The count shows position + 1 over the unit size: row 1 reads (2/5), page 3 reads (4/5).
		assertEquals("(2/5)", text(root, R.id.unitword_word_detail_count));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(3);
		idle();
		assertEquals("(4/5)", text(root, R.id.unitword_word_detail_count));

		// Page 3 of unit u2 shows music.
		View music = page(pager, "music");
		music.findViewById(R.id.unitword_word_detail_but_palymp3).performClick();
		assertEquals(1, mPlayed.size());

		// added to the new-words book, then removed from the new-words book's own detail pager
		music.findViewById(R.id.unitword_word_detail_add_noteBook).performClick();
		// After adding, the page shows its already-in-book mark.
		assertTrue(shown(music, R.id.unitword_word_paper_noteBooked));
		assertEquals(1, Director.getInstance().getNewWords().size());
		assertEquals("music", Director.getInstance().getNewWords().get(0).getName());
		// type_id 3 with index 0 opens the pager over the new-words book at its first word.
		ShellWordDetail newWords = open(ShellWordDetail.class, new Intent(RuntimeEnvironment.getApplication(),
				ShellWordDetail.class).putExtra("type_id", 3).putExtra("index", 0).putExtra("book_id", "042102"));
		ViewPager newPager = (ViewPager) newWords.findViewById(R.id.unitword_word_detail_item);
		page(newPager, "music").findViewById(R.id.unitword_word_detail_delete_newword).performClick();
		idle();
		assertEquals("已从生词本删除", ShadowToast.getTextOfLatestToast());
		assertTrue(Director.getInstance().getNewWords().isEmpty());
		// Deleting shows a toast, empties the book and closes the book's pager because no word is
		// left.
		assertTrue(newWords.isFinishing());

		// hiding is on and covers the translation at first; a tap uncovers it for that word
		View covered = page(pager, "music");
		assertTrue(shown(covered, R.id.translate_hidden));
		assertFalse(shown(covered, R.id.word_hidden));
		covered.findViewById(R.id.translate_hidden).performClick();
		assertFalse(shown(covered, R.id.translate_hidden));
		// the set button's popup: cover the word instead, then switch hiding off; both are kept
		detail.findViewById(R.id.unitword_word_detail_set_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.word_hidden_popupwindow_kind_rly).performClick();
		// Item 1 of the kind dialog covers the word instead of the translation.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		covered = page(pager, "music");
		assertTrue(shown(covered, R.id.word_hidden));
		assertFalse(shown(covered, R.id.translate_hidden));
		detail.findViewById(R.id.unitword_word_detail_set_btn).performClick();
		// The PopupWindow from the first press is used again, so the set button must show the same
		// popup each time.
		popup.getContentView().findViewById(R.id.word_hidden_on_off).performClick();
		idle();
		assertFalse(shown(page(pager, "music"), R.id.word_hidden));
		UserSettingHelper stored = new UserSettingHelper();
		assertFalse(stored.getWordHiddenType());
		// Both popup changes are persisted: hiding off, kind "2017", the same value the settings
		// screen stores for its kind item 1.
		assertEquals("2017", stored.getWordShowState());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newWordsBookGroupsByDayNewestFirstDictatesAndDeletes() throws Exception {
		addNewWord("u1", 0);
		addNewWord("u3", 2);
		ContentValues earlier = new ContentValues();
		earlier.put("DateTime", "2013-09-01 08:00:00 000");
		// Backdates WordId w101 to 2013-09-01, which the expected list shows as library, so it
		// forms its own, older day group.
		SQLiteHelper.getInstance().update("NewWordsBook", earlier, "WordId=?", new String[] { "w101" });
		// The pause gives the next word a later timestamp than the earlier ones.
		Thread.sleep(5);
		addNewWord("u2", 4);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		// A larger font scale is set before the frame opens, for the one-line check further down.
		RuntimeEnvironment.setFontScale(1.15f);
		ShellBookFrame frame = open(ShellBookFrame.class, new Intent(RuntimeEnvironment.getApplication(), ShellBookFrame.class));
		frame.findViewById(R.id.booklist_btn_newwords).performClick();
		idle();
		// The new-words list is reached through the actor's static reference, as it is not looked
		// up by id here.
		ListView list = ActorNewWordsBook.getParentView();
		View book = (View) list.getParent();
		// Walks up from the list until a view holds the footer, which is the book's root for the
		// later lookups.
		while (book.findViewById(R.id.newword_footer_linear1) == null) {
			book = (View) book.getParent();
		}
		assertEquals(Arrays.asList("class=课", "hot=热的", "library=图书馆"), rows(list));
		String[] headers = new String[3];
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			// A row shows its day header only when it is the first row of that day: today, nothing
			// for the second word of today, then 2013-09-01.
			headers[i] = shown(row, R.id.unitword_word_newword_time) ? text(row, R.id.unitword_word_word_addtime) : "";
		}
		assertEquals(Arrays.asList(today, "", "2013-09-01"), Arrays.asList(headers));
		// the row's play button keeps 发音 on one line, also in the large font setting
		assertEquals(1, ((TextView) list.getChildAt(0).findViewById(R.id.unitword_word_word_notebooks)).getLineCount());

		// dictation of the whole book, then of the words picked
		book.findViewById(R.id.newword_to_paper_dictate_btn1).performClick();
		Intent paper = started(frame);
		assertEquals(ShellPaperDictate.class.getName(), paper.getComponent().getClassName());
		assertEquals(3, paper.getIntExtra("type_id", -1));
		// An empty selected_words list means the whole book is dictated.
		assertTrue(paper.getIntegerArrayListExtra("selected_words").isEmpty());
		longPress(list, 2);
		assertEquals("已选择1项", text(book, R.id.selected_words_text));
		book.findViewById(R.id.newword_to_phone_dictate_btn2).performClick();
		Intent phone = started(frame);
		assertEquals(ShellPhoneDictate.class.getName(), phone.getComponent().getClassName());
		assertEquals(3, phone.getIntExtra("type_id", -1));
		// Only row 2, library, was picked by the long press.
		assertEquals(Arrays.asList(2), phone.getIntegerArrayListExtra("selected_words"));

		// the picked words are deleted and the list is read again
		tap(list, 0);
		book.findViewById(R.id.newword_delete_words_btn).performClick();
		// Deletion finishes later, so the loop waits up to about 5 s for the adapter to hold one
		// row.
		for (int i = 0; i < 250 && ActorNewWordsBook.getParentView().getAdapter().getCount() != 1; i++) {
			idle();
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList("hot=热的"), rows(ActorNewWordsBook.getParentView()));
		// The footer buttons stay visible with one word left.
		assertEquals(View.VISIBLE, book.findViewById(R.id.newword_footer_linear1).getVisibility());
		assertEquals(1, Director.getInstance().getNewWords().size());
	}

	private static List<String> names(WordLearnPack pck) {
		List<String> names = new ArrayList<String>();
		for (WordInfo w : pck.getWords()) {
			names.add(w.getName());
		}
		return names;
	}

	private static List<String> wordsFor(int typeId, String period, Integer... selected) {
		// Builds the intent the word list would send: type_id picks the filter, period_name the
		// word group and selected_words positions inside the filtered list.
		Intent intent = wordList("u1").putExtra("type_id", typeId).putExtra("period_name", period)
				.putIntegerArrayListExtra("selected_words", new ArrayList<Integer>(Arrays.asList(selected)));
		return names(WordLearnPack.getWords(intent));
	}

	@Test
	public void exercisesTakeTheFilteredWordsAndPickTheSelectedOnesAmongThem() {
		dictated("u1", 1);
		// With teacher learned, 11 gives all words, 12 the learned ones, 13 the unlearned ones and
		// 14 the named group.
		assertEquals(Arrays.asList("library", "teacher", "classroom", "playground", "computer"), wordsFor(11, ""));
		assertEquals(Arrays.asList("library", "computer"), wordsFor(11, "", 0, 4));
		assertEquals(Arrays.asList("teacher"), wordsFor(12, ""));
		assertEquals(Arrays.asList("library", "classroom", "playground", "computer"), wordsFor(13, ""));
		// Picks index the filtered list, not the unit: positions 1 and 3 of [library, classroom,
		// playground, computer] are classroom and computer.
		assertEquals(Arrays.asList("classroom", "computer"), wordsFor(13, "", 1, 3));
		assertEquals(Arrays.asList("playground", "computer"), wordsFor(14, "三会单词"));
		// Position 1 of [playground, computer] is computer.
		assertEquals(Arrays.asList("computer"), wordsFor(14, "三会单词", 1));
		// more picks than the filter holds give no words
		assertEquals(Arrays.asList(), wordsFor(12, "", 0, 1));
	}

	@Test
	public void newWordsComeNewestFirstAndAWordAddedAgainMovesToTheTop() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// an afternoon hour, where a 12-hour clock would read the time as morning
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset moves local time to 20:00; at 9:00 UTC this sets GMT+11:00, at 23:00 UTC
		// GMT-03:00.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 20 - utcHour)));
		try {
			addNewWord("u1", 0);
			// Each pause gives the next word a later timestamp so the order is decided by time.
			Thread.sleep(5);
			addNewWord("u1", 1);
			Thread.sleep(5);
			addNewWord("u1", 2);
			Thread.sleep(5);
			assertEquals(Arrays.asList("classroom", "teacher", "library"), names(newWords()));
			// Adding library again moves it to the top instead of adding a second row, so the list
			// stays at three.
			addNewWord("u1", 0);
			assertEquals(Arrays.asList("library", "classroom", "teacher"), names(newWords()));
		} finally {
			// The saved zone is restored even on failure, so later tests keep the default.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void aNewWordsDictationOfAWholeUnitCountsOneDictationForIt() {
		BookInfo book = Director.getInstance().getBook("042102");
		UnitInfo unit = Director.getInstance().getUnit(book, "u1");
		// Every valid word of u1 is in the book, so the pack covers the whole unit.
		for (int i = 0; i < unit.getValidCount(); i++) {
			addNewWord("u1", i);
		}
		WordLearnPack pck = newWords();
		pck.initResultValue();
		pck.setResult();
		WordProgressControllor record = new WordProgressControllor();
		// Unlike dictated, the ViewModel here holds 1 and the report alone.
		record.setData(new ViewModel(1, new ScoreReport(pck)));
		record.update();
		// The whole unit counts once as a paper dictation for u1.
		assertEquals(1, new StudyProgressHelper().getProgress(book, unit).getPaperDictateTime());
	}

	@Test
	public void theDictationChoiceIsSavedWithItsFormatOnlyWhileTheBoxIsTicked() {
		// The probe's messages and params lists are read in parallel: the param at message 13's
		// index is the value sent with it.
		ProbeShell probe = Robolectric.buildActivity(ProbeShell.class).setup().get();
		ShellWordList screen = open(ShellWordList.class, wordList("u1"));
		View view = LayoutInflater.from(screen).inflate(R.layout.unitword_word_dict_choicestyle, null);
		// The choice actor is built over the inflated layout, and onLoadView wires its buttons.
		ShellWordList.getChoiceDictateActor(screen.getStartScene(), null, view).onLoadView();
		CheckBox save = (CheckBox) view.findViewById(R.id.unitword_word_dict_save_choicestyle);
		save.setChecked(true);
		// Ticking and then unticking leaves the box off, so the phone choice below must send no
		// message 13.
		save.setChecked(false);
		view.findViewById(R.id.unitword_word_dict_choicestyle_phone).performClick();
		idle();
		assertFalse(probe.messages.contains(13));
		save.setChecked(true);
		view.findViewById(R.id.unitword_word_dict_choicestyle_paper).performClick();
		idle();
		// With the box ticked, the paper choice sends message 13 with "1003".
		assertEquals("1003", probe.params.get(probe.messages.indexOf(13)));
	}

	@Test
	public void aBookRowReusedForAnotherBookShowsThatBook() {
		SimpleBookInfoAdapter adapter = new SimpleBookInfoAdapter(RuntimeEnvironment.getApplication());
		List<SimpleBookInfo> books = new ArrayList<SimpleBookInfo>();
		for (String name : new String[] { "四年级下册", "五年级上册" }) {
			SimpleBookInfo book = new SimpleBookInfo();
			// Both books share one id, so only the name tells the rows apart.
			book.setBookID("042102");
			book.setBookName(name);
			books.add(book);
		}
		adapter.setUnits(books);
		View row = adapter.getView(0, null, null);
		// Row 0's view is passed back as the recycled view for position 1 and must now show the
		// second book's name.
		assertEquals("五年级上册", text(adapter.getView(1, row, null), R.id.books_booklist_name));
	}

	private static WordLearnPack newWords() {
		WordLearnPack pck = new WordLearnPack();
		pck.addWords(Director.getInstance().getNewWords());
		return pck;
	}

	/** a word the unit's dictation recorded as learned */
	private static void learned(BookInfo book, UnitInfo unit, String wordId) {
		WordInfo word = new WordInfo();
		word.setId(wordId);
		// Writes the word and its progress rows straight through the helpers, without a dictation.
		new WordHelper().insertWordInfo(book, unit, word);
		new WordProgressHelper().insertWordProgress(book, unit, word);
	}

	private static WordInfo cached(NewWordsBook cache, BookInfo book, UnitInfo unit, String wordId) {
		// Loads the cache for this book and unit first, then looks the word up by id.
		cache.getUnitWords(book, unit);
		WordInfo word = new WordInfo();
		word.setId(wordId);
		return cache.getWord(book, unit, word);
	}

	@Test
	public void unitWordCacheIsReadAgainForAnyOtherUnitOrBook() {
		// Unit ids "11" and "1" share a prefix, and unit "1" exists in both books, so a cache
		// keyed loosely would answer from the wrong unit.
		BookInfo book = new BookInfo();
		book.setId("b1");
		BookInfo other = new BookInfo();
		other.setId("b2");
		UnitInfo unit11 = new UnitInfo("b1");
		unit11.setUnitId("11");
		UnitInfo unit1 = new UnitInfo("b1");
		unit1.setUnitId("1");
		UnitInfo otherUnit1 = new UnitInfo("b2");
		otherUnit1.setUnitId("1");
		learned(book, unit11, "w9");
		learned(book, unit1, "w1");
		learned(other, otherUnit1, "w1");

		NewWordsBook cache = new NewWordsBook();
		// getFlag is 1 for words written by learned, here in b1's unit 11 and unit 1.
		assertEquals(1, cached(cache, book, unit11, "w9").getFlag());
		assertEquals(1, cached(cache, book, unit1, "w1").getFlag());
		// Asking for b2's unit 1 right after b1's unit 1 must reload, giving b2's copy of w1.
		assertEquals("b2", cached(cache, other, otherUnit1, "w1").getBookId());
		// w9 exists only in b1's unit 11, so b2's unit 1 gives null.
		assertEquals(null, cached(cache, other, otherUnit1, "w9"));
	}
}
