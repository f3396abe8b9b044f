/*
 * Runs as an hourly heartbeat that reads the last-use time ApplicationProber keeps in the ini
 * file. Once that time is at least seven days old and differs from the value stored under
 * REMINDED_KEY, it checks the auto-remind setting and posts a notification that starts the app's
 * launch activity. A new use writes a new last-use string, so the reminder can fire again after
 * the next long absence.
 */
package com.iflytek.elpmobile.app.prober.service;

import android.content.Context;

import com.iflytek.elpmobile.app.prober.eyeprotect.ApplicationProber;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.task.IHeartbeat;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.IniUtils;

/**
 * When the app has not been used for seven days and 自动提醒 is on, reminds the user with a
 * notification that opens the app; once per such absence.
 */
public class RemindHeartbeat implements IHeartbeat {

	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
	 */
	static final long PERIOD = 60L * 60 * 1000;

	/**
	 * Seven days in milliseconds, computed in long: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
	 */
	static final long REMIND_AFTER = 7L * 24 * 60 * 60 * 1000;

	/** ini key: the last-use time already reminded of */
	static final String REMINDED_KEY = "remind_last_use_time";

	private static final int NOTIFICATION_ID = 1;

	private Context mContext;

	private int mSmallIcon;

	public RemindHeartbeat(Context context, int smallIcon) {
		mContext = context;
		mSmallIcon = smallIcon;
	}

	@Override
	public long getPeriod() {
		return PERIOD;
	}

	@Override
	public void onHeartbeat() {
		String lastUse = IniUtils.getString(ApplicationProber.LAST_USE_KEY, "");
		long last;
		// If the stored last-use value does not parse as a number, there is nothing to compare, so
		// the run ends quietly.
		try {
			last = Long.parseLong(lastUse);
		} catch (NumberFormatException e) {
			return;
		}
		// Example: a last use eight days ago is 691,200,000 ms old, which is at least 604,800,000,
		// so the run goes on unless this same last-use string was already reminded of.
		if (System.currentTimeMillis() - last < REMIND_AFTER
				|| lastUse.equals(IniUtils.getString(REMINDED_KEY, ""))) {
			return;
		}
		if (!new UserSettingHelper().getAutoRemindType()) {
			return;
		}
		// The reminded value is stored before the notification is shown, so this absence produces
		// at most one reminder.
		IniUtils.putString(REMINDED_KEY, lastUse);
		Notifications.show(mContext, mSmallIcon, NOTIFICATION_ID, ConstDef.CONTENTTITLE,
				ConstDef.DICTATE_REMIND_MASSAGE,
				mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()));
	}
}
