/*
 * Drives the background path end to end under Robolectric. It pushes a message to the local server
 * and sets the last-use time eight days back. It then delivers the boot broadcast to its manifest
 * receiver, delivers the scheduled alarm's intent the same way, and builds and starts the
 * TaskSyncService that the alarm started. It waits for both notifications by title, checks the
 * reminder's text and target screen, and opens the message's intent to see the pushed content.
 * AppState.start and startServer in setUp and AppState.stop in tearDown bracket each run.
 */
package com.iflytek.elpmobile.logicmodule.dictate.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.filepage.ShellFilePage;
import com.iflytek.elpmobile.app.dictateword.setting.AppState;
import com.iflytek.elpmobile.app.dictateword.welcomepage.ShellRootFrame;
import com.iflytek.elpmobile.app.prober.eyeprotect.ApplicationProber;
import com.iflytek.elpmobile.utils.IniUtils;

import com.iflytek.elpmobile.app.user.ScreenTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The background: boot sets the alarm, the alarm starts the sync service, and the service's
 * heartbeats turn a pushed message and a week without use into notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

	/**
	 * Set only once the service is built, so tearDown skips destroy when the test failed earlier.
	 */
	private ServiceController<TaskSyncService> mService;

	@Before
	public void setUp() throws Exception {
		AppState.start();
		AppState.startServer();
	}

	@After
	public void tearDown() {
		if (mService != null) {
			mService.destroy();
		}
		AppState.stop();
	}

	/** as the system delivers a broadcast: to the receiver that the manifest declares for it */
	private static void deliver(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	/**
	 * A one-element array lets the callback hand the match back; the last matching notification
	 * wins, and since waitFor's result is ignored, null comes back when none appears in time.
	 */
	private static Notification notification(final String title) throws Exception {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] found = new Notification[1];
		ScreenTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Notification n : shadowOf(nm).getAllNotifications()) {
					if (title.equals(shadowOf(n).getContentTitle())) {
						found[0] = n;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void bootSetsTheAlarmWhoseServiceNotifiesAPushedMessageAndAWeekWithoutUse() throws Exception {
		// Posts a form to the local server's push endpoint; a 200 answer must come back before the
		// background path starts.
		HttpURLConnection push = (HttpURLConnection) new URL("http://127.0.0.1:18080/center/message/push")
				.openConnection();
		push.setDoOutput(true);
		OutputStream out = push.getOutputStream();
		// Both values are URL-encoded as UTF-8 so the Chinese title and content survive the form
		// body.
		out.write(("title=" + URLEncoder.encode("新书", "UTF-8") + "&content=" + URLEncoder.encode("七年级上册", "UTF-8"))
				.getBytes("UTF-8"));
		out.close();
		assertEquals(200, push.getResponseCode());
		// 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms before now, past the seven days the reminder
		// text names.
		IniUtils.putString(ApplicationProber.LAST_USE_KEY,
				String.valueOf(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));

		Application app = RuntimeEnvironment.getApplication();
		deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The boot receiver must have left a repeating alarm of one minute.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(60 * 1000, alarm.getIntervalMs());
		// The alarm's saved intent goes through deliver as well, so it too must resolve to exactly
		// one receiver.
		deliver(shadowOf(alarm.operation).getSavedIntent());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(TaskSyncService.class.getName(), start.getComponent().getClassName());
		// The service is built with the exact intent the receiver started, then created and
		// started with flags 0 and start id 1.
		mService = Robolectric.buildService(TaskSyncService.class, start).create().startCommand(0, 1);

		Notification message = notification("新书");
		Notification remind = notification("熊宝提醒您");
		assertEquals("您已超过七天未使用'熊宝报听写'", shadowOf(remind).getContentText());
		assertEquals(ShellRootFrame.class.getName(),
				shadowOf(remind.contentIntent).getSavedIntent().getComponent().getClassName());

		// Opening the message notification's intent shows the pushed content in ShellFilePage's
		// text view.
		Intent open = shadowOf(message.contentIntent).getSavedIntent();
		ShellFilePage page = AppState.open(ShellFilePage.class, open);
		assertEquals("七年级上册", ((TextView) page.findViewById(R.id.file_page_text)).getText().toString());
	}
}
