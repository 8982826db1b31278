/*
 * Checks that PlayerProfile keeps every setting through saveSettings and loadSettings under one
 * store name. resetSettings wipes what was stored while level 1 stays unlocked. resetControls
 * places the touch sticks from a screen size.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void everySettingSurvivesSaveAndLoadAndResetLeavesLevelOnePlayable() {
		PlayerProfile profile = new PlayerProfile();
		profile.useMusic = false;
		profile.useSFX = false;
		profile.useArcadeMode = true;
		profile.lastWhatsNew = 3;
		profile.controlScheme = 2;
		profile.highScore = 1234;
		profile.gamesessions = 17;
		profile.tutorialStep = 5;
		profile.isPurchased = true;
		for (int i = 0; i < PlayerProfile.TOTAL_POWERUPS; i++) {
			profile.stickX[i] = 10 + i;
			profile.stickY[i] = 20 + i;
		}
		profile.unlockedGuns[13] = true;
		profile.unlockedLevels[24] = true;
		profile.playedWorldBefore[4] = true;
		profile.unlockedAchievements[63] = true;
		profile.newUnlockedGuns[2] = true;
		// The settings are read back into a separate new profile, so every value checked must come
		// from the store and not from memory.
		profile.saveSettings(context, "groundkeep2");

		PlayerProfile loaded = new PlayerProfile();
		loaded.loadSettings(context, "groundkeep2");
		assertFalse(loaded.useMusic || loaded.useSFX);
		assertTrue(loaded.useArcadeMode && loaded.isPurchased);
		assertEquals(3, loaded.lastWhatsNew);
		assertEquals(2, loaded.controlScheme);
		assertEquals(1234, loaded.highScore);
		assertEquals(17, loaded.gamesessions);
		assertEquals(5, loaded.tutorialStep);
		assertArrayEquals(profile.stickX, loaded.stickX);
		assertArrayEquals(profile.stickY, loaded.stickY);
		assertTrue(loaded.unlockedGuns[13] && loaded.unlockedLevels[24] && loaded.playedWorldBefore[4] && loaded.unlockedAchievements[63]);
		// Level 1 and world 1 load as unlocked and played even though this profile never set them.
		assertTrue(loaded.unlockedLevels[1] && loaded.playedWorldBefore[1]);
		// newly unlocked flags are not kept
		assertFalse(loaded.newUnlockedGuns[2]);

		// resetSettings changes the stored values, which is why a new profile loading the same
		// name sees music and sound on, a zero high score, stick x of -999 and gun 13 locked.
		loaded.resetSettings(context, "groundkeep2");
		PlayerProfile fresh = new PlayerProfile();
		fresh.loadSettings(context, "groundkeep2");
		assertTrue(fresh.useMusic && fresh.useSFX);
		assertEquals(0, fresh.highScore);
		assertEquals(-999, fresh.stickX[0]);
		assertFalse(fresh.unlockedGuns[13]);
		assertTrue(fresh.unlockedLevels[1]);
	}

	@Test
	public void resetControlsLaysOutTheFourSticksAlongTheBottom() {
		PlayerProfile profile = new PlayerProfile();
		profile.stickX[4] = 77;
		// On a 480 by 160 screen, sticks 0 and 1 go at x 4 and 44, and sticks 2 and 3 at 440 (480
		// - 40) and 396 (480 - 84). Their y is 124 (160 - 36). Index 4 keeps 77 and index 5 stays
		// 0, so only the first four sticks are placed.
		profile.resetControls(480, 160);
		assertArrayEquals(new int[] { 4, 44, 440, 396, 77, 0 }, profile.stickX);
		assertEquals(124, profile.stickY[0]);
		assertEquals(124, profile.stickY[3]);
	}
}
