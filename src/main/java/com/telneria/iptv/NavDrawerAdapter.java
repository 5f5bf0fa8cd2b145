/*
 * ArrayAdapter that inflates a row for each NavDrawerItem and fills its first four children: the
 * logo image from the rosariservice provider's images folder, the channel number, the name, and a
 * favourite mark. The mark is visible when the number is in the "favourite" string set of the
 * preferences. Each row's tag carries the item, a String array of its fields and its langs vector,
 * so later code can read the row without the adapter.
 */
package com.telneria.iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Vector;

/**
 * Drawer rows: logo, number, name and favourite mark. The array is handed to ArrayAdapter as it
 * is, so sort() reorders the caller's array too.
 */
public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {
	int layoutResourceId;
	SharedPreferences sp;

	public NavDrawerAdapter(Context mContext, int layoutResourceId,
			NavDrawerItem[] data, MainActivity ma, SharedPreferences sp) {
		super(mContext, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.sp = sp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a fresh row; the layout must have an
		// ImageView, two TextViews and the mark as its first four children, in that order.
		LinearLayout listItem = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(layoutResourceId, parent, false);
		NavDrawerItem item = getItem(position);

		((ImageView) listItem.getChildAt(0)).setImageURI(Uri
				.parse("content://com.telneria.rosariservice.fileprovider/service_shared_by_provider/iptv_working/images/"
						+ item.image));
		((TextView) listItem.getChildAt(1)).setText(item.num_chan);
		((TextView) listItem.getChildAt(2)).setText(item.name);
		// The favourite set is read on every bind, so a change shows on the next redraw without a
		// new adapter.
		boolean favourite = sp.getStringSet("favourite", new HashSet<String>())
				.contains(item.num_chan);
		listItem.getChildAt(3).setVisibility(favourite ? View.VISIBLE : View.INVISIBLE);
		// a blocked channel is dimmed
		listItem.setAlpha(item.blocked ? 0.4f : 1f);

		Vector<Object> tag = new Vector<Object>();
		tag.add(item);
		// The blocked flag is stored as the text "true" or "false"; the array order is type,
		// image, name, eltid, url, blocked, number.
		tag.add(new String[] { item.type, item.image, item.name, item.eltid,
				item.url, item.blocked + "", item.num_chan });
		tag.add(item.langs);
		listItem.setTag(tag);
		return listItem;
	}
}
