/*
 * Runs the Director's start-up load against the bundled demo data and reads the result back at
 * each level. It checks the book table, the units, the words, and a word's audio offset inside the
 * unit's resource packet. setUp gives the Director the application context before loading, and
 * tearDown closes it, so each test starts from a fresh load. Two further tests call the settings
 * and user-password helpers directly.
 */
package com.iflytek.elpmobile.logicmodule.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserInfoHelper;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.utils.PackageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The demo book, from its raw packet to the book table, its units and its words, as the start of
 * the app loads it.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoBookTest {

	private Director mDirector;

	@Before
	public void setUp() {
		mDirector = Director.getInstance();
		mDirector.InitContext(RuntimeEnvironment.getApplication());
		mDirector.loadDataContext();
	}

	@After
	public void tearDown() {
		mDirector.close();
	}

	@Test
	public void loadDataContextPutsTheDemoBookInTheBookTableWithReadableUnitsAndWords() throws Exception {
		// The table holds exactly one book for this application id, and the Director's own list
		// agrees.
		assertEquals(1, new BookHelper().getBooks(BaseGlobalVariables.getApplicationId()).size());
		List<BookInfo> books = mDirector.getBooks();
		assertEquals(1, books.size());
		BookInfo book = books.get(0);
		assertEquals("042102", book.getId());
		assertTrue(mDirector.isAvailable(book));

		// Copied into an ArrayList so units can be read by index, whatever collection getBookUnits
		// returns.
		List<UnitInfo> units = new ArrayList<UnitInfo>(mDirector.getBookUnits(book.getId()));
		assertEquals(3, units.size());
		for (UnitInfo unit : units) {
			// Every unit reports five valid words, and the first unit's word list below has
			// exactly that many.
			assertEquals(5, unit.getValidCount());
		}

		UnitInfo unit = units.get(0);
		List<WordInfo> words = mDirector.getUnitWords(book, unit);
		assertEquals(5, words.size());
		WordInfo word = words.get(0);
		assertEquals("library", word.getName());
		assertEquals("图书馆", word.getTranslate());
		// After loadWord the word carries a non-empty spelling.
		assertTrue(mDirector.loadWord(unit, word));
		assertFalse(word.getSpell().length() == 0);
		// a copy, as word identify makes of its pack, keeps the packet the word is read from
		WordInfo copy = new WordInfo();
		copy.assign(word);
		assertEquals(word.getResource(), copy.getResource());

		// Offset and size of this word's audio inside the unit's packet; for this first word the
		// size is 1152 bytes.
		PackageUtils.FilePosition pos = mDirector.getMp3Position(unit, word);
		assertEquals(1152, pos.getSize());
		RandomAccessFile packet = new RandomAccessFile(mDirector.getResPackFullName(unit), "r");
		byte[] head = new byte[2];
		packet.seek(pos.getOffset());
		packet.readFully(head);
		packet.close();
		// The bytes at that offset must start with 0xff or spell ID, as an MP3 frame or an ID3 tag
		// begins, so the offset points at the start of the audio.
		assertTrue((head[0] & 0xff) == 0xff || (head[0] == 'I' && head[1] == 'D'));
	}

	@Test
	public void deletingABookDeletesItsNewWordsAndTheDemoComesBackOnTheNextLoad() {
		BookInfo book = mDirector.getBook("042102");
		// With a null book no unit is found, even by a name that exists.
		assertNull(mDirector.getUnit(null, "u2"));
		UnitInfo unit = mDirector.getUnit(book, "u2");
		// Index 1 is the unit's second word.
		WordInfo word = mDirector.getUnitWords(book, unit).get(1);
		assertTrue(mDirector.updateNewWords(book, unit, word));
		assertEquals(1, mDirector.getAllNewWords().size());

		// Deleting the book also removes the new word saved from it and leaves the book list
		// empty.
		assertTrue(mDirector.deleteBookResource("042102"));
		assertEquals(0, mDirector.getAllNewWords().size());
		assertEquals(0, mDirector.getBooks().size());

		// Closing and loading again brings the demo book back, so a delete lasts only until the
		// next load.
		mDirector.close();
		mDirector.loadDataContext();
		assertEquals("042102", mDirector.getBooks().get(0).getId());
	}

	@Test
	public void settingsKeepOneRowPerKeyAcrossAClosedHandle() {
		// Closed first, so the writes below go through a handle obtained again after close.
		SQLiteHelper.close();
		UserSettingHelper settings = new UserSettingHelper();
		settings.updateTypeSet("3002");
		assertEquals("3002", settings.getTypeSet());
		// Counting rows for the key shows that the update left exactly one row for it.
		Cursor cur = SQLiteHelper.getInstance().rawQuery("SELECT COUNT(*) FROM Setting WHERE key=?",
				new String[] { "typeset" });
		cur.moveToFirst();
		assertEquals(1, cur.getInt(0));
		cur.close();
	}

	@Test
	public void aSavedPasswordIsNotKeptAsTyped() {
		assertTrue(new UserInfoHelper().updateUserPassword("secret12", 1));
		String stored = new UserInfoHelper().getPassword();
		// The stored value must be non-empty and must not contain the typed password.
		assertFalse(stored.isEmpty() || stored.contains("secret12"));
	}
}
