package com.zaltaro.exitpop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** 2 s after the gallery shows, the back key may close it. */
class GalleryShowDelayHandler extends Handler {
	final GalleryShowListener listener;

	GalleryShowDelayHandler(GalleryShowListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any message does it; the 2 s delay is set by whoever sends it.
		listener.owner.dialog.setCancelable(true);
	}
}
