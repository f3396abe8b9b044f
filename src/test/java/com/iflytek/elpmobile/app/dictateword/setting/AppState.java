/*
 * Gives the settings and background tests one shared setup. start recreates what the welcome
 * screen leaves, open starts screens, and stop destroys them and closes the Director's data, so
 * stop belongs after every start. startServer runs the local server on a private copy of its data
 * folder.
 */
package com.iflytek.elpmobile.app.dictateword.setting;


import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.iflytek.elpmobile.app.user.ScreenTestSupport;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.user.controller.MobileUploadEvent;
import com.iflytek.elpmobile.server.LocalServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/**
 * What the settings and background tests share: the state the welcome screen leaves (storage
 * card, data loaded), the screens opened and the server replacement on a copy of its data folder.
 */
public class AppState {

	public static void start() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Installs a MobileUploadEvent on AppModule before the Director loads the data.
		AppModule.instace().setMobileApkEvent(new MobileUploadEvent());
		Director.getInstance().InitContext(RuntimeEnvironment.getApplication());
		Director.getInstance().loadDataContext();
	}

	/** starts a screen with the intent (null: a plain one); stop() destroys it */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return ScreenTestSupport.start(screen, intent);
	}

	/** destroys the screens opened (so that they leave AppModule) and closes the data */
	public static void stop() {
		ScreenTestSupport.stopApp();
		// The screens are destroyed before the data is closed.
		Director.getInstance().close();
	}

	/**
	 * Starts the server on the app's port with a copy of stubs/server/data; returns the copy.
	 */
	public static Path startServer() throws Exception {
		Path from = Paths.get(LocalServer.DEFAULT_DATA);
		Path data = Files.createTempDirectory("server");
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk yields each directory before its entries, so folders are created by
			// Files.copy before their files are copied into them; the root is skipped because the
			// temporary directory already exists.
			for (Path f : (Iterable<Path>) files::iterator) {
				if (!f.equals(from)) {
					// The path is made relative to the source and resolved as text, which keeps
					// the folder layout in the copy.
					Files.copy(f, data.resolve(from.relativize(f).toString()));
				}
			}
		}
		// The server works on the copy, so a test can change or inspect the returned data without
		// touching the source folder.
		LocalServer.start(18080, data.toFile());
		return data;
	}
}
