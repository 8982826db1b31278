/*
 * Checks which state the game lands in after the activity is recreated from a saved Bundle or is
 * paused and resumed. The last host's surface is hidden after each test.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	GameHost host;

	@After
	public void stop() {
		host.hideSurface();
	}

	/**
	 * The surface is hidden after saving, so the first host's game thread ends before a second
	 * GameHost builds another activity.
	 */
	Bundle saved() {
		Bundle state = new Bundle();
		host.controller.saveInstanceState(state);
		host.hideSurface();
		return state;
	}

	@Test
	public void recreatedFromAGameInPlayOpensThePauseMenu() {
		GameHost.returningPlayer();
		host = new GameHost().toMenu().toPlay();
		Bundle state = saved();
		assertEquals(43, state.getInt("GameState"));

		host = new GameHost(state);
		assertEquals(53, host.game.GameState);
		assertTrue(host.game.paused);
	}

	@Test
	public void recreatedFromAnyOtherStateOpensTheMenu() {
		host = new GameHost().toMenu();
		// Any saved state other than play, here 57, comes back as the menu, 42.
		host.game.GameState = 57;
		host = new GameHost(saved());
		assertEquals(42, host.game.GameState);
	}

	@Test
	public void pauseOpensThePauseMenuInPlayAndPausesAStory() {
		GameHost.returningPlayer();
		host = new GameHost().toMenu().toPlay();
		host.controller.pause();
		assertEquals(53, host.game.GameState);
		host.controller.resume();
		assertEquals(53, host.game.GameState);

		// Starting animation 1 changes what pause does: paused is set and the state becomes 55,
		// and resume clears paused again.
		host.game.initAnimation(1);
		host.controller.pause();
		assertTrue(host.game.paused);
		assertEquals(55, host.game.GameState);
		host.controller.resume();
		assertFalse(host.game.paused);
	}
}
