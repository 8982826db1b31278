/*
 * Tests that the player's landing flag is raised only by a long enough drop from the air. Before
 * each test a host is opened in the menu, the shared world is cleared with reinit and a floor is
 * laid along row 7. fall then places the shared player above that floor and calls update frame by
 * frame until it stands.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	GameHost host;
	/**
	 * The player and world come from myCanvas and are shared by every test, so start must reinit
	 * the world before laying the floor.
	 */
	Player player = myCanvas.myPlayer;
	TileMap world = myCanvas.myWorld;

	@Before
	public void start() {
		host = new GameHost().toMenu();
		world.reinit();
		world.put(0, 7, TileMap.MAPWIDTH, 3, TileMap.cTILE);
	}

	@After
	public void stop() {
		host.hideSurface();
	}

	/** Drops the player from the given height above the floor at row 7 until it stands. */
	void fall(int pixels, boolean onElevator) {
		player.gameInit(100, 0);
		// The player starts the given number of pixels above 112 - 16. For a 48-pixel drop, y is
		// 112 - 16 - 48 = 48 and floatY is 48 << 4 = 768. Both positions are set, so the player
		// starts at one height.
		player.y = 112 - 16 - pixels;
		player.floatY = player.y << 4;
		player.onGround = false;
		player.onElevator = onElevator;
		// The 60-frame cap makes a fall that never lands fail the assert below instead of looping
		// for ever.
		for (int i = 0; i < 60 && !player.onGround; i++) {
			player.update(world);
		}
		assertTrue(player.onGround);
	}

	@Test
	public void landingSoundOnlyAfterAFastFallFromTheAir() {
		fall(48, false);
		assertTrue(player.doLandSound);
		host.game.playPlayerSounds(player);
		assertTrue(host.sounds().wasResourcePlayed(R.raw.fxland));

		// A one-pixel drop lands without the flag, and so does a 48-pixel drop while onElevator is
		// set.
		fall(1, false);
		assertFalse(player.doLandSound);

		fall(48, true);
		assertFalse(player.doLandSound);
	}
}
