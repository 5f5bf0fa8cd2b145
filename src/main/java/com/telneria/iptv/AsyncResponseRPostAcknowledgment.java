package com.telneria.iptv;

import java.util.Hashtable;

/**
 * Callback of JsonRpostAcknowledgeTask with its state table.
 */
public interface AsyncResponseRPostAcknowledgment {

	/**
	 * Called on the main thread from onPostExecute, whether the request failed or not.
	 */
	void processRPostAcknowledgement(Hashtable<String, Object> result);
}
