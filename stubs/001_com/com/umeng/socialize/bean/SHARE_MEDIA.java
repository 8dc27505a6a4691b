/* Stand-in for the UMeng share SDK (a sign-in and share service, not rebuilt): plain, no network. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	TENCENT, SINA, WEIXIN_CIRCLE
}
