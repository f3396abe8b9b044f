/*
 * Static device queries. Storage card state and statistics come from Environment, screen size from
 * the system display metrics, vibration from the caller's context, and phone ids from the
 * TelephonyManager of NetworkUtils.getApplicationContext().
 */
package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.iflytek.elpmobile.utils.network.NetworkUtils;

/**
 * Device facts: storage card, screen size, vibration and phone ids.
 */
public class OSUtils {

	/** True when a storage card is mounted. */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static StatFs getSdCardStatFs() {
		// The path is taken whether or not a card is mounted; ExistSDCard tells whether the
		// figures describe a mounted card.
		return new StatFs(Environment.getExternalStorageDirectory().getPath());
	}

	/** Screen width in pixels. */
	public static int getScenceWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static void mobileShake(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Needs the vibrate permission; without it the system throws SecurityException.
		vibrator.vibrate(milliseconds);
	}

	/** The device id, or "" where the phone does not give it (the value goes into URLs as is). */
	public static String getIMEIId() {
		try {
			return nonNull(getTelephony().getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The subscriber id, or "" where the phone does not give it. */
	public static String getIMSIId() {
		try {
			return nonNull(getTelephony().getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	private static TelephonyManager getTelephony() {
		// Requires NetworkUtils.getApplicationContext() to return a context. A null one ends in a
		// NullPointerException here, which the id methods do not catch.
		return (TelephonyManager) NetworkUtils.getApplicationContext().getSystemService(
				Context.TELEPHONY_SERVICE);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
