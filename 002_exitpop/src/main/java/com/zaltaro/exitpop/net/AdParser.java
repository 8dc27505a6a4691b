package com.zaltaro.exitpop.net;

import android.content.Context;

import com.zaltaro.exitpop.util.InstallDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdParser {
	/**
	 * Reads {"ads": [...], "size": n}, the format saveAds writes. Ads whose package is installed
	 * are left out, and so are ads with no big picture when bigPicRequired; loaded counts them all.
	 */
	public AdList parse(Context context, String json, boolean bigPicRequired) throws JSONException {
		JSONObject obj = new JSONObject(json);
		JSONArray ads = obj.getJSONArray("ads");
		// The database is used only for isInstalled, which asks the package manager, not the
		// table.
		InstallDatabase db = InstallDatabase.open(context, "tdt_install.db");
		ArrayList<AdItem> items = new ArrayList<AdItem>();
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			AdItem item = new AdItem();
			// id is required: an ad without it throws JSONException, and the whole page fails.
			item.id = ad.getString("id");
			item.name = ad.optString("name");
			item.icon = ad.optString("icon");
			item.intro = ad.optString("intro");
			item.packageName = ad.optString("package");
			item.fileUrl = ad.optString("appurl");
			item.bigPic = ad.optString("bigpic");
			// bigPicRequired drops ads whose "bigpic" is missing or empty.
			if (!db.isInstalled(item.packageName) && !(bigPicRequired && item.bigPic.equals(""))) {
				items.add(item);
			}
		}
		AdList list = new AdList();
		list.items = items.toArray(new AdItem[0]);
		list.total = obj.getInt("size");
		// loaded is the raw count, so paging moves past left-out ads. With 5 ads received and 2
		// installed, items holds 3 and loaded is 5.
		list.loaded = ads.length();
		return list;
	}

	/**
	 * Every key is optional; missing ones become empty strings.
	 */
	public static AdConfig parseConfig(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		AdConfig config = new AdConfig();
		config.type = obj.optString("type");
		config.unrtSwitch = obj.optString("unrt_switch");
		config.status = obj.optString("status");
		config.timeInterval = obj.optString("time_interval");
		config.frequency = obj.optString("frequency");
		return config;
	}
}
