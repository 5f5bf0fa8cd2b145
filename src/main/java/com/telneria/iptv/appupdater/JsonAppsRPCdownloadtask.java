/*
 * Fetches /apk/<id>.apk from Utilities.server with an HTTP GET, streams it in 8 KB chunks into a
 * fixed file under the app's files directory, and reports whole percentages while writing. The
 * result is "ok", "error " plus the status line, or an exception text, and it goes to
 * processDownloadFinished together with the context.
 */
package com.telneria.iptv.appupdater;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.telneria.iptv.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the application's new APK from the hotel server into the file ApkAsyncInstaller
 * installs, reporting the percent done.
 */
public class JsonAppsRPCdownloadtask extends AsyncTask<String, Integer, String> {

	public AsyncUpdaterResponse delegate = null;
	private final Context mContext;

	public JsonAppsRPCdownloadtask(Context context) {
		mContext = context;
	}

	@Override
	protected String doInBackground(String... ids) {
		File apk = new File(mContext.getFilesDir(), "com.telneria.iptv/apk/com.telneria.iptv.apk");
		// Creates the com.telneria.iptv/apk folders if they are missing; an existing APK file is
		// overwritten when FileOutputStream opens it.
		apk.getParentFile().mkdirs();
		try {
			HttpResponse response = new DefaultHttpClient()
					.execute(new HttpGet("http://" + Utilities.server + "/apk/" + ids[0] + ".apk"));
			// Any status but 200 ends the task before the file is opened, so an APK already on
			// disk stays as it was.
			if (response.getStatusLine().getStatusCode() != 200) {
				return "error " + response.getStatusLine();
			}
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			long done = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				// Without a Content-Length the length is -1 and no progress is sent. The
				// percentage is computed in long, so large files cannot overflow: 4096 of 16384
				// bytes gives 409600 / 16384 = 25.
				if (length > 0) {
					publishProgress((int) (done * 100 / length));
				}
			}
			out.close();
			in.close();
			return "ok";
		} catch (Exception e) {
			Log.e("JsonAppsRPCdownloadtask", e.toString());
			return e.toString();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the main thread with the value given to publishProgress.
		delegate.processDownloadProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		delegate.processDownloadFinished(result, mContext);
	}
}
