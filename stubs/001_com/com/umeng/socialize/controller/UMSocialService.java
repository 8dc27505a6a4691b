/* Stand-in for the UMeng share SDK (a sign-in and share service, not rebuilt): plain, no network. */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.db.OauthHelper;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	/** Answer codes: shared; platform not signed in or set up; nothing to share. */
	public static final int OK = 200, UNAUTHORIZED = 401, NO_CONTENT = 400;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public void setShareContent(String content) {
		entity.shareContent = content;
	}

	public void setShareMedia(UMImage image) {
		entity.shareMedia = image;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Signs in through the platform's SSO handler; with none set the sign-in fails. */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		UMSsoHandler handler = config.getSsoHandler(platform);
		if (handler == null) {
			listener.onError(new SocializeException("no SSO handler for " + platform), platform);
		} else {
			handler.authorize(context, listener);
		}
	}

	public void directShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		boolean ready = platform == SHARE_MEDIA.WEIXIN_CIRCLE ? config.isWXCircleSupported()
				: OauthHelper.isAuthenticated(context, platform);
		int code = !ready ? UNAUTHORIZED
				: entity.shareContent == null && entity.shareMedia == null ? NO_CONTENT : OK;
		listener.onComplete(platform, code, entity);
	}
}
