/*
 * Fetches programme-guide text for one group name on a background thread, then hands it to the
 * delegate on the UI thread. The constructor stores the context, preferences, name, update flag
 * and list position. doInBackground ignores its Vector arguments and calls fetchEPG. The text that
 * fetchEPG returns, plus the erreur flag it may set, go through onPostExecute to
 * delegate.processEPGFinish. The delegate field must be assigned before execute, since
 * onPostExecute calls it directly.
 */
package com.telneria.iptv.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.telneria.iptv.AsyncResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EPGTask extends  AsyncTask<Vector,Integer,String>{
	public AsyncResponse delegate = null;
	SharedPreferences sp;
	String savedimglist ="";
	String[] fromparampagetype;
	/**
	 * Set only by fetchEPG when the request or the read throws, and never reset, so a failed fetch
	 * still delivers whatever text was read before the failure.
	 */
	boolean erreur= false;
    private  Context mContext;
    private boolean update ;
	Vector imagewithnames;
	private String name;
    /**
     * Not used by the fetch; it is passed back unchanged to the delegate along with the result.
     */
    private int position;
	

	public EPGTask(Context con,boolean up,SharedPreferences mysp,String groupname,int position)
	{
        mContext=con;
        update=up;
        sp =mysp;
		name=groupname;
        this.position=position;
	}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected String doInBackground(Vector... params) {
			return fetchEPG(name);
		}

		@Override
		protected void onPostExecute(String values) {
		
			delegate.processEPGFinish(values,update,erreur,position);
			Log.i("onPostExecute","json image list  finished");

		}
		private String fetchEPG(String fname){
	    	StringBuffer string_builder = new StringBuffer("");
	    	  BufferedReader bufferedReader = null;
			  try{
			         HttpClient client = new DefaultHttpClient(
					        		);
           
			         HttpGet get = new HttpGet();
			         // The name is URL-encoded as UTF-8 before it goes into the query string, so a
			         // group name such as "News & Sport" becomes News+%26+Sport.
			         fname = URLEncoder.encode(fname, "utf-8");
			         // The host comes from the epg_server preference, with a fixed fallback when
			         // that key is unset.
			         URI uripath = new URI("http://" + sp.getString("epg_server", "192.168.20.1") + "/middleware/epg/?name="+fname);                     
	
			         get.setURI(uripath);
	
			         HttpResponse response = client.execute(get);
			         
			         InputStream is = response.getEntity().getContent();
			         bufferedReader = new BufferedReader(new InputStreamReader(is));
 
			         String line = bufferedReader.readLine();
			         
			         // A newline is appended after each line, so the returned text keeps its line
			         // breaks. On any exception the partly filled buffer is still returned.
			         while (line != null) {
			             string_builder.append(line).append("\n");
			             line = bufferedReader.readLine();
			         }
   
			     }catch(Exception e){ 
			         Log.e("epg",e.toString());
			         erreur = true;
			     }finally{
			         // Closing is wrapped separately, so a close failure is only logged and does
			         // not replace the result or set erreur.
			         try{
			         if (bufferedReader != null) {
			              bufferedReader.close();
			         }
			       }catch (IOException e) {
			            Log.e("epg",e.getMessage());
			       }
			    }

			    return string_builder.toString();
	    }
}
