package com.telneria.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.HotelServer;
import stubs.SharedFileProvider;

/**
 * The host's part for the tests: the other apps' providers and the hotel server stand-ins, and the
 * app started as the box starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The app reaches this server through the epg_server preference set in setUpHost.
	 */
	static final int PORT = 18089;
	static final File DATA = new File("stubs/data");

	static final File SU_LOG = new File("target/su.log");

	HotelServer server;
	SharedPreferences sp;
	final List<ActivityController<MainActivity>> started = new ArrayList<>();

	@Before
	public void setUpHost() throws IOException {
		SharedFileProvider.root = DATA;
		// Both authorities serve the same data root, because the app reads from both providers.
		Robolectric.setupContentProvider(SharedFileProvider.class, "com.telneria.ristv.fileprovider");
		Robolectric.setupContentProvider(SharedFileProvider.class, "com.telneria.rosariservice.fileprovider");
		server = HotelServer.start(DATA, PORT);
		// Records left by a previous test are cleared before each test.
		server.logs.clear();
		server.acknowledged.clear();
		server.pushIds.clear();
		sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit, not apply, so the value is written before the app starts reading it.
		sp.edit().putString("epg_server", "127.0.0.1:" + PORT).commit();
	}

	@After
	public void stopApp() throws Exception {
		// the serial tasks (push connection among them) end before the app is paused
		drainTasks();
		for (ActivityController<MainActivity> controller : started) {
			controller.pause();
		}
	}

	/** RegisterActivity, then the MainActivity it opens, with the channels tuned. */
	MainActivity startApp() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Robolectric does not follow the intent that RegisterActivity starts, so MainActivity is
		// built from it here.
		Intent next = shadowOf(register).getNextStartedActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Kept so stopApp can pause every activity started.
		started.add(controller);
		idle();
		return controller.get();
	}

	/** A copy of stubs/data where each pair (path, content) is written, or removed for null. */
	static File dataWith(String... pathsAndContents) throws IOException {
		Path copy = Files.createTempDirectory("data");
		try (var files = Files.walk(DATA.toPath())) {
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = copy.resolve(DATA.toPath().relativize(from).toString());
				if (Files.isDirectory(from)) {
					Files.createDirectories(to);
				} else {
					Files.copy(from, to);
				}
			}
		}
		// The arguments go in pairs; an odd count throws on the missing content.
		for (int i = 0; i < pathsAndContents.length; i += 2) {
			Path file = copy.resolve(pathsAndContents[i]);
			// Deleting first lets null remove the file and a string replace it.
			Files.deleteIfExists(file);
			if (pathsAndContents[i + 1] != null) {
				Files.writeString(file, pathsAndContents[i + 1]);
			}
		}
		return copy.toFile();
	}

	/** Waits for the tasks that AsyncTask.execute queued so far. */
	static void drainTasks() throws Exception {
		idle();
		// The serial executor runs tasks in order. Once this marker runs, every task queued before
		// it has ended. The wait is bounded by 20 seconds.
		FutureTask<Void> drained = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(drained);
		drained.get(20, TimeUnit.SECONDS);
		// Idle again so the onPostExecute callbacks the tasks posted run.
		idle();
	}

	/** The names the drawer lists, in order. */
	static List<String> names(ListView drawer) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < drawer.getCount(); i++) {
			names.add(((NavDrawerItem) drawer.getItemAtPosition(i)).name);
		}
		return names;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition holds, the background tasks going on meanwhile. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 15 seconds. The 20 ms sleep lets the background threads work between
		// looper runs.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}
}
