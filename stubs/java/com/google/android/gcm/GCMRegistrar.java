package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Google's GCM client (a push service): the members PushGCM and ServerUtilities call.
 * It contacts nothing; register gives the device a registration id that it keeps until unregister.
 */
public final class GCMRegistrar {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	/**
	 * Real GCM delivers the id later by broadcast; here it's immediate.
	 */
	public static void register(Context context, String... senderIds) {
		String regId = UUID.randomUUID().toString();
		Log.d("GCMRegistrar", "registered " + regId);
		prefs(context).edit().putString("regId", regId).apply();
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove("regId").apply();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).apply();
	}
}
