package com.zaltaro.exitpop;

import com.zaltaro.exitpop.adapter.FloatAdapter;
import com.zaltaro.exitpop.net.AdList;
import com.zaltaro.exitpop.net.ErrorResponse;
import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.net.ResponseCallback;
import com.zaltaro.exitpop.util.Logger;

import java.util.HashMap;

class StartPopupsDataCallback implements ResponseCallback {
	final FloatWindow activity;

	StartPopupsDataCallback(FloatWindow activity) {
		this.activity = activity;
	}

	@Override
	public void requestData(Object data) {
		Logger.info("StartpopupsActivity.requestCallBack()" + data);
		
		if (data instanceof ErrorResponse) {
			FloatWindow.showError(activity, ((ErrorResponse) data).message);
		} else if (data instanceof AdList) {
			AdList resAdList = (AdList) data;
			
			// Fails only when there is no earlier list and this response has no items either.
			if (activity.adList == null && resAdList.items == null) {
				FloatWindow.showError(activity, "没有有效广告数据");
			} else {
				if (resAdList.items != null) {
					if (resAdList.items.length > 0) {
						if (activity.adList == null) {
							activity.adList = resAdList;
						} else {
							activity.adList.addAll(resAdList.items);
							activity.adList.loaded += resAdList.loaded;
						}
					} else {
						if (activity.adList == null) {
							activity.adList = resAdList;
						} else {
							activity.adList.loaded += resAdList.loaded;
						}
					}
				}
				
				// Fewer than 4 items means fewer than one full page. Pages hold 4, so total 10
				// gives 3 pages. It fetches the next "float" page while more remain; this callback
				// runs again on the reply.
				if (activity.adList.items.length < 4) {
					if (activity.adList.loaded <= activity.pageIndex * 4
							&& activity.adList.loaded < activity.adList.total) {
						int pageCount = activity.adList.total / 4
								+ (activity.adList.total % 4 > 0 ? 1 : 0);
						if (activity.pageIndex + 1 > pageCount) {
							FloatWindow.showError(activity, "没有有效广告数据");
							
							return;
						} else {
							HashMap tmp = new HashMap();
							tmp.clear();
							tmp.put("page", ((++activity.pageIndex) + ""));
							tmp.put("type", "float");
							HttpApi.sendGetRequest(activity.context,
									HttpApi.getAdUrl, tmp, activity.callback);
							return;
						}
					} else if (activity.adList.items.length < 1) {
						FloatWindow.showError(activity, "没有有效广告数据");
						
						return;
					}
				}
				
				// The fetch time is stored only on success, which feeds the 5-second offline
				// window in loadAd.
				activity.prefs.edit()
					.putLong("getadtime", System.currentTimeMillis()).commit();
				
				// The adapter is static and built once, so later lists do not replace it.
				if (FloatWindow.adapter == null) {
					FloatWindow.adapter = new FloatAdapter(activity, activity.adList);
					FloatWindow.adapter.notifyDataSetChanged();
				}
				
				activity.showAds();
				activity.hideLoading();
			}
		}
	}
}
