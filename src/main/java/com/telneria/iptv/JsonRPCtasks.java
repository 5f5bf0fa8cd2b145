/*
 * Background task that reads the whole categories file from another app's content provider on a
 * worker thread and delivers one Hashtable to the delegate on the main thread. The update and
 * switchcat flags are not used here; they only pass through to the callback. delegate must be set
 * before execute, because onPostExecute calls it without a check.
 */
package com.telneria.iptv;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Reads the IPTV categories (getJsonIPTVCat: jsoncat.json) shared by the rosariservice provider and
 * hands the state table (state, reponse, error, call) to delegate.processfinished.
 */
public class JsonRPCtasks extends AsyncTask<String[], Integer, Hashtable<String, Object>> {

	public AsyncResponse delegate = null;
	private final Context mContext;
	boolean update;
	boolean switchcat;

	public JsonRPCtasks(Context c, boolean update, boolean switchcat) {
		mContext = c;
		this.update = update;
		this.switchcat = switchcat;
	}

	@Override
	protected Hashtable<String, Object> doInBackground(String[]... calls) {
		Hashtable<String, Object> shareddata = new Hashtable<String, Object>();
		// The caller's first string comes back as call, so execute needs at least one String[]
		// with at least one element.
		shareddata.put("call", calls[0][0]);
		Uri uri = Uri.parse("content://com.telneria.rosariservice.fileprovider/service_shared_by_provider/iptv_working/jsonfiles/jsoncat.json");
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(
					mContext.getContentResolver().openInputStream(uri)));
			StringBuilder total = new StringBuilder();
			// Lines are appended with no line breaks between them.
			for (String line; (line = r.readLine()) != null;) {
				total.append(line);
			}
			r.close();
			shareddata.put("state", true);
			shareddata.put("reponse", total.toString());
			shareddata.put("error", "sharedDataFromProvider noerror");
		} catch (Exception e) {
			Log.d("JsonRPCtasks", e.toString());
			shareddata.put("state", false);
			shareddata.put("reponse", "error");
			shareddata.put("error", "sharedDataFromProvider " + e.toString());
		}
		return shareddata;
	}

	@Override
	protected void onPostExecute(Hashtable<String, Object> values) {
		// Runs on the main thread and hands back the constructor's flags unchanged.
		delegate.processfinished(values, update, switchcat);
	}
}
