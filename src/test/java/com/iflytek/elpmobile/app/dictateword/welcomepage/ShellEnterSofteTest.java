/*
 * Drives the welcome activity under Robolectric's paused main looper. start() builds and sets it
 * up, then moves the clock 1100 ms so that both the delayed data load and the step after it have
 * run. Each test reads the outcome from the shadow activity's queue of started intents. On a first
 * run, the demo book reaches the book store and the Director cache, and the guide pager waits for
 * the user. With the saved app_used flag, or on message 2105, the book frame is started and the
 * welcome finishes. tearDown destroys the activity and closes the Director singleton, so every
 * test begins with an empty cache.
 */
package com.iflytek.elpmobile.app.dictateword.welcomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.book.ShellBookFrame;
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

import java.time.Duration;

/**
 * The welcome shell as the launcher opens it: guide pages and end page on the first run, with the
 * demo book loaded meanwhile; straight on to the book frame once the app has been used.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellEnterSofteTest {

	/**
	 * Set only by start(). tearDown dereferences it, so every test must call start(), or tearDown
	 * fails with a NullPointerException.
	 */
	private ActivityController<ShellEnterSofte> mController;

	private ShellEnterSofte start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShellEnterSofte.class);
		mController = Robolectric.buildActivity(ShellEnterSofte.class, intent).setup();
		// the data loads after 10 ms, the guide or the book frame follows a second later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		return mController.get();
	}

	/** the book frame, which would close the Director on its way out, is never created here */
	@After
	public void tearDown() {
		mController.destroy();
		Director.getInstance().close();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so this can be called once per start.
	 * A second call would see null, or a later intent.
	 */
	private static void assertOpensBookFrame(ShellEnterSofte welcome) {
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ShellBookFrame.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void firstRunLoadsTheDemoBookShowsTheGuideAndItsEndPageEntersTheBookFrame() {
		ShellEnterSofte welcome = start();

		// The book must be in the stored book list for the application id and also in the
		// Director's in-memory list. The cache must count 15 valid words for it.
		assertEquals("042102", new BookHelper().getBooks(BaseGlobalVariables.getApplicationId()).get(0).getId());
		BookInfo demo = Director.getInstance().getBooks().get(0);
		assertEquals("042102", demo.getId());
		assertEquals(15, Director.getInstance().getValidCount(demo.getId()));

		ViewPager pager = (ViewPager) welcome.findViewById(R.id.enter_softeware_main_Pager);
		// Five guide pages, so the end page that holds the login and jump views has index 4.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.enter_softeware_main_frame).getVisibility());
		// Null shows that nothing has been started while the guide waits.
		assertNull(shadowOf(welcome).getNextStartedActivity());

		// Jumping without smooth scrolling and then draining the looper makes page 4 attached.
		// findViewById on the pager only finds the end page's views after that.
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(pager.findViewById(R.id.enter_softeware_main_login));
		pager.findViewById(R.id.enter_softeware_main_jumpmain).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensBookFrame(welcome);
	}

	@Test
	public void savedAppUsedSkipsTheGuide() {
		NetworkUtils.onInitContext(RuntimeEnvironment.getApplication());
		// Written before start() so that the welcome reads the flag during its load and goes past
		// the guide.
		IniUtils.putInt("app_used", 1);
		assertOpensBookFrame(start());
	}

	@Test
	public void message2105AlsoOpensTheBookFrame() {
		ShellEnterSofte welcome = start();
		// Checked empty first, so the intent asserted afterwards can only come from the broadcast.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// Sent with no sender and no payload. The message number alone must lead to the book
		// frame.
		AppModule.instace().broadcast(null, 2105, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensBookFrame(welcome);
	}
}
