/*
 * Installs the downloaded app package from a root shell in the background, then reports "ok" or
 * "error" to a delegate on the UI thread. doInBackground opens su, makes each folder on the
 * package path traversable, makes the file readable, runs pm install -r and exits. onPostExecute
 * hands the result to delegate.processInstallFinished, so callers set delegate before execute, as
 * AppUpdater does. The package path is fixed, and the argument string is only logged.
 */
package com.telneria.iptv.appupdater;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;

public class ApkAsyncInstaller extends AsyncTask<String, Integer, String> {

    public static final String TAG = "InstallInBackgroundSample";

    private Context mContext;

    public ApkAsyncInstaller() {
        super();

        Log.i("ApkAsyncInstaller","constructor called");
    }

    public ApkAsyncInstaller(Context context) {

        mContext = context;

        Log.i("ApkAsyncInstaller","ApkAsyncInstaller contect cons called");

    }

    /**
     * Assigned by the caller after construction; it receives the install result.
     */
    public AsyncUpdaterResponse delegate = null;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected String doInBackground(String... arg0) {

        Log.i("ApkAsyncInstaller","doInBackground called");

        // The first argument must be present, but it is only logged and never chooses the file.
        String apklist = arg0[0];
        System.out.println("ApkAsyncInstaller apklist" + apklist);
        Log.i("ApkAsyncInstaller ", apklist);
        // A fixed location under this package's private data directory.
        String app_path = "/data/data/com.telneria.iptv/files/com.telneria.iptv/apk/";
        String fileApk = app_path + "com.telneria.iptv.apk";

        Process p = null;
        DataOutputStream os = null;
        try {
            Log.i("ApkAsyncInstaller", "try doInBackground called");

            p = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(p.getOutputStream());

            // needed to give apk / files access to pm
            // do one chmod per folder depth
            os.writeBytes("chmod o+x /data/ \n");
            os.flush();
            os.writeBytes("chmod o+x /data/data/ \n");
            os.flush();
            os.writeBytes("chmod o+x /data/data/com.telneria.iptv/ \n");
            os.flush();
            os.writeBytes("chmod o+x /data/data/com.telneria.iptv/files/ \n");
            os.flush();
            os.writeBytes("chmod o+x /data/data/com.telneria.iptv/files/com.telneria.iptv/ \n");
            os.flush();
            os.writeBytes("chmod o+x /data/data/com.telneria.iptv/files/com.telneria.iptv/apk/ \n");
            os.flush();
            // 644 makes the file readable by every user, while the earlier o+x steps only let
            // others pass through each folder.
            os.writeBytes("chmod 644 /data/data/com.telneria.iptv/files/com.telneria.iptv/apk/com.telneria.iptv.apk \n");
            os.flush();


            // -r replaces the installed app while keeping its data, and the pipe starts am
            // force-stop of the same package alongside the install.
            os.writeBytes("pm install -r " + fileApk + " | am force-stop com.telneria.iptv  \n");
            os.flush();

            os.writeBytes("exit\n");
            os.flush();
            // The exit code is not read, so "ok" means only that no exception was thrown while
            // driving the shell.
            p.waitFor();

        } catch (Exception e) {
            Log.e("Exception ", e.toString());
            return "error";
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                // The shell process is destroyed on both the success and the error path.
                p.destroy();
            } catch (Exception e) {
            }
        }


        return "ok";
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d("process", result);
        if(delegate == null)
        {
            Log.d("nullite", "treu");
        }
        else
        {
            Log.d("nullite", "not nulle");
        }
        // Runs on the UI thread with the "ok" or "error" value from doInBackground.
        delegate.processInstallFinished(result);
    }



}
