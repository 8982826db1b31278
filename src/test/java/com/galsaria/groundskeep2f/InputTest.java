/*
 * Drives the game at its main menu with key events, controller key tables, trackball moves,
 * two-finger touches and MOGA controller callbacks. It checks the input flags and control-scheme
 * fields on myCanvas that each one sets or clears.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.Controller;
import com.bda.controller.StateEvent;
import com.galsaria.game.ArcadeCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputTest extends GameTest {

	/**
	 * Pressing X locks the scheme to CONTROL_XPERIAPLAY. While locked, key returns false for
	 * KEYCODE_A and leaves leftPressed unset, but DPAD_LEFT is still taken. A frame then shows
	 * keyBoardOut. After more than five seconds with no key, the next frame drops the lock to -1
	 * and clears keyBoardOut, and KEYCODE_A moves left again.
	 */
	@Test
	public void actionKeysLockTheirSchemeUntilFiveIdleSeconds() throws InterruptedException {
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X);
		assertTrue(game.actionButton1);
		assertEquals(ArcadeCanvas.CONTROL_XPERIAPLAY, game.autoForceScheme);
		host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X);
		assertFalse(game.actionButton1);

		// the keyboard's left key belongs to another scheme and is ignored while locked
		assertFalse(host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertFalse(game.leftPressed);
		assertTrue(host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(game.leftPressed);
		host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);

		host.frame();
		assertTrue(game.keyBoardOut);
		// Sleeps 100 ms past five seconds, so the check in the next frame sees the limit crossed.
		Thread.sleep(5100);
		host.frame();
		assertEquals(-1, game.autoForceScheme);
		assertFalse(game.keyBoardOut);
		assertTrue(host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertTrue(game.leftPressed);
		host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);

		// a wiimote action key locks its scheme, an iCade release locks the iCade
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1);
		assertEquals(ArcadeCanvas.CONTROL_WIIMOTE, game.autoForceScheme);
		// The lock is cleared by hand so the test can show that Q locks nothing on its press and
		// locks the iCade only on its release.
		game.autoForceScheme = -1;
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q);
		assertEquals(-1, game.autoForceScheme);
		host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q);
		assertEquals(ArcadeCanvas.CONTROL_ICADE, game.autoForceScheme);
	}

	/**
	 * With twoPlayerController on, DPAD_LEFT drives the first player and J drives the second, and
	 * releasing J clears only the second. checkKeys reads whatever table it is given. With
	 * redSamuraiDPad, ENTER sets menuPressed and startPressed on press, T sets the second player's
	 * up, and Z, which is outside the table, returns false.
	 */
	@Test
	public void twoWiimotesDriveEachPlayerAndCheckKeysReadsAnyTable() {
		game.twoPlayerController = true;
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J);
		assertTrue(game.leftPressed && game.pl2_leftPressed);
		host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J);
		assertTrue(game.leftPressed);
		assertFalse(game.pl2_leftPressed);
		game.twoPlayerController = false;

		assertTrue(game.checkKeys(KeyEvent.KEYCODE_ENTER, ArcadeCanvas.redSamuraiDPad, true));
		assertTrue(game.menuPressed && game.startPressed);
		// Set by hand to show that ENTER's release clears menuLocked as well as both press flags.
		game.menuLocked = true;
		game.checkKeys(KeyEvent.KEYCODE_ENTER, ArcadeCanvas.redSamuraiDPad, false);
		assertFalse(game.menuPressed || game.menuLocked || game.startPressed);
		assertTrue(game.checkKeys(KeyEvent.KEYCODE_T, ArcadeCanvas.redSamuraiDPad, true));
		assertTrue(game.pl2_upPressed);
		assertFalse(game.checkKeys(KeyEvent.KEYCODE_Z, ArcadeCanvas.redSamuraiDPad, true));
	}

	/**
	 * A move of (2, -1) has the larger x part, so only trackRight is set. A press moving (0, -1)
	 * sets trackUp and actionButton1 and clears trackRight. A zero move is reported as not
	 * handled.
	 */
	@Test
	public void trackballKeepsItsDominantAxis() {
		long now = SystemClock.uptimeMillis();
		assertTrue(game.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2f, -1f, 0)));
		assertTrue(game.trackRight);
		assertFalse(game.trackUp || game.actionButton1);
		game.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0f, -1f, 0));
		assertTrue(game.trackUp && game.actionButton1);
		assertFalse(game.trackRight);
		assertFalse(game.dispatchTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0f, 0f, 0)));
	}

	/**
	 * Builds a two-pointer event with ids 0 and 1. Each point is scaled from the low-resolution
	 * buffer to the 800x480 host screen, as GameHost.touch does; for example, an x0 equal to
	 * lowDisplayW becomes 800.
	 */
	MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = x0 * GameHost.WIDTH / myCanvas.lowDisplayW;
		at[0].y = y0 * GameHost.HEIGHT / myCanvas.lowDisplayH;
		at[1].x = x1 * GameHost.WIDTH / myCanvas.lowDisplayW;
		at[1].y = y1 * GameHost.HEIGHT / myCanvas.lowDisplayH;
		return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void secondFingerPressesAnotherStickAndLiftsAlone() {
		game.activePlayer.tutorialStep = 6;
		host.toPlay();
		PlayerProfile profile = game.activePlayer;
		float lx = profile.stickX[0] + 10, ly = profile.stickY[0] + 10;
		float jx = profile.stickX[2] + 10, jy = profile.stickY[2] + 10;
		host.touch(MotionEvent.ACTION_DOWN, lx, ly);
		// The second finger's index, 1, is placed in the action's pointer-index bits.
		game.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), lx, ly, jx, jy));
		host.frame();
		assertTrue(myCanvas.myPlayer.leftPressed && myCanvas.myPlayer.jumpPressed);
		assertTrue(ArcadeCanvas.touched);

		game.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), lx, ly, jx, jy));
		host.frame();
		assertTrue(myCanvas.myPlayer.leftPressed);
		assertFalse(myCanvas.myPlayer.jumpPressed);
		assertEquals(-1, ArcadeCanvas.mTouchX[1]);
		host.touch(MotionEvent.ACTION_UP, lx, ly);
		assertFalse(ArcadeCanvas.touched);
	}

	/**
	 * state[4] is set before the connect event, and the game then reports a MOGA Pro on
	 * connecting. Events of type 2 set and clear lowBattery. A button A press held through one
	 * frame takes the menu to state 55. A type 1 event with value 0 loses the connection.
	 */
	@Test
	public void mogaControllerConnectsDrivesTheButtonsAndFollowsTheActivity() {
		Controller controller = game.mController;
		controller.state[4] = 1;
		controller.listener.onStateEvent(new StateEvent(1, 1));
		assertTrue(game.isMoga && game.isMogaPro && game.hadConnection);
		// the product version is no connection event: a plain MOGA stays connected
		controller.listener.onStateEvent(new StateEvent(4, 0));
		assertTrue(game.isMoga && !game.lostConnection);
		controller.listener.onStateEvent(new StateEvent(2, 1));
		assertTrue(game.lowBattery);
		controller.listener.onStateEvent(new StateEvent(2, 0));
		assertFalse(game.lowBattery);

		controller.listener.onKeyEvent(new com.bda.controller.KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
		host.frame();
		controller.listener.onKeyEvent(new com.bda.controller.KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		assertEquals(55, game.GameState);
		assertFalse(game.actionButton2);

		controller.listener.onStateEvent(new StateEvent(1, 0));
		assertTrue(game.lostConnection);
		assertFalse(game.isMoga);

		// The surface is hidden first so the game thread ends before the activity is destroyed,
		// which drops the listener. The later @After call to hideSurface then returns at once.
		host.hideSurface();
		host.controller.pause().stop().destroy();
		assertNull(controller.listener);
	}
}
