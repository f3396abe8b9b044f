package com.iflytek.elpmobile.app.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserTablesAdapter;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.server.LocalServer;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the screen tests share: the app's start-up state with the server replacement on its
 * port, a shell that records the broadcasts, and waiting for a reply from the server.
 */
public class ScreenTestSupport {

	/** a live shell that notes every message it gets */
	public static class ProbeShell extends BaseShell {
		public final List<Integer> messages = new ArrayList<Integer>();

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
			return false;
		}
	}

	public static void startApp() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocalServer.start(18080);
		NetworkUtils.onInitContext(app);
		IniUtils.createFile(app.getPackageName());
		GlobalVariables.onInit();
		GlobalVariables.setUserName("");
		// the user database, as Director creates it at start
		new UserTablesAdapter(app).open().close();
	}

	public static void stopApp() {
		LocalServer.stop();
	}

	/** runs the main looper until the condition holds (a reply has come) or 5 s have passed */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
