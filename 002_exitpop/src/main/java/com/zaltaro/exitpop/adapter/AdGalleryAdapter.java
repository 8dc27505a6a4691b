package com.zaltaro.exitpop.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zaltaro.exitpop.AdPopupDialog;
import com.zaltaro.exitpop.net.AdList;

/** A page a big picture; the picture is loaded when its page is selected. */
public class AdGalleryAdapter extends AdAdapter {
	/**
	 * The popup dialog is the owning activity. The two-argument constructor leaves loadMask on.
	 */
	public AdGalleryAdapter(AdPopupDialog owner, AdList adList) {
		super(owner, adList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The page starts with no picture, so pages never selected load nothing.
		ImageView page = new ImageView(activity.context);
		page.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		page.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return page;
	}
}
