package com.zaltaro.exitpop;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltaro.exitpop.net.ErrorResponse;
import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.net.ResponseCallback;
import com.zaltaro.exitpop.util.PrefsHelper;
import com.zaltaro.exitpop.util.StatReporter;

import java.util.HashMap;

public class BootReceiver {
	/** Sends the recorded ad shows to the server when the last upload is older than interval ms. */
	public static void uploadDataIfDue(final Context context, int interval) {
		SharedPreferences prefs = PrefsHelper.getPreferences(context);
		long now = System.currentTimeMillis();
		final String records = StatReporter.getRecords(context);
		// Skipped while not due or with no records. Example: interval 3600000, last upload 1000,
		// now 3000000: 2999000 < 3600000, so nothing is sent.
		if (now - prefs.getLong("upload_time", 0) < interval || records.equals("")) {
			return;
		}
		// The time is saved before the request, so after a failed upload the next try still waits
		// a full interval.
		prefs.edit().putLong("upload_time", now).commit();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tuitype", "stat");
		params.put("data", records);
		HttpApi.sendRequest(context, 5, 1, HttpApi.countUrl, params, new ResponseCallback() {
			@Override
			public void requestData(Object data) {
				if (!(data instanceof ErrorResponse)) {
					// Only on success are the sent records cleared; on error they stay for the
					// next upload.
					StatReporter.clear(context, records);
				}
			}
		});
	}

	/** The SDK's component of that short name. */
	public static Class<?> resolveClass(Context context, String name) {
		try {
			// The name is taken in this class's package: "LMS" gives com.zaltaro.exitpop.LMS.
			return context.getClassLoader().loadClass(BootReceiver.class.getPackage().getName() + "." + name);
		} catch (ClassNotFoundException e) {
			// Unchecked, with the missing class as cause.
			throw new IllegalArgumentException(name, e);
		}
	}
}
