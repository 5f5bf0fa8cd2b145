/*
 * Robolectric tests of the category side of MainActivity. They cover reading jsoncat.json through
 * the provider into the drawer, going back to the channels, the language spinner, and the failure
 * path when the file is missing. They also cover the launcher grid that mode_sante "true" in
 * shared.json turns on. Each test starts the app through AppTestBase and, while the background
 * tasks run, waits on state the activity sets on the main thread.
 */
package com.telneria.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SharedFileProvider;

public class CategoriesTest extends AppTestBase {

	@Test
	public void categoriesAreReadAndShownInTheDrawerAndLeftGoesBack() throws Exception {
		MainActivity main = startApp();
		// Lets the tasks queued by the start finish first, so the reload below is the one that
		// sets catndi.
		drainTasks();
		// With catndi cleared, the wait succeeds only once this reload has stored new categories.
		main.catndi = null;
		main.getRemoteCategories(true, false);
		waitFor(() -> main.catndi != null);

		// A null View is enough to switch the drawer to the category list.
		main.displayCategoriesMethod(null);
		ListView drawer = main.findViewById(R.id.left_drawer);
		assertEquals(Arrays.asList("Cinema", "News", "Sport"), names(drawer));
		// Positions start at 0, so item 1 is News, the category with eltid 1.
		assertEquals("cat", ((NavDrawerItem) drawer.getItemAtPosition(1)).type);
		assertEquals("1", ((NavDrawerItem) drawer.getItemAtPosition(1)).eltid);

		// Left in the category list returns to the channel list in channel number order and clears
		// iscatAdapterDisplayed.
		main.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(Arrays.asList("Info 24", "Sport Plus", "Kids TV", "Cinema Club"), names(drawer));
		assertFalse(main.iscatAdapterDisplayed);
	}

	@Test
	public void aSpinnerLanguageIsSavedAndTheCategoriesReloaded() throws Exception {
		MainActivity main = startApp();
		drainTasks();
		main.catndi = null;
		Spinner spinner = main.findViewById(R.id.languagespinner);
		// Selecting index 1 fires the spinner listener, which saves the language name and index
		// and reloads the categories.
		spinner.setSelection(1);
		waitFor(() -> main.catndi != null);

		assertEquals("English", sp.getString("language", ""));
		assertEquals(1, sp.getInt("languageselected", -1));
	}

	@Test
	public void unreadableCategoriesGiveTheRetryDialogAndALog() throws Exception {
		// null deletes jsoncat.json from the copied data, so the provider read fails with
		// FileNotFoundException.
		SharedFileProvider.root = dataWith("service_shared_by_provider/iptv_working/jsonfiles/jsoncat.json", null);
		MainActivity main = startApp();
		drainTasks();
		// The start also sends a log line; it is awaited and cleared so the next wait sees only
		// the log from this call.
		waitFor(() -> !server.logs.isEmpty());
		server.logs.clear();
		main.getRemoteCategories(false, false);
		waitFor(() -> !server.logs.isEmpty());

		// The log line carries the call name getJsonIPTVCat followed by JsonRPCtasks' error text;
		// the retry dialog has the title "error".
		assertTrue(server.logs.get(0).startsWith("101 7 getJsonIPTVCat sharedDataFromProvider java.io.FileNotFoundException"));
		assertEquals("error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	/**
	 * Copy of the data with mode_sante switched from "false" to "true" in shared.json; every other
	 * field stays as it is.
	 */
	static File healthMode() throws Exception {
		return dataWith("shared_by_provider/shared.json", Files.readString(
				new File(DATA, "shared_by_provider/shared.json").toPath()).replace("\"mode_sante\": \"false\"", "\"mode_sante\": \"true\""));
	}

	@Test
	public void healthModeShowsTheLauncherGridThenHidesItAndAKeyLeaves() throws Exception {
		SharedFileProvider.root = healthMode();
		MainActivity main = startApp();
		ViewGroup grid = main.findViewById(R.id.categoriesLayout);
		// The grid gets its first row once the launcher categories have been read.
		waitFor(() -> grid.getChildCount() > 0);

		ViewGroup cells = (ViewGroup) grid.getChildAt(0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < cells.getChildCount(); i++) {
			ViewGroup cell = (ViewGroup) cells.getChildAt(i);
			titles.add(((TextView) cell.getChildAt(1)).getText().toString());
		}
		assertEquals(Arrays.asList("TELEVISION", "RADIO"), titles);
		// The first cell's button gets an image read from the provider.
		assertNotNull(((ImageButton) ((ViewGroup) cells.getChildAt(0)).getChildAt(0)).getDrawable());
		View holder = main.findViewById(R.id.thelauncherholder);
		assertEquals(View.VISIBLE, holder.getVisibility());
		// Ten seconds of looper time pass the delay after which the launcher holder is hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(View.GONE, holder.getVisibility());

		// A down key finishes the activity and stores first_launch as false.
		main.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(main.isFinishing());
		assertFalse(sp.getBoolean("first_launch", true));
	}

	@Test
	public void inHealthModeADigitFirstStaysAndTheLauncherShowsOnlyOnce() throws Exception {
		SharedFileProvider.root = healthMode();
		MainActivity main = startApp();
		// A digit as the first key keeps the activity open but still stores first_launch as false.
		main.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		assertFalse(main.isFinishing());
		assertFalse(sp.getBoolean("first_launch", true));

		// The second start sees first_launch false and builds no grid, so the launcher shows only
		// once.
		MainActivity again = startApp();
		drainTasks();
		assertEquals(0, ((ViewGroup) again.findViewById(R.id.categoriesLayout)).getChildCount());
	}
}
