/*
 * Static wrappers over android.util.Log at debug, info and error level. writeLog sends the
 * evaluation trace at debug level under one fixed tag, so those lines can be filtered together.
 */
package com.iflytek.elpmobile.utils;

import android.util.Log;

/**
 * Log wrapper. A null message is logged as "null" instead of failing.
 */
public class Logging {

	/** Tag of the spelling evaluator's trace lines (writeLog). */
	private static final String EVAL_TAG = "EvalLog";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/** One line of the evaluation trace; shown only where debug logging is on. */
	public static void writeLog(String line) {
		Log.d(EVAL_TAG, String.valueOf(line));
	}
}
