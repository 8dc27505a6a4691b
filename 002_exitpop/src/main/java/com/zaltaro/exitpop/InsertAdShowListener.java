package com.zaltaro.exitpop;

import android.content.DialogInterface;

import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.util.Logger;
import com.zaltaro.exitpop.util.StatReporter;

import java.util.HashMap;

class InsertAdShowListener implements DialogInterface.OnShowListener {
	final InsertAdActivity activity;

	InsertAdShowListener(InsertAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		Logger.info("InsertADActivity.showListener(显示广告)");
		
		// Counts only the first item, since this dialog shows a single ad; an empty list reports
		// nothing.
		if (activity.adList != null && activity.adList.items != null) {
			if (activity.adList.items.length < 1) return;
			
			StatReporter sr = StatReporter.getInstance(activity.context, 6);
			if (activity.adList.items[0] != null) {
				sr.report(activity.adList.items[0]);
			}
			try {
				HashMap tmp = new HashMap();
				tmp.put("tuitype", "insert");
				tmp.put("type", "1");
				tmp.put("adid", activity.adList.items[0].id);
				tmp.put("num", "1");
				// Stat failures are caught so that showing the dialog is never interrupted.
				HttpApi.sendRequest(activity.context, 5, 1, HttpApi.countUrl, tmp, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
