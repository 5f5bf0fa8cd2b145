/*
 * Registers or unregisters the device for GCM push messages and keeps the app server in step.
 * registerForPush checks the device and manifest and reads the stored registration id. It then
 * either starts GCM registration, unregisters from both GCM and the server, or sends an existing
 * id to the server. Server calls run on a background AsyncTask held in mRegisterTask, which clears
 * itself when done.
 */
package com.telneria.iptv.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.telneria.iptv.ServerUtilities;

public class PushGCM {

	private final Context ctx;
	BroadcastReceiver mHandleMessageReceiver;

    SharedPreferences sp;
	
	AsyncTask<Void, Void, String> mRegisterTask;
	
	public PushGCM(Context context,SharedPreferences mysp,BroadcastReceiver broad){
		ctx=context;
		sp=mysp;
		mHandleMessageReceiver=broad;
	}
	
	public void registerForPush(boolean active){
		checkNotNull("http://203.0.113.10/push/", "SERVER_URL");
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
		
		GCMRegistrar.checkDevice(ctx);
		GCMRegistrar.checkManifest(ctx);
		
		// An empty id means the device is not yet registered with GCM.
		final String regId = GCMRegistrar.getRegistrationId(ctx);
		Log.d("registeredforupdatedpush regId",regId);
		
		// There are three cases. With no id and active set, registration starts. When inactive,
		// the device unregisters only if a server registration is recorded. When active with an
		// id, it registers on the server unless registeredinserverforupdatepush is true.
		if (regId.equals("")&&active) {
			GCMRegistrar.register(ctx, "YOUR_GCM_SENDER_ID");
		} 
		else {
			if(!active){
				if (GCMRegistrar.isRegisteredOnServer(ctx)) {
					GCMRegistrar.unregister(ctx);

					// regId was read before unregister, so the server is told the old id.
					unregisterFromServer(regId);
				} 
			}
			else if( !sp.getBoolean("registeredinserverforupdatepush", false)){
				registerToServer(regId);
			}
		}	
	}
	
	private void registerToServer(final String regId){ 
		
		// Register and unregister share mRegisterTask, so a new call replaces the reference to any
		// task still running.
		mRegisterTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				ServerUtilities.register(ctx, regId);
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				mRegisterTask = null;
			}
		};
		mRegisterTask.execute(null, null, null);
	}
	private void unregisterFromServer(final String regId){ 
		
		mRegisterTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				ServerUtilities.unregister(ctx, regId);
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				mRegisterTask = null;
			}
		};
		mRegisterTask.execute(null, null, null);
	}
	

	 /**
	  * Throws NullPointerException with a generic message when reference is null; otherwise it
	  * does nothing.
	  */
	 private  void checkNotNull(Object reference, String name) {
		    if (reference == null) {
		      throw new NullPointerException("error");
		    }
		  }

}
