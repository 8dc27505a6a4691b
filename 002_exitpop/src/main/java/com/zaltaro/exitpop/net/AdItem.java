package com.zaltaro.exitpop.net;

/**
 * One ad as parsed. Only id is required; the other fields default to empty strings.
 */
public class AdItem {
	public String id;
	public String name;
	public String icon;
	public String intro;
	public String packageName;
	public String bigPic;
	/** Address of the ad's apk. */
	public String fileUrl;
}
