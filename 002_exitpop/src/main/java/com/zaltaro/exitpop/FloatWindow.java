package com.zaltaro.exitpop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltaro.exitpop.adapter.FloatAdapter;
import com.zaltaro.exitpop.net.ResponseCallback;
import com.zaltaro.exitpop.util.FileLoader;

/** The float window: a loading view, then the "float" ads, or the error; while type "2" or "3" is open. */
public class FloatWindow extends BaseActivity {
	/**
	 * Static: made once and reused by later windows, with the adList of the window that made it.
	 */
	static FloatAdapter adapter;
	ResponseCallback callback = new StartPopupsDataCallback(this);
	ProgressBar loading;
	ListView list;
	TextView error;

	public FloatWindow(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		loading = new ProgressBar(context);
		list = new ListView(context);
		list.setVisibility(View.GONE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes adList.items, so the adapter must list the items in that order.
				startDownload(adList.items[position], 3);
			}
		});
		error = new TextView(context);
		error.setVisibility(View.GONE);
		layout.addView(loading);
		layout.addView(list);
		layout.addView(error);
		dialog = new Dialog(context, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Made before any load, since showError and the load callbacks post through it.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 10 is the offline load; -1 brings the error text in obj; others are ignored.
				if (msg.what == 10) {
					if (adapter == null) {
						adapter = new FloatAdapter(FloatWindow.this, adList);
					}
					showAds();
					hideLoading();
				} else if (msg.what == -1) {
					showError(FloatWindow.this, (String) msg.obj);
				}
			}
		};
		// Without type "2" or "3" open, the dialog is not shown and nothing loads.
		if (!isTypeTwoOrThreeOpen()) {
			return;
		}
		dialog.show();
		// With no network no request is made; the error shows at once.
		if (FileLoader.isNetworkAvailable(context)) {
			loadAd(callback, "float");
		} else {
			showError(this, "没有网络连接");
		}
	}

	/** Shows the message in place of the list. */
	static void showError(final FloatWindow window, final String message) {
		// Posted to the main thread, so it may be called from a background callback.
		window.handler.post(new Runnable() {
			@Override
			public void run() {
				window.error.setText(message);
				window.error.setVisibility(View.VISIBLE);
				window.list.setVisibility(View.GONE);
				window.loading.setVisibility(View.GONE);
			}
		});
	}

	void showAds() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				list.setAdapter(adapter);
				list.setVisibility(View.VISIBLE);
			}
		});
	}

	void hideLoading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading.setVisibility(View.GONE);
			}
		});
	}
}
