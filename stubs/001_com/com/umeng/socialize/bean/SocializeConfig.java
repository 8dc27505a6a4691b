/* Stand-in for the UMeng share SDK (a sign-in and share service, not rebuilt): plain, no network. */
package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/** The SSO handlers set, by request code, and the WeChat circle once set up. */
public class SocializeConfig {
	private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();
	private String wxCircleAppId;

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.requestCode, handler);
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}

	public UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
		for (UMSsoHandler handler : handlers.values()) {
			if (handler.platform == platform) {
				return handler;
			}
		}
		return null;
	}

	public void supportWXCirclePlatform(Context context, String appId, String contentUrl) {
		wxCircleAppId = appId;
	}

	public boolean isWXCircleSupported() {
		return wxCircleAppId != null;
	}
}
