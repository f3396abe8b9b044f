package com.iflytek.elpmobile.utils.network;

import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusReason;

/**
 * One report of a network task: its status, the reason, the progress (0..100) and the result
 * (the response body of a request, the local path of a finished download).
 */
public class TaskInfo {

	private NetworkStatus mStatus;

	private NetworkStatusReason mReason;

	private int mProcess;

	private String mResult;

	public TaskInfo(NetworkStatus status, NetworkStatusReason reason, int process, String result) {
		mStatus = status;
		mReason = reason;
		mProcess = process;
		mResult = result;
	}

	public NetworkStatus getStatus() {
		return mStatus;
	}

	public NetworkStatusReason getReason() {
		return mReason;
	}

	public int getProcess() {
		return mProcess;
	}

	public String getResult() {
		return mResult;
	}

	public boolean isEmpty() {
		return mResult == null || mResult.length() == 0;
	}
}
