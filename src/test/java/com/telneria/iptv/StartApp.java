/*
 * Runs MainActivity once in a 960 by 540 landscape mdpi configuration with native graphics. It
 * then prints the channel list and the playing channel with its current and next programme, and
 * saves the window to target/screenshot.png. Playback is simulated by registering media info for
 * the VideoView's URL with ShadowMediaPlayer, preparing a player, and passing that player to the
 * view's prepared listener.
 */
package com.telneria.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as the box does, with Robolectric as its host and the stand-ins of stubs/, and
 * shows what is on screen: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = startApp();
		VideoView video = main.findViewById(R.id.video_view);
		String url = shadowOf(video).getVideoURIString();
		// The EPG layout becoming visible is taken as the point where the programme fields printed
		// below are filled.
		waitFor(() -> main.findViewById(R.id.epglayouts).getVisibility() == View.VISIBLE);

		// the platform's player: prepares the channel's stream and tells the VideoView
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(url);
		player.prepare();
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		// One second of main-looper time lets the app react to the prepared player before the
		// screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ListView drawer = main.findViewById(R.id.left_drawer);
		System.out.println("Channels:");
		for (int i = 0; i < drawer.getCount(); i++) {
			NavDrawerItem item = (NavDrawerItem) drawer.getItemAtPosition(i);
			System.out.println("  " + item.num_chan + "  " + item.name + (item.blocked ? "  (blocked)" : ""));
		}
		System.out.println("Playing: " + text(main, R.id.toprightchannelinfo) + " " + text(main, R.id.toprightchannelname)
				+ "  " + url);
		System.out.println("Now:  " + text(main, R.id.toprightchannelfrom) + " " + text(main, R.id.epgdetailprogramname)
				+ " - " + text(main, R.id.currenteventtext));
		System.out.println("Next: " + text(main, R.id.nexttime) + " " + text(main, R.id.nextprogramme));

		View screen = main.getWindow().getDecorView();
		// A full-size ARGB_8888 bitmap of the decor view; native graphics mode makes the draw
		// produce real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
