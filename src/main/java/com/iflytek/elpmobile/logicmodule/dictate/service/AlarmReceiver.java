/*
 * Starts the task sync service on each alarm broadcast; the static helper can also be called
 * elsewhere to start it directly.
 */
package com.iflytek.elpmobile.logicmodule.dictate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.elpmobile.utils.Logging;

/**
 * 接收定时闹钟广播，启动任务同步服务
 *
 */
public class AlarmReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		startTaskSyncService(context);
		Logging.d("processOneWord", "AlarmReceiver::onReceive");
	}
	
	/** 启动任务同步服务 */
	public static void startTaskSyncService(Context context) {
		Intent intent = new Intent(context, TaskSyncService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If the service is already running, Android calls only its onStartCommand again, not
		// onCreate.
		context.startService(intent);
	}

}
