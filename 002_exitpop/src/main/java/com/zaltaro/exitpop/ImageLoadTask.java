package com.zaltaro.exitpop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zaltaro.exitpop.image.ImageRequest;

import java.util.TimerTask;

/** Fetches an image and sets it if the view still wants it (its tag unchanged). */
class ImageLoadTask extends TimerTask {
	final BaseActivity activity;
	final String url;
	final ImageRequest request;
	final View view;
	final Object tag;
	final boolean cache;
	final ImageCallback callback;

	ImageLoadTask(BaseActivity activity, String url, ImageRequest request, View view, Object tag, boolean cache,
			ImageCallback callback) {
		this.activity = activity;
		this.url = url;
		this.request = request;
		this.view = view;
		this.tag = tag;
		this.cache = cache;
		this.callback = callback;
	}

	@Override
	public void run() {
		// With no manager nothing is fetched and the view is left as is.
		if (activity.manager == null) {
			return;
		}
		final Bitmap bitmap = activity.manager.fetchBitmap(url, cache);
		// A failed fetch leaves the view unchanged and the callback uncalled.
		if (bitmap == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The view may have been reused for another image since; a stale bitmap is
				// dropped.
				if (!tag.equals(view.getTag())) {
					return;
				}
				((ImageView) view).setImageBitmap(bitmap);
				// Removes the placeholder background once the picture is in.
				view.setBackgroundDrawable(null);
				if (callback != null) {
					// No decode: the options only carry the bitmap's width and height.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.outWidth = bitmap.getWidth();
					options.outHeight = bitmap.getHeight();
					callback.onBoundsLoaded(options);
				}
			}
		});
	}
}
