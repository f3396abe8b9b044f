/*
 * Stands in for the Umeng self-update SDK's listener. Status: 0 a newer version exists,
 * 1 none, 2 no Wi-Fi (with update-only-on-Wi-Fi), 3 the check failed (time-out).
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
