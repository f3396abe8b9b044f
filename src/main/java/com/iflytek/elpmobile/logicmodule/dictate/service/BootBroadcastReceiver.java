/*
 * After the device finishes booting, registers a repeating wake-up alarm that fires AlarmReceiver,
 * which in turn starts the sync service.
 */
package com.iflytek.elpmobile.logicmodule.dictate.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {
     
    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.i("processOneWord", "BootBroadcastReceiver::onReceive" + intent.getAction());
    	// on boot, repeat the alarm every minute
    	if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
    		Intent alarmIntent = new Intent(context,  AlarmReceiver.class);
			alarmIntent.setAction("iflytek.dictate.alarm.action");
			// Request code 0 and flags 0 give the same PendingIntent on each boot, so setRepeating
			// replaces any alarm already set for it.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			long firstime = SystemClock.elapsedRealtime();
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Uses the elapsed-realtime clock with wakeup, fires first right away, then every
			// 60,000 ms.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 1000 *60, sender);
			Log.i("processOneWord", "BootBroadcastReceiver::onReceive");
    	}
    }
}
