/*
 * Callbacks that the background tasks run on the main thread when they finish. JsonRPCtasks passes
 * its state table and its own flags to processfinished, and LogRPCtasks passes the answer or the
 * error text to processLogfinished.
 */
package com.telneria.iptv;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Callbacks of the background tasks (EPGTask, JsonRPCtasks, LogRPCtasks) to MainActivity.
 */
public interface AsyncResponse {

	void processfinished(Hashtable<String, Object> result, boolean update, boolean switchcat);

	void processImgFinish(Vector result, boolean update, boolean switchcat);

	void processfinishedDownloadChannels(Hashtable<String, Object> result, String choosedcountry);

	void processChannelImgFinish(Vector result);

	void processLogfinished(String reponse);

	/**
	 * erreur is true when the EPG server cannot be reached, as the EPG test checks.
	 */
	void processEPGFinish(String results, boolean update, boolean erreur, int position);

	void processmosquittofinished(Hashtable<String, Object> hashtable);
}
