/*
 * A heartbeat whose period comes from the upload_time string resource, in seconds, converted to
 * milliseconds; its run does no work.
 */
package com.iflytek.elpmobile.app.prober.service;

import android.content.Context;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.logicmodule.task.IHeartbeat;

/**
 * Sent what ApkProbeHeartbeat gathered to the vendor's usage statistics, every upload_time
 * seconds. Analytics is left out, so each run sends nothing.
 */
public class UploadHeartbeat implements IHeartbeat {

	private long mPeriod;

	public UploadHeartbeat(Context context, ApkProbeHeartbeat probe) {
		// The resource must hold a plain integer, so "3600" gives 3,600,000 ms; anything else
		// throws NumberFormatException when the heartbeat is built.
		mPeriod = Long.parseLong(context.getString(R.string.upload_time)) * 1000;
	}

	@Override
	public long getPeriod() {
		return mPeriod;
	}

	@Override
	public void onHeartbeat() {
	}
}
