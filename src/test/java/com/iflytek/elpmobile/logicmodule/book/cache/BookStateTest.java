/*
 * Drives Director.getBookState and isAvailable with records built by book. A book's state follows
 * from its price and from the pay ids the Director holds, which are added directly or loaded by
 * initPayIDs for the current user. A stored row also counts, but only while its checksum matches
 * the file on disk. tearDown resets the user name, because the pay test changes it, and then
 * closes the Director.
 */
package com.iflytek.elpmobile.logicmodule.book.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookDetailInfo;
import com.iflytek.elpmobile.logicmodule.book.model.BookState;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.trade.AlipayProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The states of an online book: what a free, a priced, a paid and a stored book
 * offer, and a stored copy whose checksum no longer matches counting as not downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStateTest {

	private Director mDirector;

	@Before
	public void setUp() {
		mDirector = Director.getInstance();
		mDirector.InitContext(RuntimeEnvironment.getApplication());
		mDirector.loadDataContext();
	}

	@After
	public void tearDown() {
		BaseGlobalVariables.setUserName("");
		mDirector.close();
	}

	/**
	 * Only id, app id, price and resource are set; the resource file name is b_ followed by the
	 * id.
	 */
	private static BookDetailInfo book(String id, String price) {
		BookDetailInfo book = new BookDetailInfo();
		book.setId(id);
		book.setAppId(BaseGlobalVariables.getApplicationId());
		book.setPrice(price);
		book.setResource("http://127.0.0.1:18080/res/files/b_" + id + ".edp");
		return book;
	}

	@Test
	public void pricedBookNeedsPayUntilItsIdIsPaid() {
		// The free price text gives down, and the book counts as available.
		assertEquals(BookState.down, mDirector.getBookState(book("900001", "免费")));
		assertTrue(mDirector.isAvailable(book("900001", "免费")));

		BookDetailInfo priced = book("900002", "3.00");
		// Any other price gives pay_and_down, and the book stays unavailable until its id is among
		// the pay ids.
		assertEquals(BookState.pay_and_down, mDirector.getBookState(priced));
		assertFalse(mDirector.isAvailable(priced));
		mDirector.addPayId("900002");
		assertEquals(BookState.down, mDirector.getBookState(priced));
		// cleanPayIDs drops the id again, so the priced book is unavailable once more.
		mDirector.cleanPayIDs();
		assertFalse(mDirector.isAvailable(priced));

		// paid ids come from the billing proxy, for the current user only
		AlipayProxy.getInstance().setPaidForTest("amy", "900002");
		// Loaded while the user name is still the reset one, so the id paid under the other name
		// is not picked up.
		mDirector.initPayIDs(RuntimeEnvironment.getApplication());
		assertFalse(mDirector.isAvailable(priced));
		BaseGlobalVariables.setUserName("amy");
		// After switching the user name, loading again picks the id up.
		mDirector.initPayIDs(RuntimeEnvironment.getApplication());
		assertTrue(mDirector.isAvailable(priced));
	}

	@Test
	public void storedCopyOpensUntilItsChecksumChanges() throws Exception {
		BookDetailInfo priced = book("900003", "3.00");
		File file = new File(BaseGlobalVariables.getResourcePath() + "b_900003.edp");
		// Same file name as the resource URL, under the resource path, with its current checksum
		// saved in the row.
		write(file, "trial");
		priced.setCheckSum(BookHelper.checkSum(file.getPath()));
		priced.setBookType(0);
		new BookHelper().insertBook(priced);

		BookDetailInfo fromServer = book("900003", "3.00");
		fromServer.setBookType(1);
		// A stored row whose checksum matches gives pay_and_open, although the price alone would
		// give pay_and_down.
		assertEquals(BookState.pay_and_open, mDirector.getBookState(fromServer));
		// the stored type wins over the server's
		assertEquals(0, fromServer.getBookType());

		// Changing the content breaks the checksum, so the state falls back to pay_and_down and
		// both the row and the file are removed.
		write(file, "changed");
		assertEquals(BookState.pay_and_down, mDirector.getBookState(fromServer));
		assertNull(new BookHelper().getBook(BaseGlobalVariables.getApplicationId(), "900003"));
		assertFalse(file.exists());
	}

	private static void write(File file, String text) throws Exception {
		// Creates the resource directory on first use.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
