package com.zaltaro.exitpop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zaltaro.exitpop.net.HttpApi;

import java.io.FileInputStream;
import java.io.IOException;

public class FileLoader {
	/**
	 * Reads the whole file as UTF-8; throws if the file is missing.
	 */
	public static String load(String path) throws IOException {
		return new String(HttpApi.read(new FileInputStream(path)), "UTF-8");
	}

	/** One of the SDK's own images, shipped with its classes under res/. */
	public static Bitmap loadBitmap(Context context, String name) {
		// The path is relative to FileLoader's package on the classpath. context is not used.
		return BitmapFactory.decodeStream(FileLoader.class.getResourceAsStream("res/" + name));
	}

	public static void setBackground(Context context, View view, String name) {
		view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), loadBitmap(context, name)));
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
			.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as unavailable.
		return info != null && info.isConnected();
	}
}
