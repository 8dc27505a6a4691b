/*
 * Receives a parsed ad-server reply and merges it into the owner's adList. An ErrorResponse, or a
 * first reply with no items, becomes an error message. While fewer than four ads are held and the
 * server has more, it increments pageIndex and requests the next page with itself as the callback.
 * The chain ends at the last page or once every ad is loaded. On success it records the fetch time
 * and count in prefs, creates the adapter if none exists, saves the list and sends a refresh
 * message.
 */
package com.zaltaro.exitpop;

import com.zaltaro.exitpop.adapter.AdAdapter;
import com.zaltaro.exitpop.net.AdList;
import com.zaltaro.exitpop.net.ErrorResponse;
import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.net.ResponseCallback;
import com.zaltaro.exitpop.util.Logger;

import java.util.HashMap;

class AdResponseHandler implements ResponseCallback{

	final AdPopupDialog owner;
	
	AdResponseHandler(AdPopupDialog owner){
		this.owner = owner;
	}
	
	@Override
	public void requestData(Object data) {
		Logger.log("StartpopupsActivity.requestCallBack()"+data);
		if(data instanceof ErrorResponse){
			
			owner.sendErrorMessage(((ErrorResponse)data).message);
			
		}else if(data instanceof AdList){
			
			AdList newAdList = (AdList)data;
			// Only a first reply with null items is an error; a later reply with null items skips
			// merging and keeps the list gathered so far.
			if(owner.adList == null && (newAdList.items==null)){
				
				owner.sendErrorMessage("没有有效广告数据");
				return;
			}
			
			if(newAdList.items != null){
				
				if(newAdList.items.length>0){
					
					if(owner.adList == null){
						owner.adList = newAdList;
					}else{
						owner.adList.addAll(newAdList.items);
						// loaded counts ads received across pages and is compared against total
						// below.
						owner.adList.loaded += newAdList.loaded;
					}
				}else{
					if(owner.adList == null){
						owner.adList = newAdList;
					}else{
						owner.adList.loaded += newAdList.loaded;
					}
				}
			}
			
			if(owner.adList.items.length < 4){
				// The page count is total/4 rounded up; for example, a total of 9 gives 2, plus 1
				// for the remainder, so 3 pages.
				int currentPage = owner.adList.total/4;
				if(owner.adList.total%4>0){
					currentPage++;
				}
				
				
				// pageIndex+1 past the page count means the last page was already fetched. The
				// stored page index then goes back to 1 and the load ends with a message.
				if (owner.pageIndex+1 > currentPage) {
					
					//最后一页

					owner.prefs.edit().putInt("getadpageindex",1).commit();
					
					owner.sendErrorMessage("已加载所有数据");
					return;
				}
				
				// Asks for more only while the server holds ads not yet received, and returns so
				// no refresh happens until that reply arrives.
				if(owner.adList.loaded < owner.adList.total){
					
					HashMap<String,String> params = new HashMap<String,String>();
					owner.pageIndex++;
					params.put("page", String.valueOf(owner.pageIndex));
					params.put("type", "start");
					
					HttpApi.sendGetRequest(
							owner.context,HttpApi.getAdUrl,params,
							owner.responseCallback);
					return;
					
				}else{
					
					if(owner.adList.items.length<1){
						owner.sendErrorMessage("没有有效广告数据");
						return;
					}	
				}
			}
			
			owner.prefs.edit().putLong("getadtime",System.currentTimeMillis()).commit();
			// Each successful load increments the stored fetch count by one, starting from 0.
			owner.prefs.edit().putInt("getadcount",owner.prefs.getInt("getadcount",0)+1).commit();
			
			if(owner.adapter == null){
				owner.adapter = new AdAdapter( owner ,owner.adList);
				owner. adapter.notifyDataSetChanged();
			}
			
			AdPopupDialog.saveAds(owner.context,owner.adList);
			
			owner.sendRefreshMessage();
		}
		
	}

}
