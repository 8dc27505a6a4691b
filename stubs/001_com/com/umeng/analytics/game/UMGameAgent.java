/* Stand-in for UMeng game analytics (an analytics service, not rebuilt): keeps the session state only. */
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {
	private static Context context;
	private static boolean inSession;

	public static void init(Context ctx) {
		context = ctx;
		inSession = true;
	}

	public static void onPause(Context ctx) {
		inSession = false;
	}

	public static void onResume(Context ctx) {
		inSession = context != null;
	}

	/** Whether a session is running: initialised and not paused. */
	public static boolean isInSession() {
		return inSession;
	}
}
