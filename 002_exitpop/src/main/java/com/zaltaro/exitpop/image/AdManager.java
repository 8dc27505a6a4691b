package com.zaltaro.exitpop.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltaro.exitpop.net.HttpApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/** The ad images, cached as <file name>_pic in the cache dir. */
public class AdManager {
	private final Context context;

	public AdManager(Context context) {
		this.context = context;
	}

	public String getCacheDir() {
		return context.getCacheDir().getPath() + "/";
	}

	private String cacheFile(String url) {
		// The cache name is the last path segment plus "_pic": ".../img/b.png" gives
		// "<cache>/b.png_pic". Two addresses ending in the same file name share one file.
		return getCacheDir() + url.substring(url.lastIndexOf("/") + 1) + "_pic";
	}

	/** The cached bitmap, or null. */
	public Bitmap getBitmap(ImageRequest request) {
		String file = cacheFile(request.url);
		// A missing file gives null without decoding. BitmapFactory also gives null for bytes it
		// cannot decode.
		return new File(file).exists() ? BitmapFactory.decodeFile(file) : null;
	}

	/** Fetches the image from its address, keeping it in the cache when cache; null on failure. */
	public Bitmap fetchBitmap(String url, boolean cache) {
		try {
			byte[] data = HttpApi.read(new URL(url).openStream());
			if (cache) {
				// The bytes are cached before decoding, so a picture that doesn't decode is cached
				// anyway.
				FileOutputStream out = new FileOutputStream(cacheFile(url));
				out.write(data);
				out.close();
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			return null;
		}
	}
}
