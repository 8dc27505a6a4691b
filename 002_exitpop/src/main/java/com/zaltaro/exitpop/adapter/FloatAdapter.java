package com.zaltaro.exitpop.adapter;

import com.zaltaro.exitpop.FloatWindow;
import com.zaltaro.exitpop.net.AdList;

/** The float window's rows. */
public class FloatAdapter extends AdAdapter {
	/**
	 * Plain name rows with icons; home mode stays off unless set.
	 */
	public FloatAdapter(FloatWindow window, AdList adList) {
		super(window, adList);
	}
}
