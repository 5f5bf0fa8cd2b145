/*
 * Robolectric tests of the channel screen of MainActivity. They cover the drawer built from
 * jsonchannels.json, tuning by keys, clicks and digits, blocked channels, the EPG banner, and the
 * drawer closing itself. They also cover sorting, the country filter, favourites, history, audio
 * and EPG languages, subtitles, shortcut keys and PlanetFragment. The helpers wrap Robolectric
 * shadows, and idleFor moves looper time past the delays the activity posts, such as the wait
 * after a digit.
 */
package com.telneria.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.util.DataSource;

import com.telneria.iptv.epg.EPGTask;

import stubs.SharedFileProvider;

public class ChannelsTest extends AppTestBase {
	/**
	 * Set by start, so every test that reads them calls start first.
	 */
	MainActivity main;
	ListView drawer;
	VideoView video;

	/**
	 * Each call builds a new RegisterActivity and MainActivity on the same preferences, which is
	 * how a test checks what survives a restart.
	 */
	MainActivity start() {
		main = startApp();
		drawer = main.findViewById(R.id.left_drawer);
		video = main.findViewById(R.id.video_view);
		return main;
	}

	List<String> names() {
		return names(drawer);
	}

	String playing() {
		// The URI last given to the VideoView, that is, the stream the app tuned.
		return shadowOf(video).getVideoURIString();
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	void key(int keyCode) {
		// Only the down event is sent; idle then runs whatever the handler posted.
		main.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}

	/** The player has the stream: the drawer is unlocked. */
	void prepared(MediaPlayer player) {
		// Calls the activity's own OnPreparedListener as the real player would; tests that move
		// through the drawer by key need this first.
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		idle();
	}

	void choose(int item) {
		// Clicks the item at this index in the most recent AlertDialog, then runs the looper.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** One second of frames: the host draws, so the drawer's slide goes on. */
	void settle() {
		View screen = main.getWindow().getDecorView();
		// The bitmap has the decor view's size so each draw covers the whole screen; 50 steps of
		// 20 ms give the one second.
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 50; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			screen.draw(canvas);
		}
	}

	@Test
	public void channelsAreListedByNumberWithTheBlockedOneMarkedAndTheFirstTuned() {
		start();

		// The drawer is ordered by channel number, 1 to 4.
		assertEquals(Arrays.asList("Info 24", "Sport Plus", "Kids TV", "Cinema Club"), names());
		assertTrue(((NavDrawerItem) drawer.getItemAtPosition(3)).blocked);
		assertFalse(((NavDrawerItem) drawer.getItemAtPosition(1)).blocked);
		// The blocked row is drawn with a lower alpha, 0.4 against 1.
		assertTrue(drawer.getChildAt(3).getAlpha() < drawer.getChildAt(0).getAlpha());
		// At start the first channel is tuned, with the address and port from the channel file.
		assertEquals("udp://@239.10.0.1:1234", playing());
		assertEquals("1", text(R.id.toprightchannelinfo));
		assertEquals("Info 24", text(R.id.toprightchannelname));
		View number = main.findViewById(R.id.parenttoprightchannelinfo);
		assertEquals(View.VISIBLE, number.getVisibility());
		// The number banner is hidden within five seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, number.getVisibility());
	}

	@Test
	public void rowsWithoutAPortOrACountryKeepTheirOwnUrls() throws Exception {
		String file = "service_shared_by_provider/iptv_working/jsonfiles/jsonchannels.json";
		// Three edits to the channel file: channel 1's port becomes "vide", channel 2 loses its
		// port, and Kids TV loses its country.
		SharedFileProvider.root = dataWith(file, Files.readString(new File(DATA, file).toPath())
				.replace("\"239.10.0.1\", \"Port\": \"1234\"", "\"239.10.0.1\", \"Port\": \"vide\"")
				.replace("\"239.10.0.2\", \"Port\": \"1234\",", "\"239.10.0.2\",")
				.replace("\"Country\": \"Italia\", \"path\": \"kids.png\"", "\"path\": \"kids.png\""));
		start();
		assertEquals(Arrays.asList("Info 24", "Sport Plus", "Kids TV", "Cinema Club"), names());
		// A port of "vide" or no port gives a URL without ":port", while the others keep theirs;
		// the URLs follow the same order as the names.
		assertEquals(Arrays.asList("udp://@239.10.0.1", "udp://@239.10.0.2", "udp://@239.10.0.4:1234",
				"udp://@239.10.0.3:1234"), urls());

		// choose(2) picks the third country entry; the filtered rows keep their URLs without a
		// port.
		main.displaycountryDialog(null);
		choose(2);
		assertEquals(Arrays.asList("Info 24", "Sport Plus"), names());
		assertEquals(Arrays.asList("udp://@239.10.0.1", "udp://@239.10.0.2"), urls());
	}

	List<String> urls() {
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < drawer.getCount(); i++) {
			urls.add(((NavDrawerItem) drawer.getItemAtPosition(i)).url);
		}
		return urls;
	}

	@Test
	public void withoutTheBouquetEveryNonFreeChannelIsBlocked() throws Exception {
		// Deleting the bouquet file changes which channels are blocked; with the standard data
		// only ndi[3] is blocked, and here ndi[1] is blocked too while ndi[2] stays open.
		SharedFileProvider.root = dataWith(
				"service_shared_by_provider/landingpage_working/jsonfiles/allbouquetschannels.json", null);
		start();

		assertTrue(main.ndi[1].blocked);
		assertTrue(main.ndi[3].blocked);
		assertFalse(main.ndi[2].blocked);
	}

	@Test
	public void pageEnterAndDigitKeysTune() {
		start();
		// PAGE_UP moves to the next channel number and PAGE_DOWN moves back.
		key(KeyEvent.KEYCODE_PAGE_UP);
		assertEquals("udp://@239.10.0.2:1234", playing());
		assertEquals("Sport Plus", text(R.id.toprightchannelname));
		key(KeyEvent.KEYCODE_PAGE_DOWN);
		assertEquals("udp://@239.10.0.1:1234", playing());

		// A digit shows at once in the number field but tunes only after the entry delay, which
		// 2.5 s of looper time passes.
		key(KeyEvent.KEYCODE_3);
		assertEquals("3", text(R.id.toprightchannelinfo));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("udp://@239.10.0.4:1234", playing());
		assertEquals("Kids TV", text(R.id.toprightchannelname));

		// Enter tunes the checked drawer row, and a click tunes the clicked row.
		drawer.setItemChecked(1, true);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals("udp://@239.10.0.2:1234", playing());

		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		assertEquals("udp://@239.10.0.1:1234", playing());
	}

	@Test
	public void aBlockedChannelGivesItsDialogAndAPlayerErrorAToast() {
		start();
		// Digit 4 reaches the blocked channel: a dialog names it and the stream stays on channel
		// 1.
		key(KeyEvent.KEYCODE_4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("La chaine : Cinema Club est indisponible!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("udp://@239.10.0.1:1234", playing());

		// The toast is checked after a second player error, sent 2.5 s after the first.
		shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("Channel not working, sending notification to sys admin.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEpgShowsNowAndNextAndVideHidesIt() throws Exception {
		start();
		// The EPG banner becomes visible once the EPG task has answered for the first channel.
		waitFor(() -> main.findViewById(R.id.epglayouts).getVisibility() == View.VISIBLE);
		// These are the five programmes of the EPG data. The current one depends on the clock, so
		// the test finds it and expects the following one as next, with Late Show wrapping to
		// Night News.
		List<String> titles = Arrays.asList("Night News", "Morning News", "Midday News", "Evening News", "Late Show");
		int now = titles.indexOf(text(R.id.epgdetailprogramname));
		assertTrue(now >= 0);
		assertEquals(titles.get((now + 1) % titles.size()), text(R.id.nextprogramme));
		// The current programme's start and the next programme's start are the two ends of the
		// progress bar.
		assertEquals(text(R.id.toprightchannelfrom), text(R.id.progressfrom));
		assertEquals(text(R.id.nexttime), text(R.id.progressto));

		// Kids TV has no programme, so the log under tag currenteventname shows "vide" and both
		// EPG areas are hidden.
		key(KeyEvent.KEYCODE_3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		waitFor(() -> ShadowLog.getLogsForTag("currenteventname").stream().anyMatch(l -> l.msg.contains("vide")));
		assertEquals(View.GONE, main.findViewById(R.id.epglayouts).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.globaltopepgtohide).getVisibility());
	}

	@Test
	public void anUnreachableEpgServerReachesTheCallbackAsAnError() throws Exception {
		// Points the EPG server at an address where the connection is expected to fail.
		sp.edit().putString("epg_server", "127.0.0.1:1").commit();
		boolean[] erreur = { false };
		EPGTask task = new EPGTask(RuntimeEnvironment.getApplication(), true, sp, "Info 24", 0);
		// A dynamic proxy implements AsyncResponse; any callback stores its third argument, which
		// for processEPGFinish is erreur.
		task.delegate = (AsyncResponse) Proxy.newProxyInstance(AsyncResponse.class.getClassLoader(),
				new Class<?>[] { AsyncResponse.class }, (proxy, method, args) -> erreur[0] = (Boolean) args[2]);
		task.execute();
		// drainTasks waits behind the task on the serial executor and then idles, so onPostExecute
		// has run before the assert.
		drainTasks();
		assertTrue(erreur[0]);
	}

	@Test
	public void theDrawerOpensClosesAndClosesItself() {
		start();
		// After one second of frames the drawer is open, and back only shows the exit toast.
		settle();
		assertTrue(drawerOpen());
		main.onBackPressed();
		assertEquals("Press back to exit", ShadowToast.getTextOfLatestToast());

		// Once the stream is prepared, down moves the checked row to 1 and back closes the drawer.
		prepared(new MediaPlayer());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, drawer.getCheckedItemPosition());
		key(KeyEvent.KEYCODE_BACK);
		settle();
		assertFalse(drawerOpen());
		// Right opens the drawer again.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		assertTrue(drawerOpen());
		// scrolling the list holds the timer back; once it stops the drawer closes itself
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(drawer, "mOnScrollListener");
		// mOnScrollListener is AbsListView's private field, read by reflection so the activity's
		// own listener can be driven directly.
		scroll.onScrollStateChanged(drawer, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// 15 s pass while a scroll is in progress, and the drawer stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		settle();
		assertTrue(drawerOpen());
		scroll.onScrollStateChanged(drawer, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// After the list goes idle, 15 s are enough for the drawer to close itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		settle();
		assertFalse(drawerOpen());
	}

	boolean drawerOpen() {
		return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT);
	}

	@Test
	public void sortingReordersAndIsKeptForTheNextStart() {
		start();
		main.displaySortingDialog(null);
		// Item 1 sorts the names A to Z; item 2 sorts them Z to A (Sport, Kids, Info, Cinema).
		choose(1);
		assertEquals(Arrays.asList("Cinema Club", "Info 24", "Kids TV", "Sport Plus"), names());
		main.displaySortingDialog(null);
		choose(2);
		assertEquals(Arrays.asList("Sport Plus", "Kids TV", "Info 24", "Cinema Club"), names());
		// The chosen index is saved as sortingtype, and the next start applies it again.
		assertEquals(2, sp.getInt("sortingtype", -1));

		start();
		assertEquals(Arrays.asList("Sport Plus", "Kids TV", "Info 24", "Cinema Club"), names());
		// Digit 1 still tunes channel number 1 whatever the drawer order.
		key(KeyEvent.KEYCODE_1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("udp://@239.10.0.1:1234", playing());
	}

	@Test
	public void theCountryFilterListsOneCountryOrAll() {
		start();
		main.displaycountryDialog(null);
		// Entry 2 lists one country's two channels, and entry 0 lists all four again.
		choose(2);
		assertEquals(Arrays.asList("Info 24", "Sport Plus"), names());
		main.displaycountryDialog(null);
		choose(0);
		assertEquals(4, names().size());
	}

	@Test
	public void favouritesAreStarredSavedAndTunedInTurn() {
		start();
		// Prepared first so that down can move the checked row to Sport Plus.
		prepared(new MediaPlayer());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// addToFavourite toggles the checked channel: its number "2" goes into the favourite set
		// and the row's mark shows.
		main.addToFavourite(null);
		LinearLayout row = (LinearLayout) drawer.getChildAt(1);
		assertEquals(View.VISIBLE, row.getChildAt(3).getVisibility());
		assertEquals(Set.of("2"), sp.getStringSet("favourite", null));

		// Fast forward jumps to a favourite; after page up moves away, rewind comes back to Sport
		// Plus, the only favourite.
		key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertEquals("udp://@239.10.0.2:1234", playing());
		key(KeyEvent.KEYCODE_PAGE_UP);
		key(KeyEvent.KEYCODE_MEDIA_REWIND);
		assertEquals("udp://@239.10.0.2:1234", playing());

		// A second toggle on the same row takes it out again, leaving an empty set and a hidden
		// mark.
		drawer.setItemChecked(1, true);
		main.addToFavourite(null);
		row = (LinearLayout) drawer.getChildAt(1);
		assertEquals(View.INVISIBLE, row.getChildAt(3).getVisibility());
		assertTrue(sp.getStringSet("favourite", null).isEmpty());
	}

	@Test
	public void historyListsTheTunedChannels() {
		start();
		// Up, up, down tunes channels 2, 3 and 2 after channel 1; the history lists each tuned
		// channel once.
		key(KeyEvent.KEYCODE_PAGE_UP);
		key(KeyEvent.KEYCODE_PAGE_UP);
		key(KeyEvent.KEYCODE_PAGE_DOWN);
		main.displayhistoryDialog(null);
		assertEquals(Arrays.asList("Info 24", "Sport Plus", "Kids TV"), names());
	}

	@Test
	public void aChannelLanguagePlaysItsStreamAndIsSaved() {
		start();
		settle();
		// settle lets the drawer finish opening before the dialog is shown.
		main.displayLanguageDialog(null);
		settle();
		// Channel 1's second language plays its own stream, and the chosen index is saved under a
		// key built with the channel name.
		choose(1);
		assertEquals("udp://@239.10.2.1:1234", playing());
		assertEquals(1, sp.getInt("102Info 24", -1));

		// Row 2, Kids TV, has no other language, so only a toast appears.
		drawer.setItemChecked(2, true);
		main.displayLanguageDialog(null);
		settle();
		assertEquals("No additional languages for this channel !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEpgLanguageIsSaved() {
		start();
		main.displaylangtempgDialog(null);
		// Index 1 of the EPG language dialog is saved as languagetype.
		choose(1);
		assertEquals(1, sp.getInt("languagetype", -1));
	}

	@Test
	public void subtitleKeysToggleThePrefAndTheBoxSubtitles() throws Exception {
		start();
		// The timed-text track is built by reflection because TrackInfo has no public constructor;
		// the prepared player then reports one subtitle track.
		MediaPlayer.TrackInfo text = ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
				ClassParameter.from(int.class, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT),
				ClassParameter.from(MediaFormat.class, MediaFormat.createSubtitleFormat("text/vtt", "fr")));
		prepared(new MediaPlayer() {
			@Override
			public TrackInfo[] getTrackInfo() {
				return new TrackInfo[] { text };
			}
		});

		// DEL turns the sub preference on; the subtitles show after a delay, which 8 s of looper
		// time passes.
		key(KeyEvent.KEYCODE_DEL);
		assertTrue(sp.getBoolean("sub", false));
		assertEquals("Sous-titrage: On", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(main.mMediaPlayer.shown);
		assertEquals(1, main.mMediaPlayer.subtitleTotal());

		// MENU turns the preference off and hides the subtitles after the same delay.
		key(KeyEvent.KEYCODE_MENU);
		assertFalse(sp.getBoolean("sub", true));
		assertEquals("Sous-titrage: Off", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertFalse(main.mMediaPlayer.shown);
	}

	@Test
	public void searchRadioServiceAndLongPressCKeys() {
		start();
		// Search starts the home screen.
		key(KeyEvent.KEYCODE_SEARCH);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

		// Key code 184 starts the radio activity with extra cat set to "radio".
		key(184);
		Intent radio = shadowOf(main).getNextStartedActivity();
		assertEquals("com.telneria.ristv.RisActivity", radio.getAction());
		assertEquals("radio", radio.getStringExtra("cat"));
		// With checkActivities(true), starting an intent that nothing resolves throws, so key 186
		// gives the app's not-installed toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		key(186);
		assertEquals("Application not installed!.", ShadowToast.getTextOfLatestToast());

		// A long press on C raises capturenumber to 1, and the capture ends in the error toast
		// here.
		main.onKeyLongPress(KeyEvent.KEYCODE_C, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
		assertEquals(1, sp.getInt("capturenumber", 0));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur capture"));
	}

	@Test
	public void webSearchOpensOnlyWhenSomethingHandlesIt() {
		start();
		// With nothing resolving ACTION_WEB_SEARCH the menu item starts nothing; once a
		// ResolveInfo is registered, the same item starts the search.
		shadowOf(main).clickMenuItem(R.id.action_websearch);
		assertNull(shadowOf(main).getNextStartedActivity());

		ResolveInfo search = new ResolveInfo();
		search.activityInfo = new ActivityInfo();
		search.activityInfo.packageName = "browser";
		search.activityInfo.name = "browser.Search";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_WEB_SEARCH), search);
		shadowOf(main).clickMenuItem(R.id.action_websearch);
		assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void planetFragmentShowsItsNumberAndPreparesItsPlayer() {
		// CHANNEL_NUMBER is static and read by onCreateView, so it is set before the view is made.
		MainActivity.PlanetFragment.CHANNEL_NUMBER = "2";
		MainActivity.PlanetFragment fragment = new MainActivity.PlanetFragment();
		View root = fragment.onCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null);
		assertEquals("2", ((TextView) root.findViewById(R.id.toprightchannelinfo)).getText().toString());
		assertEquals(View.VISIBLE, root.findViewById(R.id.parenttoprightchannelinfo).getVisibility());

		// Registers media info for the data source the fragment sets, keyed by ARG_PLANET_NUMBER,
		// so ShadowMediaPlayer accepts it and can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MainActivity.PlanetFragment.ARG_PLANET_NUMBER),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		SurfaceView surface = root.findViewById(R.id.VideoView);
		// Calling each surface callback by hand does what the system does when the surface is
		// created, which lets the fragment start its player.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		idle();
		// The fragment's player is playing once the looper has run the prepare.
		assertTrue(fragment.mediaPlayer.isPlaying());
	}
}
