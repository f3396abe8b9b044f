package com.umeng.update;

/**
 * Stands in for the Umeng self-update SDK's answer: where the newer version is.
 */
public class UpdateResponse {
	/** address of the newer package */
	public final String path;

	public UpdateResponse(String path) {
		this.path = path;
	}
}
