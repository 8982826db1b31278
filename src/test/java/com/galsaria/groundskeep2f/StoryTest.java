/*
 * Tests the story scenes in state 55. In a first game the start tap opens chapter 1 and sets
 * tutorialStep to 1. A skip press is ignored until worldAge reaches 480, after which the scene
 * fades out through state 52 into 43. Each chapter from 1 to 6 loads its voices and runs its
 * script.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryTest extends GameTest {

	@Test
	public void firstGamePlaysChapterOneWhichSkipsOnlyAfter480AndHandsOverToPlay() {
		host.tap(160, 34);
		assertEquals(55, game.GameState);
		assertEquals(1, myCanvas.animID);
		assertEquals(1, game.activePlayer.tutorialStep);

		// This press comes while worldAge is below 480, so 70 more frames still leave the story
		// running.
		host.frames(10);
		host.push(KeyEvent.KEYCODE_DPAD_CENTER);
		host.frames(70);
		assertEquals(55, game.GameState);

		// Setting worldAge to 480 lets the next press start the fade to 255, reaching state 52
		// within 70 frames and 43 within 2 more.
		myCanvas.myWorld.worldAge = 480;
		host.frame();
		host.push(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(255, myCanvas.fadeoutTarget);
		host.framesUntil(52, 70);
		host.framesUntil(43, 2);
	}

	@Test
	public void everyChapterRunsItsScript() {
		// destroyAnimation between chapters makes each run start from a fresh scene, with
		// animChapterFade at 40 after 40 frames.
		for (int chapter = 1; chapter <= 6; chapter++) {
			game.initAnimation(chapter);
			assertTrue(game.animationVoices[1] > 0);
			host.frames(40);
			assertEquals(55, game.GameState);
			assertEquals(chapter, myCanvas.animID);
			assertEquals(40, myCanvas.animChapterFade);
			game.destroyAnimation();
		}
	}
}
