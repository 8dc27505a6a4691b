package com.zaltaro.exitpop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltaro.exitpop.util.AdGalleryView;
import com.zaltaro.exitpop.util.StatReporter;

import java.time.Duration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * What a host app does with the SDK, one scenario a method, each in a freshly installed host: under
 * Robolectric, with the ad server stand-in on a free loopback port, a host Activity drives the SDK's
 * public classes, and each step prints what happened. Run by the README's start command; not part
 * of the test run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitpopExample extends SdkTestBase {
	/**
	 * Headings stand apart in the printed output.
	 */
	static void step(String s) {
		System.out.println("\n== " + s);
	}

	/**
	 * Flattens the visible views into one line. Hidden views print nothing, a progress bar prints
	 * "[loading]", a button prints "[close button]", text prints with '/' for newlines, and an
	 * image prints its bitmap size.
	 */
	static String show(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof ProgressBar) {
			return "[loading] ";
		}
		// Button is a TextView, so it has to be checked before the TextView case.
		if (v instanceof Button) {
			return "[close button] ";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().replace('\n', '/') + " ";
		}
		if (v instanceof ImageView) {
			Object d = ((ImageView) v).getDrawable();
			return d instanceof BitmapDrawable ? "[picture " + ((BitmapDrawable) d).getBitmap().getWidth() + "x"
					+ ((BitmapDrawable) d).getBitmap().getHeight() + "] " : "[no picture] ";
		}
		String s = "";
		// For a view that is not a group, the loop never runs and the result is "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += show(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** Lets the pictures load for a second. */
	void settle() throws Exception {
		// 20 rounds of 50 ms, about a second. Main-looper tasks run between sleeps, so background
		// loads can post back.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * The first recorded request starting with path, or null.
	 */
	static String report(String path) {
		for (String r : server.requests) {
			if (r.startsWith(path)) {
				return r;
			}
		}
		return null;
	}

	void print(String what, Object value) {
		System.out.println(what + ": " + value);
	}

	/** The host's start gallery; it saves the config. */
	void startGallery() throws Exception {
		// Showing the gallery once saves the config that later examples rely on. The requests are
		// cleared so that only theirs print.
		AdPopupDialog gallery = popup(1);
		gallery.requestAds();
		await(() -> shownDialog() != null);
		gallery.closeAd();
		server.requests.clear();
		System.out.println("(start gallery shown and closed)");
	}

	@Test
	public void a1_exitListClicksAndOfflineReload() throws Exception {
		step("A1 exit list (dialogType 5): com.adapps.exit1 installed, com.adapps.exit3's apk already in appdata/");
		// The installed package should be missing from the list. The apk already in appdata should
		// go straight to the installer.
		install("com.adapps.exit1");
		downloaded("com.adapps.exit3.apk");
		AdPopupDialog list = popup(5);
		list.requestAds();
		await(() -> shownDialog() != null);
		settle();
		print("server requests", server.requests);
		print("config saved, type 1 open", BaseActivity.isTypeOpen(host, "1"));
		print("list dialog", show(shownDialog().getWindow().getDecorView()));
		print("shows recorded", StatReporter.getRecords(host));

		step("A2 click on the downloaded ad");
		ListView rows = find(shownDialog().getWindow().getDecorView(), ListView.class);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// A downloaded ad opens the installer instead of starting a download.
		Intent installer = shadowOf(host).getNextStartedActivity();
		print("installer", installer.getAction() + " " + installer.getData() + " " + installer.getType());
		print("dialog still showing", list.dialog.isShowing());

		step("A6 requestAds again within 5 s: the ads come from the offline file");
		server.requests.clear();
		// A second popup within 5 s should read the offline file, so the server requests should
		// print empty.
		AdPopupDialog again = popup(5);
		again.requestAds();
		await(() -> again.dialog != null && again.dialog.isShowing());
		print("server requests", server.requests);
		print("list dialog", show(again.dialog.getWindow().getDecorView()));

		step("A2 click on an ad not downloaded: startDownload");
		rows = find(again.dialog.getWindow().getDecorView(), ListView.class);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		print("service started", shadowOf(host).getNextStartedService());
	}

	@Test
	public void a2_startGallery() throws Exception {
		step("A1 start gallery (dialogType 1), type \"1\" open in the server's config");
		AdPopupDialog gallery = popup(1);
		gallery.requestAds();
		await(() -> shownDialog() != null);
		settle();
		print("gallery dialog", show(gallery.dialog.getWindow().getDecorView()));
		print("install report", report("/install.php"));
		// Shows the gallery after 2 s of main-looper time, with no real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		print("after 2 s", show(gallery.dialog.getWindow().getDecorView()));
		// Selecting a page makes its picture load.
		find(gallery.dialog.getWindow().getDecorView(), AdGalleryView.class).setSelection(2);
		settle();
		print("selected page", find(gallery.dialog.getWindow().getDecorView(), AdGalleryView.class).getSelectedItemPosition()
				+ ": " + show(gallery.dialog.getWindow().getDecorView()));
		gallery.closeButton.performClick();
		print("close button: dialog showing", gallery.dialog.isShowing());
	}

	@Test
	public void a3_noNetwork() throws Exception {
		step("A1 with no network");
		// With no active network, isNetworkAvailable is false and nothing is requested.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		popup(5).requestAds();
		settle();
		print("server requests", server.requests);
		print("dialog shown", shownDialog() != null);
	}

	@Test
	public void a4_insertAd() throws Exception {
		step("A3 insert ad, within 5 s of the host's start gallery (which saved the config): ads from the offline file");
		startGallery();
		InsertAdActivity insert = new InsertAdActivity(host);
		// The lifecycle is called by hand here, not through a Robolectric controller.
		insert.onCreate(null);
		insert.onStart();
		await(() -> shownDialog() != null);
		settle();
		print("server requests", server.requests);
		print("insert dialog", show(insert.dialog.getWindow().getDecorView()));
		print("shows recorded", StatReporter.getRecords(host));
		// The first ImageView in the dialog is the ad picture.
		find(insert.dialog.getWindow().getDecorView(), ImageView.class).performClick();
		print("picture clicked: service started", shadowOf(host).getNextStartedService());
		print("dialog showing", insert.dialog.isShowing());
	}

	@Test
	public void a5_floatWindow() throws Exception {
		step("A4 float window, within 5 s of the host's start gallery: ads from the offline file");
		startGallery();
		FloatWindow window = new FloatWindow(host);
		window.onCreate(null);
		window.onStart();
		// Before loading finishes, this should show the loading indicator rather than the list.
		print("at first", show(window.dialog.getWindow().getDecorView()));
		await(() -> window.list.getVisibility() == View.VISIBLE);
		settle();
		print("server requests", server.requests);
		print("then", show(window.dialog.getWindow().getDecorView()));
	}

	@Test
	public void a6_twoDownloadsInARow() throws Exception {
		step("A5 two ads clicked in a row in the float window");
		startGallery();
		FloatWindow window = new FloatWindow(host);
		window.onCreate(null);
		window.onStart();
		// Waits for two rows, so both clicks land on loaded rows.
		await(() -> window.list.getChildCount() > 1);
		window.list.performItemClick(window.list.getChildAt(0), 0, 0);
		Intent start = shadowOf(host).getNextStartedService();
		print("first click: service started", start);
		ServiceController<LMS> service = Robolectric.buildService(LMS.class, start).create();
		// The service was created but not yet started, so this click should queue the ad rather
		// than start it again.
		window.list.performItemClick(window.list.getChildAt(1), 1, 1);
		print("second click: queued", AdQueue.queue.size() + ", service started again: " + shadowOf(host).getNextStartedService());
		service.startCommand(0, 1);
		await(() -> host.getSharedPreferences("run_task", 0).getInt("id", 0) == -1);
		print("appdata", java.util.Arrays.toString(appdata("").list()));
		java.util.LinkedList<Intent> installers = new java.util.LinkedList<Intent>();
		// addFirst reverses the order the shadow hands them back, so they print in the order named
		// "in turn".
		for (Intent i; (i = shadowOf(host.getApplication()).getNextStartedActivity()) != null;) {
			installers.addFirst(i);
		}
		for (Intent i : installers) {
			print("installer, in turn", i.getData());
		}
		// -1 once both downloads are done.
		print("run_task id", host.getSharedPreferences("run_task", 0).getInt("id", 0));
		service.destroy();
	}

	@Test
	public void a7_statsUpload() throws Exception {
		step("A7 stats: an exit list shows, then the host opens another popup");
		popup(5).requestAds();
		await(() -> shownDialog() != null);
		print("shows recorded", StatReporter.getRecords(host));
		// A new popup uploads the recorded shows and empties them.
		popup(5);
		await(() -> StatReporter.getRecords(host).isEmpty());
		print("uploaded", report("/count.php"));
		print("shows recorded after", "'" + StatReporter.getRecords(host) + "'");
		server.requests.clear();
		// A third popup within the interval should not upload, so this should print null.
		popup(5);
		settle();
		print("upload again within 30 min", report("/count.php"));
	}
}
