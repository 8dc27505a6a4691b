package com.zaltaro.exitpop.util;

import android.content.Context;
import android.widget.Gallery;

/**
 * A plain Gallery under its own type, so it can be found by class in the view tree.
 */
public class AdGalleryView extends Gallery {
	public AdGalleryView(Context context) {
		super(context);
	}
}
