package com.iflytek.elpmobile.app.dictateword.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.user.controller.MobileUploadEvent;
import com.iflytek.elpmobile.server.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * What the settings and background tests share: the state the welcome screen leaves (storage
 * card, data loaded), the screens opened, the server replacement on a copy of its data folder, and waiting.
 */
public class AppState {

	public static void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppModule.instace().setMobileApkEvent(new MobileUploadEvent());
		Director.getInstance().InitContext(RuntimeEnvironment.getApplication());
		Director.getInstance().loadDataContext();
	}

	private static final List<ActivityController<?>> sOpened = new ArrayList<ActivityController<?>>();

	/** starts a screen with the intent (null: a plain one); stop() destroys it */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		sOpened.add(controller);
		return controller.get();
	}

	/** destroys the screens opened (so that they leave AppModule) and closes the data */
	public static void stop() {
		for (ActivityController<?> controller : sOpened) {
			controller.destroy();
		}
		sOpened.clear();
		LocalServer.stop();
		Director.getInstance().close();
	}

	/**
	 * Starts the server on the app's port with a copy of stubs/server/data; returns the copy.
	 * Waits (at most a minute) while another test run holds the port.
	 */
	public static Path startServer() throws Exception {
		Path from = Paths.get(LocalServer.DEFAULT_DATA);
		Path data = Files.createTempDirectory("server");
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				if (!f.equals(from)) {
					Files.copy(f, data.resolve(from.relativize(f).toString()));
				}
			}
		}
		for (int i = 0;; i++) {
			try {
				LocalServer.start(18080, data.toFile());
				return data;
			} catch (BindException e) {
				if (i == 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/** runs the main looper until the condition holds or 5 s have passed */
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
