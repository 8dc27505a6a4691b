package com.zaltaro.exitpop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltaro.exitpop.util.Logger;

/** Shows the popup once its ads are in (1 refreshed from the server, 10 loaded offline); -1 is an error. */
class DialogHandler extends Handler {
	final AdPopupDialog owner;

	DialogHandler(AdPopupDialog owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other what values are ignored.
		if (msg.what == 1 || msg.what == 10) {
			owner.showDialog();
		} else if (msg.what == -1) {
			// For -1, obj carries the error text.
			Logger.error("StartpopupsActivity.handler() " + msg.obj);
		}
	}
}
