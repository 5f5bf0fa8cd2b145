/*
 * Builds the sendLog request from the box id, establishment id and message given to the
 * constructor, posts it on a worker thread, and passes one string to the delegate on the main
 * thread.
 */
package com.telneria.iptv;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

/**
 * Sends a log line to the hotel server (JSON-RPC sendLog) and hands the answer, or the error, to
 * delegate.processLogfinished.
 */
public class LogRPCtasks extends AsyncTask<String[], Integer, String> {

	public AsyncResponse delegate = null;
	private final String box_id;
	private final String etab_id;
	private final String message;

	public LogRPCtasks(Context c, String box_id, String etab_id, String message) {
		this.box_id = box_id;
		this.etab_id = etab_id;
		this.message = message;
	}

	@Override
	protected String doInBackground(String[]... params) {
		try {
			JSONObject request = new JSONObject().put("method", "sendLog").put("params",
					new JSONObject().put("box_id", box_id).put("etab_id", etab_id).put("message", message));
			return Utilities.post(Utilities.serverJson, request.toString());
		} catch (Exception e) {
			Log.e("LogRPCtasks", e.toString());
			// On failure the exception text takes the place of the answer, so the callback always
			// gets a string and always runs.
			return e.toString();
		}
	}

	@Override
	protected void onPostExecute(String reponse) {
		delegate.processLogfinished(reponse);
	}
}
