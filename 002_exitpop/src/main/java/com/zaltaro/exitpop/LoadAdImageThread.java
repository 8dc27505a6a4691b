package com.zaltaro.exitpop;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltaro.exitpop.image.ImageRequest;
import com.zaltaro.exitpop.net.AdItem;

/** Loads an ad's picture (showType 1 its big picture, else its icon) off the main thread. */
class LoadAdImageThread extends Thread {
	final AdPopupDialog owner;
	final int adId;
	final int showType;
	final Context context;
	final ImageViewCallback callback;

	LoadAdImageThread(AdPopupDialog owner, int adId, int showType, Context context, ImageViewCallback callback) {
		this.owner = owner;
		this.adId = adId;
		this.showType = showType;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		// The first item whose numeric id matches wins; with none, the callback is never called.
		for (AdItem item : owner.adList.items) {
			if (Integer.parseInt(item.id) == adId) {
				String url = showType == 1 ? item.bigPic : item.icon;
				// The cached bitmap first; only if none is there is it fetched, with caching on.
				Bitmap bitmap = owner.manager.getBitmap(new ImageRequest(url, System.currentTimeMillis()));
				callback.onImageLoaded(bitmap != null ? bitmap : owner.manager.fetchBitmap(url, true));
				return;
			}
		}
	}
}
