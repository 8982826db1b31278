package com.galsaria.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One background tune from a raw resource. A tune that was stopped or paused plays again on play.
 */
public class Tune {
	MediaPlayer player;
	// a stopped MediaPlayer must be prepared again before it can start
	boolean stopped = false;

	public Tune(Context context, int resId) {
		player = MediaPlayer.create(context, resId);
	}

	public void play(boolean loop) {
		// A stopped player must be prepared again before it starts. If that fails, the tune stays
		// stopped and silent, and a later play tries again.
		if (stopped) {
			try {
				player.prepare();
			} catch (IOException e) {
				return;
			}
			stopped = false;
		}
		player.setLooping(loop);
		player.start();
	}

	public void pause() {
		if (player.isPlaying()) {
			player.pause();
		}
	}

	public void stop() {
		// A second stop is skipped, so the flag keeps matching the player's state.
		if (!stopped) {
			player.stop();
			stopped = true;
		}
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void setVolume(float volume) {
		player.setVolume(volume, volume);
	}

	public void destroy() {
		player.release();
	}
}
