package com.iflytek.elpmobile.app.dictateword.book;

import static com.iflytek.elpmobile.app.user.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellOnlineBookDownload;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellUnitLists;
import com.iflytek.elpmobile.app.dictateword.welcomepage.ShellEnterSofte;
import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.GradeHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.PublisherHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.VolumeHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.SimpleBookInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The online book store as the app reaches it: the welcome's category sync, the book menu's
 * 在线课本, the grid and its filters, the detail of a free and of a priced book, against the
 * server replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineStoreTest {

	private static final String APP = "1000";

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		GlobalVariables.setUserName("");
		LocalServer.start(18080);
	}

	@After
	public void tearDown() {
		// destroyed, so that no later broadcast reaches them
		for (ActivityController<?> shell : mShells) {
			shell.pause().stop().destroy();
		}
		LocalServer.stop();
		GlobalVariables.setUserName("");
	}

	private final List<ActivityController<?>> mShells = new ArrayList<ActivityController<?>>();

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> shell = Robolectric.buildActivity(cls, intent).setup();
		mShells.add(shell);
		return shell.get();
	}

	/** the welcome (with its sync), then the book frame it opens, showing the store */
	private ShellBookFrame openStore() throws Exception {
		start(ShellEnterSofte.class, new Intent(RuntimeEnvironment.getApplication(), ShellEnterSofte.class));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new VolumeHelper().getVolumes(APP).size() > 0 && new GradeHelper().getGrades(APP).size() > 0
						&& new PublisherHelper().getPublishers(APP).size() > 0;
			}
		}));
		ShellBookFrame frame = start(ShellBookFrame.class,
				new Intent(RuntimeEnvironment.getApplication(), ShellBookFrame.class));
		frame.findViewById(R.id.booklist_btn_onlinebook).performClick();
		final GridView grid = (GridView) frame.findViewById(R.id.onlineBooks_list);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2 && grid.getChildCount() == 2;
			}
		}));
		return frame;
	}

	/** taps a book of the grid and starts the detail page the tap asks for */
	private ShellOnlineBookDownload openDetail(ShellBookFrame frame, int position) throws Exception {
		GridView grid = (GridView) frame.findViewById(R.id.onlineBooks_list);
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent intent = shadowOf(frame).getNextStartedActivity();
		assertEquals(ShellOnlineBookDownload.class.getName(), intent.getComponent().getClassName());
		final ShellOnlineBookDownload detail = start(ShellOnlineBookDownload.class, intent);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.online_bookinfo_bookName)).getText().length() > 0;
			}
		}));
		return detail;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static BookInfo stored(String id) {
		return new BookHelper().getBook(APP, id);
	}

	@Test
	public void startSyncsCategoriesAndMenuShowsStoreWithFilters() throws Exception {
		ShellBookFrame frame = openStore();
		assertTrue(frame.findViewById(R.id.online_book_list).isShown());
		// the header ("all") and the two grades of the catalogue, read from the synced table
		Spinner grade = (Spinner) frame.findViewById(R.id.grade_id);
		assertEquals(3, grade.getAdapter().getCount());
		assertEquals("六年级", grade.getAdapter().getItem(2).toString());
		assertEquals(2, ((Spinner) frame.findViewById(R.id.publish_id)).getAdapter().getCount());
		assertEquals(2, ((Spinner) frame.findViewById(R.id.volume_id)).getAdapter().getCount());
	}

	@Test
	public void gridListsServerBooksWithCoverAndPriceAndFilterNarrowsIt() throws Exception {
		ShellBookFrame frame = openStore();
		final GridView grid = (GridView) frame.findViewById(R.id.onlineBooks_list);
		String[][] expected = { { "五年级上册", "免费" }, { "六年级上册", "￥3.00" } };
		int[] badges = { R.drawable.price_green, R.drawable.price_orange };
		for (int i = 0; i < 2; i++) {
			View cell = grid.getChildAt(i);
			assertEquals(expected[i][0], ((TextView) cell.findViewById(R.id.online_book_desp)).getText());
			TextView price = (TextView) cell.findViewById(R.id.img_book_price);
			assertEquals(expected[i][1], price.getText());
			assertEquals(badges[i], shadowOf(price.getBackground()).getCreatedFromResId());
			// the cover downloaded from the server, not the placeholder
			final ImageView cover = (ImageView) cell.findViewById(R.id.online_book_cover);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(cover.getDrawable()).getCreatedFromResId() == -1;
				}
			}));
		}
		// a cell bound again to a cached book before the cover it asked for arrives keeps its own
		OnlineBook_MainAdapter adapter = (OnlineBook_MainAdapter) grid.getAdapter();
		View cell = grid.getChildAt(0);
		String own = new BookHelper().getThumbnailPath(((BookInfo) adapter.getItem(0)).getCoverPicture());
		final File other = new File(new BookHelper().getThumbnailPath(((BookInfo) adapter.getItem(1)).getCoverPicture()));
		assertTrue(other.delete());
		adapter.getView(1, cell, grid);
		adapter.getView(0, cell, grid);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return other.exists();
			}
		}));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		Drawable cover = ((ImageView) cell.findViewById(R.id.online_book_cover)).getDrawable();
		assertEquals(own, shadowOf(((BitmapDrawable) cover).getBitmap()).getCreatedFromPath());

		((Spinner) frame.findViewById(R.id.grade_id)).setSelection(2);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		}));
		assertEquals("060101", ((BookInfo) grid.getAdapter().getItem(0)).getId());
	}

	@Test
	public void freeBookDetailDownloadsIntoMyBooksAndOpens() throws Exception {
		ShellBookFrame frame = openStore();
		ShellOnlineBookDownload detail = openDetail(frame, 0);
		// back during a download cancels it
		detail.findViewById(R.id.layout_online_book_down).performClick();
		assertTrue(shown(detail, R.id.online_bookDownloading));
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(stored("050101"));

		final ShellOnlineBookDownload again = openDetail(frame, 0);
		assertEquals("五年级上册", ((TextView) again.findViewById(R.id.online_bookinfo_bookName)).getText());
		assertEquals("免费", ((TextView) again.findViewById(R.id.online_bookinfo_price)).getText());
		assertEquals("0.02", ((TextView) again.findViewById(R.id.online_bookinfo_bookSize)).getText());
		assertEquals("0", ((TextView) again.findViewById(R.id.online_bookinfo_downloadCount)).getText());
		assertEquals(10, ((ListView) again.findViewById(R.id.online_book_wordList)).getAdapter().getCount());
		assertTrue(shown(again, R.id.layout_online_book_down));

		again.findViewById(R.id.layout_online_book_down).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(again, R.id.layout_online_book_open);
			}
		}));
		assertEquals(100, ((ProgressBar) again.findViewById(R.id.online_bookDownloadpro)).getProgress());
		assertEquals(1, stored("050101").getBookType());
		// my books got the book through broadcast 2002
		ListView myBooks = (ListView) frame.findViewById(R.id.books_booklist);
		int found = 0;
		for (int i = 0; i < myBooks.getAdapter().getCount(); i++) {
			Object item = myBooks.getAdapter().getItem(i);
			if (item != null && "050101".equals(((SimpleBookInfo) item).getBookID())) {
				found++;
			}
		}
		assertEquals(1, found);

		again.findViewById(R.id.layout_online_book_open).performClick();
		Intent units = shadowOf(again).getNextStartedActivity();
		assertEquals(ShellUnitLists.class.getName(), units.getComponent().getClassName());
		ShellUnitLists list = start(ShellUnitLists.class, units);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ViewGroup) list.findViewById(R.id.unit_word_datalist)).getChildCount());
		assertFalse(shown(list, R.id.layout_pay_prompt));
	}

	@Test
	public void pricedBookGivesTrialAndStaysLockedUnpaid() throws Exception {
		ShellBookFrame frame = openStore();
		final ShellOnlineBookDownload detail = openDetail(frame, 1);
		assertEquals("3.00元", ((TextView) detail.findViewById(R.id.online_bookinfo_price)).getText());
		assertTrue(shown(detail, R.id.layout_online_book_pay));
		assertTrue(shown(detail, R.id.btn_online_book_experience_down));

		detail.findViewById(R.id.btn_online_book_pay).performClick();
		assertEquals("请登录后购买", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.btn_online_book_experience_down).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(detail, R.id.btn_online_book_experience_open);
			}
		}));
		assertEquals(0, stored("060101").getBookType());
		assertEquals(1, Director.getInstance().getBookUnits("060101").size());

		GlobalVariables.setUserName("tom");
		detail.findViewById(R.id.btn_online_book_pay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(detail, R.id.btn_online_book_experience_open));
		assertFalse(Director.getInstance().isAvailable(stored("060101")));
		// the trial stays: the detail opened again offers it to open, still with the pay button
		ShellOnlineBookDownload again = openDetail(frame, 1);
		assertTrue(shown(again, R.id.btn_online_book_experience_open));
		assertTrue(shown(again, R.id.layout_online_book_pay));

		detail.findViewById(R.id.btn_online_book_experience_open).performClick();
		Intent units = shadowOf(detail).getNextStartedActivity();
		ShellUnitLists list = start(ShellUnitLists.class, units);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(list, R.id.layout_pay_prompt));
		assertEquals(0, ((ViewGroup) list.findViewById(R.id.unit_word_datalist)).getChildCount());
	}
}
