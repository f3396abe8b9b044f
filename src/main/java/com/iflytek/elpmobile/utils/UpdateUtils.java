package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.iflytek.elpmobile.utils.network.NetworkUtils;

import java.io.File;

/**
 * Self-update helpers: version comparison and installation of a downloaded package, plus the
 * conditions checked before an update (UpdateCheckUtils). The context is the one held by
 * NetworkUtils.
 */
public class UpdateUtils {

	public static class UpdateCheckUtils {

		/** dir exists or can be created, and is writable */
		public static boolean canWriteFile(String dir) {
			if (dir == null || dir.length() == 0) {
				return false;
			}
			File file = new File(dir);
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			return file.isDirectory() && file.canWrite();
		}

		public static boolean hasNetwork() {
			return NetworkUtils.isNetworkActive();
		}

		/** whether this app may install packages from outside a market */
		@SuppressWarnings("deprecation")
		public static boolean IsAllowInstal() {
			Context context = NetworkUtils.getApplicationContext();
			if (context == null) {
				return false;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				return context.getPackageManager().canRequestPackageInstalls();
			}
			return Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
		}
	}

	/** opens the installer for the package file (which has no .apk suffix); false if it cannot */
	public static boolean installAPK(String path) {
		Context context = NetworkUtils.getApplicationContext();
		if (context == null || path == null || !new File(path).isFile()) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** whether the dotted version remoteVersion is newer than the installed one */
	public static boolean hasNewVersion(String remoteVersion) {
		Context context = NetworkUtils.getApplicationContext();
		if (remoteVersion == null || remoteVersion.trim().length() == 0 || context == null) {
			return false;
		}
		String local;
		try {
			local = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return false;
		}
		return compareVersion(remoteVersion.trim(), local == null ? "" : local) > 0;
	}

	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = (i < pa.length) ? leadingNumber(pa[i]) : 0;
			int vb = (i < pb.length) ? leadingNumber(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private static int leadingNumber(String s) {
		int n = 0;
		for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)) && n < 100000000; i++) {
			n = n * 10 + (s.charAt(i) - '0');
		}
		return n;
	}
}
