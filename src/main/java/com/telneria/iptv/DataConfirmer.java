package com.telneria.iptv;

import android.content.Context;

/**
 * Made by MainActivity.onCreate with the activity and never used.
 */
public class DataConfirmer {

	/**
	 * Nothing of the context is kept; the body is empty.
	 */
	public DataConfirmer(Context context) {
	}
}
