package com.iflytek.elpmobile.logicmodule.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.logicmodule.book.cache.BookManager;
import com.iflytek.elpmobile.logicmodule.book.cache.DetailManager;
import com.iflytek.elpmobile.logicmodule.book.cache.ResourcePacketManager;
import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.DemoResourceHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.DetailInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.dao.TablesAdapter;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.WordHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.utils.PackageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The demo book, from its raw packet to the book table, its units and its words, as the start of
 * the app loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoBookTest {

	private TablesAdapter mTables;
	private BookManager mBooks;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		mTables = new TablesAdapter(context).open();
		DemoResourceHelper.syncDemoResource(context, R.raw.l_042102);
		mBooks = new BookManager();
		mBooks.loadBooks(new ResourcePacketManager());
	}

	@After
	public void tearDown() {
		mTables.close();
		SQLiteHelper.close();
	}

	@Test
	public void demoPacketFillsTheBookTableWithReadableUnitsAndWords() throws Exception {
		List<BookInfo> rows = new BookHelper().getBooks(BaseGlobalVariables.getApplicationId());
		assertEquals(1, rows.size());
		BookInfo book = mBooks.getBook("042102");
		assertTrue(mBooks.isExitBook(book));
		assertTrue(mBooks.openBook(book));
		assertNotNull(mBooks.getFilePosition(book, "cover.jpg"));

		List<UnitInfo> units = new ArrayList<UnitInfo>(mBooks.getUnits("042102"));
		assertEquals(3, units.size());
		for (UnitInfo unit : units) {
			assertEquals(5, unit.getValidCount());
		}

		UnitInfo unit = units.get(0);
		WordHelper helper = new WordHelper();
		List<DetailInfo> words = new ArrayList<DetailInfo>(mBooks.getUnitWords(new DetailManager(), unit, helper));
		assertEquals(5, words.size());
		WordInfo word = (WordInfo) words.get(0);
		assertEquals("library", word.getName());
		assertEquals("图书馆", word.getTranslate());
		assertTrue(mBooks.loadDetail(unit, word, helper));
		assertTrue(word.isValid());
		assertFalse(word.getSpell().length() == 0);

		PackageUtils.FilePosition pos = mBooks.getFilePosition(unit, word.getMp3Key());
		RandomAccessFile packet = new RandomAccessFile(mBooks.getResPackageFullName(unit), "r");
		byte[] head = new byte[2];
		packet.seek(pos.getOffset());
		packet.readFully(head);
		packet.close();
		assertEquals(1152, pos.getSize());
		assertTrue((head[0] & 0xff) == 0xff || (head[0] == 'I' && head[1] == 'D'));
	}

	@Test
	public void unitsOfABookStayKnownWhenItsPacketIsDeleted() {
		BookInfo book = mBooks.getBook("042102");
		assertNull(mBooks.getUnit(null, "u1"));
		assertEquals("u2", mBooks.getUnit(book, "u2").getUnitId());
		assertTrue(new File(mBooks.getResPackageFullName(book)).delete());
		assertEquals("u2", mBooks.getUnit(book, "u2").getUnitId());
		assertFalse(mBooks.isExitBook(book));
	}

	@Test
	public void settingsKeepOneRowPerKeyAcrossAClosedHandle() {
		UserSettingHelper settings = new UserSettingHelper();
		assertEquals("3001", settings.getTypeSet());
		SQLiteHelper.close();
		settings = new UserSettingHelper();
		settings.updateTypeSet("3002");
		assertEquals("3002", settings.getTypeSet());
		Cursor cur = SQLiteHelper.getInstance().rawQuery("SELECT COUNT(*) FROM Setting WHERE key=?",
				new String[] { "typeset" });
		cur.moveToFirst();
		assertEquals(1, cur.getInt(0));
		cur.close();
	}
}
