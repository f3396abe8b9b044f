package com.iflytek.elpmobile.utils.network.model;

/**
 * Handle of a running network task. cancelTask stops the transfer and no callback follows it;
 * after the task has finished it changes nothing (a downloaded file stays).
 */
public interface TaskHandle {
	void cancelTask();
}
