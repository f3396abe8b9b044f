/*
 * A singleton whose timer runs on a main-thread Handler: start() posts mTimeEnd after the given
 * minutes, and when it fires, showRemind() broadcasts and opens a non-cancelable dialog on the
 * screen in front. init() must come first, to set the host and root shell and to register
 * FrontFollower. FrontFollower keeps mFront current, notes each resume, and drops references and
 * the dialog when their activity is destroyed. stopRemind() removes the pending run and closes the
 * dialog.
 */
package com.iflytek.elpmobile.app.prober.eyeprotect;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.IniUtils;

/**
 * Eye protection: after the set number of minutes of use it sends message 1010 (the players
 * pause) and shows the reminder over the screen in front. "Ignore" sends 1011 (they go on) and
 * counts the minutes again; "Close" leaves the app through the root shell.
 * It also follows which of the app's screens is in front, and notes the time of each use under
 * the ini key LAST_USE_KEY (read by the background reminder).
 */
public class ApplicationProber {

	/** ini key: time of the last use of the app, in ms */
	public static final String LAST_USE_KEY = "last_use_time";

	private static final int DEFAULT_MINUTES = 10;

	private static ApplicationProber sInstance = null;

	/**
	 * Bound to the main looper, so showRemind always runs on the UI thread whichever thread called
	 * start().
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private Activity mHost = null;

	private Activity mFront = null;

	private Class<?> mRootShell = null;

	private int mMinutes = DEFAULT_MINUTES;

	private Dialog mDialog = null;

	private Application mFollowed = null;

	private final Runnable mTimeEnd = new Runnable() {
		@Override
		public void run() {
			showRemind();
		}
	};

	public static synchronized ApplicationProber getInstance() {
		if (sInstance == null) {
			sInstance = new ApplicationProber();
		}
		return sInstance;
	}

	/**
	 * host: the screen that owns the prober; rootShell: the launcher shell used to close the app.
	 */
	public void init(Activity host, Class<?> rootShell) {
		mHost = host;
		mFront = host;
		mRootShell = rootShell;
		// Callbacks are registered once per Application, so calling init again from another screen
		// of the same app does not add a second follower.
		if (mFollowed != host.getApplication()) {
			mFollowed = host.getApplication();
			mFollowed.registerActivityLifecycleCallbacks(new FrontFollower());
		}
		noteUse();
	}

	/**
	 * (Re)starts the count of minutes; host may be null to keep the one given before.
	 */
	public void start(Activity host, int minutes) {
		if (host != null) {
			mHost = host;
		}
		// Zero or negative minutes fall back to 10; the delay is computed in long, e.g. 10 minutes
		// gives 600000 ms.
		mMinutes = minutes > 0 ? minutes : DEFAULT_MINUTES;
		// Removing first keeps at most one reminder pending.
		mHandler.removeCallbacks(mTimeEnd);
		mHandler.postDelayed(mTimeEnd, mMinutes * 60L * 1000L);
	}

	/** eye protection switched off */
	public void cancel() {
		stopRemind();
	}

	/** stops the count and closes a reminder on show */
	public void stopRemind() {
		mHandler.removeCallbacks(mTimeEnd);
		dismiss();
	}

	private void showRemind() {
		// The front screen is used while it is alive, else the host; if both are gone, no reminder
		// is shown and the count is not restarted.
		Activity front = mFront != null && !mFront.isFinishing() ? mFront : mHost;
		if (front == null || front.isFinishing()) {
			return;
		}
		AppModule.instace().broadcast(front, ConstDef.EYE_PROTECT_TIMEEND, null);
		// A reminder still showing from before is closed, so only one is ever open.
		dismiss();
		final Dialog dialog = new Dialog(front);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.eyeprotect_remind_dialog);
		// Not cancelable, so Back cannot close it; only its two buttons do.
		dialog.setCancelable(false);
		dialog.findViewById(R.id.eyeprotect_ignore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				AppModule.instace().broadcast(v.getContext(), ConstDef.EYE_PROTECT_TIMECANCEL, null);
				// Passing null keeps the current host; the count restarts at the same number of
				// minutes.
				start(null, mMinutes);
			}
		});
		dialog.findViewById(R.id.eyeprotect_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity owner = dialog.getOwnerActivity();
				dismiss();
				if (owner != null && mRootShell != null) {
					// the root shell, started with exactly this flag, clears the app and finishes
					Intent intent = new Intent(owner, mRootShell);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					owner.startActivity(intent);
				}
			}
		});
		// The owner is the activity Close starts the root shell from, and the one
		// onActivityDestroyed matches against.
		dialog.setOwnerActivity(front);
		mDialog = dialog;
		dialog.show();
	}

	private void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private static void noteUse() {
		IniUtils.putString(LAST_USE_KEY, String.valueOf(System.currentTimeMillis()));
	}

	private class FrontFollower implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			mFront = activity;
			noteUse();
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// A dialog whose activity is destroyed is closed with it, and stale references are
			// cleared so showRemind never picks a destroyed screen.
			if (mDialog != null && mDialog.getOwnerActivity() == activity) {
				mDialog.dismiss();
				mDialog = null;
			}
			if (mFront == activity) {
				mFront = null;
			}
			if (mHost == activity) {
				mHost = null;
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
