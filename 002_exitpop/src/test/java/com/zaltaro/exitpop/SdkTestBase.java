package com.zaltaro.exitpop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.zaltaro.adserver.AdServer;
import com.zaltaro.exitpop.net.AdItem;
import com.zaltaro.exitpop.net.HttpApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A host Activity and the ad server stand-in on a free loopback port, with HttpApi's setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/**
	 * One server for all tests in a class. startHost resets its config and request log before each
	 * test.
	 */
	static AdServer server;
	Activity host;
	final List<String> messages = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = new AdServer();
		// Set before any test, so HttpApi sends to this server and not the real host.
		System.setProperty(HttpApi.SERVER_PROPERTY, server.url());
	}

	@Before
	public void startHost() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Every test starts with types 1, 2 and 3 open. Tests that change "type" rely on this
		// reset.
		server.config().put("type", "123");
		server.requests.clear();
		// The adapter is static, so it would otherwise carry over between tests.
		FloatWindow.adapter = null;
	}

	/** Lets the SDK's threads and the main looper run until done, for at most 5 s. */
	static boolean await(Callable<Boolean> done) throws Exception {
		// 100 rounds of 50 ms give about 5 s. It returns false on timeout instead of throwing, so
		// callers wrap it in assertTrue.
		for (int i = 0; i < 100; i++) {
			// Runs the main looper first, so work the SDK posted there is done before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Replaces the SDK's handler with one that keeps what it is sent. */
	void capture(BaseActivity activity) {
		activity.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Stored as "what:obj", so messages prints like "[-1:text]".
				messages.add(msg.what + ":" + msg.obj);
			}
		};
	}

	static AdItem ad(String id, String packageName) {
		AdItem ad = new AdItem();
		ad.id = id;
		ad.name = "App " + id;
		ad.packageName = packageName;
		ad.bigPic = server.url() + "/img/" + id + "_big.png";
		ad.fileUrl = server.url() + "/apk/" + packageName + ".apk";
		return ad;
	}

	static boolean requested(String pathAndQuery) {
		return server.requests.contains(pathAndQuery);
	}

	static boolean requestedAny(String prefix) {
		return server.requests.stream().anyMatch(r -> r.startsWith(prefix));
	}

	static <T extends View> T find(View v, Class<T> type) {
		// Depth-first, with v itself checked first. Returns the first match in child order, or
		// null.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	AdPopupDialog popup(int type) {
		AdPopupDialog popup = new AdPopupDialog(host);
		// The lifecycle is called directly, and dialogType is set only after onStart.
		popup.onCreate(null);
		popup.onStart();
		popup.dialogType = type;
		return popup;
	}

	void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(host.getPackageManager()).installPackage(info);
	}

	static File appdata(String apk) throws Exception {
		// mkdirs on each call does no harm when the folder already exists.
		File dir = new File(Environment.getExternalStorageDirectory(), "appdata");
		dir.mkdirs();
		return new File(dir, apk);
	}

	static void downloaded(String apk) throws Exception {
		// An empty file, because only its presence marks the apk as downloaded.
		new FileOutputStream(appdata(apk)).close();
	}
}
