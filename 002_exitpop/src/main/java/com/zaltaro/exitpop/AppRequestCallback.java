package com.zaltaro.exitpop;

import com.zaltaro.exitpop.net.AdConfig;
import com.zaltaro.exitpop.net.ErrorResponse;
import com.zaltaro.exitpop.net.ResponseCallback;

/** The config's answer: saved, then the popup's ads are loaded. */
class AppRequestCallback implements ResponseCallback {
	final AdPopupDialog owner;

	AppRequestCallback(AdPopupDialog owner) {
		this.owner = owner;
	}

	@Override
	public void requestData(Object data) {
		// An error answer is neither saved nor loaded; data of other types is ignored.
		if (data instanceof ErrorResponse) {
			owner.sendErrorMessage(((ErrorResponse) data).message);
		} else if (data instanceof AdConfig) {
			owner.saveConfig((AdConfig) data);
			// Dialog type 5 loads the "exit" ads, any other type the "start" ads.
			owner.loadAd(owner.responseCallback, owner.dialogType == 5 ? "exit" : "start");
		}
	}
}
