package com.galsaria.groundskeep2f;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Plays the Android host's part for the game: builds Startup through its lifecycle, decodes the
 * raw sounds for the media player, and gives myCanvas a display surface backed by a bitmap.
 */
public class GameHost implements SurfaceHolder {
	public static final int WIDTH = 800, HEIGHT = 480;

	public final ActivityController<Startup> controller;
	public final Startup activity;
	public final myCanvas game;
	public final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	/**
	 * go lets the game thread into one frame, and done reports that the frame has finished. Both
	 * start at zero, so nothing runs in stepped mode until frame() is called.
	 */
	final Semaphore go = new Semaphore(0), done = new Semaphore(0);
	volatile boolean stepped;
	boolean drawing;
	boolean shown;

	public GameHost() {
		this(null);
	}

	public GameHost(Bundle savedState) {
		// Every data source gets the same default media info, so the shadow media player can
		// create any raw tune.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(Startup.class);
		// A null state is a fresh start. A bundle recreates the activity from that saved state.
		if (savedState == null) {
			controller.setup();
		} else {
			controller.setup(savedState);
		}
		activity = controller.get();
		// This is read from the activity only after setup, once the activity has built its canvas.
		game = activity.myCanvas;
	}

	/** A profile of a player who has seen every story chapter, so a new game goes straight to play. */
	public static void returningPlayer() {
		RuntimeEnvironment.getApplication().getSharedPreferences(myCanvas.PROFILEID, Context.MODE_PRIVATE)
				.edit().putInt("tutorialStep", 6).commit();
	}

	/** Shows the stepped surface and plays the setup and the splash into the main menu. */
	public GameHost toMenu() {
		stepSurface();
		// This allows up to 100 frames for the setup and splash to reach the main menu, state 42.
		framesUntil(42, 100);
		return this;
	}

	/** From the main menu: a tap on New game, into play. */
	public GameHost toPlay() {
		// In buffer coordinates, (160, 34) is the New game entry. Play is state 43.
		tap(160, 34);
		framesUntil(43, 5);
		return this;
	}

	/** A key pressed for one frame, then released. */
	public void push(int keyCode) {
		key(KeyEvent.ACTION_DOWN, keyCode);
		// The frame runs with the key held, so the key is up only after the game has seen it down.
		frame();
		key(KeyEvent.ACTION_UP, keyCode);
	}

	public ShadowSoundPool sounds() {
		return shadowOf(myCanvas.mySoundEffects);
	}

	/** Hands the surface to the game as the host does: its thread starts and runs the frames. */
	public void showSurface() {
		shown = true;
		game.surfaceCreated(this);
		game.surfaceChanged(this, 0, WIDTH, HEIGHT);
	}

	/** The same surface, but the game thread draws each frame only when frame() lets it. */
	public void stepSurface() {
		stepped = true;
		showSurface();
	}

	public void hideSurface() {
		// This returns at once when nothing is shown, so the @After hook can still call it after a
		// test has hidden the surface itself.
		if (!shown) {
			return;
		}
		shown = false;
		stepped = false;
		// Stepping is turned off before permits are handed out, so a game thread blocked in
		// lockCanvas is let go and does not block again.
		go.release(2);
		game.surfaceDestroyed(this);
	}

	/** Lets the game thread run one frame, then runs the main looper's posted work. */
	public void frame() {
		go.release();
		try {
			// A frame that doesn't finish within 10 seconds fails the test instead of hanging it.
			if (!done.tryAcquire(10, TimeUnit.SECONDS)) {
				throw new AssertionError("the game thread ran no frame");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Work the game thread posted to the main looper runs before the test checks any state.
		idle();
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** Steps frames until the game reaches the state, failing after the given number. */
	public void framesUntil(int state, int most) {
		// This stops as soon as the state holds, so no frame runs if the game is already there.
		for (int i = 0; i < most && game.GameState != state; i++) {
			frame();
		}
		if (game.GameState != state) {
			throw new AssertionError("GameState " + game.GameState + " after " + most + " frames, wanted " + state);
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the game thread plays freely, for the given time. */
	public void run(long millis) throws InterruptedException {
		// Wall-clock time, not stepped frames: the looper is drained about every 10 ms.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
	}

	public boolean key(int action, int keyCode) {
		return game.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	/** A press and release, as a keypad sends them. */
	public void press(int keyCode) {
		key(KeyEvent.ACTION_DOWN, keyCode);
		key(KeyEvent.ACTION_UP, keyCode);
	}

	/** A finger put down at a point of the low-resolution buffer, held for a frame, lifted. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
	}

	public void touch(int action, float x, float y) {
		// This maps buffer coordinates onto the 800x480 surface. For example, x = 160 on a buffer
		// 400 wide becomes 320.
		float sx = x * WIDTH / myCanvas.lowDisplayW, sy = y * HEIGHT / myCanvas.lowDisplayH;
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, sx, sy, 0));
	}

	@Override
	public Canvas lockCanvas() {
		return lockCanvas(null);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		// Only in stepped mode does the game thread wait here. Otherwise each lock returns at
		// once.
		if (stepped) {
			// back for the next frame: the last one has run to its end
			if (drawing) {
				done.release();
			}
			// The first lock has no finished frame to report. Every later lock reports the one
			// before it.
			drawing = true;
			go.acquireUninterruptibly();
		}
		return new Canvas(screen);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, WIDTH, HEIGHT);
	}

	@Override
	public Surface getSurface() {
		// This host offers no Surface. Frames reach the screen bitmap only through lockCanvas.
		return null;
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
