package com.zaltaro.exitpop;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/** Sets a loaded ad picture into its view, on the main thread. */
class ImageViewCallback {
	final AdPopupDialog owner;
	final ImageView view;

	ImageViewCallback(AdPopupDialog owner, ImageView view) {
		this.owner = owner;
		this.view = view;
	}

	/**
	 * May be called from any thread; the view is set on the main thread, and a null bitmap clears
	 * it.
	 */
	void onImageLoaded(final Bitmap bitmap) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				view.setImageBitmap(bitmap);
			}
		});
	}
}
