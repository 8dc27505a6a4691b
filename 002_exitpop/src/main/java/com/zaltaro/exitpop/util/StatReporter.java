package com.zaltaro.exitpop.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltaro.exitpop.net.AdItem;

/** Keeps the ad shows recorded, as "type:adid;" entries, until they are uploaded. */
public class StatReporter {
	private final Context context;
	private final int type;

	private StatReporter(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	/**
	 * Gives a new object on each call. The lock is on the class, so all instances share it.
	 */
	public static StatReporter getInstance(Context context, int type) {
		return new StatReporter(context, type);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("exitpop_stat", Context.MODE_PRIVATE);
	}

	public void report(AdItem ad) {
		synchronized (StatReporter.class) {
			SharedPreferences p = prefs(context);
			// Read, append and commit happen under the class lock, so two reporters can't lose an
			// entry. Type 5 and ad 21 append "5:21;".
			p.edit().putString("shows", p.getString("shows", "") + type + ":" + ad.id + ";").commit();
		}
	}

	public static String getRecords(Context context) {
		return prefs(context).getString("shows", "");
	}

	/** Drops the records that were uploaded, keeping any recorded since. */
	public static void clear(Context context, String uploaded) {
		synchronized (StatReporter.class) {
			SharedPreferences p = prefs(context);
			// uploaded must be a prefix of the current records. Entries are only ever appended, so
			// cutting its length keeps the newer ones: "5:21;1:22;" minus "5:21;" leaves "1:22;".
			p.edit().putString("shows", p.getString("shows", "").substring(uploaded.length())).commit();
		}
	}
}
