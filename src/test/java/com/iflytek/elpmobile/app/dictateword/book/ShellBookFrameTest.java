/*
 * Drives the book frame with Robolectric, starting it the way the welcome shell does and reading
 * its sliding book menu and unit list. Every shell comes from start(), which records its
 * controller so tearDown() can destroy it. Tests also call tearDown() partway through and then
 * startApp() again, which acts as a restart that must keep the saved book order. Looper time only
 * moves through idle(), so each click is followed by an idle long enough for the work it posts to
 * run. Menu rows are addressed by their child index in the ListView.
 */
package com.iflytek.elpmobile.app.dictateword.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordList;
import com.iflytek.elpmobile.app.dictateword.welcomepage.ShellEnterSofte;
import com.iflytek.elpmobile.app.dictateword.welcomepage.ShellRootFrame;
import com.iflytek.elpmobile.app.user.ScreenTestSupport.ProbeShell;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The book frame reached from the welcome shell: the sliding "my books" menu, the unit list of
 * the book in use, and leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellBookFrameTest {

	/**
	 * Every controller made by start(), in start order, so tearDown() can destroy them all,
	 * including shells a test opens only to listen for broadcasts.
	 */
	private final List<ActivityController<? extends Activity>> mStarted = new ArrayList<ActivityController<? extends Activity>>();

	@After
	public void tearDown() {
		// Destroys the shells in the order they were started. A test calls this itself to end one
		// app run before the next startApp().
		for (ActivityController<? extends Activity> controller : mStarted) {
			controller.destroy();
		}
		// Clearing matters because a test that already called tearDown() gets it called again by
		// @After, and the same controllers must not be destroyed twice.
		mStarted.clear();
	}

	private <T extends Activity> T start(Class<T> shell, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views are laid out before the caller reads them.
		ActivityController<T> controller = Robolectric.buildActivity(shell, intent).setup();
		mStarted.add(controller);
		return controller.get();
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due, so delayed
		// posts from the shells run only when a test asks for them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** the welcome as it runs on a first start (pressing its enter button) or a later one */
	private ShellBookFrame startApp(boolean firstRun) {
		// The network helper gets the application context before the welcome shell is created.
		NetworkUtils.onInitContext(RuntimeEnvironment.getApplication());
		// 0 makes the welcome treat this as a first start, and the first test checks that the
		// welcome sets it back to 1. Any other value gives a later start.
		IniUtils.putInt("app_used", firstRun ? 0 : 1);
		ShellEnterSofte welcome = start(ShellEnterSofte.class,
				new Intent(RuntimeEnvironment.getApplication(), ShellEnterSofte.class));
		// 1.1 s of looper time lets the welcome's delayed work run before anything is read from
		// it.
		idle(1100);
		if (firstRun) {
			((ViewPager) welcome.findViewById(R.id.enter_softeware_main_Pager)).setCurrentItem(4, false);
			idle(10);
			welcome.findViewById(R.id.enter_softeware_main_jumpmain).performClick();
			idle(10);
		}
		// Either path leaves the welcome's started intent on its shadow. Building the frame from
		// that intent gives the frame exactly the extras the welcome sends.
		ShellBookFrame frame = start(ShellBookFrame.class, shadowOf(welcome).getNextStartedActivity());
		// 500 ms lets the frame's posted startup work fill the menu and the unit list.
		idle(500);
		return frame;
	}

	/** a book the online store has downloaded: its packet, its row, and message 2002 */
	private static void addDownloadedBook(String id) throws Exception {
		// Downloaded packets are named b_<id>.edp in the resource path and copied from the stub
		// server data. Files.copy fails if the target already exists, so each id can be added only
		// once per run.
		File packet = new File(BaseGlobalVariables.getResourcePath(), "b_" + id + ".edp");
		Files.copy(new File("stubs/server/data", packet.getName()).toPath(), packet.toPath());
		BookInfo book = new BookInfo();
		book.setId(id);
		book.setAppId(BaseGlobalVariables.getApplicationId());
		book.setResource(packet.getName());
		book.setResourceName("Book " + id);
		book.setBookType(1);
		// The checksum is taken from the copied file, so the stored row matches the packet on
		// disk.
		book.setCheckSum(BookHelper.checkSum(packet.getPath()));
		// Order matters here: the row is stored first, then the Director reloads its books, then
		// message 2002 tells the listeners about the id, and finally the looper runs what the
		// listeners post.
		new BookHelper().insertBook(book);
		Director.getInstance().reLoadBooks();
		AppModule.instace().broadcast(null, 2002, id);
		idle(100);
	}

	private static String text(Activity frame, int id) {
		// Searches from the decor view, so views in both the menu and the unit list can be found
		// from the activity.
		return text(frame.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** the book names of the menu, top down */
	private static List<String> books(Activity frame) {
		ListView list = (ListView) frame.findViewById(R.id.books_booklist);
		List<String> names = new ArrayList<String>();
		// Only rows the ListView has laid out as children are read, so a row scrolled out of view
		// would be missing. A child with no name view is skipped rather than added as an empty
		// name.
		for (int i = 0; i < list.getChildCount(); i++) {
			View name = list.getChildAt(i).findViewById(R.id.books_booklist_name);
			if (name != null) {
				names.add(((TextView) name).getText().toString());
			}
		}
		return names;
	}

	private static View bookRow(Activity frame, int position, int id) {
		// The position is a child index, which matches the adapter position only while the list is
		// not scrolled.
		return ((ListView) frame.findViewById(R.id.books_booklist)).getChildAt(position).findViewById(id);
	}

	private static void toggleMenu(Activity frame) {
		// The same goback button opens and closes the menu. The 500 ms idle lets what the click
		// posts finish before rows are read.
		frame.findViewById(R.id.goback).performClick();
		idle(500);
	}

	/** drags a menu row by its handle and lets it go over another row */
	private static void drag(Activity frame, int from, int to) {
		ListView list = (ListView) frame.findViewById(R.id.books_booklist);
		View handle = bookRow(frame, from, R.id.book_item_drag_layout);
		// The x coordinate is the handle's centre in list coordinates. For example, a row
		// container left of 300, a handle left of 10 and a width of 40 give 300 + 10 + 20 = 330.
		int x = ((View) handle.getParent()).getLeft() + handle.getLeft() + handle.getWidth() / 2;
		// Both y values use half the handle's height below the row top, so the press and the
		// release land at the same height inside their rows.
		float fromY = list.getChildAt(from).getTop() + handle.getHeight() / 2;
		float toY = list.getChildAt(to).getTop() + handle.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// Down, a single move straight to the target row, then up, at t, t+50 and t+100. The
		// gesture never passes over the rows in between.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
		idle(100);
	}

	private static boolean pressBack(Activity frame) {
		// Returns whether the frame consumed the down event. The matching up is still sent so the
		// key press completes.
		boolean down = frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(500);
		return down;
	}

	@Test
	public void firstStartShowsTheDemoBookInTheMenuAndItsUnitsAndRemembersTheAppWasUsed() {
		ShellBookFrame frame = startApp(true);

		assertEquals("[演示课本 四年级下册]", books(frame).toString());
		assertEquals("演示课本 四年级下册", text(frame, R.id.unitword_book_name));
		assertEquals("15", text(frame, R.id.unitword_unit_total));
		ViewGroup units = (ViewGroup) frame.findViewById(R.id.unit_word_datalist);
		assertEquals(3, units.getChildCount());
		View unit = units.getChildAt(0);
		assertEquals("Unit 1  My school", text(unit, R.id.desc));
		assertEquals("5", text(unit, R.id.count));
		assertEquals(View.VISIBLE, unit.findViewById(R.id.no_grasp_progress).getVisibility());
		assertEquals(1, IniUtils.getInt("app_used", 0));
	}

	@Test
	public void myBooksOpenEditDeleteAndReorderKeptOnTheNextStart() throws Exception {
		ShellBookFrame frame = startApp(false);
		ProbeShell probe = start(ProbeShell.class, null);
		addDownloadedBook("050101");
		addDownloadedBook("060101");
		toggleMenu(frame);
		assertEquals("[演示课本 四年级下册, Book 050101, Book 060101]", books(frame).toString());

		bookRow(frame, 1, R.id.book_item_open_layout).performClick();
		idle(500);
		assertEquals("Book 050101", text(frame, R.id.unitword_book_name));
		assertEquals(2, ((ViewGroup) frame.findViewById(R.id.unit_word_datalist)).getChildCount());

		toggleMenu(frame);
		frame.findViewById(R.id.main_bom_edit).performClick();
		idle(100);
		assertEquals("取消", editText(frame));
		// The demo book's packet uses an l_ prefix, unlike the b_ packets of downloaded books.
		File demo = new File(BaseGlobalVariables.getResourcePath(), "l_042102.edp");
		bookRow(frame, 0, R.id.book_item_delete_layout).performClick();
		idle(100);
		assertEquals("[Book 050101, Book 060101]", books(frame).toString());
		assertFalse(demo.exists());
		assertNull(new BookHelper().getBook(BaseGlobalVariables.getApplicationId(), "042102"));
		assertTrue(probe.messages.contains(15));
		drag(frame, 1, 0);
		assertEquals("[Book 060101, Book 050101]", books(frame).toString());

		frame.findViewById(R.id.main_bom_edit).performClick();
		idle(100);
		assertEquals("编辑模式", editText(frame));
		// Once edit mode ends, the delete control of a row is no longer shown.
		assertFalse(bookRow(frame, 0, R.id.book_item_delete_layout).isShown());

		// the demo book is synced back on every start, after the saved order
		tearDown();
		frame = startApp(false);
		// The dragged order comes back with the demo book appended after it, and the book that was
		// open before the restart is open again.
		assertEquals("[Book 060101, Book 050101, 演示课本 四年级下册]", books(frame).toString());
		assertEquals("Book 050101", text(frame, R.id.unitword_book_name));
	}

	@Test
	public void inEditModeRowsDeleteInsteadOfOpeningAndDeletingTheOpenBookShowsTheNextThenTheStore()
			throws Exception {
		ShellBookFrame frame = startApp(false);
		addDownloadedBook("050101");
		toggleMenu(frame);
		assertFalse(bookRow(frame, 0, R.id.book_item_delete_layout).isShown());
		frame.findViewById(R.id.main_bom_edit).performClick();
		idle(100);
		bookRow(frame, 1, R.id.book_item_open_layout).performClick();
		idle(500);
		assertEquals("演示课本 四年级下册", text(frame, R.id.unitword_book_name));

		bookRow(frame, 0, R.id.book_item_delete_layout).performClick();
		idle(500);
		assertEquals("Book 050101", text(frame, R.id.unitword_book_name));
		assertEquals("编辑模式", editText(frame));

		toggleMenu(frame);
		frame.findViewById(R.id.main_bom_edit).performClick();
		idle(100);
		bookRow(frame, 0, R.id.book_item_delete_layout).performClick();
		idle(500);
		assertEquals("[]", books(frame).toString());
		assertTrue(frame.findViewById(R.id.online_book_list).isShown());
	}

	@Test
	public void backInEditModeLeavesItAndTheDraggedOrderIsKept() throws Exception {
		ShellBookFrame frame = startApp(false);
		addDownloadedBook("050101");
		toggleMenu(frame);
		frame.findViewById(R.id.main_bom_edit).performClick();
		idle(100);
		drag(frame, 1, 0);
		assertTrue(pressBack(frame));
		assertEquals("编辑模式", editText(frame));
		assertFalse(frame.isFinishing());

		tearDown();
		frame = startApp(false);
		assertEquals("[Book 050101, 演示课本 四年级下册]", books(frame).toString());
	}

	@Test
	public void backWithTheMenuOpenRestartsTheRootToCloseAndMenuExitAsksThenClosesEveryShell() {
		ShellBookFrame frame = startApp(false);
		assertTrue(pressBack(frame));
		assertNull(shadowOf(frame).getNextStartedActivity());
		pressBack(frame);
		Intent root = shadowOf(frame).getNextStartedActivity();
		assertEquals(ShellRootFrame.class.getName(), root.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, root.getFlags());
		assertTrue(frame.isFinishing());
		assertTrue(start(ShellRootFrame.class, root).isFinishing());

		tearDown();
		frame = startApp(false);
		ProbeShell other = start(ProbeShell.class, null);
		// onPrepareOptionsMenu fills the RoboMenu, and the exit entry is its last item.
		RoboMenu menu = new RoboMenu(frame);
		frame.onPrepareOptionsMenu(menu);
		MenuItem exit = menu.getItem(menu.size() - 1);
		assertEquals("退出", exit.getTitle().toString());
		frame.onOptionsItemSelected(exit);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The exit item only shows a dialog. Nothing finishes until its positive button is
		// clicked, and then the frame and the other running shell both finish.
		assertFalse(frame.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertTrue(frame.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void aUnitTapOpensItsWordList() {
		// Tapping the unit view at index 1 opens ShellWordList for book 042102, unit u2 and type
		// 0.
		ShellBookFrame frame = startApp(false);
		((ViewGroup) frame.findViewById(R.id.unit_word_datalist)).getChildAt(1).performClick();
		Intent words = shadowOf(frame).getNextStartedActivity();
		assertEquals(ShellWordList.class.getName(), words.getComponent().getClassName());
		assertEquals("042102", words.getStringExtra("book_id"));
		assertEquals("u2", words.getStringExtra("unit_id"));
		assertEquals(0, words.getIntExtra("type_id", -1));
	}

	/**
	 * Returns the text of the first TextView child of the edit button, which is 编辑模式 or 取消
	 * depending on the mode, or null if the button has no TextView child.
	 */
	private static String editText(Activity frame) {
		ViewGroup edit = (ViewGroup) frame.findViewById(R.id.main_bom_edit);
		for (int i = 0; i < edit.getChildCount(); i++) {
			if (edit.getChildAt(i) instanceof TextView) {
				return ((TextView) edit.getChildAt(i)).getText().toString();
			}
		}
		return null;
	}
}
