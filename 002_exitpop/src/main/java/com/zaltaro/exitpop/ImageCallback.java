package com.zaltaro.exitpop;

import android.graphics.BitmapFactory;

/**
 * Called on the main thread by ImageLoadTask, with only outWidth and outHeight filled.
 */
public interface ImageCallback {
	/** The loaded image's size. */
	void onBoundsLoaded(BitmapFactory.Options options);
}
