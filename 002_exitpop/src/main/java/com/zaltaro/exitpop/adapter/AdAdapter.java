package com.zaltaro.exitpop.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaro.exitpop.BaseActivity;
import com.zaltaro.exitpop.net.AdItem;
import com.zaltaro.exitpop.net.AdList;

/** Rows of icon and name; in home mode (the exit list) the intro too. */
public class AdAdapter extends BaseAdapter {
	/**
	 * The host activity; its context builds every row, and it loads the icons.
	 */
	protected final BaseActivity activity;
	protected final AdList adList;
	/** Whether the rows load their icons. */
	private final boolean loadMask;
	public boolean homeMode;

	public AdAdapter(BaseActivity activity, AdList adList) {
		this(activity, adList, true);
	}

	public AdAdapter(BaseActivity activity, AdList adList, boolean loadMask) {
		this.activity = activity;
		this.adList = adList;
		this.loadMask = loadMask;
	}

	@Override
	public int getCount() {
		// Before any parse the items are null, so the list counts as empty instead of failing.
		return adList.items == null ? 0 : adList.items.length;
	}

	@Override
	public Object getItem(int position) {
		return adList.items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdItem item = adList.items[position];
		// A new row is built on each call, with a 5 px padding on every side.
		LinearLayout row = new LinearLayout(activity.context);
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		row.setPadding(5, 5, 5, 5);
		ImageView icon = new ImageView(activity.context);
		// The icon slot is always 96 by 96 px, whatever the bitmap's size, so rows line up. With
		// loadMask off it stays empty.
		row.addView(icon, new LinearLayout.LayoutParams(96, 96));
		if (loadMask) {
			activity.inflateImage(item.icon, icon);
		}
		TextView text = new TextView(activity.context);
		// In home mode the intro goes on a second line under the name.
		text.setText(homeMode ? item.name + "\n" + item.intro : item.name);
		text.setTextColor(0xff000000);
		text.setPadding(10, 0, 0, 0);
		row.addView(text);
		return row;
	}
}
