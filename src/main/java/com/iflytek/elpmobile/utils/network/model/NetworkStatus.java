package com.iflytek.elpmobile.utils.network.model;

/**
 * State of a network task as reported to a NetworkStatusListener. Running is sent with the
 * progress of a download; Success and Fail are final.
 */
public enum NetworkStatus {
	Running, Success, Fail, Cancel
}
