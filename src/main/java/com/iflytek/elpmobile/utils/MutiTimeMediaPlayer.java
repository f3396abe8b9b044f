/*
 * The factories prepare one MediaPlayer up front and leave mPlayer null if that fails. start runs
 * the first play, and onCompletion counts plays and schedules the next one on the main-thread
 * Handler after the interval. The last completion, or fail, ends the plays and releases the
 * player. mStopped and mFinished are terminal and turn later calls into no-ops, and the state
 * fields are read and written without locking.
 */
package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Plays one clip a given number of times with a pause between the plays. OnPlay(n) is reported
 * as play n starts, OnCompletion(n) after each play (the last one has n == times), OnStop() on
 * stop(), at once. A clip that cannot be played reports a single OnCompletion(times) after
 * start(), so the callers' flows go on. Reports come on the main thread.
 */
public class MutiTimeMediaPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	public interface OnPlayerStatusListener {
		void OnPlay(int n);

		void OnStop();

		void OnCompletion(int n);
	}

	/** null when the clip could not be prepared, and after release */
	private MediaPlayer mPlayer;

	private final int mPlayTimes;

	private final int mInterval;

	private int mPlayed = 0;

	private boolean mStarted = false;

	private boolean mStopped = false;

	private boolean mFinished = false;

	private boolean mPaused = false;

	/** paused in the middle of a play */
	private boolean mPausedInPlay = false;

	/** a play is due and waits for setRestore */
	private boolean mPending = false;

	private OnPlayerStatusListener mListener;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			playNext();
		}
	};

	private final Runnable mFail = new Runnable() {
		@Override
		public void run() {
			fail();
		}
	};

	private MutiTimeMediaPlayer(int playTimes, int interval) {
		// At least one play and no negative pause: createPlayer(..., 0, -50) plays once with no
		// delay.
		mPlayTimes = Math.max(1, playTimes);
		mInterval = Math.max(0, interval);
	}

	/** plays length bytes at offset of fd (an entry of an open packet); never null */
	public static MutiTimeMediaPlayer createPlayer(Context context, FileDescriptor fd, long offset,
			long length, int playTimes, int intervalMs) {
		MutiTimeMediaPlayer player = new MutiTimeMediaPlayer(playTimes, intervalMs);
		MediaPlayer mp = new MediaPlayer();
		// A failure while setting the source or preparing releases the MediaPlayer and leaves
		// mPlayer null, so start() later sends the single failure completion instead of throwing
		// here.
		try {
			mp.setDataSource(fd, offset, length);
			player.prepare(mp);
		} catch (Exception e) {
			mp.release();
		}
		return player;
	}

	/** plays a raw resource; never null */
	public static MutiTimeMediaPlayer createPlayer(Context context, int rawResId, int playTimes,
			int intervalMs) {
		MutiTimeMediaPlayer player = new MutiTimeMediaPlayer(playTimes, intervalMs);
		MediaPlayer mp = new MediaPlayer();
		AssetFileDescriptor afd = null;
		try {
			afd = context.getResources().openRawResourceFd(rawResId);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			player.prepare(mp);
		} catch (Exception e) {
			mp.release();
		} finally {
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					// the player keeps its own reference
				}
			}
		}
		return player;
	}

	private void prepare(MediaPlayer mp) throws IOException {
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		mp.prepare();
		// mPlayer is assigned only after prepare succeeds, so while it is non-null it is a
		// prepared player.
		mPlayer = mp;
	}

	public void setOnPlayerStatusListener(OnPlayerStatusListener listener) {
		mListener = listener;
	}

	public void start() {
		// start takes effect once: a second call, or a call after stop, does nothing.
		if (mStarted || mStopped) {
			return;
		}
		mStarted = true;
		if (mPlayer == null) {
			// Posted rather than called directly, so OnCompletion reaches the listener after
			// start() returns, on the main thread, like a real completion.
			mHandler.post(mFail);
		} else {
			playNext();
		}
	}

	public void stop() {
		if (mStopped) {
			return;
		}
		mStopped = true;
		// Drops any scheduled next play or failure report, so no callback follows OnStop.
		mHandler.removeCallbacksAndMessages(null);
		release();
		// OnStop is reported even after the plays have finished, but only on the first stop call.
		if (mListener != null) {
			mListener.OnStop();
		}
	}

	/** true pauses the play and holds back the next ones; false and setRestore() resume */
	public void setPause(boolean pause) {
		// The flag is set even when nothing is playing, so a pause during the interval holds back
		// the next play: playNext then marks it pending.
		mPaused = pause;
		if (pause && mPlayer != null && !mFinished && !mStopped) {
			try {
				// Only a clip that is actually playing is paused; mPausedInPlay tells setRestore
				// to resume it instead of starting a new play.
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					mPausedInPlay = true;
				}
			} catch (IllegalStateException e) {
				// not playing
			}
		}
	}

	public void setRestore() {
		// Does nothing while the player is still paused, so setPause(false) must come before
		// setRestore(); setPause(false) by itself resumes nothing.
		if (mPaused || mStopped || mFinished) {
			return;
		}
		if (mPausedInPlay) {
			mPausedInPlay = false;
			try {
				mPlayer.start();
			} catch (IllegalStateException e) {
				fail();
			}
		} else if (mPending) {
			mPending = false;
			playNext();
		}
	}

	private void playNext() {
		if (mStopped || mFinished) {
			return;
		}
		// While paused, the due play is only recorded; setRestore starts it later.
		if (mPaused) {
			mPending = true;
			return;
		}
		try {
			// Rewinds after a finished play, so every play starts from the beginning.
			mPlayer.seekTo(0);
			mPlayer.start();
		} catch (IllegalStateException e) {
			fail();
			return;
		}
		if (mListener != null) {
			// Plays are numbered from 1: the third play reports OnPlay(3) while mPlayed is still
			// 2.
			mListener.OnPlay(mPlayed + 1);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mStopped || mFinished) {
			return;
		}
		// Example with times 3: the completions report 1, 2 and 3. The third sets mFinished and
		// releases the player before OnCompletion(3), so no further play is scheduled.
		mPlayed++;
		boolean last = mPlayed >= mPlayTimes;
		if (last) {
			mFinished = true;
			release();
		}
		if (mListener != null) {
			mListener.OnCompletion(mPlayed);
		}
		// mStopped is checked again because the listener may have called stop() inside
		// OnCompletion.
		if (!last && !mStopped) {
			mHandler.postDelayed(mNext, mInterval);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	/** ends the plays with the last completion */
	private void fail() {
		if (mStopped || mFinished) {
			return;
		}
		mFinished = true;
		release();
		// mPlayed jumps to the total so that a failure looks like the last completion: with times
		// 3 and a failure during play 2, the listener gets OnCompletion(3) once.
		mPlayed = mPlayTimes;
		if (mListener != null) {
			mListener.OnCompletion(mPlayTimes);
		}
	}

	private void release() {
		// Nulling the field makes a second call a no-op and lets the other methods treat a
		// non-null mPlayer as a live player.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
