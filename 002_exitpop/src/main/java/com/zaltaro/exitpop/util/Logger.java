package com.zaltaro.exitpop.util;

import android.util.Log;

/**
 * All SDK logs share one tag, so a single logcat filter shows them.
 */
public class Logger {
	private static final String TAG = "exitpop";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
