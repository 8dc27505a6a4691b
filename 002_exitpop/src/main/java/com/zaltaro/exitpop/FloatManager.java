package com.zaltaro.exitpop;

import android.content.Context;
import android.content.Intent;

import com.zaltaro.exitpop.util.Logger;

public class FloatManager {
	/** Starts the SDK service that intent names; tag says what for. */
	public static void launch(Context context, Intent intent, String tag) {
		Logger.info("FloatManager.launch() " + tag + " " + intent.getComponent());
		// The tag only goes to the log; the intent alone picks the service.
		context.startService(intent);
	}
}
