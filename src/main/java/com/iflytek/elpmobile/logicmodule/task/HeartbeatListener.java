/*
 * Keeps a single listener per process that follows the current HandleTask. On every tick it runs
 * each registered heartbeat at most once per period, remembering when each last ran. addTimerList
 * replaces the list and forgets all run times, so every heartbeat it adds runs on the next tick.
 */
package com.iflytek.elpmobile.logicmodule.task;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the service's heartbeats: on each tick, every heartbeat whose period has passed since its
 * last run (or that has not run yet).
 */
public class HeartbeatListener implements HandleTask.ITaskListener {

	private static final String TAG = "HeartbeatListener";

	private static HeartbeatListener sInstance = null;

	private HandleTask mTask = null;

	private final List<IHeartbeat> mHeartbeats = new ArrayList<IHeartbeat>();

	/**
	 * Last run time of each heartbeat, in tick milliseconds; it is empty right after addTimerList.
	 */
	private final Map<IHeartbeat, Long> mLastRun = new HashMap<IHeartbeat, Long>();

	/**
	 * The one listener, bound to the given task (a service created again brings a new task).
	 */
	public static synchronized HeartbeatListener getInstance(HandleTask task) {
		if (sInstance == null) {
			sInstance = new HeartbeatListener();
		}
		sInstance.bind(task);
		return sInstance;
	}

	private void bind(HandleTask task) {
		// Binding the same task again does nothing, so repeated getInstance calls add no duplicate
		// listener.
		if (mTask == task) {
			return;
		}
		if (mTask != null) {
			mTask.removeListener(this);
		}
		mTask = task;
		if (task != null) {
			task.addListener(this);
		}
	}

	/**
	 * Sets the heartbeats to run, in place of any earlier list.
	 */
	public synchronized void addTimerList(List<IHeartbeat> heartbeats) {
		mHeartbeats.clear();
		mLastRun.clear();
		if (heartbeats != null) {
			mHeartbeats.addAll(heartbeats);
		}
	}

	@Override
	public synchronized void onTick(long now) {
		for (IHeartbeat heartbeat : mHeartbeats) {
			Long last = mLastRun.get(heartbeat);
			// Example: with period 60000 and last run 1000, a tick at now 50000 gives 49000 <
			// 60000 and is skipped, and a tick at 61000 gives 60000 and runs.
			if (last != null && now - last < heartbeat.getPeriod()) {
				continue;
			}
			// Recorded before the call, so a heartbeat that throws still waits a full period
			// before it is tried again.
			mLastRun.put(heartbeat, now);
			try {
				heartbeat.onHeartbeat();
			} catch (RuntimeException e) {
				Log.e(TAG, "heartbeat failed", e);
			}
		}
	}
}
