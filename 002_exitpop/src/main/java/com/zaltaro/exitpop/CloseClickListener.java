package com.zaltaro.exitpop;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final AdPopupDialog owner;

	CloseClickListener(AdPopupDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Closing always goes through closeAd.
		owner.closeAd();
	}
}
