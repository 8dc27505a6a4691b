/* Stand-in for the UMeng share SDK (a sign-in and share service, not rebuilt): plain, no network. */
package com.umeng.socialize.db;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** The platforms signed in to, kept in the app's preferences. */
public class OauthHelper {
	private static final String PREFS = "umeng_oauth";

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(platform.name(), false);
	}

	public static void setAuthenticated(Context context, SHARE_MEDIA platform) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(platform.name(), true).commit();
	}
}
