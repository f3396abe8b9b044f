package com.iflytek.elpmobile.logicmodule.task;

/**
 * A job the background service runs again and again, each time its period has passed.
 */
public interface IHeartbeat {
	/** time between two runs, in milliseconds */
	long getPeriod();

	/** one run; called on the timer thread */
	void onHeartbeat();
}
