/*
 * Covers the app's calls to the hotel server: an RPost broadcast shown in a bar and acknowledged
 * on close, JSON files that cannot be read or parsed, and a server that cannot be reached. Each
 * test starts MainActivity and drives it through broadcasts or files placed under
 * SharedFileProvider.root. It then checks the views, sp, the latest alert dialog and what the
 * server kept in logs and acknowledged.
 */
package com.telneria.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.SharedFileProvider;

public class HotelServerCallsTest extends AppTestBase {

	/**
	 * Builds the broadcast the app reacts to. checkinid is always c9, which the first test expects
	 * to be saved in sp, and messageid may be null to cover the case with no acknowledgment.
	 */
	static Intent rpost(String message, String messageid) {
		return new Intent("com.ipsotv.rpost.incomingmessage").putExtra("message", message)
				.putExtra("messageid", messageid).putExtra("checkinid", "c9");
	}

	@Test
	public void anRPostMessageShowsAndClosingItAcknowledgesIt() throws Exception {
		MainActivity main = startApp();
		main.sendBroadcast(rpost("Your table is ready", "m42"));
		idle();
		assertEquals("Your table is ready", ((TextView) main.findViewById(R.id.rposttextnotif)).getText().toString());
		View bar = main.findViewById(R.id.rpostlinear);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("c9", sp.getString("checkinid", ""));

		// Closing hides the bar with INVISIBLE rather than GONE, and the acknowledgment for m42 is
		// not expected at once, so the test waits on it.
		main.closeRpostMessage(null);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		waitFor(() -> server.acknowledged.contains("m42"));
	}

	@Test
	public void anRPostMessageWithoutIdIsNotAcknowledged() throws Exception {
		MainActivity main = startApp();
		main.sendBroadcast(rpost("Welcome", null));
		idle();
		main.closeRpostMessage(null);
		drainTasks();

		// With no messageid in the broadcast, the app is expected to store the literal none and
		// skip the acknowledgment call, so nothing is logged under that tag.
		assertEquals("none", sp.getString("messageid", ""));
		assertTrue(ShadowLog.getLogsForTag("sendRpostAcknowledgmentToFias").isEmpty());
	}

	@Test
	public void unreadableChannelsGiveTheRetryDialogAndALog() throws Exception {
		SharedFileProvider.root = dataWith("service_shared_by_provider/iptv_working/jsonfiles/jsonchannels.json", null);
		MainActivity main = startApp();
		// Lines start with the room 101 and establishment 7 stored at registration, then the
		// failing method and its exception. Null content is expected to leave jsonchannels.json
		// unreadable, which shows as FileNotFoundException.
		waitFor(() -> server.logs.stream().anyMatch(l -> l.startsWith("101 7 getJsonIPTVChannels java.io.FileNotFoundException")));
		drainTasks();

		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("error", shadowOf(retry).getTitle().toString());
		// The positive button is expected to finish MainActivity and start it again, which is the
		// retry.
		retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void malformedChannelCategoryAndLauncherFilesGiveTheRetryDialogAndALogEach() throws Exception {
		SharedFileProvider.root = CategoriesTest.healthMode();
		for (String file : new String[] { "iptv_working/jsonfiles/jsonchannels.json", "iptv_working/jsonfiles/jsoncat.json",
				"landingpage_working/jsonfiles/jsoncat.json" }) {
			// The text {"1": stops mid-object, so parsing each of the three files throws
			// JSONException.
			Files.writeString(new File(SharedFileProvider.root, "service_shared_by_provider/" + file).toPath(), "{\"1\": ");
		}
		startApp();
		waitFor(() -> server.logs.size() == 3);
		drainTasks();

		List<String> calls = new ArrayList<>();
		for (String log : server.logs) {
			// Keeps the part before the exception text. Sorting makes the check independent of the
			// order in which the three logs arrive.
			calls.add(log.split(" org.json.JSONException")[0]);
		}
		Collections.sort(calls);
		assertEquals(Arrays.asList("101 7 JsonRPCtasks", "101 7 getJsonIPTVCat", "101 7 getJsonIPTVChannels"), calls);
		assertEquals("error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void anUnreachableServerReachesTheCallbacksAsAnError() throws Exception {
		MainActivity main = startApp();
		// Set only after startup, so only the calls that follow go to port 1. Both the log and the
		// acknowledgment must then fail without reaching the server.
		Utilities.serverJson = "http://127.0.0.1:1/json/server2.php";
		main.sendLog("101", "7", "lost");
		main.sendBroadcast(rpost("Lost", "m43"));
		idle();
		main.closeRpostMessage(null);
		waitFor(() -> !ShadowLog.getLogsForTag("processRPostAcknowledgementTV").isEmpty()
				&& ShadowLog.getLogsForTag("log").stream().anyMatch(l -> l.msg.contains("refused")));

		// The acknowledgment callback is expected to receive the failure as state=false, while the
		// refused connection shows under the log tag and not in the server's records.
		assertTrue(ShadowLog.getLogsForTag("processRPostAcknowledgementTV").get(0).msg.contains("state=false"));
		assertTrue(server.acknowledged.isEmpty());
	}
}
