package com.zaltaro.exitpop.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own private settings file; the show records live apart, in "exitpop_stat".
 */
public class PrefsHelper {
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("exitpop", Context.MODE_PRIVATE);
	}
}
