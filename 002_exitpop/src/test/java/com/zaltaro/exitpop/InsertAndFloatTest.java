package com.zaltaro.exitpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.zaltaro.exitpop.net.AdConfig;
import com.zaltaro.exitpop.util.StatReporter;

import org.junit.Test;

public class InsertAndFloatTest extends SdkTestBase {
	/**
	 * The config is saved before the lifecycle runs, so the activity sees these open types without
	 * asking the server.
	 */
	static <T extends BaseActivity> T start(T activity, String openTypes) {
		AdConfig config = new AdConfig();
		config.type = openTypes;
		activity.saveConfig(config);
		activity.onCreate(null);
		activity.onStart();
		return activity;
	}

	@Test
	public void insertAdShowsTheFirstAdReportsItAndItsPictureDownloads() throws Exception {
		InsertAdActivity insert = start(new InsertAdActivity(host), "2");
		assertTrue(await(() -> shownDialog() != null));
		ImageView picture = find(insert.dialog.getWindow().getDecorView(), ImageView.class);
		assertTrue(await(() -> picture.getDrawable() != null));
		// The insert ad records its show with type 6.
		assertEquals("6:301;", StatReporter.getRecords(host));
		assertTrue(await(() -> requested("/count.php?adid=301&num=1&tuitype=insert&type=1")));
		picture.performClick();
		assertEquals(LMS.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
		// Clicking the picture starts the download service and closes the dialog.
		assertFalse(insert.dialog.isShowing());
	}

	@Test
	public void insertAdLoadsNothingWhileClosedAndShowsNothingWithoutAds() throws Exception {
		// With only type "1" open, the insert ad requests nothing. The five installs then filter
		// out every ad the next start receives.
		start(new InsertAdActivity(host), "1");
		for (int i = 1; i <= 5; i++) {
			install("com.adapps.insert" + i);
		}
		assertFalse(requestedAny("/getAd.php"));
		InsertAdActivity insert = start(new InsertAdActivity(host), "3");
		assertTrue(await(() -> requested("/getAd.php?page=2&type=insert")));
		// The await result is ignored: this waits its full time, so a late dialog would still be
		// caught.
		await(() -> false);
		assertEquals(null, shownDialog());
	}

	@Test
	public void floatWindowShowsItsAdsAfterLoading() throws Exception {
		FloatWindow window = start(new FloatWindow(host), "3");
		// Loading shows first, and the list takes its place once the ads arrive.
		assertEquals(View.VISIBLE, window.loading.getVisibility());
		assertTrue(await(() -> window.list.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, window.loading.getVisibility());
		assertEquals(4, window.list.getAdapter().getCount());
		assertTrue(window.dialog.isShowing());
	}

	@Test
	public void floatWindowShowsTheErrorInPlaceOfTheList() throws Exception {
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FloatWindow window = start(new FloatWindow(host), "2");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With no network the error text replaces the list, and the loading indicator is hidden.
		assertEquals("没有网络连接", window.error.getText().toString());
		assertEquals(View.VISIBLE, window.error.getVisibility());
		assertEquals(View.GONE, window.loading.getVisibility());
		assertEquals(View.GONE, window.list.getVisibility());
	}
}
