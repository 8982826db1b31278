/*
 * Drives the main menu and its sub-screens by keys and by taps in low-resolution coordinates. It
 * checks GameState, the menu selection, the Google Play intents, the rolling best score, the
 * completion percent, the saved profile settings and chapter replay.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameTest {

	/**
	 * Four presses down end on 3 and four presses up end on 1, so the selection stops at both ends
	 * instead of wrapping. The second entry leads to 57, BACK returns to 42, and BACK at 42
	 * finishes the activity.
	 */
	@Test
	public void menuKeysMoveTheSelectionWithinItsEntriesAndBackQuits() {
		for (int i = 0; i < 4; i++) {
			host.push(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertEquals(3, myCanvas.menuSelected);
		for (int i = 0; i < 4; i++) {
			host.push(KeyEvent.KEYCODE_DPAD_UP);
		}
		assertEquals(1, myCanvas.menuSelected);

		host.push(KeyEvent.KEYCODE_DPAD_DOWN);
		host.push(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(57, game.GameState);
		host.push(KeyEvent.KEYCODE_BACK);
		assertEquals(42, game.GameState);

		assertFalse(host.activity.isFinishing());
		host.push(KeyEvent.KEYCODE_BACK);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void googlePlayEntrySignsInThenOpensAchievementsAndTheLeaderboardRow() {
		ShadowActivity activity = shadowOf(host.activity);
		// The first tap on this entry only signs in. Once signed in, the same tap starts the
		// achievements screen for a result, with request code 5001.
		host.tap(160, 70);
		assertTrue(host.activity.isSignedIn());
		assertEquals(null, activity.getNextStartedActivityForResult());

		host.tap(160, 70);
		ShadowActivity.IntentForResult achievements = activity.getNextStartedActivityForResult();
		assertEquals(5001, achievements.requestCode);
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());

		// the leaderboard row under the completion line shows only when signed in
		host.tap(190, 128);
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", activity.getNextStartedActivityForResult().intent.getAction());
		host.activity.signOut();
		assertFalse(host.activity.isSignedIn());
		host.tap(190, 128);
		assertEquals(null, activity.getNextStartedActivityForResult());
	}

	/**
	 * The shown best score climbs by one per frame toward the coins of the last run. Starting from
	 * 2 with 5 coins, it reads 3 after one frame and 5 after five more.
	 */
	@Test
	public void bestScoreRollsUpToTheLastRunAndCompletionCountsUnlocks() {
		myCanvas.myPlayer.coins = 5;
		game.activePlayer.highScore = 2;
		host.frame();
		assertEquals(3, game.activePlayer.highScore);
		host.frames(5);
		assertEquals(5, game.activePlayer.highScore);

		assertEquals(0, (int) game.percent);
		// Worked example: 100/59*8 is about 13.56, which rounds to 14.
		game.activePlayer.unlockedLevels[2] = true;
		game.activePlayer.tutorialStep = 6;
		host.frame();
		// levels 2 and the six tutorial chapters fill 8 of 59
		assertEquals(Math.round(100f / 59 * 8), (int) game.percent);
	}

	@Test
	public void optionsSoundEntryCyclesAndTheChoiceIsSaved() {
		// Each tap at (160, 52) in options cycles the sound setting: both on, then both off, then
		// SFX only, then both on again. The fifth tap leaves both off, which is what the reload at
		// the end expects.
		host.tap(160, 52);
		assertEquals(57, game.GameState);
		PlayerProfile profile = game.activePlayer;
		assertTrue(profile.useSFX && profile.useMusic);
		host.tap(160, 52);
		assertFalse(profile.useSFX || profile.useMusic);
		host.tap(160, 52);
		assertTrue(profile.useSFX && !profile.useMusic);
		host.tap(160, 52);
		assertTrue(profile.useSFX && profile.useMusic);
		host.tap(160, 52);

		// back to the menu; the profile is saved when the next world starts
		host.push(KeyEvent.KEYCODE_BACK);
		assertEquals(42, game.GameState);
		profile.tutorialStep = 6;
		// A tutorialStep of 6 lets DPAD_CENTER reach state 43 within five frames.
		host.push(KeyEvent.KEYCODE_DPAD_CENTER);
		host.framesUntil(43, 5);
		PlayerProfile saved = new PlayerProfile();
		saved.loadSettings(host.activity, myCanvas.PROFILEID);
		assertFalse(saved.useSFX || saved.useMusic);
	}

	@Test
	public void controlsSetupDragsResetsAndSavesTheTouchControls() {
		// Options, then a tap at (160, 34), opens the controls setup, state 60. A drag from (x+5,
		// y+5) to (x+55, y-25) moves stick 0 by (50, -30), within a pixel. BACK saves the move and
		// returns to 57. Entering again and tapping (160, 34) puts the stick back at its start.
		host.tap(160, 52);
		host.tap(160, 34);
		assertEquals(60, game.GameState);
		PlayerProfile profile = game.activePlayer;
		int x = profile.stickX[0], y = profile.stickY[0];

		host.touch(android.view.MotionEvent.ACTION_DOWN, x + 5, y + 5);
		host.frame();
		host.touch(android.view.MotionEvent.ACTION_MOVE, x + 55, y - 25);
		host.frame();
		host.touch(android.view.MotionEvent.ACTION_UP, x + 55, y - 25);
		host.frame();
		assertEquals(x + 50, profile.stickX[0], 1);
		assertEquals(y - 30, profile.stickY[0], 1);

		host.push(KeyEvent.KEYCODE_BACK);
		assertEquals(57, game.GameState);
		PlayerProfile saved = new PlayerProfile();
		saved.loadSettings(host.activity, myCanvas.PROFILEID);
		assertEquals(profile.stickX[0], saved.stickX[0]);

		host.tap(160, 34);
		host.tap(160, 34);
		assertEquals(x, profile.stickX[0]);
		assertEquals(y, profile.stickY[0]);

		// with a controller the guide is shown and the controls do not move
		game.isMoga = true;
		host.touch(android.view.MotionEvent.ACTION_DOWN, x + 5, y + 5);
		host.frame();
		host.touch(android.view.MotionEvent.ACTION_MOVE, x + 55, y - 25);
		host.frame();
		host.touch(android.view.MotionEvent.ACTION_UP, x + 55, y - 25);
		assertEquals(x, profile.stickX[0]);
	}

	@Test
	public void extrasReplayTheTutorialChaptersThenReturnToExtras() {
		// With tutorialStep 2, extras offer two chapters. The first plays animation 1, skipping it
		// gives animation 2, and skipping that returns to extras, state 58.
		game.activePlayer.tutorialStep = 2;
		host.tap(160, 52);
		host.tap(160, 70);
		assertEquals(58, game.GameState);
		host.tap(160, 52);
		assertEquals(55, game.GameState);
		assertEquals(1, myCanvas.animID);

		skipChapter();
		assertEquals(55, game.GameState);
		assertEquals(2, myCanvas.animID);
		skipChapter();
		assertEquals(58, game.GameState);

		host.push(KeyEvent.KEYCODE_BACK);
		assertEquals(57, game.GameState);
	}

	/**
	 * Sets worldAge to 481 and runs a frame before pressing DPAD_CENTER. It then allows 70 frames
	 * for the next chapter or for the return to extras.
	 */
	void skipChapter() {
		myCanvas.myWorld.worldAge = 481;
		host.frame();
		host.push(KeyEvent.KEYCODE_DPAD_CENTER);
		host.frames(70);
	}
}
