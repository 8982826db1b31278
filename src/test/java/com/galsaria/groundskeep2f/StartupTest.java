/*
 * Checks what creating the activity sets up, then the run from state 40 to the menu. The game view
 * and banner are the first two children of the main layout, the banner starts hidden, the
 * interstitial is loaded and the sign-in helper exists. Once the splash reaches the menu, the
 * default sticks are placed, one launch is counted and the banner is shown.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	GameHost host;

	@After
	public void stop() {
		host.hideSurface();
	}

	@Test
	public void startRunsSetupAndSplashIntoTheMenu() {
		host = new GameHost();
		myCanvas game = host.game;
		RelativeLayout layout = (RelativeLayout) host.activity.findViewById(R.id.mainLayout);
		assertSame(game, layout.getChildAt(0));
		assertSame(game.advert, layout.getChildAt(1));
		assertEquals(View.GONE, game.advert.getVisibility());
		assertTrue(game.fullAdvert.isLoaded());
		assertNotNull(game.mHelper);
		assertEquals("v1.0", game.myVersion);
		// The game waits in state 40 until the surface exists. One frame after stepSurface it is
		// in 41, and it reaches 42 within 100 frames.
		assertEquals(40, game.GameState);

		host.stepSurface();
		host.frame();
		assertEquals(41, game.GameState);
		host.framesUntil(42, 100);

		// a first run lays out the default touch controls for the buffer
		assertEquals(4, game.activePlayer.stickX[0]);
		// The default stick y of lowDisplayH - 36 matches the 124 that resetControls gives for a
		// height of 160.
		assertEquals(myCanvas.lowDisplayH - 36, game.activePlayer.stickY[0]);
		// the splash posted the app rater
		assertEquals(1, host.activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
		assertEquals(View.VISIBLE, game.advert.getVisibility());
	}
}
