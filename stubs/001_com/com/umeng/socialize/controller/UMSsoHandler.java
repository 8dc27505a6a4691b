/* Stand-in for the UMeng share SDK (a sign-in and share service, not rebuilt): plain, no network. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.db.OauthHelper;

/** Signs in to one platform; the sign-in screen's result comes back through authorizeCallBack. */
public abstract class UMSsoHandler {
	public final SHARE_MEDIA platform;
	public final int requestCode;
	private Context context;
	private UMAuthListener listener;

	protected UMSsoHandler(SHARE_MEDIA platform, int requestCode) {
		this.platform = platform;
		this.requestCode = requestCode;
	}

	/** The stand-in's sign-in screen accepts at once. */
	void authorize(Context context, UMAuthListener listener) {
		this.context = context;
		this.listener = listener;
		listener.onStart(platform);
		authorizeCallBack(requestCode, Activity.RESULT_OK, null);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		UMAuthListener l = listener;
		if (l == null || requestCode != this.requestCode) {
			return;
		}
		listener = null;
		if (resultCode == Activity.RESULT_OK) {
			OauthHelper.setAuthenticated(context, platform);
			l.onComplete(new Bundle(), platform);
		} else {
			l.onCancel(platform);
		}
	}
}
