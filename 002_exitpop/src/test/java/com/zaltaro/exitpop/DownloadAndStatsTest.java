package com.zaltaro.exitpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zaltaro.exitpop.net.AdItem;
import com.zaltaro.exitpop.util.InstallDatabase;
import com.zaltaro.exitpop.util.StatReporter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class DownloadAndStatsTest extends SdkTestBase {
	SharedPreferences runTask() {
		return host.getSharedPreferences("run_task", 0);
	}

	@Test
	public void downloadsTheTaskThenTheQueuedAdIntoAppdataAndOpensTheInstaller() throws Exception {
		AdPopupDialog sdk = popup(5);
		assertTrue(sdk.startDownload(ad("11", "com.adapps.a"), 5));
		Intent start = shadowOf(host).getNextStartedService();
		// The first download becomes the running task, its id stored as an int in run_task. The ad
		// is also recorded in tdt_install.db.
		assertEquals(11, runTask().getInt("id", -1));
		assertEquals("com.adapps.a", InstallDatabase.open(host, "tdt_install.db").getAd("11").packageName);
		ServiceController<LMS> service = Robolectric.buildService(LMS.class, start).create();

		assertTrue(sdk.startDownload(ad("12", "com.adapps.b"), 5));
		// While a task runs, a second click queues the ad instead of starting the service again.
		assertNull(shadowOf(host).getNextStartedService());
		assertEquals("12", AdQueue.queue.peek().id);

		service.startCommand(0, 1);
		// A run_task id of -1 means nothing is left to run. Both apks must be in appdata, and the
		// installer opens for the queued one.
		assertTrue(await(() -> runTask().getInt("id", 0) == -1));
		assertTrue(appdata("com.adapps.a.apk").exists());
		assertTrue(appdata("com.adapps.b.apk").exists());
		Intent installer = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(Uri.fromFile(appdata("com.adapps.b.apk")), installer.getData());
		service.destroy();
		// Destroying the service drops the queue.
		assertNull(AdQueue.queue);
	}

	@Test
	public void anInstalledPackageIsNotDownloadedAndAFailedDownloadIsDroppedAfterThreeTries() throws Exception {
		install("com.adapps.a");
		AdPopupDialog sdk = popup(5);
		// An installed package is refused before any service starts.
		assertFalse(sdk.startDownload(ad("11", "com.adapps.a"), 5));
		assertNull(shadowOf(host).getNextStartedService());

		AdItem missing = ad("13", "com.adapps.missing");
		missing.fileUrl = server.url() + "/nothing/here.apk";
		sdk.startDownload(missing, 5);
		Robolectric.buildService(LMS.class, shadowOf(host).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(await(() -> runTask().getInt("id", 0) == -1));
		// The retry count, kept in the ad's own ad_retry<id> prefs, stops at 3, and no file is
		// left behind.
		assertEquals(3, host.getSharedPreferences("ad_retry13", 0).getInt("retry", 0));
		assertFalse(appdata("here.apk").exists());
	}

	@Test
	public void showsAreUploadedAtMostOncePerIntervalThenCleared() throws Exception {
		StatReporter.getInstance(host, 5).report(ad("21", "p"));
		popup(5);
		// Opening a popup uploads the pending shows and clears them.
		assertTrue(await(() -> StatReporter.getRecords(host).isEmpty()));
		assertTrue(requested("/count.php?data=5:21;&tuitype=stat"));

		StatReporter.getInstance(host, 1).report(ad("22", "p"));
		server.requests.clear();
		popup(1);
		// The await result is ignored, so this just waits its full time for a late upload. The
		// second popup is within the interval, so the record stays.
		await(() -> requestedAny("/count.php"));
		assertFalse(requestedAny("/count.php"));
		assertEquals("1:22;", StatReporter.getRecords(host));
	}
}
