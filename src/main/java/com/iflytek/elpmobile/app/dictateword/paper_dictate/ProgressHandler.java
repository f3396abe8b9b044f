/*
 * Drives a countdown progress bar for the gap between dictated words. When auto-play is on, it
 * also moves the actor to the next word once the countdown ends. The public methods only post
 * messages, and all the work runs in handleMessage on the looper of the thread that built the
 * handler. START fills the bar and schedules ticks every 30 ms that lower it by the elapsed time.
 * When the bar reaches zero, or on stop, a permit is released on a semaphore, which the wait
 * message polls every 100 ms without blocking. The pause flag, the pause time and the last bar
 * value are static, so every instance shares them.
 */
package com.iflytek.elpmobile.app.dictateword.paper_dictate;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;

import java.lang.ref.WeakReference;

public class ProgressHandler {

	private static final int MSG_PROCESS_START = 1;
	private static final int MSG_PROCESS_STOP = 2;
	private static final int MSG_PROCESS_PROCESS = 3;
	private static final int MSG_ID_WAIT_PROCESSBAR_AND_PLAY = 4;
	private static final int MSG_PROCESS_PAUSE = 5;
	
	private static final int mProcessBarInterval = 30;
	private static final int mWaitSemaphoreInterval = 100;
	private ProgressPaperHandler mHandler = null;
	/**
	 * Holds the last remaining time written by onProcess, which pauseProcess redraws for as long
	 * as the pause lasts.
	 */
	private static int mProcessValue = 0;
	/**
	 * This is set before the pause message is posted, so the pause length is measured from the
	 * call itself, not from when the message runs.
	 */
	private static long mPauseTime = 0L;
	private static boolean mIsPause = false;
	
	public ProgressHandler(){
		// The no-argument Handler constructor binds to the current thread's Looper, so this object
		// must be built on a thread that has one.
		mHandler = new ProgressPaperHandler();
	}
	
	public void setProgressBar(ProgressBar progressBar,ActorPaperDictate actorPaperDictate){
		mHandler.setProgressBarWR(progressBar, actorPaperDictate);
	}
	
	/**
	 * <p>等待进度条和播放(外部调用)</p>
	 */
	public void waitProcessBarAndPlay(){
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ID_WAIT_PROCESSBAR_AND_PLAY));
	}
	
	/**
	 * <p>开始进度条</p>
	 * 只负责进度条展示(外部调用)
	 */
	public void startProgressBar(){
		mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS_START));
	}
	/**
	 * <p>结束进度条</p>
	 * 只负责进度条消失(外部调用)
	 */
	public void stopProgressBar(){
		mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS_STOP));
	}
	
	public void pauseProgressBar(){
		mPauseTime = System.currentTimeMillis();
		mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS_PAUSE));
	}
	
	public boolean getPause(){
		return mIsPause;
	}
	
	/**
	 * This only changes the shared flag. pauseProcess keeps re-posting itself while the flag is
	 * true, and it resumes the countdown the first time it runs after the flag turns false.
	 */
	public void setPause(boolean isPause){
		mIsPause = isPause;
	}
	
	private static class ProgressPaperHandler extends Handler{
		private long mProcessStartTime = 0L;
		private java.util.concurrent.Semaphore mProcessSemaphore = null;
		private boolean mIsNeedNext = false;
		private WeakReference<ProgressBar> mProgressBarWr = null;
		private WeakReference<ActorPaperDictate> mActorPaperDictate = null;
		private ProgressBar mProgressBar = null;
		private ActorPaperDictate mActor = null;
		private int mTotalTime = 0;
		
		void setProgressBarWR(ProgressBar progressBar,ActorPaperDictate actorPaper){
			mProgressBarWr = new WeakReference<ProgressBar>(progressBar);
			mActorPaperDictate = new WeakReference<ActorPaperDictate>(actorPaper);
			mProgressBar = mProgressBarWr.get();
			mActor = mActorPaperDictate.get();
		}
	
		private ProgressPaperHandler(){
			// The semaphore starts with no permits, so a wait issued before any countdown has
			// ended or been stopped keeps polling.
			mProcessSemaphore = new java.util.concurrent.Semaphore(0);
			mTotalTime = GlobalVariables.getSwitchTime();
		}
		
		@Override
		public synchronized void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROCESS_START:startProcess();break;
			case MSG_PROCESS_STOP:stopProcess();break;
			case MSG_PROCESS_PROCESS:onProcess();break;
			case MSG_ID_WAIT_PROCESSBAR_AND_PLAY:continueProgress();break;
			case MSG_PROCESS_PAUSE:pauseProcess();break;
			}
		}
		
		// 下一句/播放递归  
		private void startProcess(){
			if(mProgressBar != null){
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setMax(GlobalVariables.getSwitchTime());
				mProgressBar.setProgress(GlobalVariables.getSwitchTime());
				mProcessStartTime = System.currentTimeMillis();
				sendMessage(obtainMessage(MSG_PROCESS_PROCESS));
			}
		}
		
		private void stopProcess(){
			if(mProgressBar != null){
				removeMessages(MSG_PROCESS_PROCESS);
				removeMessages(MSG_ID_WAIT_PROCESSBAR_AND_PLAY);
				mProgressBar.setVisibility(View.INVISIBLE);
				mProcessSemaphore.release();
			}
		}
		
		private void pauseProcess(){
			removeMessages(MSG_PROCESS_PROCESS);
			removeMessages(MSG_ID_WAIT_PROCESSBAR_AND_PLAY);
			mProgressBar.setProgress(mProcessValue);
			if(mIsPause){
				sendMessageDelayed(obtainMessage(MSG_PROCESS_PAUSE), mProcessBarInterval);
			}else{
				// This shifts the start by the length of the pause. Started at 10000, paused at
				// 12000 and resumed at 15000, the start becomes 13000, so only 2000 ms still count
				// as elapsed.
				mProcessStartTime += System.currentTimeMillis() - mPauseTime;
				onProcess();
				// The pause removed the pending tick and wait messages, so both are restarted
				// directly here.
				continueProgress();
			}
		}
		
		private void onProcess(){
			if(mProgressBar != null){
				long currentTime = System.currentTimeMillis();
				// Remaining time in ms. With a 5000 ms switch time, 1200 ms after start this is
				// 3800. Past 5000 ms it goes negative, the bar is drawn at 0 and the ticks stop.
				mProcessValue = (int) (mTotalTime - (currentTime - mProcessStartTime));
				mIsNeedNext = mProcessValue > 0;
				mProgressBar.setProgress(mIsNeedNext ? mProcessValue : 0);
				if(mIsNeedNext){
					sendMessageDelayed(obtainMessage(MSG_PROCESS_PROCESS), mProcessBarInterval); // 间隔 ms 叠代
				}else{
					// One permit for each finished countdown lets the next continueProgress poll
					// go on to the next word.
					mProcessSemaphore.release();
				}
			}
		}
		// 继续播放
		private void continueProgress(){
			if(mActor != null){
				boolean endWait = tryGetProcessSemaphore();
				if(!endWait){
					sendMessageDelayed(obtainMessage(MSG_ID_WAIT_PROCESSBAR_AND_PLAY), mWaitSemaphoreInterval);
				}else{
					// With auto-play off, the permit is used up and nothing more happens.
					if(mActor.getIsAutoPlay()){
						int result = mActor.nextWord();
						// On 0, the button shows the completion text if this is the last word, a
						// fresh countdown is posted and the word is played. On 1, the sound stops
						// and the result screen is chosen. Other values do nothing here.
						if(result == 0){
							if(mActor.getCurrentWordCount() == mActor.getFlow().getWordCount()){
								mActor.setPlayNextBtnText(GlobalVariables.getCompleteText());
							}
							sendMessage(obtainMessage(MSG_PROCESS_START));
							mActor.playSound(GlobalVariables.getReadTimes(),GlobalVariables.getPlayMp3Interval());
							// This is updated after START is posted but still takes effect,
							// because START only runs after this method returns on the same
							// looper.
							mTotalTime = GlobalVariables.getSwitchTime(); // 重新读取切换时间
						}else if(result == 1){
							mActor.stopSound();
							mActor.choiceDictateResult();
						}
					}
				}
			}
		}
		
		public boolean tryGetProcessSemaphore(){   
			// The call does not block, so the handler's thread is never held while a countdown
			// runs.
			return mProcessSemaphore.tryAcquire();
		}
	}
	

}
