/* Stand-in for the UMeng share SDK (a sign-in and share service, not rebuilt): plain, no network. */
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share: an app resource or a URL. */
public class UMImage {
	final int resourceId;
	final String url;

	public UMImage(Context context, int resourceId) {
		this.resourceId = resourceId;
		this.url = null;
	}

	public UMImage(Context context, String url) {
		this.resourceId = 0;
		this.url = url;
	}
}
