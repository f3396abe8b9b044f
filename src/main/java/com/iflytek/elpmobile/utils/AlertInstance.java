/*
 * One shared instance exists, and every getAlertInstance call replaces its context. showAlert
 * builds and shows a new dialog from that context each time, so the context of the most recent
 * getAlertInstance call decides where the dialog appears.
 */
package com.iflytek.elpmobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows simple message dialogs: a title, a message, 确定 and, when a cancel listener is given,
 * 取消. A null listener just closes the dialog.
 */
public class AlertInstance {

	private static AlertInstance sInstance;

	private Context mContext;

	public static synchronized AlertInstance getAlertInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AlertInstance();
		}
		// each call rebinds to the caller's (activity) context
		sInstance.mContext = context;
		return sInstance;
	}

	public void showAlert(String title, String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", ok);
		// Without a cancel listener the dialog shows only the positive button.
		if (cancel != null) {
			builder.setNegativeButton("取消", cancel);
		}
		builder.show();
	}
}
