package com.zaltaro.exitpop.image;

/**
 * An image address with a time; getBitmap looks only at url.
 */
public class ImageRequest {
	public final String url;
	public final long time;

	public ImageRequest(String url, long time) {
		this.url = url;
		this.time = time;
	}
}
