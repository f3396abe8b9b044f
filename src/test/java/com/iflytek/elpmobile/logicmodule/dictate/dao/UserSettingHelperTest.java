/*
 * Checks UserSettingHelper against a fresh Setting table: every getter returns its default, and
 * reading all of them twice leaves exactly one row per key. setUp gives the Director singleton the
 * application context before any helper touches the database, and tearDown closes it.
 */
package com.iflytek.elpmobile.logicmodule.dictate.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings store: a setting never stored reads as its default, which is stored once.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingHelperTest {

	@Before
	public void setUp() {
		Director.getInstance().InitContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		Director.getInstance().close();
	}

	@Test
	public void aFreshStoreReadsTheDefaultsAndKeepsOneRowPerKey() {
		UserSettingHelper store = new UserSettingHelper();
		// Two passes, so the second reads the rows the first pass stored and would catch a getter
		// that inserts its default again on every read.
		for (int read = 0; read < 2; read++) {
			assertEquals("3001", store.getTypeSet());
			assertEquals("15", store.getDownloadBook());
			assertEquals("2018", store.getWordShowState());
			assertEquals("1", store.getReadTimes());
			assertEquals("15", store.getSwitchTime());
			assertEquals("10", store.getIdentifySwitchTime());
			assertEquals("10", store.getEyeProtectDuration());
			assertTrue(store.getAutoRecordType() && store.getAutoRemindType() && store.getWordHiddenType()
					&& store.getPromptToneType() && store.getShakeType() && store.getPushInformation()
					&& store.getEyeProtectType());
		}
		// Fourteen key groups matches the fourteen getters read above, seven strings and seven
		// booleans.
		Cursor cur = SQLiteHelper.getInstance().rawQuery("SELECT key, COUNT(*) FROM Setting GROUP BY key", null);
		assertEquals(14, cur.getCount());
		while (cur.moveToNext()) {
			// The key is the assertion message, so a failure names the duplicated setting.
			assertEquals(cur.getString(0), 1, cur.getInt(1));
		}
		cur.close();
	}
}
