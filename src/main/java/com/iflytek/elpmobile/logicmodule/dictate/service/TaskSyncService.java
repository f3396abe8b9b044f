/*
 * Background service that runs a set of heartbeat jobs and Speex task handling on a Timer.
 * onCreate first builds the heartbeat list. initService then sets up the Director context, the
 * HTTP handler, the HandleTask and the two singleton listeners. Last, the HandleTask is scheduled
 * every 10 seconds starting at once, and onDestroy cancels the timer and stops the task.
 */
package com.iflytek.elpmobile.logicmodule.dictate.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.prober.service.ApkProbeHeartbeat;
import com.iflytek.elpmobile.app.prober.service.MsgHeartBeat;
import com.iflytek.elpmobile.app.prober.service.RemindHeartbeat;
import com.iflytek.elpmobile.app.prober.service.UploadHeartbeat;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.task.HandleTask;
import com.iflytek.elpmobile.logicmodule.task.HeartbeatListener;
import com.iflytek.elpmobile.logicmodule.task.IHeartbeat;
import com.iflytek.elpmobile.logicmodule.task.speex.SpeexTaskListener;
import com.iflytek.elpmobile.utils.network.HTTPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class TaskSyncService extends Service {

	private boolean mHasService = false;
	
	private Timer mTimer = null;
	
	/**
	 * Scheduled on mTimer, so it is a TimerTask; both listener singletons receive it.
	 */
	private HandleTask mTimerHandler = null;

	private SpeexTaskListener mSxListener = null;
	
	private HeartbeatListener mHBListener = null;
	
	private List<IHeartbeat> mHeartbeats = null; 

	/**
	 * 初始化参数
	 * 
	 * @param context
	 */
	public void initService(Context context) {
		// The Director context comes first because the listeners below are given its pcm file
		// cache.
		Director.getInstance().InitContext(context);
		
		mTimer = new Timer();
		HTTPUtils.initHandler();
		
		mTimerHandler = new HandleTask();
		mSxListener = SpeexTaskListener.getInstance(mTimerHandler);
		mSxListener.setSpeexListener(Director.getInstance().getPcmFileCache());
		mSxListener.setSpeexPost(Director.getInstance().getPcmFileCache());

		mHBListener = HeartbeatListener.getInstance(mTimerHandler);
		// Reads mHeartbeats, so onCreate must fill the list before calling this method.
		mHBListener.addTimerList(mHeartbeats);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Does nothing until mHasService is set, which happens at the end of onCreate.
		stopTimer();

		mHeartbeats = new ArrayList<IHeartbeat>();
		
		ApkProbeHeartbeat apkProbe = new ApkProbeHeartbeat(getApplicationContext());
		mHeartbeats.add(apkProbe);
		mHeartbeats.add(new RemindHeartbeat(getApplicationContext(), R.drawable.ic_launcher));
		// UploadHeartbeat gets the same ApkProbeHeartbeat instance that is also in the list.
		mHeartbeats.add(new UploadHeartbeat(getApplicationContext(), apkProbe));
		mHeartbeats.add(new MsgHeartBeat(getApplicationContext(), R.drawable.ic_launcher));

		initService(getApplicationContext());

		// A cancelled Timer cannot be reused, so initService creates a fresh one on each onCreate.
		mTimer.schedule(mTimerHandler, 0, 10 * 1000);
		mTimerHandler.startTask();

		mHasService = true;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopTimer();
	}
		
	private void stopTimer() {
		if (mHasService) {
			mTimer.cancel();
			mTimerHandler.stopTask();
			mTimerHandler = null;
		}
	}
}
