package com.zaltaro.exitpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.zaltaro.exitpop.net.AdConfig;
import com.zaltaro.exitpop.net.AdList;
import com.zaltaro.exitpop.net.AdParser;
import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.util.FileLoader;
import com.zaltaro.exitpop.util.PrefsHelper;

import java.util.HashMap;

import org.junit.Test;

public class SdkRulesTest extends SdkTestBase {
	static HashMap<String, String> page(String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("type", type);
		return params;
	}

	@Test
	public void parserReadsSavedAdsLeavingOutInstalledAndPicturelessOnes() throws Exception {
		AdList saved = new AdList();
		saved.items = new com.zaltaro.exitpop.net.AdItem[] {ad("1", "p.one"), ad("2", "p.two"), ad("3", "p.three")};
		saved.items[2].bigPic = "";
		saved.total = 9;
		BaseActivity.saveAds(host, saved);
		install("p.two");
		String json = FileLoader.load(host.getFilesDir() + "/addata");

		// p.two is installed, so with false only ads 1 and 3 remain. loaded still counts all 3
		// read, and the saved total 9 is kept.
		AdList list = new AdParser().parse(host, json, false);
		assertEquals(2, list.items.length);
		assertEquals("3", list.items[1].id);
		assertEquals(saved.items[2].fileUrl, list.items[1].fileUrl);
		assertEquals(3, list.loaded);
		assertEquals(9, list.total);
		// With true, ad 3 is also left out because its bigPic is empty, which leaves one ad.
		assertEquals(1, new AdParser().parse(host, json, true).items.length);
	}

	@Test
	public void typesOpenOnlyWhileStatusIsOnAndTheTypeIsListed() {
		BaseActivity activity = new BaseActivity(host);
		AdConfig config = new AdConfig();
		// "13" opens types 1 and 3. An empty type is never open, and status "2" closes every type.
		config.type = "13";
		activity.saveConfig(config);
		assertTrue(BaseActivity.isTypeOpen(host, "3"));
		assertFalse(BaseActivity.isTypeOpen(host, "2"));
		assertFalse(BaseActivity.isTypeOpen(host, ""));
		config.status = "2";
		activity.saveConfig(config);
		assertFalse(BaseActivity.isTypeOpen(host, "1"));
	}

	@Test
	public void loadAdRotatesPagesAndReadsTheOfflineFileWithinFiveSeconds() throws Exception {
		AdPopupDialog popup = popup(5);
		SharedPreferences prefs = PrefsHelper.getPreferences(host);
		// With count 3 and no page index yet, loadAd asks for page 2 and sets the count back to 0.
		prefs.edit().putInt("getadcount", 3).commit();
		popup.loadAd(popup.responseCallback, "exit");
		assertEquals(2, prefs.getInt("getadpageindex", 0));
		assertEquals(0, prefs.getInt("getadcount", -1));
		assertTrue(await(() -> requested("/getAd.php?page=2&type=exit")));
		// The answer is the last page, so the index is set back to 1 for the next round.
		assertTrue(await(() -> prefs.getInt("getadpageindex", 0) == 1)); // the last page starts over

		// Starting from index 2 with count 2, the index is already 1 right after the call returns.
		prefs.edit().putInt("getadpageindex", 2).putInt("getadcount", 2).commit();
		popup.loadAd(popup.responseCallback, "exit");
		assertEquals(1, prefs.getInt("getadpageindex", 0));
		assertTrue(await(() -> popup.dialog != null));

		// A second popup within five seconds of the last load shows from addata and sends no getAd
		// request.
		server.requests.clear();
		AdPopupDialog offline = popup(5);
		offline.loadAd(offline.responseCallback, "exit");
		assertTrue(await(() -> offline.dialog != null && offline.dialog.isShowing()));
		assertFalse(requestedAny(HttpApi.getAdUrl));
	}

	@Test
	public void pagingGoesOnWhileFewerThanFourAndStopsAtTheLastPage() throws Exception {
		// With every ad's package installed, page 1 keeps fewer than four ads, so each type goes
		// on to page 2.
		for (String p : new String[] {"exit1", "exit2", "exit3", "insert1", "insert2", "insert3",
				"float1", "float2", "float3", "float4", "float5", "float6"}) {
			install("com.adapps." + p);
		}
		AdPopupDialog popup = popup(5);
		capture(popup);
		HttpApi.sendGetRequest(host, HttpApi.getAdUrl, page("exit"), popup.responseCallback);
		// The exit popup's page 2 request goes out with type start.
		assertTrue(requested("/getAd.php?page=2&type=start"));
		assertEquals(2, popup.adList.items.length);

		InsertAdActivity insert = new InsertAdActivity(host);
		capture(insert);
		HttpApi.sendGetRequest(host, HttpApi.getAdUrl, page("insert"), insert.callback);
		assertTrue(requested("/getAd.php?page=2&type=insert"));
		await(() -> messages.size() == 2);
		// The popup and the insert activity each report that everything is loaded, and the page
		// index goes back to 1.
		assertEquals("[-1:已加载所有数据, -1:已加载所有数据]", messages.toString());
		assertEquals(1, PrefsHelper.getPreferences(host).getInt("getadpageindex", 0));

		FloatWindow window = new FloatWindow(host);
		window.onCreate(null);
		window.onStart();
		HttpApi.sendGetRequest(host, HttpApi.getAdUrl, page("float"), window.callback);
		assertTrue(requested("/getAd.php?page=2&type=float"));
		assertTrue(await(() -> window.error.getText().toString().equals("没有有效广告数据")));
	}
}
