/*
 * Stands in for the Umeng self-update SDK's answer: where the newer version is.
 */
package com.umeng.update;

public class UpdateResponse {
	/** address of the newer package */
	public final String path;

	public UpdateResponse(String path) {
		this.path = path;
	}
}
