/*
 * Fans each timer tick out to a list of listeners that may change while a tick runs. The
 * copy-on-write list lets a listener add or remove itself inside onTick without breaking the loop.
 * stopTask cancels the timer task and empties the list, and a cancelled TimerTask cannot be
 * scheduled again.
 */
package com.iflytek.elpmobile.logicmodule.task;

import android.util.Log;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The timer task of the background service: every tick until stopTask is passed to the
 * registered listeners on the timer thread. The service schedules the task before it calls
 * startTask, so the first tick, due at once, may come before startTask and still counts.
 */
public class HandleTask extends TimerTask {

	private static final String TAG = "HandleTask";

	/** receives the ticks of a HandleTask */
	public interface ITaskListener {
		void onTick(long now);
	}

	private final List<ITaskListener> mListeners = new CopyOnWriteArrayList<ITaskListener>();

	/**
	 * Starts true, which is why a tick before startTask already runs. It is volatile because the
	 * timer thread reads it while other threads write it.
	 */
	private volatile boolean mRunning = true;

	public void addListener(ITaskListener listener) {
		// Rejects null and duplicates, so one listener gets each tick only once.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(ITaskListener listener) {
		mListeners.remove(listener);
	}

	public void startTask() {
		mRunning = true;
	}

	public void stopTask() {
		mRunning = false;
		cancel();
		mListeners.clear();
	}

	@Override
	public void run() {
		if (!mRunning) {
			return;
		}
		// One timestamp per tick, so every listener in the loop sees the same now.
		long now = System.currentTimeMillis();
		for (ITaskListener listener : mListeners) {
			try {
				listener.onTick(now);
			} catch (RuntimeException e) {
				// one failing listener must not stop the timer for the others
				Log.e(TAG, "tick failed", e);
			}
		}
	}
}
