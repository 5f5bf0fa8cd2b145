/*
 * register and unregister post {"regId": ...} to /push/register or /push/unregister on
 * Utilities.server and record the outcome with GCMRegistrar.setRegisteredOnServer.
 */
package com.telneria.iptv;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

/**
 * Sends the push registration id to the push server (the hotel server) or withdraws it there.
 */
public final class ServerUtilities {

	public static void register(Context context, String regId) {
		GCMRegistrar.setRegisteredOnServer(context, send("register", regId));
	}

	public static void unregister(Context context, String regId) {
		// Negated: a successful unregister marks the device as not registered, and a failed one
		// leaves it marked as registered.
		GCMRegistrar.setRegisteredOnServer(context, !send("unregister", regId));
	}

	/**
	 * Returns true whenever the post throws nothing; the answer body is only logged.
	 */
	private static boolean send(String action, String regId) {
		try {
			Log.d("ServerUtilities", Utilities.post("http://" + Utilities.server + "/push/" + action,
					new JSONObject().put("regId", regId).toString()));
			return true;
		} catch (Exception e) {
			Log.e("ServerUtilities", action + " " + e.toString());
			return false;
		}
	}
}
