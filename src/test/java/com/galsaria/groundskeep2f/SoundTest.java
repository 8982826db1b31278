/*
 * Tests that music and effects follow the game's state and the player's settings. The menu tune
 * fades in to 0.7, and play swaps in a level tune. Pause, saveState and the music setting stop the
 * tune, and playBackground starts it again. Effects load at startup, play only while useSFX is
 * set, are panned by screen position and include the voices of the current story chapter.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galsaria.audio.TuneProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundTest extends GameTest {

	/**
	 * TuneProbe.of gives the Robolectric shadow of the game's music player, so its source, playing
	 * state and volume can be read.
	 */
	ShadowMediaPlayer music() {
		return TuneProbe.of(myCanvas.myGameMusic);
	}

	@Test
	public void menuAndGameTunesFadeInAndFollowPauseResumeAndTheMusicSetting() {
		assertEquals(R.raw.tune, music().getSourceResId());
		// 80 frames let the fade-in reach the full menu volume of 0.7.
		host.frames(80);
		assertTrue(music().isReallyPlaying());
		assertEquals(0.7f, music().getLeftVolume(), 0.001f);

		// With tutorialStep at 6, the start tap reaches state 43 within 3 frames, and the level
		// tune is tune01.
		game.activePlayer.tutorialStep = 6;
		host.tap(160, 34);
		host.framesUntil(43, 3);
		assertEquals(R.raw.tune01, music().getSourceResId());
		// getMusic(true) moves on to the next tune, tune02, which then fades in like the menu
		// tune.
		game.getMusic(true);
		assertEquals(R.raw.tune02, music().getSourceResId());
		host.frames(80);
		assertTrue(music().isReallyPlaying());

		game.InitPauseMenu();
		assertFalse(music().isReallyPlaying());
		host.tap(20, myCanvas.lowDisplayH - 38);
		host.frames(9);
		assertTrue(music().isReallyPlaying());

		// a stopped tune plays again
		game.saveState(new Bundle());
		assertFalse(music().isReallyPlaying());
		game.playBackground();
		assertTrue(music().isReallyPlaying());

		game.activePlayer.useMusic = false;
		// The target is set to 0.7 with music turned off, yet after 9 frames the volume is 0 and
		// the tune is stopped, so the setting outweighs the target.
		game.mainMusicTarget = 0.7f;
		host.frames(9);
		assertFalse(music().isReallyPlaying());
		assertEquals(0f, game.mainMusicVolume, 0f);
	}

	@Test
	public void effectsLoadAndPlayOnlyWithTheEffectsSettingAndStoryVoicesPlayFromTheirChapter() {
		// Every effect slot from 1 up holds a loaded sound ID above 0, and slot 0 is not checked.
		for (int fx = 1; fx < myCanvas.FX_SOUNDCOUNT; fx++) {
			assertTrue("effect " + fx, game.soundEffects[fx] > 0);
		}
		host.sounds().clearPlayed();
		game.activePlayer.useSFX = false;
		game.playSound(myCanvas.FX_BONES);
		assertFalse(host.sounds().wasResourcePlayed(R.raw.fxbones));
		game.activePlayer.useSFX = true;
		game.playSound(myCanvas.FX_BONES);
		assertTrue(host.sounds().wasResourcePlayed(R.raw.fxbones));
		// a sound far off the screen is silent on both sides
		host.sounds().clearPlayed();
		// At x -1000, far left of the screen, both channel volumes come out 0.
		game.playSoundPosition(game.soundEffects[myCanvas.FX_BONES], -1000);
		ShadowSoundPool.Playback far = host.sounds().getResourcePlaybacks(R.raw.fxbones).get(0);
		assertEquals(0f, far.leftVolume, 0f);
		assertEquals(0f, far.rightVolume, 0f);

		game.initAnimation(2);
		// Sound number 110 resolves to a voice of the chapter started by initAnimation, here
		// chapter 2.
		game.playSound(110);
		assertTrue(host.sounds().wasResourcePlayed(R.raw.vs2l010));
	}
}
