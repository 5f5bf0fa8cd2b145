/*
 * Drives the self-update. update() starts a JsonAppsRPCdownloadtask for this package with itself
 * as delegate, and processDownloadFinished then starts ApkAsyncInstaller, again as delegate.
 * Progress is only logged, and install completion does nothing.
 */
package com.telneria.iptv.appupdater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppUpdater implements AsyncUpdaterResponse{

    private Context mContext;

    public AppUpdater(Context context)
    {
        mContext = context;
    }


    public void update() {

        JsonAppsRPCdownloadtask japp = new JsonAppsRPCdownloadtask(mContext);
        // The package name is passed as the download task's only argument.
        String[] boxid = {"com.telneria.iptv"};
        japp.delegate = AppUpdater.this;
        japp.execute(boxid);


    }



    @Override
    public void processDownloadFinished(String result, Context context) {

        Log.d("processDownloadFinished", "Download Finidhed");


        // Uses the stored context, not the one passed in, and names the fixed apk file.
        ApkAsyncInstaller aai = new ApkAsyncInstaller(mContext);
        aai.delegate = AppUpdater.this;
        aai.execute("com.telneria.iptv.apk");

    }



    @Override
    public void processDownloadProgress(Integer progress) {
        Log.d("progression", "" + progress);
        // A value of 100 is read as a completed download, which is only logged.
        if (progress == 100) {
            Log.d("progression", "Download Finished");
        }
    }

    @Override
    public void processInstallFinished(String result) {

    }

    /**
     * Returns true when PackageManager knows the package and false on NameNotFoundException.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager packageManager = mContext.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

}
