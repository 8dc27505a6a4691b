package com.zaltaro.exitpop.net;

public class AdList {
	/** How many fetches each page serves before loadAd moves on to the next page. */
	public static int[] pageCounts = {3, 2};

	public AdItem[] items;
	/** The server's "size": ads of this type in all pages. */
	public int total;
	/** Ads received, counting those the parser left out. */
	public int loaded;

	/**
	 * Appends in order. items must already be non-null, and total and loaded are not changed.
	 */
	public void addAll(AdItem[] more) {
		AdItem[] all = new AdItem[items.length + more.length];
		System.arraycopy(items, 0, all, 0, items.length);
		System.arraycopy(more, 0, all, items.length, more.length);
		items = all;
	}
}
