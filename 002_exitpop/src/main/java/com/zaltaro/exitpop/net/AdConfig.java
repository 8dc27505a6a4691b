package com.zaltaro.exitpop.net;

/**
 * Each field holds the server's string; missing keys leave it empty.
 */
public class AdConfig {
	/** The open ad types, as digits: "1" start gallery, "2" and "3" insert ad and float window. */
	public String type;
	public String unrtSwitch;
	/** "2" turns the popups off. */
	public String status;
	public String timeInterval;
	public String frequency;
}
