package com.slidingmenu.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	private SlidingMenu mMenu;
	private View mContent;
	private View mMenuView;
	private final StringBuilder mEvents = new StringBuilder();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mContent = new FrameLayout(activity);
		activity.setContentView(mContent);
		mMenuView = new View(activity);
		mMenu = new SlidingMenu(activity);
		mMenu.setMode(SlidingMenu.LEFT);
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mMenu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		mMenu.setMenu(mMenuView);
		mMenu.setBehindWidth(200);
		mMenu.setBehindScrollScale(0.0f);
		mMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				mEvents.append("opened ");
			}
		});
		mMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				mEvents.append("closed ");
			}
		});
		settle();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void toggleShowsAndHidesTheMenu() {
		assertFalse(mMenuView.isShown());
		mMenu.toggle();
		settle();
		assertTrue(mMenu.isMenuShowing());
		assertTrue(mMenuView.isShown());
		assertEquals(200f, mContent.getTranslationX(), 0.5f);
		mMenu.toggle();
		settle();
		assertFalse(mMenu.isMenuShowing());
		assertFalse(mMenuView.isShown());
		assertEquals(0f, mContent.getTranslationX(), 0.5f);
		assertEquals("opened closed ", mEvents.toString());
	}

	@Test
	public void swipeRightOpensAndTapOnTheContentCloses() {
		touch(MotionEvent.ACTION_DOWN, 20);
		touch(MotionEvent.ACTION_MOVE, 120);
		touch(MotionEvent.ACTION_MOVE, 260);
		touch(MotionEvent.ACTION_UP, 260);
		settle();
		assertTrue(mMenu.isMenuShowing());
		touch(MotionEvent.ACTION_DOWN, 300);
		touch(MotionEvent.ACTION_UP, 300);
		settle();
		assertFalse(mMenu.isMenuShowing());
		assertEquals("opened closed ", mEvents.toString());
	}

	private void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, 100, 0);
		mMenu.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
