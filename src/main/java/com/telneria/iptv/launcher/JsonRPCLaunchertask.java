/*
 * Reads a JSON file from a content-provider URI on a background thread and delivers it to a
 * listener as a result table. doInBackground always asks for jsoncat.json, ignoring its arguments
 * and the lang and roomtype fields. sharedDataFromProvider builds a Hashtable with the keys state,
 * reponse, error and call. onPostExecute then passes that table, with the update flag, to
 * delegate.processLauncherfinished. The delegate must be assigned before execute.
 */
package com.telneria.iptv.launcher;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.json.JSONObject;

public class JsonRPCLaunchertask extends AsyncTask<String[],Integer,Hashtable<String,Object>>{



	private static JsonRPCLaunchertask asyncsigleton=null;
    Hashtable<String,Object> reponse = new Hashtable<String,Object>();
	public AsyncLauncherResponse delegate = null;
	JSONObject thestring;
    private final Context mContext;
	boolean update;
	String lang;
	String roomtype;

    public JsonRPCLaunchertask(Context c,boolean up,String lang,String roomtype)
	{
		Log.d("JsonRPCtasks","cons");
        mContext=c;
		update = up;
		this.lang=lang;
		this.roomtype=roomtype;

	}
	
	@Override
	protected Hashtable<String, Object> doInBackground(String[]... params) {
		return sharedDataFromProvider("jsoncat.json");
	}


    /**
     * Never throws. Both failure paths fill the same four keys, with state false and reponse
     * "error", so callers can branch on state alone.
     */
    private Hashtable<String,Object> sharedDataFromProvider(String filename)
    {
        Hashtable<String, Object> shareddata = new Hashtable<String, Object>();
        Uri uri = Uri.parse("content://com.telneria.rosariservice.fileprovider/service_shared_by_provider/landingpage_working/jsonfiles/"+filename);
        try
        {
            // Failures while opening the stream land in the outer catch, and failures while
            // reading land in the inner one; both produce the same error shape.
            InputStream is = mContext.getContentResolver().openInputStream(uri);
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();

            // Try-with-resources on the existing reader closes it, and the wrapped stream, on both
            // success and IOException.
            try (r)
            {
                for (String line; (line = r.readLine()) != null; )
                {
                    // Lines are joined without separators, so a file with the two lines "{" and
                    // "}" yields "{}". JSON content survives, but line breaks are lost.
                    total.append(line);
                }
                Log.d("is", total.toString());
                shareddata.put("state", true);
                shareddata.put("reponse", total.toString());
                shareddata.put("error", "sharedDataFromProvider noerror");
                shareddata.put("call", "JsonRPCtasks");

            } catch (IOException e)
            {
                Log.d("IOException sharedDataFromProvider", e.toString());

                shareddata.put("state", false);
                shareddata.put("reponse", "error");
                shareddata.put("error", "sharedDataFromProvider "+e.toString());
                shareddata.put("call", "JsonRPCtasks");
                e.printStackTrace();

            }
        } catch (Exception e)
        {
            Log.d(" Exception sharedDataFromProvider", e.toString());

            shareddata.put("state", false);
            shareddata.put("reponse", "error");
            shareddata.put("error", "sharedDataFromProvider "+e.toString());
            shareddata.put("call", "JsonRPCtasks");
        }
        return shareddata;
    }

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	

	@Override
	protected void onPostExecute(final Hashtable<String, Object> values)
	{	
		 delegate.processLauncherfinished(values,update);
	}
}
