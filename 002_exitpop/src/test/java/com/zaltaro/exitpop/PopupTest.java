package com.zaltaro.exitpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.util.StatReporter;

import java.io.File;
import java.time.Duration;

import org.junit.Test;

public class PopupTest extends SdkTestBase {
	/** The exit list, with exit1 installed and exit3's apk downloaded. */
	AdPopupDialog showExitList() throws Exception {
		install("com.adapps.exit1");
		downloaded("com.adapps.exit3.apk");
		AdPopupDialog list = popup(5);
		list.requestAds();
		assertTrue(await(() -> shownDialog() != null));
		return list;
	}

	static ListView rows(AdPopupDialog popup) {
		return find(popup.dialog.getWindow().getDecorView(), ListView.class);
	}

	@Test
	public void exitListShowsDownloadedAppsFirstAndReportsItsAds() throws Exception {
		AdPopupDialog list = showExitList();
		View root = list.dialog.getWindow().getDecorView();
		// 0x001 is the id of the dialog's heading text.
		assertEquals("已经下载了以下应用，别忘了点击安装!", ((TextView) root.findViewById(0x001)).getText());
		// Downloaded ad 103 comes first. The records below list the rows in the same order, each
		// as dialog type and ad id.
		assertEquals("103", list.adList.items[0].id);
		assertEquals(4, rows(list).getAdapter().getCount());
		assertEquals("5:103;5:102;5:104;5:205;", StatReporter.getRecords(host));
		// The install report names the same four ids, in the same order.
		assertTrue(await(() -> requested("/install.php?adid=103,102,104,205&num=1&tuitype=home&type=1")));
		assertTrue(await(() -> find(rows(list).getChildAt(0), ImageView.class).getDrawable() != null));
		// addata is the offline copy that a second request within five seconds reads instead of
		// the network.
		assertTrue(new File(host.getFilesDir(), "addata").exists());
	}

	@Test
	public void clickInstallsADownloadedApkAndDownloadsAnother() throws Exception {
		AdPopupDialog list = showExitList();
		ListView rows = rows(list);
		// Row 1 has no apk on storage, so the click starts the LMS service rather than an
		// installer.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(LMS.class.getName(), shadowOf(host).getNextStartedService().getComponent().getClassName());
		// Row 0's apk is already downloaded, so the click opens it with ACTION_VIEW and starts no
		// service.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent installer = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(appdata("com.adapps.exit3.apk")), installer.getData());
		assertNull(shadowOf(host).getNextStartedService());

		list.adList.items[2].fileUrl = ""; // the server sent no apk URL: nothing to install
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void requestWithinFiveSecondsReadsTheOfflineFile() throws Exception {
		showExitList();
		// Cleared so that requestedAny below sees only what the second popup sends.
		server.requests.clear();
		AdPopupDialog again = popup(5);
		again.requestAds();
		assertTrue(await(() -> again.dialog != null && again.dialog.isShowing()));
		assertEquals("103", again.adList.items[0].id);
		assertFalse(requestedAny(HttpApi.getAdUrl));
	}

	@Test
	public void startGalleryShowsPicturesAndItsCloseButtonAfterTwoSecondsOnlyWhileTypeOneIsOpen() throws Exception {
		AdPopupDialog gallery = popup(1);
		gallery.requestAds();
		assertTrue(await(() -> shownDialog() != null));
		assertTrue(await(() -> find(gallery.dialog.getWindow().getDecorView(), ImageView.class).getDrawable() != null));
		assertTrue(gallery.adImageView.getDrawable() != null);
		assertEquals(View.GONE, gallery.closeButton.getVisibility());
		// Moves the main looper's clock on 2 s, which runs the delayed step that shows the close
		// button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, gallery.closeButton.getVisibility());
		gallery.closeButton.performClick();
		assertFalse(gallery.dialog.isShowing());

		// Type "23" leaves out 1, so this type 1 popup gets exactly one handler message and never
		// creates a dialog.
		server.config().put("type", "23");
		AdPopupDialog closed = popup(1);
		closed.handler = new DialogHandler(closed) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// super keeps the SDK's own handling, and the override only records the message.
				super.handleMessage(msg);
				messages.add("shown " + msg.what);
			}
		};
		closed.requestAds();
		assertTrue(await(() -> messages.size() == 1));
		assertNull(closed.dialog);
	}

	@Test
	public void withoutNetworkNothingIsRequestedOrShown() throws Exception {
		// With a null active network, the only result is a -1 message with the error text.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AdPopupDialog popup = popup(5);
		capture(popup);
		popup.requestAds();
		assertTrue(await(() -> messages.size() == 1));
		assertEquals("[-1:没有网络连接]", messages.toString());
		assertFalse(requestedAny("/getApp.php"));
	}
}
