package com.zaltaro.exitpop;

import android.content.DialogInterface;

import com.zaltaro.exitpop.util.Logger;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final AdPopupDialog owner;

	DialogCancelListener(AdPopupDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.log("StartpopupsActivity.cancelListener(关闭广告)");
		// A cancelled dialog, by back key or cancel(), counts as no ad loaded.
		owner.adLoaded = false;
	}
}
