/*
 * Checks MutiTimeMediaPlayer, which plays one clip, given by offset and length inside a file
 * descriptor, a set number of times with a pause between plays. Events from its status listener
 * are recorded as strings and compared after advancing the main looper's clock. setUp opens an
 * empty temporary file only to get a real FileDescriptor. The ShadowMediaPlayer media info
 * registered for the (descriptor, offset, length) source decides whether the clip can be prepared
 * and how long it lasts. tearDown closes the stream.
 */
package com.iflytek.elpmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MutiTimeMediaPlayerTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private FileInputStream mIn;

	private FileDescriptor mFd;

	/**
	 * Events in arrival order: "playN" when play N starts, "doneN" on a completion, "stop" on
	 * stop.
	 */
	private final List<String> mEvents = new ArrayList<String>();

	private final MutiTimeMediaPlayer.OnPlayerStatusListener mListener = new MutiTimeMediaPlayer.OnPlayerStatusListener() {
		@Override
		public void OnPlay(int n) {
			mEvents.add("play" + n);
		}

		@Override
		public void OnStop() {
			mEvents.add("stop");
		}

		@Override
		public void OnCompletion(int n) {
			mEvents.add("done" + n);
		}
	};

	@Before
	public void setUp() throws Exception {
		mIn = new FileInputStream(mTmp.newFile("packet"));
		mFd = mIn.getFD();
	}

	@After
	public void tearDown() throws Exception {
		mIn.close();
	}

	private static void idle(int ms) {
		// Advances the main looper's clock by ms and runs everything that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void repeatsWithIntervalAndHoldsBackWhilePaused() {
		// The source at offset 100, length 50 lasts 200 ms and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mFd, 100, 50),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		// Three plays of that source with 1500 ms between them.
		MutiTimeMediaPlayer player = MutiTimeMediaPlayer.createPlayer(
				RuntimeEnvironment.getApplication(), mFd, 100, 50, 3, 1500);
		player.setOnPlayerStatusListener(mListener);
		player.start();
		assertEquals("[play1]", mEvents.toString());

		// 250 ms covers the 200 ms clip, so the first play completes.
		idle(250);
		assertEquals("[play1, done1]", mEvents.toString());

		// paused during the interval: the next play waits for setRestore
		player.setPause(true);
		// 5000 ms is far past the 1500 ms interval, yet no second play starts while paused.
		idle(5000);
		assertEquals("[play1, done1]", mEvents.toString());
		player.setPause(false);
		player.setRestore();
		// Each step outlasts what it must cover, a 200 ms play or the 1500 ms interval, giving
		// play 2, the gap and play 3.
		idle(250);
		idle(1600);
		idle(250);
		assertEquals("[play1, done1, play2, done2, play3, done3]", mEvents.toString());

		// With all three plays done, 5000 more ms start no fourth, and stop still reports.
		idle(5000);
		player.stop();
		assertEquals("[play1, done1, play2, done2, play3, done3, stop]", mEvents.toString());
	}

	@Test
	public void unplayableClipCompletesOnceAndStopReportsAtOnce() {
		// no media info is registered for this source, so it cannot be prepared
		MutiTimeMediaPlayer player = MutiTimeMediaPlayer.createPlayer(
				RuntimeEnvironment.getApplication(), mFd, 7, 9, 2, 0);
		player.setOnPlayerStatusListener(mListener);
		player.start();
		idle(1000);
		// Only one event, "done2", and no play events at all.
		assertEquals("[done2]", mEvents.toString());

		mEvents.clear();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mFd, 0, 10),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		player = MutiTimeMediaPlayer.createPlayer(RuntimeEnvironment.getApplication(), mFd, 0, 10, 2, 0);
		player.setOnPlayerStatusListener(mListener);
		player.start();
		// Stopping right after start: play1 was already reported, then stop.
		player.stop();
		assertEquals("[play1, stop]", mEvents.toString());
		// A second of idle after stop brings no completion or further play.
		idle(1000);
		assertEquals("[play1, stop]", mEvents.toString());
	}
}
