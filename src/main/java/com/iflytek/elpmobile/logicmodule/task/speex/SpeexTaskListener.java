/*
 * Keeps one instance per process that follows the current HandleTask, as HeartbeatListener does. A
 * post source and a listener are set from outside, and a tick does nothing until both are set.
 */
package com.iflytek.elpmobile.logicmodule.task.speex;

import com.iflytek.elpmobile.logicmodule.task.HandleTask;

import java.util.List;

/**
 * On each tick of the service, takes the spelling recordings waiting in the cache and passes
 * them on. The recordings were collected for the vendor's usage statistics; those uploads are
 * not made (there is neither a codec nor an address for them), so each recording is reported as
 * dealt with and the cache drops it.
 */
public class SpeexTaskListener implements HandleTask.ITaskListener {

	private static SpeexTaskListener sInstance = null;

	private HandleTask mTask = null;

	private ISpeexListener mListener = null;

	private ISpeexPost mPost = null;

	public static synchronized SpeexTaskListener getInstance(HandleTask task) {
		if (sInstance == null) {
			sInstance = new SpeexTaskListener();
		}
		sInstance.bind(task);
		return sInstance;
	}

	/**
	 * Moving to a new task first unhooks from the old one, so ticks never arrive from two tasks.
	 */
	private void bind(HandleTask task) {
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

	public synchronized void setSpeexListener(ISpeexListener listener) {
		mListener = listener;
	}

	public synchronized void setSpeexPost(ISpeexPost post) {
		mPost = post;
	}

	@Override
	public synchronized void onTick(long now) {
		if (mPost == null) {
			return;
		}
		List<String> files = mPost.getPostPcmFiles();
		// With no listener the files stay where they are and are offered again on the next tick.
		if (files == null || mListener == null) {
			return;
		}
		// Files are reported one at a time in the order the source lists them, all under this
		// object's lock.
		for (String file : files) {
			mListener.onSpeexPosted(file);
		}
	}
}
