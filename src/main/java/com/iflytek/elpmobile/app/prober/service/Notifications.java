/*
 * Builds and posts one notification with a title, a text and a PendingIntent that starts the given
 * activity intent; the caller's id names both.
 */
package com.iflytek.elpmobile.app.prober.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.iflytek.elpmobile.app.dictateword.R;

/**
 * Posts the heartbeats' notifications; a tap starts the given intent.
 */
final class Notifications {

	private static final String CHANNEL_ID = "dictate_remind";

	private Notifications() {
	}

	@SuppressWarnings("deprecation")
	static void show(Context context, int smallIcon, int id, String title, String text,
			Intent intent) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes nothing, so it can be done on every
			// call.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Needed to start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification id is also the request code, so each notification has its own
		// PendingIntent; FLAG_UPDATE_CURRENT puts the latest extras into one that already exists.
		PendingIntent pending = PendingIntent.getActivity(context, id, intent, flags);
		builder.setSmallIcon(smallIcon).setContentTitle(title).setContentText(text)
				.setContentIntent(pending).setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
