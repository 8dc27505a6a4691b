/*
 * When the gallery dialog appears, posts a message for 2000 ms later. If ads and a non-empty
 * gallery adapter exist, it reports each shown ad to StatReporter. It then sends one
 * install-report request with the ad ids joined by commas.
 */
package com.zaltaro.exitpop;

import android.content.DialogInterface;
import android.os.Handler;

import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.util.Logger;
import com.zaltaro.exitpop.util.StatReporter;

import java.util.HashMap;

class GalleryShowListener implements DialogInterface.OnShowListener{
	final AdPopupDialog owner;
	GalleryShowListener(AdPopupDialog owner){
		this.owner = owner;
	}
	
	@Override
	public void onShow(DialogInterface dialog) {
		Logger.log("StartpopupsActivity.showListener(显示广告)");
		Handler handler = new GalleryShowDelayHandler(this);
		handler.sendMessageDelayed(handler.obtainMessage(), 2000);
		if(owner.adList != null 
				&& owner.adList.items != null 
				&& owner.adList.items.length >= 1){
			
			
			if(owner.galleryAdapter == null || owner.galleryAdapter.getCount() <1 ){
				return;
			}

			int type = 1;
			// Type 5 keeps its own reporter type; every other dialog type reports as 1.
			if(owner.dialogType == 5){
				
				type = 5;
			}
				
			StatReporter reporter = StatReporter.getInstance(owner.context, type);
			
			StringBuffer sb = new StringBuffer();
			// Items are indexed by adapter position, so the adapter count must not exceed
			// adList.items.length.
			for(int i=0;i<owner.galleryAdapter.getCount();i++){
				
				reporter.report(owner.adList.items[i]);
				sb.append(owner.adList.items[i].id);
				// The separator is skipped after the last id, so ids 3, 7 and 9 give "3,7,9".
				if(i<owner.galleryAdapter.getCount()-1){
					sb.append(",");
				}
				
			}
			//用于安装上报
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("tuitype","start");
				params.put("type","1");
				params.put("adid",sb.toString());
				params.put("num","1");
				// No callback is passed, so the reply is ignored; a failure to send is printed and
				// does not stop the dialog.
				HttpApi.sendRequest(owner.context, 5
						, 1, HttpApi.installUrl, params, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	
	
}
