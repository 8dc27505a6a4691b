package com.zaltaro.exitpop;

import com.zaltaro.exitpop.net.AdList;
import com.zaltaro.exitpop.net.ErrorResponse;
import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.net.ResponseCallback;
import com.zaltaro.exitpop.util.Logger;

import java.util.HashMap;

class InsertAdDataCallback implements ResponseCallback {
	final InsertAdActivity activity;

	InsertAdDataCallback(InsertAdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void requestData(Object data) {
		Logger.info("InsertADActivity.requestCallBack()" + data);

		if (data instanceof ErrorResponse) {
			activity.sendErrorMessage(((ErrorResponse) data).message);
		} else if (data instanceof AdList) {
			AdList resAdList = (AdList) data;

			if (activity.adList == null && resAdList.items == null) {
				activity.sendErrorMessage("没有有效广告数据");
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

				// Same 4-per-page rule as the float flow, but here the page limit is checked
				// before loaded against total. Reaching the last page reports that all data is
				// loaded, even when some items exist.
				if (activity.adList.items.length < 4) {
					int pageCount = activity.adList.total / 4
							+ (activity.adList.total % 4 > 0 ? 1 : 0);
					if (activity.pageIndex + 1 > pageCount) {
						activity.sendErrorMessage("已加载所有数据");
						
						return;
					} else {
						if (activity.adList.loaded < activity.adList.total) {
							HashMap tmp = new HashMap();
							tmp.put("page", ((++activity.pageIndex) + ""));
							tmp.put("type", "insert");
							HttpApi.sendGetRequest(activity.context,
									HttpApi.getAdUrl, tmp, activity.callback);
							return;
						} else if (activity.adList.items.length < 1) {
							activity.sendErrorMessage("没有有效广告数据");
							
							return;
						}
					}
				}

				activity.prefs.edit()
					.putLong("getadtime", System.currentTimeMillis()).commit();
				
				activity.sendRefreshMessage();
			}
		}
		
	}
}
