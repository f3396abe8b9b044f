/*
 * Checks that the eye protection reminder, started by the book frame, pauses a running dictation
 * and that ignoring it lets the dictation go on. AppState.start and stop bracket the test. The
 * book frame opens first, and the clock is moved to 5 s before the 10-minute limit. The paper
 * dictation then opens, and the helper idle() moves looper time while letting a little real time
 * pass, because the dictation's progress bar counts real time.
 */
package com.iflytek.elpmobile.app.prober.eyeprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.book.ShellBookFrame;
import com.iflytek.elpmobile.app.dictateword.paper_dictate.ShellPaperDictate;
import com.iflytek.elpmobile.app.dictateword.setting.AppState;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;

import com.iflytek.elpmobile.app.user.ScreenTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Eye protection as the book frame starts it: after its minutes of use the dictation in front
 * pauses under the reminder; 忽略 lets it go on.
 */
@RunWith(RobolectricTestRunner.class)
public class EyeProtectTest {

	@Before
	public void setUp() {
		AppState.start();
	}

	@After
	public void tearDown() {
		AppState.stop();
	}

	/** app time passes; the dictation's bar counts real time, so a little of that passes too */
	private static void idle(long ms) throws InterruptedException {
		// Each call moves the clock ms + 100. For example, idle(3000) moves it 3100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void afterItsMinutesDictationPausesUnderTheReminderAndIgnoreResumesIt() throws Exception {
		// The defaults are relied on: protection on and a 10-minute duration.
		assertTrue(GlobalVariables.getEyeProtectType());
		assertEquals(10, GlobalVariables.getEyeProtectDuration());
		AppState.open(ShellBookFrame.class, null);
		// 600000 − 5000 = 595000 ms, plus the helper's 100, so the clock stands at 595100 ms.
		idle(10 * 60 * 1000 - 5000);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShellPaperDictate.class)
				.putExtra("book_id", "042102").putExtra("unit_id", "u1").putExtra("type_id", 0);
		ShellPaperDictate paper = AppState.open(ShellPaperDictate.class, intent);
		ProgressBar bar = (ProgressBar) paper.findViewById(R.id.paper_dictate_mp3_progress);
		// 595100 + 3100 = 598200 ms, still short of 600000, so no reminder has shown.
		idle(3000);
		assertTrue(bar.getProgress() < bar.getMax());
		assertTrue(ShadowDialog.getLatestDialog() == null);
		// 598200 + 3100 = 601300 ms passes the 10-minute mark, and the reminder shows.
		idle(3000);
		Dialog remind = ShadowDialog.getLatestDialog();
		assertTrue(remind.isShowing());
		int paused = bar.getProgress();
		idle(3000);
		// The progress is unchanged after 3 s, so the dictation is paused under the dialog.
		assertEquals(paused, bar.getProgress());

		remind.findViewById(R.id.eyeprotect_ignore).performClick();
		idle(1000);
		assertFalse(remind.isShowing());
		int resumed = bar.getProgress();
		idle(1000);
		// The bar value falls while the dictation plays, so a smaller value shows it running
		// again.
		assertTrue(bar.getProgress() < resumed);
	}
}
