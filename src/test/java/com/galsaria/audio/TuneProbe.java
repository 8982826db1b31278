package com.galsaria.audio;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowMediaPlayer;

/** Lets the game's tests see the media player behind a tune. */
public final class TuneProbe {
	public static ShadowMediaPlayer of(Tune tune) {
		// This reads Tune's package-private player field, so this class must stay in Tune's
		// package.
		return shadowOf(tune.player);
	}
}
