/* Stand-in for the UMeng share SDK (a sign-in and share service, not rebuilt): plain, no network. */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMImage;

/** What a service shares: its descriptor, text and image. */
public class SocializeEntity {
	public final String descriptor;
	public String shareContent;
	public UMImage shareMedia;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
