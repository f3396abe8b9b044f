/*
 * Stands in for the Umeng self-update SDK. The check runs through the app's own update code:
 * CheckNewAction asks the server's update address, and its answer is reported to the listener
 * (0 newer version, 1 none, 2 no Wi-Fi, 3 failed). The update dialog is UpdateDialogBuilder's,
 * which downloads the package and hands it to the installer.
 * The answer always comes later on the main thread, so setters called after update() apply.
 */
package com.umeng.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.elpmobile.app.dictateword.update.UpdateDialogBuilder;
import com.iflytek.elpmobile.app.dictateword.update.UpdateStatus;
import com.iflytek.elpmobile.app.dictateword.update.action.CheckNewAction;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

public class UmengUpdateAgent {

	private static boolean sOnlyWifi = false;

	private static boolean sAutoPopup = true;

	private static UmengUpdateListener sListener = null;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(final Context context) {
		if (sOnlyWifi && !NetworkUtils.isWiFiActive()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					report(context, 2, null);
				}
			});
			return;
		}
		UpdateDialogBuilder builder = new UpdateDialogBuilder((Activity) context) {
			@Override
			public void showDialog(UpdateStatus status, Object param) {
				switch (status) {
				case HasNew:
					report(context, 0, new UpdateResponse((String) param));
					break;
				case AlreayNew:
					report(context, 1, null);
					break;
				case NetworkWeek:
					report(context, 3, null);
					break;
				default:
					super.showDialog(status, param);
					break;
				}
			}
		};
		new CheckNewAction(builder).doAction();
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new UpdateDialogBuilder((Activity) context).showDialog(UpdateStatus.HasNew, response.path);
	}

	private static void report(Context context, int status, UpdateResponse response) {
		if (sListener != null) {
			sListener.onUpdateReturned(status, response);
		}
		if (status == 0 && sAutoPopup) {
			showUpdateDialog(context, response);
		}
	}
}
