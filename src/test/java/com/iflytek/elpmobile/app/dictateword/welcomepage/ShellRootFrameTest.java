/*
 * Starts the launcher three times from one intent, changing only the shadow external storage state
 * and the intent flags. After each start it checks whether the welcome screen was started and
 * whether the launcher finishes.
 */
package com.iflytek.elpmobile.app.dictateword.welcomepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher: on to the welcome screen with a storage card, a toast and finish without one,
 * and finish at once when reopened with exactly FLAG_ACTIVITY_CLEAR_TOP (exit by back key).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellRootFrameTest {

	private static ShellRootFrame start(Intent intent) {
		return Robolectric.buildActivity(ShellRootFrame.class, intent).setup().get();
	}

	@Test
	public void startOpensWelcomeOnlyWithStorageAndNotWhenClearTop() {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), ShellRootFrame.class);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each call builds a new activity instance, so the three starts do not share activity
		// state. The shadow storage state and the latest toast are shared between them.
		ShellRootFrame root = start(launch);
		Intent next = shadowOf(root).getNextStartedActivity();
		assertEquals(ShellEnterSofte.class.getName(), next.getComponent().getClassName());
		assertFalse(root.isFinishing());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		root = start(launch);
		// getTextOfLatestToast reads the most recent toast in the test. The earlier mounted start
		// showed none, so this toast comes from the removed card.
		assertEquals("请插入存储卡！", ShadowToast.getTextOfLatestToast());
		assertTrue(root.isFinishing());
		assertNull(shadowOf(root).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Copying the intent leaves launch without flags. setFlags replaces all flags, so the copy
		// carries exactly FLAG_ACTIVITY_CLEAR_TOP.
		root = start(new Intent(launch).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		assertTrue(root.isFinishing());
		assertNull(shadowOf(root).getNextStartedActivity());
	}
}
