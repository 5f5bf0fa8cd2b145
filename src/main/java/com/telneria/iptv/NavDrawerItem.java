/*
 * Mutable holder whose fields the constructor sets all at once. blocked marks a channel that the
 * adapter dims and that the activity refuses to tune.
 */
package com.telneria.iptv;

import java.util.Vector;

/**
 * One row of the drawer: a channel, or a category (type "cat").
 */
public class NavDrawerItem {
	public String image;
	public String name;
	public String url;
	public String type;
	public String eltid;
	public Vector<Vector<String>> langs;
	/**
	 * Channel number as text; it is also the key stored in the favourite set.
	 */
	public String num_chan;
	public boolean blocked;

	public NavDrawerItem(String image, String name, String url, String type,
			String eltid, Vector<Vector<String>> langs, String num_chan,
			boolean blocked) {
		this.image = image;
		this.name = name;
		this.url = url;
		this.type = type;
		this.eltid = eltid;
		this.langs = langs;
		this.num_chan = num_chan;
		this.blocked = blocked;
	}
}
