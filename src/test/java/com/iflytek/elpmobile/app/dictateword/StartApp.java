package com.iflytek.elpmobile.app.dictateword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.elpmobile.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app (README: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false).
 * The launcher activity of the manifest is started on a 480x800 device with a storage card; each
 * activity the app starts in turn is followed until the book frame is reached. Each screen reached
 * is printed and drawn to target/screens/NN-Name.png. Where a screen waits for the user (the
 * welcome guide), the runner pages to its end, draws it (NN-Name-end.png) and taps the button that
 * enters the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi")
public class StartApp {

	private static final String LAST_SCREEN = "ShellBookFrame";
	private static final int MAX_SCREENS = 10;
	/** How long a screen is given, in app time, to open the next one by itself. */
	private static final long WAIT_MS = 5000;
	/** Buttons a user taps to go on when a screen waits. */
	private static final int[] FORWARD_IDS = { R.id.enter_softeware_main_jumpmain };

	@Test
	public void start() throws Exception {
		LocalServer.start(18080);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		for (int n = 1; intent != null && n <= MAX_SCREENS; n++) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			idleFor(300);
			String name = cls.getSimpleName();
			File png = new File(dir, String.format("%02d-%s.png", n, name));
			screenshot(activity, png);
			System.out.println("reached " + name + " -> " + png.getPath());
			if (name.equals(LAST_SCREEN)) {
				return;
			}
			intent = waitForNext(activity);
			if (intent == null
					&& actAsUser(activity, new File(dir, String.format("%02d-%s-end.png", n, name)))) {
				intent = waitForNext(activity);
			}
		}
		throw new AssertionError("the app stopped before " + LAST_SCREEN);
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Intent waitForNext(Activity activity) {
		for (long waited = 0; waited < WAIT_MS; waited += 100) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next != null) {
				return next;
			}
			idleFor(100);
		}
		return null;
	}

	/** Pages every pager to its last page, draws it, then taps the first forward button shown. */
	private static boolean actAsUser(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		pageToEnd(root);
		idleFor(300);
		screenshot(activity, png);
		System.out.println("paged to the end -> " + png.getPath());
		for (int id : FORWARD_IDS) {
			View button = root.findViewById(id);
			if (button != null && button.isShown()) {
				button.performClick();
				return true;
			}
		}
		return false;
	}

	private static void pageToEnd(View view) {
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
			ViewPager pager = (ViewPager) view;
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				pageToEnd(group.getChildAt(i));
			}
		}
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
