/*
 * Exercises the feedback and recommended-app screens, reached from the settings screen. setUp and
 * tearDown start and stop the app through ScreenTestSupport around every test. follow clicks a
 * button on one screen and returns the screen it opens. Sending and loading finish on other
 * threads, so waitFor polls a condition until it holds. Results are checked against what
 * LocalServer recorded or served.
 */
package com.iflytek.elpmobile.app.feedback;

import static com.iflytek.elpmobile.app.user.ScreenTestSupport.follow;
import static com.iflytek.elpmobile.app.user.ScreenTestSupport.openSettings;
import static com.iflytek.elpmobile.app.user.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.app.apk_3rd.Shell3rdApk;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.user.ScreenTestSupport;
import com.iflytek.elpmobile.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Feedback and recommended apps from the settings screen, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CenterScreensTest {

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.startApp();
	}

	@After
	public void tearDown() {
		ScreenTestSupport.stopApp();
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndSentWithItsContact() throws Exception {
		final ShellFeedbackFrame screen = follow(openSettings(), R.id.user_setting_feedback_btn,
				ShellFeedbackFrame.class);
		// An empty send is refused locally with a toast.
		screen.findViewById(R.id.feedback_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.feedback_content)).setText("多一些单元");
		// The counter shows the content's length over the limit: five characters out of 500.
		assertEquals("5/500", ((TextView) screen.findViewById(R.id.feedback_content_length)).getText().toString());
		((EditText) screen.findViewById(R.id.feedback_contact_edit)).setText("tom@example.com");
		screen.findViewById(R.id.feedback_send).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		}));
		// The server records exactly one entry: the content and the contact joined by " | ".
		assertEquals(Arrays.asList("多一些单元 | tom@example.com"), LocalServer.getFeedback());
	}

	@Test
	public void recommendedAppsListTheServersAppsAndAskBeforeInstallingOne() throws Exception {
		Shell3rdApk screen = follow(openSettings(), R.id.user_setting_app_recmmended_btn, Shell3rdApk.class);
		final ListView list = (ListView) screen.findViewById(R.id.ar_listview);
		// The list fills after the server answers, so the test waits for its two entries.
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}));
		// The row is built straight from the adapter. It does not depend on the ListView having
		// been laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("课文朗读", ((TextView) row.findViewById(R.id.apk3_task_title_tv)).getText().toString());

		list.performItemClick(row, 0, 0);
		// Choosing an app asks for confirmation before anything is opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// Confirming opens the app's download path with ACTION_VIEW.
		assertTrue(opened.getDataString().endsWith("/apps/textreading.apk"));
	}
}
