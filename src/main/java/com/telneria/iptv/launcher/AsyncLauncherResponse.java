/*
 * Callback that receives the launcher task's result table and its exit flag.
 */
package com.telneria.iptv.launcher;

import java.util.Hashtable;

public interface AsyncLauncherResponse {
	void processLauncherfinished(final Hashtable<String,Object> state,boolean exit);
}
