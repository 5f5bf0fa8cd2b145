package com.telneria.iptv;

import android.content.Context;

/**
 * Image task of the launcher categories. getRemoteImage makes one and never runs it: the launcher
 * icons are read straight from the provider.
 */
public class JsonRPCImagetask {

	/**
	 * Neither argument is kept; the constructor does nothing.
	 */
	public JsonRPCImagetask(Context c, boolean update) {
	}
}
