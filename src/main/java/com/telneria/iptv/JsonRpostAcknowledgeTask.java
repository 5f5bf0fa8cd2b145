/*
 * Builds one JSON-RPC request and posts it with Utilities.post to Utilities.serverJson on a worker
 * thread. The message id comes from the constructor and the checkin and establishment ids come
 * from the default preferences. The task then hands one table to delegate on the main thread, and
 * delegate must be set before execute.
 */
package com.telneria.iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Tells the hotel server that the guest has read an RPost message (JSON-RPC rpostAcknowledgment)
 * and hands the state table (state, reponse, error, call) to delegate.
 */
public class JsonRpostAcknowledgeTask extends AsyncTask<String[], Integer, Hashtable<String, Object>> {

	public AsyncResponseRPostAcknowledgment delegate = null;
	private final SharedPreferences sp;
	private final String messageid;

	public JsonRpostAcknowledgeTask(Context c, String messageid) {
		// Only the preferences object is kept here; the values are read in doInBackground, so ids
		// saved after construction but before the task runs are still sent.
		sp = PreferenceManager.getDefaultSharedPreferences(c);
		this.messageid = messageid;
	}

	@Override
	protected Hashtable<String, Object> doInBackground(String[]... params) {
		Hashtable<String, Object> reponse = new Hashtable<String, Object>();
		reponse.put("call", "JsonRpostAcknowledgeTask");
		try {
			// An unset checkinid is sent as "none", so the request is built even before a check-in
			// is stored.
			JSONObject request = new JSONObject().put("method", "rpostAcknowledgment").put("params",
					new JSONObject().put("messageid", messageid)
							.put("checkinid", sp.getString("checkinid", "none"))
							.put("etab_id", sp.getString("etab_id", "")));
			// reponse holds whatever body Utilities.post returns; state true only means nothing
			// was thrown, not that the server accepted the acknowledgment.
			reponse.put("reponse", Utilities.post(Utilities.serverJson, request.toString()));
			reponse.put("state", true);
			reponse.put("error", "noerror");
		} catch (Exception e) {
			Log.e("JsonRpostAcknowledgeTask", e.toString());
			reponse.put("state", false);
			reponse.put("reponse", "error");
			reponse.put("error", e.toString());
		}
		return reponse;
	}

	@Override
	protected void onPostExecute(Hashtable<String, Object> values) {
		delegate.processRPostAcknowledgement(values);
	}
}
