package com.zaltaro.exitpop;

/** Reads the offline ads, then sends the load-complete message, or an error. */
class AdLoadThread extends Thread {
	final BaseActivity activity;
	final String type;

	AdLoadThread(BaseActivity activity, String type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void run() {
		// The offline read runs on this thread; the outcome goes back as a message.
		if (activity.loadAdDataByType(true, type)) {
			activity.sendLoadCompleteMessage();
		} else {
			activity.sendErrorMessage("没有有效广告数据");
		}
	}
}
