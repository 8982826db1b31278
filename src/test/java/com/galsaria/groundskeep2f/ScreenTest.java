/*
 * Tests the water ripple buffer during play and the activity's immersive system bars. A drop
 * writes into the Water array and starts a 64-frame countdown, and the ripple spreads each frame
 * until the countdown ends. The bar flags are restored both on window focus and by the visibility
 * listener.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	/**
	 * Assertions mask the view's flags with this set, so other bits the activity sets don't affect
	 * them.
	 */
	static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	GameHost host;

	@After
	public void stop() {
		host.hideSurface();
	}

	@Test
	public void aDropRipplesTheBufferFor64Frames() {
		GameHost.returningPlayer();
		host = new GameHost().toMenu().toPlay();
		myCanvas game = host.game;
		int w = myCanvas.lowDisplayW;
		// A drop at (116, 96) writes -100 at column 100, row 80 of the buffer, 16 less on each
		// axis, and sets the countdown to 64.
		game.Make_Drop(116, 96);
		int at = 100 + w * 80;
		assertEquals(-100f, game.Water[at], 0.001f);
		assertEquals(64, game.rippleCountDown);

		host.frame();
		// One frame is enough for the ripple to reach the neighbouring cell.
		assertNotEquals(0f, game.Water[at + 1], 0f);
		host.frames(63);
		assertEquals(0, game.rippleCountDown);
		// With 64 frames run, the countdown is 0. The buffer must then stay unchanged over the
		// next 3 frames.
		float[] settled = game.Water.clone();
		host.frames(3);
		assertTrue(java.util.Arrays.equals(settled, game.Water));

		// a drop outside the inner area only restarts the countdown
		game.Make_Drop(4, 4);
		assertEquals(64, game.rippleCountDown);
		assertTrue(java.util.Arrays.equals(settled, game.Water));
	}

	@Test
	public void systemBarsHideAgainOnFocusAndWhenShown() {
		host = new GameHost();
		View decor = host.activity.getWindow().getDecorView();
		// The flags are cleared before each trigger, so only the focus handler or the visibility
		// listener can set them again.
		decor.setSystemUiVisibility(0);
		host.activity.onWindowFocusChanged(true);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

		// an upright display is vertical, a turned one is not
		assertTrue(host.game.isVertical());
		// isVertical follows the configuration current at the call, since changing the qualifiers
		// flips its answer on the same game.
		RuntimeEnvironment.setQualifiers("+land");
		assertFalse(host.game.isVertical());
	}
}
