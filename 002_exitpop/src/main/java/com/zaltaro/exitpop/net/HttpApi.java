package com.zaltaro.exitpop.net;

import android.content.Context;

import com.zaltaro.exitpop.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class HttpApi {
	public static final String getAdUrl = "/getAd.php";
	public static final String installUrl = "/install.php";
	public static final String countUrl = "/count.php";
	/** Setting: the ad server's address. */
	public static final String SERVER_PROPERTY = "exitpop.server";

	/** The request type that answers the config. */
	static final int TYPE_CONFIG = 2;

	private static String url(String path) {
		// The property is read on each call, so the server can change while the app runs. Without
		// it, the default address is used.
		return System.getProperty(SERVER_PROPERTY, "http://localhost:8080") + path;
	}

	/** The server's text for path with params, or an ErrorResponse. */
	static Object get(String path, HashMap params) {
		StringBuilder query = new StringBuilder(url(path));
		try {
			if (params != null) {
				// The first param follows '?' and the rest follow '&'. Keys go in as they are;
				// only values are URL-encoded. The order is the HashMap's iteration order.
				char sep = '?';
				for (Object e : params.entrySet()) {
					Map.Entry entry = (Map.Entry) e;
					query.append(sep).append(entry.getKey()).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
					sep = '&';
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
			// The connect waits up to 10 s, and each read up to 10 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status but 200 is an error, and the body is not read.
			if (conn.getResponseCode() != 200) {
				return new ErrorResponse("服务器错误 " + conn.getResponseCode());
			}
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Logger.error("HttpApi.get() " + query + " " + e);
			return new ErrorResponse("网络连接错误");
		}
	}

	public static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until the stream returns -1, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** In a thread of its own, tries up to tries times; a config request's answer is parsed. */
	public static void sendRequest(Context context, final int type, final int tries, final String path,
			final HashMap params, final ResponseCallback callback) {
		new Thread() {
			@Override
			public void run() {
				Object result = null;
				// Retries only while no text has come back, so the last try's ErrorResponse is
				// what gets delivered. With tries at 0 the callback gets null.
				for (int i = 0; i < tries && !(result instanceof String); i++) {
					result = get(path, params);
				}
				// Only config requests are parsed here; other types get the raw text.
				if (type == TYPE_CONFIG && result instanceof String) {
					try {
						result = AdParser.parseConfig((String) result);
					} catch (JSONException e) {
						result = new ErrorResponse("数据解析错误");
					}
				}
				// A null callback makes the request fire-and-forget.
				if (callback != null) {
					// Runs on the request's own thread, not the UI thread.
					callback.requestData(result);
				}
			}
		}.start();
	}

	/** Fetches and parses a page of ads in the calling thread. */
	public static void sendGetRequest(Context context, String path, HashMap params, ResponseCallback callback) {
		// Blocks the caller for the whole fetch, and always requires a big picture.
		deliverAds(context, path, params, callback, true);
	}

	public static void sendGetRequestThreaded(final Context context, final String path, final HashMap params,
			final ResponseCallback callback, final boolean bigPicRequired) {
		new Thread() {
			@Override
			public void run() {
				deliverAds(context, path, params, callback, bigPicRequired);
			}
		}.start();
	}

	private static void deliverAds(Context context, String path, HashMap params, ResponseCallback callback,
			boolean bigPicRequired) {
		Object result = get(path, params);
		if (result instanceof String) {
			try {
				result = new AdParser().parse(context, (String) result, bigPicRequired);
			} catch (JSONException e) {
				result = new ErrorResponse("数据解析错误");
			}
		}
		// Unlike sendRequest, the callback must be non-null here. It runs on the thread that
		// fetched.
		callback.requestData(result);
	}
}
