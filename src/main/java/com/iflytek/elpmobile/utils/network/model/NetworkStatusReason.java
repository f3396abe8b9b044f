package com.iflytek.elpmobile.utils.network.model;

/**
 * Why a network task ended as it did. OK for progress and success.
 */
public enum NetworkStatusReason {
	OK,
	/** bad or missing url */
	URLError,
	/** no network or unknown host */
	NetError,
	Timeout,
	/** refused connection or an HTTP error status */
	ConnectionError,
	/** HTTP 401 or 403 */
	AccountException,
	/** the local file could not be written */
	IOError
}
