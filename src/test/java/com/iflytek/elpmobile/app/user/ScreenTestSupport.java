/*
 * Gives every screen test one shared lifecycle. startApp sets up storage, the local server,
 * network, the ini file, globals and the user database. start and follow launch activities through
 * Robolectric and record their controllers, and stopApp destroys them before it stops the server.
 * sScreens is the only state shared between calls, so startApp and stopApp must bracket each test.
 * waitFor keeps draining the main looper so that replies posted there get handled while the test
 * polls.
 */
package com.iflytek.elpmobile.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.elpmobile.app.dictateword.setting.ShellSettingFrame;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserTablesAdapter;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.server.LocalServer;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the screen tests share: the app's start-up state with the server replacement on its
 * port, screens started as the app starts them (and destroyed after the test, so that no later
 * broadcast reaches them), a shell that records the broadcasts, and waiting for a reply.
 */
public class ScreenTestSupport {

	/**
	 * Controllers of every screen started through start, in start order. It is static, so stopApp
	 * must clear it or the next test would destroy screens from this one.
	 */
	private static final List<ActivityController<?>> sScreens = new ArrayList<ActivityController<?>>();

	/** a live shell that notes every message it gets */
	public static class ProbeShell extends BaseShell {
		/**
		 * Message codes in arrival order; params holds the matching param at the same index, so
		 * both lists always have equal length.
		 */
		public final List<Integer> messages = new ArrayList<Integer>();
		public final List<Object> params = new ArrayList<Object>();

		@Override
		public void onLoadView() {
		}

		@Override
		public BaseScene getStartScene() {
			return null;
		}

		@Override
		public void OnClosed() {
		}

		@Override
		public boolean handleMessage(Context context, int what, Object param) {
			messages.add(what);
			params.add(param);
			return false;
		}
	}

	public static void startApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Set before the steps below run, so any of them that checks the storage state sees it
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The port that the tests' book resource URLs point at on 127.0.0.1.
		LocalServer.start(18080);
		NetworkUtils.onInitContext(app);
		IniUtils.createFile(app.getPackageName());
		GlobalVariables.onInit();
		GlobalVariables.setUserName("");
		// the user database, as Director creates it at start
		new UserTablesAdapter(app).open().close();
	}

	public static void stopApp() {
		// Reversed in place so the newest screen is destroyed first: screens started A, B, C are
		// destroyed C, B, A. The list is cleared right after, so the changed order is never seen
		// again.
		Collections.reverse(sScreens);
		for (ActivityController<?> screen : sScreens) {
			screen.destroy();
		}
		sScreens.clear();
		LocalServer.stop();
	}

	/** starts a screen with the intent given (null: a plain one) */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Robolectric's two-argument builder makes the intent the activity's starting intent; null
		// falls back to the one-argument builder.
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(screen)
				: Robolectric.buildActivity(screen, intent);
		// Added before setup, so a screen whose setup throws is still in the list that stopApp
		// destroys.
		sScreens.add(controller);
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// already running.
		return controller.setup().get();
	}

	/** the settings screen as the options menu's 设置 opens it */
	public static ShellSettingFrame openSettings() {
		// The where extra set to menu matches the intent the options menu builds, which
		// BaseShellTest checks.
		return start(ShellSettingFrame.class, new Intent(RuntimeEnvironment.getApplication(),
				ShellSettingFrame.class).putExtra("where", "menu"));
	}

	/** clicks the view and starts the screen that the click asked for, which must be the one expected */
	public static <T extends Activity> T follow(Activity from, int viewId, Class<T> expected) {
		// Clicking may only post work, so the looper is idled to run it before the started intent
		// is read.
		from.findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity removes the intent it returns, so a second call would see the
		// next start, not this one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		// Only the class name is compared; any extras reach the new screen unchanged because the
		// same intent starts it.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	/** runs the main looper until the condition holds (a reply has come) or 5 s have passed */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 250 rounds of idle plus a 20 ms sleep make the 5 s limit. The condition is checked after
		// each idle, so a condition that already holds returns on the first round without
		// sleeping.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			// A real sleep, since a reply still on its way is not yet queued on the looper.
			Thread.sleep(20);
		}
		return false;
	}
}
