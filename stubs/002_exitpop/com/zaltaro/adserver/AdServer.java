/*
 * Stand-in for the ad SDK's server (a server that can't be had here): HTTP on loopback, on a free
 * port, recording every request. /getApp.php gives the config; /getAd.php the page asked for (4 a
 * page) of the type asked for, with "size"; /install.php and /count.php take the reports; /img/
 * and /apk/ serve each ad's placeholder pictures and apk. Its data is ads.json beside it.
 */
package com.zaltaro.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer implements HttpHandler {
	public static final int PAGE_SIZE = 4;
	private final HttpServer server;
	private final JSONObject data;
	/** Every request received, as path?query. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public AdServer() throws IOException, JSONException {
		InputStream in = AdServer.class.getResourceAsStream("ads.json");
		data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The config that /getApp.php gives; a caller may change it. */
	public JSONObject config() throws JSONException {
		return data.getJSONObject("config");
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		byte[] body;
		requests.add(path + "?" + query);
		try {
			if (path.equals("/getApp.php")) {
				body = config().toString().getBytes("UTF-8");
			} else if (path.equals("/getAd.php")) {
				body = page(param(query, "type"), Integer.parseInt(param(query, "page"))).getBytes("UTF-8");
			} else if (path.equals("/install.php") || path.equals("/count.php")) {
				body = "ok".getBytes("UTF-8");
			} else if (path.startsWith("/img/")) {
				body = picture(path, path.contains("big") ? 240 : 48, path.contains("big") ? 160 : 48);
			} else if (path.startsWith("/apk/")) {
				body = ("apk " + path).getBytes("UTF-8");
			} else {
				body = null;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		if (body != null) {
			out.write(body);
		}
		out.close();
	}

	private static String param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	/** A page of ads: id, name, intro and package from the data, the addresses made from the id. */
	private String page(String type, int page) throws JSONException {
		JSONArray all = data.getJSONObject("ads").optJSONArray(type);
		all = all == null ? new JSONArray() : all;
		JSONArray ads = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(all.length(), page * PAGE_SIZE); i++) {
			JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
			String id = ad.getString("id");
			ad.put("icon", url() + "/img/" + id + "_icon.png");
			ad.put("bigpic", url() + "/img/" + id + "_big.png");
			ad.put("appurl", url() + "/apk/" + ad.getString("package") + ".apk");
			ads.put(ad);
		}
		return new JSONObject().put("ads", ads).put("size", all.length()).toString();
	}

	/** A plain placeholder: one solid colour, told apart by the file name. */
	private static byte[] picture(String name, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
		g.fillRect(0, 0, width, height);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
