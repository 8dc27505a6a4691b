package com.zaltaro.exitpop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zaltaro.exitpop.adapter.AdAdapter;
import com.zaltaro.exitpop.image.AdManager;
import com.zaltaro.exitpop.image.ImageRequest;
import com.zaltaro.exitpop.image.PopupTimer;
import com.zaltaro.exitpop.net.AdConfig;
import com.zaltaro.exitpop.net.AdItem;
import com.zaltaro.exitpop.net.AdList;
import com.zaltaro.exitpop.net.AdParser;
import com.zaltaro.exitpop.net.HttpApi;
import com.zaltaro.exitpop.net.ResponseCallback;
import com.zaltaro.exitpop.util.FileLoader;
import com.zaltaro.exitpop.util.FileSaver;
import com.zaltaro.exitpop.util.InstallDatabase;
import com.zaltaro.exitpop.util.KitVersion;
import com.zaltaro.exitpop.util.Logger;
import com.zaltaro.exitpop.util.PrefsHelper;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity {
	/**
	 * Thirty minutes in milliseconds (1000 * 60 * 30 = 1,800,000), passed as the minimum gap
	 * between data uploads.
	 */
	private static final int LARGE_INTERVAL = 1000 * 60 * 30; // ms
	public Handler handler;
	public Context context;
	public AdManager manager;
	
	protected int pageIndex = 1;
	protected HashMap params = new HashMap();
	protected SharedPreferences prefs; 
	public Dialog dialog;
	protected AdList adList;
	protected AdAdapter adapter;
	public PopupTimer timer;
	public boolean adLoaded;
	public DisplayMetrics displayMetrics;
	
	/**
	 * Writes the list to "/addata" as {"ads": [...], "size": total}; loadAdDataByType reads it
	 * back from the files dir. A JSONException drops the whole write, so the old file stays.
	 */
	protected static void saveAds(Context context, AdList adList) {
		JSONObject jsObj = new JSONObject();
		JSONArray jsArr = new JSONArray();
		
		try {
			for (int i = 0; i < adList.items.length; i++) {
				JSONObject dataObj = new JSONObject();
				AdItem item = adList.items[i];
				
				dataObj.put("id", item.id);
				dataObj.put("name", item.name);
				dataObj.put("icon", item.icon);
				dataObj.put("intro", item.intro);
				dataObj.put("package", item.packageName);
				dataObj.put("appurl", item.fileUrl);
				dataObj.put("bigpic", item.bigPic);
				jsArr.put(dataObj);
			}
			
			jsObj.put("ads", jsArr);
			jsObj.put("size", adList.total);
			
			FileSaver.save(context, "/addata", jsObj.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	public static boolean isPopupEnabled(Context context) {
		return PrefsHelper.getPreferences(context).getBoolean("status", false);
	}
	
	/**
	 * The stored "type" is matched by substring, so "123" opens types "1", "2" and "3". The popup
	 * status must also be on, and an empty type never matches.
	 */
	public static boolean isTypeOpen(Context context, String type) {
		String appType = PrefsHelper.getPreferences(context).getString("type", "0");
		boolean newStatus = isPopupEnabled(context);
		
		Logger.info("BaseActivity.isOpenTheType() " + newStatus + " " + appType + " " + type);
		return newStatus && appType != null && !appType.equals("") && type != null && !type.equals("") 
				&& appType.indexOf(type) > -1;
	}
	
	public BaseActivity(Context context) {
		System.out.println("kit version:" + KitVersion.get() + " ");
		this.context = context;
		prefs = PrefsHelper.getPreferences(context);
	}
	
	public void onStart() {
		Logger.info("BaseActivity.onStart(): " + this);
		timer = new PopupTimer();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		manager = new AdManager(context);

		displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
			.getDefaultDisplay().getMetrics(displayMetrics);
		
		// Needs context set by the constructor; onCreate must run before any image loading because
		// manager is created here.
		BootReceiver.uploadDataIfDue(context, LARGE_INTERVAL);
	}
	
	/**
	 * Each key is committed on its own, so a failure partway leaves a mix of old and new settings.
	 * Any status other than "2", including null, turns the popup on.
	 */
	public void saveConfig(AdConfig config) {
		// 保存配置到SharedPreferences实例中 
		SharedPreferences preferences = PrefsHelper.getPreferences(context);
		preferences.edit().putString("type", config.type).commit();
		preferences.edit().putString("unrt_switch", config.unrtSwitch).commit();
		if (config.status != null && config.status.equals("2")) {
			preferences.edit().putBoolean("status", false).commit();
		} else {
			preferences.edit().putBoolean("status", true).commit();
		}
		preferences.edit().putString("time_interval", config.timeInterval).commit();
		preferences.edit().putString("frequency", config.frequency).commit();
	}
	
	/**
	 * Uses the offline file when the last successful fetch was at most 5 seconds ago or no hourly
	 * update is due. Note that isUpdateDue writes the current hour as a side effect, so calling it
	 * changes later results.
	 */
	protected void loadAd(ResponseCallback callback, String type) {
		long t = System.currentTimeMillis() - prefs.getLong("getadtime", 0);
		
		if ((t != 0 && t <= 5000) || !isUpdateDue()) {
			// 5秒内加载广告直接从本地加载 --> 离线广告
			new AdLoadThread(this, type).start();
			return;
		}
		
		int count = prefs.getInt("getadcount", 0);
		int pgIdx = prefs.getInt("getadpageindex", 1);
		// Page rotation: once getadcount reaches the quota for the stored page, move to the next
		// page, wrapping to 1 after the last. With pageCounts {3, 2}, page 2 with count 2 wraps to
		// page 1. An out-of-range stored page is reset to 1 for the next call, while this call
		// keeps the current pageIndex.
		if (pgIdx <= AdList.pageCounts.length) {
			pageIndex = pgIdx;		
			if (count >= AdList.pageCounts[pgIdx - 1]) {			
				pageIndex = (pgIdx + 1 > AdList.pageCounts.length) ? 1 : pgIdx + 1;
				
				prefs.edit().putInt("getadcount", 0).commit();
				prefs.edit().putInt("getadpageindex", pageIndex).commit();
			}
		} else {
			prefs.edit().putInt("getadpageindex", 1).commit();
		}
		
		HashMap tmp = new HashMap();
		tmp.put("page", pageIndex + "");
		tmp.put("type", type);
		
		// The last argument is false only for "exit"; type must not be null here.
		HttpApi.sendGetRequestThreaded(context,
				HttpApi.getAdUrl, tmp, callback, !type.equals("exit"));
	}
	
	/**
	 * what = -1 marks an error, and obj carries the text. handler must be set before this is
	 * called.
	 */
	protected void sendErrorMessage(String message) {
		Message msg = handler.obtainMessage();
		
		msg.what = -1;
		msg.obj = message;
		handler.sendMessage(msg);
	}
	
	public void inflateImage(String imgUrl, View imgView) {
		inflateImageWithCallback(imgUrl, imgView, null, true, 0);
	}
	
	/**
	 * The tag records which URL the view now wants, so a late load can tell if the view was
	 * reused. A cached, unrecycled bitmap is shown at once. When it is recycled or missing, the
	 * load is scheduled on timer, so onStart must have run.
	 */
	public void inflateImageWithCallback(String imgUrl, View imgView, ImageCallback callback, boolean cache, int delay) {
		if (imgUrl == null || imgUrl.equals("")) {
			Logger.error("inflateimage imgurl=null");
			return;
		}
		
	    try {
	    	imgView.setTag(imgUrl);
	    	
	    	ImageRequest imgReq = new ImageRequest(imgUrl, System.currentTimeMillis());
	    	Bitmap bitmap = manager.getBitmap(imgReq);
	    	
	    	if (bitmap != null) {
		    	if (!bitmap.isRecycled()) {
		    		((ImageView) imgView).setImageBitmap(bitmap);
		    		((ImageView) imgView).setBackgroundDrawable(null);
		    		
		    		if (manager != null && callback != null) {
		    			BitmapFactory.Options opt = new BitmapFactory.Options();
		    			// Reads only the image size from the cached file without decoding pixels;
		    			// a zero size means the file is missing, so the callback is skipped.
		    			opt.inJustDecodeBounds = true;
		    			
		    			String fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
		    			BitmapFactory.decodeFile(manager.getCacheDir() + fileName + "_pic", opt);
		    			
		    			if (opt.outHeight != 0 && opt.outWidth != 0) {
		    				callback.onBoundsLoaded(opt);
		    			}
		    		}
		    		
		    		return;
		    	}
	    	} else {
				((ImageView) imgView).setImageBitmap(null);
			}
	    	
	    	timer.schedule(new ImageLoadTask(this, imgUrl, imgReq,
	    			imgView, imgUrl, cache, callback), delay);
	    } catch (Exception e) {
	        e.printStackTrace();
	        Logger.error("Error --> BaseActivity.inflateImage(): e = " + e.toString());
	    }
	}
	
	/**
	 * Returns false only when the package is already installed. Otherwise it returns true, even
	 * when the ad is already the running task. Integer.parseInt throws if the id is not numeric.
	 */
	public boolean startDownload(AdItem adItem, int integer) {
		InstallDatabase db = InstallDatabase.open(context, "tdt_install.db");
		if (db.isInstalled(adItem.packageName)) {
			Logger.info("BaseActivity.startDown(当前ad已经下载并安装过)");
			return false;
		}
		
		Logger.info("BaseActivity.startDown(插入准备下载的ad) id=" + db.insertAd(adItem));
		
		SharedPreferences sp = context.getSharedPreferences("run_task", Context.MODE_PRIVATE);
		int taskId = sp.getInt("id", -1);
		int adId = Integer.parseInt(adItem.id);
		
		if (taskId != adId) {
			SharedPreferences adSp = context.getSharedPreferences("ad_retry" + adItem.id, Context.MODE_PRIVATE);
			adSp.edit().putInt("retry", 0).commit();
			adSp.edit().putString("tickerText", adItem.intro).commit();
			adSp.edit().putString("sk_package_name", adItem.packageName).commit();
			
			if (AdQueue.queue != null) {
				AdQueue.queue.offer(adItem);
			}
			
			// -1 means no download task is running, so this ad becomes the task and the service is
			// launched. Otherwise the ad only waits in the queue.
			if (taskId == -1) {
				sp.edit().putInt("id", adId).commit();
				Intent intent = new Intent(context, BootReceiver.resolveClass(context, "LMS"));
				intent.putExtra("type", 0);
				FloatManager.launch(context, intent, "down");
			}
			
			context.getSharedPreferences("install_type", Context.MODE_PRIVATE)
				.edit().putInt(adItem.packageName, integer).commit();
			Logger.info("@BaseActivity.startDown()" + adItem.packageName + " " +integer);
		} else {
			Logger.info("BaseActivity.startDown(任务已经存在)");
		}
		
		return true;
	}

	protected boolean loadAdData(boolean randomPic) {
		return loadAdDataByType(randomPic, "");
	}
	
	/**
	 * An empty or missing list sets "change" so the next isUpdateDue forces a network fetch.
	 * loadMask is ignored for "exit".
	 */
	protected boolean loadAdDataByType(boolean loadMask, String type) {
		boolean success = false;
		
		try {
			adList = new AdParser().parse(context,
					FileLoader.load(context.getFilesDir() + "/addata"), !type.equals("exit"));
			if (adList.items == null || adList.items.length < 1) {
				success = false;
				PrefsHelper.getPreferences(context).edit().putBoolean("change", true).commit();
			} else {
				if (type.equals("exit")) {
					adapter = new AdAdapter(this, adList);
				} else {
					adapter = new AdAdapter(this, adList, loadMask);
				}
				adapter.notifyDataSetChanged();
				success = true;
			}
		} catch (JSONException e) {
			success = false;
			e.printStackTrace();
		} catch (Exception e) {
			success = false;
			e.printStackTrace();
		}
		
		return success;
	}
	
	public void onStop() {
		Logger.info("BaseActivity.onStop(): " + this);
		if (timer != null) timer.cancel();
	}
	
	public void onResume() {
	}
	
	public void onPause() {
	}
	
	public void onDestroy() {
		Logger.info("BaseActivity.onDestroy(): " + this);
		if (manager != null) {
			manager = null;
		}
	}
	
	/**
	 * what = 10 signals load complete; what = 1 below signals refresh and clears "change".
	 */
	protected void sendLoadCompleteMessage() {
		Message msg = handler.obtainMessage();
		
		msg.what = 10;
		handler.sendMessage(msg);
	}
	
	protected void sendRefreshMessage() {
		Message msg = handler.obtainMessage();
		
		msg.what = 1;
		handler.sendMessage(msg);
		
		PrefsHelper.getPreferences(context).edit().putBoolean("change", false).commit();
	}
	
	/**
	 * Due when "change" is set, when no hour is stored, or when the hour of day differs from the
	 * stored one, so at most once per clock hour. The same hour on another day counts as not due.
	 */
	protected boolean isUpdateDue() {
		boolean needUpdate = true;
		int oldHour = prefs.getInt("hour", -1);
		int newHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		
		if (prefs.getBoolean("change", true) 
				|| (oldHour == -1 || (newHour - oldHour) != 0)) {
			Logger.info("BaseActivity.isUpdate() 超过设定时间 启动更新");
			needUpdate = true;
			prefs.edit().putInt("hour", newHour).commit();
		} else {
			needUpdate = false;
		}
		
		return needUpdate;
	}
	
	protected boolean isTypeOneOpen() {
		return isTypeOpen(context, "1");
	}
	
	protected boolean isTypeTwoOrThreeOpen() {
		return isTypeOpen(context, "2")
				|| isTypeOpen(context, "3");
	}
}
