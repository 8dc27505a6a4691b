package com.zaltaro.exitpop.util;

/**
 * The SDK's fixed version string.
 */
public class KitVersion {
	private static final String VERSION = "1.0";

	public static String get() {
		return VERSION;
	}
}
