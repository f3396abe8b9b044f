package com.iflytek.elpmobile.utils.network.model;

import com.iflytek.elpmobile.utils.network.TaskInfo;

/**
 * Receives the progress and the result of a network task, always on the main thread.
 */
public interface NetworkStatusListener {
	void onProcess(TaskInfo info);
}
