package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' analytics: it sends nothing, and keeps and logs what it is
 * given.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	/**
	 * Unlike the library's class, this exposes every report for tests, and the shared instance
	 * keeps it across tests.
	 */
	public final List<String> reports = new ArrayList<String>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public void reportActivityStart(Activity activity) {
		report("start " + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		report("stop " + activity.getClass().getSimpleName());
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	private void report(String what) {
		Log.d("GoogleAnalytics", what);
		reports.add(what);
	}
}
