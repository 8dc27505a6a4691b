package com.zaltaro.exitpop;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.zaltaro.exitpop.net.AdItem;
import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.util.InstallDatabase;
import com.zaltaro.exitpop.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The download service: downloads the running task's apk into appdata/, opens the installer for it,
 * then takes the next queued ad; with none left, run_task's id is -1 again and it stops.
 */
public class LMS extends Service {
	/** Tries of one download before it is dropped. */
	private static final int MAX_RETRY = 3;
	/**
	 * One worker at a time: a start command while it is alive only returns.
	 */
	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The queue exists only while this service does.
		AdQueue.queue = new ConcurrentLinkedQueue<AdItem>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (worker == null || !worker.isAlive()) {
			worker = new Thread() {
				@Override
				public void run() {
					SharedPreferences task = getSharedPreferences("run_task", MODE_PRIVATE);
					AdItem ad = InstallDatabase.open(LMS.this, "tdt_install.db")
						.getAd(String.valueOf(task.getInt("id", -1)));
					while (ad != null) {
						download(ad);
						ad = AdQueue.queue.poll();
						// The next ad's id is saved before its download, so a new run starts at
						// it; -1 once the queue is empty.
						task.edit().putInt("id", ad == null ? -1 : Integer.parseInt(ad.id)).commit();
					}
					stopSelf();
				}
			};
			worker.start();
		}
		// The system does not restart the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		AdQueue.queue = null;
		super.onDestroy();
	}

	void download(AdItem ad) {
		// The try count is kept per ad and across runs, so earlier failures count toward
		// MAX_RETRY.
		SharedPreferences retry = getSharedPreferences("ad_retry" + ad.id, MODE_PRIVATE);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String ticker = retry.getString("tickerText", ad.name);
		Notification.Builder notice = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
			.setTicker(ticker).setContentTitle(ad.name).setContentText(ticker);
		// Android 8 and later post only into a channel.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("download", "download", NotificationManager.IMPORTANCE_LOW));
			notice.setChannelId("download");
		}
		// The ad id is the notification id, so each ad has its own notice; it must parse as an
		// int.
		int noticeId = Integer.parseInt(ad.id);
		nm.notify(noticeId, notice.build());

		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/appdata");
		// The file name is the URL's last segment: ".../dl/game.apk" gives appdata/game.apk.
		File apk = new File(dir, ad.fileUrl.substring(ad.fileUrl.lastIndexOf('/') + 1));
		// Written as ".part" and renamed when complete, so a partial file never ends in .apk.
		File part = new File(dir, apk.getName() + ".part");
		while (true) {
			try {
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(part);
				out.write(HttpApi.read(new URL(ad.fileUrl).openStream()));
				out.close();
				part.renameTo(apk);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				startActivity(install);
				break;
			} catch (IOException e) {
				// With MAX_RETRY 3, the first and second failures try again and the third drops
				// the download.
				int tries = retry.getInt("retry", 0) + 1;
				retry.edit().putInt("retry", tries).commit();
				Logger.error("LMS.download() " + ad.fileUrl + " try " + tries + " " + e);
				if (tries >= MAX_RETRY) {
					break;
				}
			}
		}
		// The notice is removed whether the download worked or was dropped.
		nm.cancel(noticeId);
	}
}
