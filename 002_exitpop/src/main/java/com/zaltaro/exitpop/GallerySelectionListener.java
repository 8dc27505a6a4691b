package com.zaltaro.exitpop;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/** The selected page gets its big picture, and the page indicator follows it. */
class GallerySelectionListener implements AdapterView.OnItemSelectedListener {
	final AdPopupDialog owner;

	GallerySelectionListener(AdPopupDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The view is null while the selection runs ahead of the gallery's layout.
		if (view != null) {
			// showType 1 asks for the item's big picture; the id must parse as an int.
			owner.loadAdImage(Integer.parseInt(owner.adList.items[position].id), 1, owner.context, (ImageView) view);
		}
		// Redrawn on each selection: one mark per page, the current one at position; 5 pages at
		// position 2 mark the third.
		owner.adImageView.setImageBitmap(owner.createIconStrip(parent.getCount(), position, owner.context,
				"indicator.png", "indicator_current.png", 0));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
