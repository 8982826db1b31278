package com.galsaria.groundskeep2f;

import org.junit.After;
import org.junit.Before;

/** Runs each test on a game started into its main menu, and ends the game thread after it. */
public abstract class GameTest {
	GameHost host;
	myCanvas game;

	@Before
	public void start() {
		host = new GameHost().toMenu();
		game = host.game;
	}

	@After
	public void stop() {
		// Hiding the surface stops stepping and frees the game thread, so it is not left waiting
		// after the test.
		host.hideSurface();
	}
}
