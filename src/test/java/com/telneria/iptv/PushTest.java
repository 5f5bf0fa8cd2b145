/*
 * Drives the app's RabbitMQ consumer end to end. A message published on exchange 7 with routing
 * key 101 is expected to tune a channel, report the version through a server log, reload the
 * channel lists, or download and install an APK. Installation and the system-bar call are checked
 * through the text read from SU_LOG by suLog. A last test moves the broker host so that no
 * connection is logged, and checks that runnableconnectrabbitmq gets set.
 */
package com.telneria.iptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.SharedFileProvider;

public class PushTest extends AppTestBase {

	/** The app, once its consumer is bound to the establishment's exchange. */
	MainActivity connectedApp() throws Exception {
		MainActivity main = startApp();
		// The first line logged under the Rabbitmq tag is taken as the sign that the consumer is
		// bound. A broker drops messages published to an exchange before any queue is bound to it.
		waitFor(() -> !ShadowLog.getLogsForTag("Rabbitmq").isEmpty());
		return main;
	}

	/** The hotel server's command to room 101 of establishment 7. */
	static void publish(String command) throws Exception {
		// Uses the broker's default port. The try-with-resources closes the channel, then the
		// connection, after the single publish.
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("127.0.0.1");
		try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
			channel.basicPublish("7", "101", null, command.getBytes(StandardCharsets.UTF_8));
		}
	}

	static String suLog() {
		try {
			// A missing file reads as empty, so a test that deletes it first sees only the
			// commands it causes.
			return SU_LOG.exists() ? Files.readString(SU_LOG.toPath()) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void pushCommandsTuneReloadAndReportTheVersion() throws Exception {
		MainActivity main = connectedApp();
		VideoView video = main.findViewById(R.id.video_view);

		publish("channel%%3");
		waitFor(() -> "udp://@239.10.0.4:1234".equals(shadowOf(video).getVideoURIString()));

		publish("getversion");
		waitFor(() -> server.logs.contains("101 7 IPTV Version  :  1 version name 1.0"));

		drainTasks();
		// Clearing catndi after the startup tasks lets the test see update_tv build it again, this
		// time with three entries.
		main.catndi = null;
		publish("update_tv");
		waitFor(() -> main.catndi != null && main.catndi.length == 3);
	}

	@Test
	public void updateTvAppDownloadsTheApkAndInstallsItThroughSu() throws Exception {
		SU_LOG.delete();
		connectedApp();
		publish("update_tv_app");
		// The download's expected location under the app's files directory. The same path must
		// appear in both su commands checked here.
		String apk = "/data/data/com.telneria.iptv/files/com.telneria.iptv/apk/com.telneria.iptv.apk";
		waitFor(() -> suLog().contains("pm install -r " + apk));

		File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"com.telneria.iptv/apk/com.telneria.iptv.apk");
		assertArrayEquals(Files.readAllBytes(new File(DATA, "apk/com.telneria.iptv.apk").toPath()),
				Files.readAllBytes(downloaded.toPath()));
		assertTrue(suLog().contains("chmod 644 " + apk));
	}

	@Test
	public void hideSystemBarSendsItsServiceCallToSu() throws Exception {
		SU_LOG.delete();
		Utilities.hideSystemBar();
		waitFor(() -> suLog().contains("service call activity 42 s16 com.android.systemui"));
	}

	@Test
	public void withTheBrokerDownTheConnectionIsRetriedLater() throws Exception {
		SharedFileProvider.root = dataWith("shared_by_provider/shared.json", Files.readString(
				new File(DATA, "shared_by_provider/shared.json").toPath()).replace("127.0.0.1:", "127.0.0.2:"));
		MainActivity main = startApp();
		waitFor(() -> main.runnableconnectrabbitmq != null);

		assertTrue(ShadowLog.getLogsForTag("Rabbitmq").isEmpty());
		assertEquals("127.0.0.2", main.getPushHost("http://" + sp.getString("ip", "")));
	}
}
