package stubs;

import android.media.MediaPlayer;

/**
 * Stand-in for the box firmware's MediaPlayer, whose subtitle calls stock Android lacks. It wraps
 * a MediaPlayer, hands getTrackInfo on, and keeps the subtitle state it is told.
 */
public class BoxMediaPlayer {

	private final MediaPlayer player;
	public boolean shown;
	public int index = -1;
	public int gravity;
	public int posHeight;

	public BoxMediaPlayer(MediaPlayer player) {
		this.player = player;
	}

	public MediaPlayer.TrackInfo[] getTrackInfo() {
		return player.getTrackInfo();
	}

	public int subtitleTotal() {
		int total = 0;
		for (MediaPlayer.TrackInfo track : getTrackInfo()) {
			if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
				total++;
			}
		}
		return total;
	}

	public void subtitleOpenIdx(int idx) {
		index = idx;
	}

	public void subtitleSetGravity(int gravity) {
		this.gravity = gravity;
	}

	public void subtitleSetImgSubRatio(int x, int y, int width, int height) {
	}

	public void subtitleSetPosHeight(int height) {
		posHeight = height;
	}

	public void subtitleDisplay() {
		shown = true;
	}

	public void subtitleHide() {
		shown = false;
	}
}
