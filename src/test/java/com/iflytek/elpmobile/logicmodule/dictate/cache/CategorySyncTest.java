/*
 * Checks that Director's resource-data upgrade refetches a category list only when the stored
 * modify time for that list's key no longer matches. setUp starts a LocalServer on port 18080,
 * gives the Director singleton the Robolectric application and loads its data context; tearDown
 * closes the director and then stops the server. The test runs one sync from empty, then plants a
 * "mark" row in both the grade and publisher tables. It ages only the grade entry's stored time,
 * syncs again and checks which table was replaced.
 */
package com.iflytek.elpmobile.logicmodule.dictate.cache;

import static com.iflytek.elpmobile.app.user.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.elpmobile.logicmodule.book.dao.GradeHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.PublisherHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.ResourceDataHelper;
import com.iflytek.elpmobile.logicmodule.book.model.CategoryInfo;
import com.iflytek.elpmobile.logicmodule.book.model.GradeInfo;
import com.iflytek.elpmobile.logicmodule.book.model.PublisherInfo;
import com.iflytek.elpmobile.logicmodule.book.model.ResourceDataInfo;
import com.iflytek.elpmobile.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start's category sync fetches a list only when its key is new or its time changed.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySyncTest {

	private static final String APP = "1000";

	private Director mDirector;

	@Before
	public void setUp() throws Exception {
		LocalServer.start(18080);
		mDirector = Director.getInstance();
		mDirector.InitContext(RuntimeEnvironment.getApplication());
		mDirector.loadDataContext();
	}

	@After
	public void tearDown() {
		mDirector.close();
		LocalServer.stop();
	}

	/**
	 * Scans the list in order and returns true at the first entry whose code equals code, so an
	 * empty list gives false; code must be non-null because equals is called on it.
	 */
	private static boolean hasCode(String code, List<? extends CategoryInfo> list) {
		for (CategoryInfo info : list) {
			if (code.equals(info.getCode())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void onlyAListWhoseTimeChangedIsFetchedAgain() throws Exception {
		// The first upgrade fills empty tables, and waitFor keeps polling until three resource
		// entries, two grades and one publisher are stored, because the sync completes off the
		// calling thread.
		mDirector.upgradeResourceDataList();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new ResourceDataHelper().getResourceDatas(APP).size() == 3
						&& new GradeHelper().getGrades(APP).size() == 2
						&& new PublisherHelper().getPublishers(APP).size() == 1;
			}
		}));
		// marks in both tables: a fetched list replaces its table
		GradeInfo grade = new GradeInfo();
		grade.setCode("mark");
		new GradeHelper().insertGrade(grade);
		PublisherInfo publisher = new PublisherInfo();
		publisher.setCode("mark");
		new PublisherHelper().insertPublisher(publisher);
		ResourceDataInfo old = new ResourceDataInfo();
		// Only the grade entry gets an old time, so only its list should differ from the server's;
		// the publisher entry keeps the time the first sync stored.
		old.setKey(ResourceDataManager.GRADE_INFO);
		old.setModifyTime("2000-01-01 00:00:00");
		new ResourceDataHelper().updateResourceData(old);

		mDirector.upgradeResourceDataList();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !hasCode("mark", new GradeHelper().getGrades(APP));
			}
		}));
		// The grade mark vanishing shows the grade fetch is done; the sleep and a main-looper idle
		// give any publisher fetch that had started time to land before its absence is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hasCode("mark", new PublisherHelper().getPublishers(APP)));
		// Two grades, not three, shows the refetched list replaced the table instead of being
		// added to the mark row.
		assertEquals(2, new GradeHelper().getGrades(APP).size());
		assertFalse("2000-01-01 00:00:00".equals(
				new ResourceDataHelper().getResourceDatas(APP).get(ResourceDataManager.GRADE_INFO).getModifyTime()));
	}
}
