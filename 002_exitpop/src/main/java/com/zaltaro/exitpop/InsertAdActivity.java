package com.zaltaro.exitpop;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltaro.exitpop.net.ResponseCallback;
import com.zaltaro.exitpop.util.FileLoader;
import com.zaltaro.exitpop.util.Logger;

/** The insert ad: a dialog with the first "insert" ad's big picture, while type "2" or "3" is open. */
public class InsertAdActivity extends BaseActivity {
	ResponseCallback callback = new InsertAdDataCallback(this);

	public InsertAdActivity(Context context) {
		super(context);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Made before the load, since the load's messages come through it.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 1 comes from the server refresh, 10 from the offline load; -1 brings the error
				// in obj.
				if (msg.what == 1 || msg.what == 10) {
					showAd();
				} else if (msg.what == -1) {
					Logger.error("InsertADActivity.handler() " + msg.obj);
				}
			}
		};
		// Without type "2" or "3" open nothing is loaded or shown.
		if (isTypeTwoOrThreeOpen()) {
			loadAd(callback, "insert");
		}
	}

	void showAd() {
		RelativeLayout layout = new RelativeLayout(context);
		ImageView picture = new ImageView(context);
		// Only the first ad is shown, so adList needs at least one item.
		inflateImage(adList.items[0].bigPic, picture);
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download starts before the dialog is cancelled.
				startDownload(adList.items[0], 2);
				dialog.cancel();
			}
		});
		layout.addView(picture, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Button close = new Button(context);
		FileLoader.setBackground(context, close, "cancel.png");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The close button sits at the top right, over the picture.
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(close, closeParams);

		// Set before the dialog shows; cancelling it clears the flag.
		adLoaded = true;
		// Each showAd builds a new dialog into the field.
		dialog = new Dialog(context, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setOnShowListener(new InsertAdShowListener(this));
		dialog.show();
	}
}
