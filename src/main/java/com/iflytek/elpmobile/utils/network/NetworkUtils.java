package com.iflytek.elpmobile.utils.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Holds the application context for the modules without one, and answers network state
 * questions from it.
 */
public class NetworkUtils {

	private static Context sAppContext;

	public static void onInitActivity(Activity activity) {
		onInitContext(activity);
	}

	public static void onInitContext(Context context) {
		if (context != null) {
			Context app = context.getApplicationContext();
			sAppContext = (app != null) ? app : context;
		}
	}

	/** null until onInitContext or onInitActivity has run */
	public static Context getApplicationContext() {
		return sAppContext;
	}

	/** the active network, or null when there is none (or no context yet) */
	static NetworkInfo getActiveNetwork() {
		if (sAppContext == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) sAppContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm == null) ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkActive() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWiFiActive() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
