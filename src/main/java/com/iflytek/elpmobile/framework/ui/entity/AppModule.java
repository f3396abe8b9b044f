/*
 * A process-wide singleton holding the live shells and a replaceable event holder. broadcast and
 * exitApp work on a copy of the shell list, so shells can add or remove themselves while a message
 * is delivered or while they are being finished.
 */
package com.iflytek.elpmobile.framework.ui.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.framework.ui.interfaces.IMobileApkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one message channel and the list of live shells. A shell is added in its onCreate and
 * removed in its onDestroy.
 */
public class AppModule {

	/**
	 * Created lazily by instace().
	 */
	private static AppModule sInstance = null;

	private final List<BaseShell> mShells = new ArrayList<BaseShell>();

	/** Until a shell sets the real one, the event holder reports to nothing. */
	private IMobileApkEvent mMobileApkEvent = new IMobileApkEvent() {
		@Override
		public void onActorEndMe(BaseActor actor) {
		}
	};

	/**
	 * Synchronized so that two threads calling it at once still get a single instance.
	 */
	public static synchronized AppModule instace() {
		if (sInstance == null) {
			sInstance = new AppModule();
		}
		return sInstance;
	}

	public synchronized void addShell(BaseShell shell) {
		// Adding a shell twice keeps one entry, so it receives each broadcast once.
		if (!mShells.contains(shell)) {
			mShells.add(shell);
		}
	}

	public synchronized void removeShell(BaseShell shell) {
		mShells.remove(shell);
	}

	private synchronized List<BaseShell> getShells() {
		// A snapshot taken under the lock; iterating it is unaffected when a shell is added or
		// removed during delivery or exit.
		return new ArrayList<BaseShell>(mShells);
	}

	/**
	 * Delivers the message to the handleMessage of every live shell, the sender's own included.
	 * It may be called from any thread: delivery is posted to the main looper, so it always runs
	 * on the UI thread after the current work (for example a scene still being built) is done,
	 * over the shells live at that time.
	 */
	public void broadcast(final Context sender, final int msgTag, final Object param) {
		// A new main-looper handler per call, so calls from background threads are fine.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BaseShell shell : getShells()) {
					shell.handleMessage(sender, msgTag, param);
				}
			}
		});
	}

	/**
	 * Finishes every live shell. With a class given, shells of that class stay open, so the user
	 * is left on that screen; null finishes them all.
	 */
	public void exitApp(Class<?> keepClass) {
		for (BaseShell shell : getShells()) {
			// isInstance also matches subclasses of keepClass, so those stay open too.
			if (keepClass == null || !keepClass.isInstance(shell)) {
				// finish() only requests the close; the shell leaves the list later, in its
				// onDestroy.
				shell.finish();
			}
		}
	}

	public void setMobileApkEvent(IMobileApkEvent event) {
		mMobileApkEvent = event;
	}

	public IMobileApkEvent getMobileApkEvent() {
		return mMobileApkEvent;
	}
}
