package com.zaltaro.exitpop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 2 s after the list shows, the back key may close it. */
class ListShowDelayHandler extends Handler {
	final ListShowListener listener;

	ListShowDelayHandler(ListShowListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any message does it; the 2 s delay is set by whoever sends it.
		listener.owner.dialog.setCancelable(true);
	}
}
