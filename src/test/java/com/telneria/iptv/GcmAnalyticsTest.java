/*
 * Checks PushGCM's registration flow against the GCMRegistrar state and the server's pushIds, and
 * checks that MainActivity's start and stop reach GoogleAnalytics. Each push test builds PushGCM
 * from the application context and sp, then calls registerForPush more than once. The tests expect
 * the first call only to obtain a local id, and a later call to send that id to the server.
 */
package com.telneria.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.telneria.iptv.push.PushGCM;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GcmAnalyticsTest extends AppTestBase {
	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aFreshBoxRegistersForPushSendsItsIdAndWithdrawsIt() throws Exception {
		// Aims the app at this host on PORT, so the id-sending call has a server to reach.
		Utilities.server = "127.0.0.1:" + PORT;
		PushGCM push = new PushGCM(context, sp, null);
		push.registerForPush(true);
		String regId = GCMRegistrar.getRegistrationId(context);
		assertFalse(regId.isEmpty());
		drainTasks();
		assertTrue(server.pushIds.isEmpty());

		push.registerForPush(true);
		waitFor(() -> GCMRegistrar.isRegisteredOnServer(context));
		assertTrue(server.pushIds.contains(regId));

		// Passing false withdraws the registration: the test expects the on-server flag to be
		// cleared, the id removed from the server, and the local id to read as the empty string.
		push.registerForPush(false);
		waitFor(() -> !GCMRegistrar.isRegisteredOnServer(context));
		assertTrue(server.pushIds.isEmpty());
		assertEquals("", GCMRegistrar.getRegistrationId(context));
	}

	@Test
	public void afterRegisterActivityAnIdIsNotSentAgain() throws Exception {
		// Running RegisterActivity first changes the outcome: the two registerForPush calls that
		// follow still yield an id, but the test expects it never to be sent.
		Robolectric.buildActivity(RegisterActivity.class).setup();
		PushGCM push = new PushGCM(context, sp, null);
		push.registerForPush(true);
		push.registerForPush(true);
		drainTasks();

		assertFalse(GCMRegistrar.getRegistrationId(context).isEmpty());
		assertTrue(server.pushIds.isEmpty());
	}

	@Test
	public void anUnreachablePushServerLeavesTheBoxUnregistered() throws Exception {
		// Port 1 on loopback is expected to refuse the connection, so the on-server flag must stay
		// false.
		Utilities.server = "127.0.0.1:1";
		PushGCM push = new PushGCM(context, sp, null);
		push.registerForPush(true);
		push.registerForPush(true);
		drainTasks();

		assertFalse(GCMRegistrar.isRegisteredOnServer(context));
	}

	@Test
	public void mainActivityStartAndStopReachAnalytics() throws Exception {
		// The list lives in the one shared instance, so it is cleared to see only this test's
		// reports.
		List<String> reports = GoogleAnalytics.getInstance(context).reports;
		reports.clear();
		startApp();
		assertEquals(List.of("start MainActivity"), reports);
		started.get(0).pause().stop();
		assertEquals(List.of("start MainActivity", "stop MainActivity"), reports);
	}
}
