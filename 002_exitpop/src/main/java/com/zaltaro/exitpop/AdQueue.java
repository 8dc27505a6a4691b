package com.zaltaro.exitpop;

import com.zaltaro.exitpop.net.AdItem;

import java.util.Queue;

/** The ads waiting for the download service; there while it runs. */
public class AdQueue {
	/**
	 * Null until LMS is created and again after it is destroyed, so readers must check; volatile
	 * so other threads see the swap.
	 */
	public static volatile Queue<AdItem> queue;
}
