/*
 * Checks RegisterActivity, which reads the hotel's shared.json, stores room, establishment, server
 * address, language and health mode in sp, sets the Utilities server URLs and hands over to
 * MainActivity. Further tests cover reading the file from the data directory when the provider
 * root has none, the retry dialog when neither source has it, and MainActivity sending the box
 * back to registration after remote_update.
 */
package com.telneria.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SharedFileProvider;

public class RegisterTest extends AppTestBase {

	@Test
	public void registrationStoresTheRoomAndOpensMainActivity() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

		assertEquals("7", sp.getString("etab_id", ""));
		assertEquals("101", sp.getString("name", ""));
		assertEquals("127.0.0.1:18089", sp.getString("ip", ""));
		assertEquals("fr", sp.getString("ipsotvlanguage", ""));
		assertEquals("false", sp.getString("mode_sante", ""));
		assertEquals("http://127.0.0.1:18089/json/server2.php", Utilities.serverJson);
		assertEquals("http://127.0.0.1:18089/ipso/web/uploads/", Utilities.serverimages);
		assertEquals(MainActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());
	}

	@Test
	public void withoutTheProviderTheDataDirectoryFileIsRead() throws Exception {
		File shared = new File(Environment.getDataDirectory(), "shared_by_provider/shared.json");
		shared.getParentFile().mkdirs();
		// Replacing "101" with "202" shows which file was read.
		Files.writeString(shared.toPath(), Files.readString(new File(DATA, "shared_by_provider/shared.json").toPath())
				.replace("\"101\"", "\"202\""));
		// An empty temporary root leaves the provider without any shared.json.
		SharedFileProvider.root = Files.createTempDirectory("empty").toFile();

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

		assertEquals("202", sp.getString("name", ""));
		// Deleting the file also proves it was still there, and keeps it out of later tests that
		// expect room 101.
		assertTrue(shared.delete());
		assertEquals(MainActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutHotelDataARetryDialogShows() throws Exception {
		SharedFileProvider.root = Files.createTempDirectory("empty").toFile();

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

		assertNull(shadowOf(register).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hotel data missig", shadowOf(dialog).getTitle().toString());
		// The positive button is expected to finish RegisterActivity and start it again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(register.isFinishing());
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void remoteUpdateStartsRegisterActivityAgainOnPause() throws Exception {
		startApp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("remote_update", "1");
		// Pausing, not finishing, is what the test expects to trigger the return to
		// RegisterActivity when remote_update is "1".
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().pause().get();

		assertEquals(RegisterActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
