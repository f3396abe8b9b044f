/*
 * A heartbeat with a fixed period of 10 minutes (600000 ms) whose run has no effect.
 */
package com.iflytek.elpmobile.app.prober.service;

import android.content.Context;

import com.iflytek.elpmobile.logicmodule.task.IHeartbeat;

/**
 * Gathered the device's app usage for the vendor's usage statistics. Those statistics are not
 * sent (analytics is left out), so there is nothing to gather: each run does nothing.
 */
public class ApkProbeHeartbeat implements IHeartbeat {

	static final long PERIOD = 10L * 60 * 1000;

	/**
	 * The context is not kept.
	 */
	public ApkProbeHeartbeat(Context context) {
	}

	@Override
	public long getPeriod() {
		return PERIOD;
	}

	@Override
	public void onHeartbeat() {
	}
}
