/*
 * Callbacks that the download and install tasks call on their delegate; AppUpdater implements them
 * to chain the download into the install.
 */
package com.telneria.iptv.appupdater;

import android.content.Context;

public interface AsyncUpdaterResponse{

    void processDownloadFinished(String result, Context context);

    void processDownloadProgress(Integer progress);

    void processInstallFinished(String result);




}
