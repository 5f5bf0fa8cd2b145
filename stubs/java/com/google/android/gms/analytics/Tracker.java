package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play services' analytics tracker: keeps and logs the hits it is sent.
 */
public class Tracker {

	public final String trackingId;
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.d("Tracker " + trackingId, hit.toString());
		hits.add(hit);
	}
}
