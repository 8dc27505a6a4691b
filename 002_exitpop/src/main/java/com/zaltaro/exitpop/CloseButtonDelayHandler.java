package com.zaltaro.exitpop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * On the main looper; any message shows the close button, whatever its what.
 */
class CloseButtonDelayHandler extends Handler {
	final AdPopupDialog owner;

	CloseButtonDelayHandler(AdPopupDialog owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.closeButton.setVisibility(View.VISIBLE);
	}
}
