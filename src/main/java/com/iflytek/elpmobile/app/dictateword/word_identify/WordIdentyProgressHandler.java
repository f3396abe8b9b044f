/*
 * Runs an answer countdown on a ProgressBar through messages on one Android Handler. The handler
 * is bound to the looper of the thread that constructs it, so every step runs in order on that
 * thread. startProgressBar fills the bar to the limit from GlobalVariables and ticks every 30 ms
 * until time is up, then locks the answers and releases a semaphore permit. waitProcessBarAndPlay
 * polls every 100 ms for that permit and, once it gets one, reports TIME_OUT to the player.
 * pauseProgressBar freezes the countdown while the flag from setPause stays true, stopProgressBar
 * cancels every pending step, and setProgressBar must be called before starting.
 */
package com.iflytek.elpmobile.app.dictateword.word_identify;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;

public class WordIdentyProgressHandler {
    private static final int MSG_PROCESS_START = 1;
    private static final int MSG_PROCESS_STOP = 2;
    private static final int MSG_PROCESS_PROCESS = 3;
    private static final int MSG_ID_WAIT_PROCESSBAR_AND_PLAY = 4;
    private static final int MSG_PROCESS_PAUSE = 5;

    /**
     * Tick period in ms of both the countdown and the paused loop; the next constant is the poll
     * period of the timeout wait.
     */
    private static final int mProcessBarInterval = 30;
    private static final int mWaitSemaphoreInterval = 100;

    private ProgressPaperHandler mHandler = null;
    /**
     * Static, so the pause time and the pause flag are shared by every instance of this class.
     */
    private static long mPauseTime = 0;
    private static boolean mIsPause = false;

    public WordIdentyProgressHandler() {
        mHandler = new ProgressPaperHandler();
    }

    public void setProgressBar(ProgressBar progressBar, WordPlayer player, WordIdentifyAssist assist) {
        mHandler.setProgressBarWR(progressBar, player, assist);
    }

    public void waitProcessBarAndPlay() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ID_WAIT_PROCESSBAR_AND_PLAY));
    }

    public void setPause(boolean value) {
        mIsPause = value;
    }

    public void pauseProgressBar() {
        mPauseTime = System.currentTimeMillis();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS_PAUSE));
    }

    public void startProgressBar() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS_START));
    }

    public void stopProgressBar() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PROCESS_STOP));
    }

    private static class ProgressPaperHandler extends Handler {
        /**
         * Remaining time in ms. It is static, so it is shared by every handler instance, and it is
         * kept while paused so the bar can be redrawn at that value.
         */
        private static int mProcessValue = 0;
        private long mProcessStartTime = 0;
        /**
         * Starts with no permits. A permit is released when the countdown reaches zero or is
         * stopped, and each successful wait consumes one.
         */
        private Semaphore mProcessSemaphore = null;
        private boolean mIsNeedNext = false;
        private WeakReference<ProgressBar> mProgressBarWr = null;
        private WeakReference<WordPlayer> mWordPlayer = null;
        private WeakReference<WordIdentifyAssist> mWordAssist = null;
        private ProgressBar mProgressBar = null;
        private WordPlayer mPlayer = null;
        private WordIdentifyAssist mAssist = null;
        private int mTotalTime = 0;

        private ProgressPaperHandler() {
            mProcessSemaphore = new Semaphore(0);
            mTotalTime = GlobalVariables.getIdentifyTime();
        }

        /**
         * Keeps the objects in plain fields as well as weak references, and the message steps use
         * the plain fields; the total time is reloaded only when a player is given.
         */
        void setProgressBarWR(ProgressBar progressBar, WordPlayer player, WordIdentifyAssist assist) {
            mProgressBarWr = new WeakReference<ProgressBar>(progressBar);
            mWordPlayer = new WeakReference<WordPlayer>(player);
            mWordAssist = new WeakReference<WordIdentifyAssist>(assist);
            mProgressBar = mProgressBarWr.get();
            mPlayer = mWordPlayer.get();
            mAssist = mWordAssist.get();
            if (mPlayer != null) {
                mTotalTime = GlobalVariables.getIdentifyTime();
            }
        }

        private void pauseProcess() {
            // A second pause request while paused would otherwise start a second loop.
            removeMessages(MSG_PROCESS_PAUSE);
            removeMessages(MSG_PROCESS_PROCESS);
            removeMessages(MSG_ID_WAIT_PROCESSBAR_AND_PLAY);
            if (mProgressBar != null) {
                mProgressBar.setProgress(mProcessValue);
                if (mIsPause) {
                    // Still paused: the frozen value is redrawn and the pause is checked again
                    // after one tick.
                    sendMessageDelayed(obtainMessage(MSG_PROCESS_PAUSE), mProcessBarInterval);
                } else {
                    long currentTime = System.currentTimeMillis();
                    // Shifting the start by the paused span keeps the pause from counting. For
                    // example, starting at 0, pausing at 4000 and resuming at 6000 gives a start
                    // of 2000, so elapsed reads 4000 again.
                    mProcessStartTime += (currentTime - mPauseTime);
                    onProcess();
                    continueProgress();
                }
            }
        }

        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROCESS_START:
                    startProcess();
                    break;
                case MSG_PROCESS_STOP:
                    stopProcess();
                    break;
                case MSG_PROCESS_PROCESS:
                    onProcess();
                    break;
                case MSG_ID_WAIT_PROCESSBAR_AND_PLAY:
                    continueProgress();
                    break;
                case MSG_PROCESS_PAUSE:
                    pauseProcess();
                    break;
                default:
                    break;

            }
        }

        private void startProcess() {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setMax(mTotalTime);
                mProgressBar.setProgress(mTotalTime);
                // This start time is the reference from which onProcess derives the remaining time
                // on each tick.
                mProcessStartTime = System.currentTimeMillis();
                sendMessage(obtainMessage(MSG_PROCESS_PROCESS));
            }
        }

        private void stopProcess() {
            if (mProgressBar != null) {
                removeMessages(MSG_PROCESS_PAUSE);
                removeMessages(MSG_PROCESS_PROCESS);
                removeMessages(MSG_ID_WAIT_PROCESSBAR_AND_PLAY);
                mProgressBar.setVisibility(View.INVISIBLE);
                mProcessSemaphore.release();
            }
        }

        private void onProcess() {
            if (mProgressBar != null) {
                long currentTime = System.currentTimeMillis();
                // Remaining time is the limit minus elapsed time; 10000 ms with 2300 elapsed gives
                // 7700, shown to the player as ceil(7.7) = 8 seconds. At or below zero the bar
                // shows 0 and ticking ends.
                mProcessValue = (int) (mTotalTime - (currentTime - mProcessStartTime));
                int playTime = (int) Math.ceil(mProcessValue / 1000.0);
                mPlayer.setProgressTime(playTime);
                mIsNeedNext = mProcessValue > 0;
                mProgressBar.setProgress(mIsNeedNext ? mProcessValue : 0);
                if (mIsNeedNext) {
                    sendMessageDelayed(obtainMessage(MSG_PROCESS_PROCESS), mProcessBarInterval);
                } else {
                    // Needs the player and assist given to setProgressBar. For CN2EN the player is
                    // also told of completion here, and its animation is restarted.
                    mAssist.UnClickable();
                    mProcessSemaphore.release();
                    if ((mPlayer.getIdentifyType() == WordIdentifyType.CN2EN)) {
                        mPlayer.OnCompletion(1);
                        mPlayer.startNormalAnim();
                    }
                }
            }
        }

        private void continueProgress() {
            // A stopped or paused player ends the polling without reposting, so another
            // waitProcessBarAndPlay call has to start it again.
            if (mPlayer == null || mPlayer.getIsStop() || mPlayer.getIsPause()) {
                return;
            }
            // tryAcquire doesn't block, so the handler thread keeps handling other messages
            // between polls.
            boolean endWait = tryGetProcessSemaphore();
            if (!endWait) {
                sendMessageDelayed(obtainMessage(MSG_ID_WAIT_PROCESSBAR_AND_PLAY), mWaitSemaphoreInterval);
            } else {
                mPlayer.clickErrorButton(WordIdentifyAssist.TIME_OUT);
                // Reloads the limit from GlobalVariables so the next countdown uses the current
                // setting.
                mTotalTime = GlobalVariables.getIdentifyTime();
            }
        }

        public boolean tryGetProcessSemaphore() {
            return mProcessSemaphore.tryAcquire();
        }
    }
}
