/*
 * Runs a game on a SurfaceView: a frame loop on its own thread draws each frame, and key, game
 * controller, trackball and touch input is turned into public boolean flags and coordinate fields
 * that the frame hooks read. Surface callbacks create and start a MainThread plus one touch thread
 * when the surface appears, and join them when it is destroyed. Each frame locks the canvas and
 * calls GameLoop in the INGAME state, or LogicLoop in any other state. Key events are matched
 * against key-code tables, either as two players or across the schemes in controlOptions, where
 * some presses lock autoForceScheme until five seconds pass with no key input. Much of the state
 * is static and is shared by the UI thread, the controller callback and the game thread, and
 * setParentActivity must be called before any orientation, asset or quit method.
 */
package com.galsaria.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.galsaria.groundskeep2f.Startup;

import java.util.Random;

public class ArcadeCanvas extends SurfaceView implements SurfaceHolder.Callback {

	// ####################################
	// SPECIALIZING MODIFIERS
	// ####################################
	public static boolean isDemo = false;
	public static final boolean isRedSamurai = false;
	public static final boolean isOuya = false; // disables multitouch
	public static final boolean isGooglePlayLicence = true;
	/**
	 * isGamestick and isOuya are compile-time false here, so the touch listener is always
	 * installed and surfaceCreated decides multitouch from the SDK level alone.
	 */
	public static final boolean isGamestick = false; // disables
														// touch


	// ####################################
	// CONSTANTS
	// ####################################
	public static final int ININIT = 40;
	public static final int INSPLASH = 41;
	public static final int INMENU = 42;
	/**
	 * MainThread compares GameState only against INGAME, so any other value, including the ININIT
	 * set by the constructor, runs LogicLoop.
	 */
	public static final int INGAME = 43;
	public static final int INLOADER = 44;
	/**
	 * These are scheme indices into controlOptions: scheme a uses row 2a for key down and row 2a+1
	 * for key up, so CONTROL_WIIMOTE (3) reads rows 6 and 7.
	 */
	public static final int CONTROL_DPAD = 0;
	public static final int CONTROL_HWKEYBOARD = 1;
	public static final int CONTROL_XPERIAPLAY = 2;
	public static final int CONTROL_WIIMOTE = 3;
	public static final int CONTROL_ICADE = 4;
	public static final int CONTROL_CUSTOM = 5;

	public int GameState = ININIT;
	public static Paint myPaint;
	/**
	 * MainThread adds one per frame and wraps it to 0 once it passes 1000, so it stays within
	 * 0..1000.
	 */
	public static int worldTicks = 0;

	/**
	 * When true, the five-second input timeout in MainThread leaves keyBoardOut set.
	 */
	public static boolean isGreenThrottle = false;

	/**
	 * Created in surfaceCreated and nulled by stopThreads, so it is null between a surface's
	 * destruction and the next creation.
	 */
	public MainThread gameThread;
	public TouchThread touchThread;
	public MultiTouchThread multiTouchThread;

	private SurfaceHolder mSurfaceHolder;
	/**
	 * Holds the canvas locked for the current frame, so the hooks can reach it through this static
	 * field while they run.
	 */
	public static Canvas theCanvas = null;
	/**
	 * Time of the last one-second mark, in milliseconds; MainThread sets secondPassed each time
	 * more than 1000 ms have passed since it.
	 */
	public long loopPause;
	private long loopStart, loopEnd;

	private Startup myActivity;

	// controller support
	public boolean isXperiaPlay = false;
	public boolean isMoga = false;
	public boolean isMogaPro = false;
	/**
	 * Starts from the model prefix, and the constructor clears it again for models whose name
	 * contains "tablet" in any letter case.
	 */
	public boolean isNvidiaShield = Build.MODEL.startsWith("SHIELD");
	public Controller mController = null;
	public boolean lowBattery = false;
	public boolean hadConnection = false;
	public boolean lostConnection = false;
	public Resources res = getResources();

	public boolean rightPressed, leftPressed, upPressed, downPressed;
	/**
	 * This class only ever clears the Locked flags, on key release; it never sets them.
	 */
	public boolean rightLocked, leftLocked, upLocked, downLocked;
	public boolean actionButton1, actionButton2;
	public boolean actionButton1Locked, actionButton2Locked;
	public boolean backPressed, menuPressed, startPressed;
	public boolean backLocked, menuLocked, startLocked;
	public boolean optionButton, optionButtonLocked;
	public float pl1_stickX, pl1_stickY;
	public float pl1_stickX2, pl1_stickY2;
	public boolean paused = false;
	/**
	 * Per-pointer touch coordinates indexed by pointer id, with -1 meaning no touch.
	 * MultiTouchThread writes the slot for each id, and TouchThread writes only slot 0.
	 */
	public static int [] mTouchX = new int [24];
	public static int [] mTouchY = new int [24];
	public static int [] mTouchID = new int [24];
	public boolean secondPassed = false;
	/**
	 * When set, onKeyEvent reads the twoWiiMotes table and does not test controlOptions at all.
	 */
	public boolean twoPlayerController = false;
	public boolean isAnalog = false;
	/**
	 * Only touchReleased has an initializer here; Java still gives the other three static booleans
	 * false by default.
	 */
	public static boolean touched, touchScrolled, touchFlinged, touchReleased = false;
	public static float touchX, touchY, touchDistanceX, touchDistanceY;
	public static int displayW, displayH, touchID, touchDuration;

	// to control keyboard overloading
	public int forceScheme = -1;
	/**
	 * A scheme index, or -1 for none. When this or forceScheme is 0 or more, key events test only
	 * the scheme equal to one of them. Key handling sets this value, and the game thread resets it
	 * to -1 after five seconds with no key input.
	 */
	public int autoForceScheme = -1;

	/**
	 * Time of the last key event in milliseconds, written by both key handlers and read by the
	 * game thread. Its initial value of 0 means the very first frame already exceeds the
	 * five-second timeout.
	 */
	private long lastEvent;

	// each scheme uses two rows: key down codes, then key up codes
	// columns: left,right,up,down,action1,action2,back,menu,start
	public static final int[][] controlOptions = { { 21, 22, 19, 20, -1, 23, 4, 82, -1 }, // dpad
			{ 21, 22, 19, 20, -1, 23, 4, 82, -1 }, // dpad
			{ 29, 32, 51, 47, 38, 37, 4, 82, -1 }, // keyboard
																													// scheme
			{ 29, 32, 51, 47, 38, 37, 4, 82, -1 }, // keyboard
																													// scheme
			{ 21, 22, 19, 20, 99, 23, 4, 82, 28 }, // xperia play
			{ 21, 22, 19, 20, 99, 23, 4, 82, 28 }, // xperia play
			{ 21, 22, 19, 20, 8, 9, 41, 44, 44 }, // wiimote
			{ 21, 22, 19, 20, 8, 9, 41, 44, 44 }, // wiimote
			{ 29, 32, 51, 52, 43, 40, 53, 36, 40 }, // iCade
			{ 45, 31, 33, 54, 35, 50, 48, 46, 50 }, // iCade

			{ 21, 22, 19, 20, 100, 101, 4, 109, 108 }, // custom
			{ 21, 22, 19, 20, 100, 101, 4, 109, 108 }, // custom

			{ -1, -1, -1, -1, -1, -1, -1, -1, -1 }, // place holder
			{ -1, -1, -1, -1, -1, -1, -1, -1, -1 }, // place holder
	};

	// rows: P1 down, P1 up, P2 down, P2 up
	public static final int[][] twoWiiMotes = {

			{ 21, 22, 19, 20, 8, 9, 41, 44, 44 }, // left,right,up,down,action1,action2,back,menu,start

					{ 21, 22, 19, 20, 8, 9, 41, 44, 44 }, { 38, 43, 37, 39, 55, 56, 69, 81, 81 }, // left,right,up,down,action1,action2,back,menu,start
					{ 38, 43, 37, 39, 55, 56, 69, 81, 81 },
					{ 21, 22, 19, 20, 100, 101, 4, 109, 108 },
					{ 21, 22, 19, 20, 100, 101, 4, 109, 108 },
					{ 29, 32, 51, 47, 96, 97, 4, 109, 108 },
					{ 29, 32, 51, 47, 96, 97, 4, 109, 108 },

	};

	/**
	 * Uses the same nine-column layout as controlOptions, with rows for player 1 and player 2;
	 * checkKeys reads rows 0 and 2 of a table shaped like this.
	 */
	public static final int[][] redSamuraiDPad = {

			{ 29, 32, 51, 47, /* left,right,up,down */
			10, 8, /* action1, action2 */
			4, 66, 66 }, /* back,menu,start */

			{ 29, 32, 51, 47, 10, 8, 4, 66, 66 },

			{ 34, 36, 48, 35, 45, 43, 4, 66, 66 },
			{ 34, 36, 48, 35, 45, 43, 4, 66, 66 },

	};

	public static final int[][] redSamuraiStick = {

			{ 21, 22, 19, 20, /* left,right,up,down */
			10, 8, /* action1, action2 */
			4, 66, 66 }, /* back,menu,start */

			{ 21, 22, 19, 20, 10, 8, 4, 66, 66 },

			{ 30, 41, 49, 42, 45, 43, 4, 66, 66 },
			{ 30, 41, 49, 42, 45, 43, 4, 66, 66 },

	};
	/**
	 * Set by onTrackballEvent, which clears all four first, so at most one is true after each
	 * event.
	 */
	public boolean trackRight, trackLeft, trackUp, trackDown;
	/////////////////////////////////

	public boolean pl2_backPressed, pl2_menuPressed, pl2_startPressed;
	public boolean pl2_backLocked, pl2_menuLocked, pl2_startLocked;
	public boolean pl2_rightPressed, pl2_leftPressed, pl2_upPressed, pl2_downPressed;
	public boolean pl2_rightLocked, pl2_leftLocked, pl2_upLocked, pl2_downLocked;
	public boolean pl2_actionButton1, pl2_actionButton2;
	public boolean pl2_actionButton1Locked, pl2_actionButton2Locked;
	public float pl2_stickX, pl2_stickY;
	public float pl2_stickX2, pl2_stickY2;

	/**
	 * Decided in surfaceCreated and then used by startThreads to choose which touch thread to
	 * start, so it must not change between those two calls.
	 */
	public static boolean hasMultiTouch;
	/**
	 * Set by direction and action key presses, and cleared by the five-second timeout unless a
	 * controller flag keeps it set.
	 */
	public boolean keyBoardOut;

	// GAME INPUTS
	public GestureDetector gestureDetector;
	public static Random randomGenerator;

	/**
	 * Registers the surface callbacks, detects devices from Build values, hooks the controller
	 * library when its init succeeds, and installs touch and key listeners. The threads are
	 * created later, in surfaceCreated.
	 */
	public ArcadeCanvas(Context context, AttributeSet attrs) {

		super(context, attrs);
		SurfaceHolder holder = getHolder();
		// Without this registration surfaceCreated never runs, so no thread is ever started.
		holder.addCallback(this);
		backLocked = false;
		backPressed = false;
		// myPaint and randomGenerator are static, so each new ArcadeCanvas replaces the shared
		// instances.
		myPaint = new Paint();
		GameState = ININIT;
		randomGenerator = new Random();

		if (Build.DEVICE.contains("R800")) {
			isXperiaPlay = true;
		}
		if (isNvidiaShield) {
			if (Build.MODEL.toLowerCase().contains("tablet")) {
				isNvidiaShield = false;
			}
		}

		// If init() returns false, mController stays set but gets no listener, so the controller
		// flags keep their defaults.
		mController = Controller.getInstance(context);
		if (mController.init()) {

			mController.setListener(new ControllerListener() {

				@Override
				public void onStateEvent(StateEvent event) {
					// connection state
					if (event.getState() == 1) {
						// This block records a connection in hadConnection and isMoga. The else
						// branch below handles the same connection state again and also sets
						// lostConnection on action 0. A state 2 event never reaches that
						// connection branch.
						if (event.getAction() == 1) {
							hadConnection = true;
							lostConnection = false;
							isMoga = true;
							// getState(4) is read only when a connection arrives, and isMogaPro is
							// never cleared in this listener.
							if (mController.getState(4) == 1) {
								isMogaPro = true;
							}
						}
					}
					// low battery state
					if (event.getState() == 2) {
						if (event.getAction() == 1) {
							lowBattery = true;
						} else if (event.getAction() == 0) {
							lowBattery = false;
						}
					} else {
						// The connection state: action 0 means disconnected, and anything else
						// means connected. Other states, such as the product version, are not.
						if (event.getState() == 1) {
							if (event.getAction() == 0) {
								lostConnection = true;
								isMoga = false;
							} else {
								lostConnection = false;
								isMoga = true;
							}
						}
					}
				}

				@Override
				public void onMotionEvent(MotionEvent event) {
				}

				@Override
				public void onKeyEvent(KeyEvent event) {

					// Controller key events also refresh lastEvent, so they hold off the
					// five-second scheme reset in MainThread.
					lastEvent = System.currentTimeMillis();

					// controller buttons arrive as android key codes

					if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
							leftPressed = true;
							keyBoardOut = true;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
							rightPressed = true;
							keyBoardOut = true;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_UP) {
							// While GameState is INGAME, the controller's up press and its release
							// are both ignored, so upPressed keeps whatever value it already had.
							if (GameState != INGAME) {
								upPressed = true;
								keyBoardOut = true;
							}
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
							downPressed = true;
							keyBoardOut = true;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_B) {
							actionButton2 = true;
							keyBoardOut = true;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_A) {
							actionButton2 = true;
							keyBoardOut = true;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_Y) {
							actionButton1 = true;
							keyBoardOut = true;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_X) {
							actionButton1 = true;
							keyBoardOut = true;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_SELECT) {
							menuPressed = true;
							keyBoardOut = true;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_START) {
							startPressed = true;
							keyBoardOut = true;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_L1) {
							backPressed = true;
							keyBoardOut = true;
						}
					}

					if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
							keyBoardOut = true;
							leftPressed = false;
							leftLocked = false;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
							keyBoardOut = true;
							rightPressed = false;
							rightLocked = false;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_UP) {
							if (GameState != INGAME) {
								keyBoardOut = true;
								upPressed = false;
								upLocked = false;
							}
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
							keyBoardOut = true;
							downPressed = false;
							downLocked = false;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_B) {
							keyBoardOut = true;
							actionButton2 = false;
							actionButton2Locked = false;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_A) {
							keyBoardOut = true;
							actionButton2 = false;
							actionButton2Locked = false;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_Y) {
							keyBoardOut = true;
							actionButton1 = false;
							actionButton1Locked = false;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_X) {
							keyBoardOut = true;
							actionButton1 = false;
							actionButton1Locked = false;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_SELECT) {
							keyBoardOut = true;
							menuPressed = false;
							menuLocked = false;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_START) {
							keyBoardOut = true;
							startPressed = false;
							startLocked = false;
						}
						if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BUTTON_L1) {
							keyBoardOut = false;
							backPressed = false;
							backLocked = false;
						}
					}
				}
			}, null);
		}

		// ###########################
		// ONTOUCH ONLY IF THERE IS TOUCH SUPPORT
		// ###########################
		if (!isGamestick)
			// NO TOUCH SUPPORT ON GAMESTICK
			setOnTouchListener(new OnTouchListener() {

				// Runs on the UI thread and forwards the event to whichever touch thread exists.
				// After stopThreads has nulled both threads it returns false, so the event is left
				// unconsumed.
				@Override
				public boolean onTouch(View v, android.view.MotionEvent ev) {
					if (touchThread != null)
						return touchThread.onTouchEvent(ev);
					if (multiTouchThread != null)
						return multiTouchThread.onTouchEvent(ev);

					return false;
				}

			});
		// Key events from the view go through onKeyEvent. The view only gets them while it has
		// focus, which is why setFocusable is called below.
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, android.view.KeyEvent msg) {
				return onKeyEvent(keyCode, msg);
			}

		});

		// The static touch state starts cleared, with -1 coordinates and the released flag set,
		// before any touch arrives.
		resetTouch();
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Clears the shared static touch state, using -1 to mark an empty coordinate or pointer slot.
	 * It is static, so callers can reset touches without a reference to the view.
	 */
	public static final void resetTouch() {
		touchX = -1;
		touchY = -1;
		touched = false;
		touchReleased = true;

		for (int a = mTouchX.length; --a >= 0;) {
			mTouchX[a] = -1;
			mTouchY[a] = -1;
			mTouchID[a] = -1;
		}

		touchScrolled = false;
		touchFlinged = false;
		touchDistanceX = 0;
		touchDistanceY = 0;
	}

	/**
	 * bound must be positive, and the result lies between 0 and bound - 1.
	 */
	public static final int getRandom(int bound) {
		// randomGenerator is created by the constructor, so this needs an ArcadeCanvas to have
		// been built first.
		return randomGenerator.nextInt(bound);
	}

	public MainThread getThread() {
		return gameThread;
	}

	/**
	 * Reduces trackball motion to a single direction: the axis with the larger magnitude wins and
	 * the other is zeroed. For x = 0.5 and y = -0.2, difY becomes 0 and only trackRight is set.
	 * When the magnitudes are equal, x is dropped, so the vertical direction wins.
	 */
	@Override
	public boolean onTrackballEvent(android.view.MotionEvent event) {

		float difX = event.getX();
		float difY = event.getY();

		// actionButton1 is cleared on every trackball event and set only on ACTION_DOWN, so it
		// stays true only until the next trackball event.
		actionButton1 = false;
		if (event.getAction() == android.view.MotionEvent.ACTION_DOWN)
			actionButton1 = true;

		if (Math.abs(difX) > Math.abs(difY)) {
			difY = 0;
		} else {
			difX = 0;
		}

		trackRight = trackLeft = trackUp = trackDown = false;
		// Returns false only when both deltas are 0, which leaves all four track flags cleared.
		if (difX > 0)
			trackRight = true;
		else if (difX < 0)
			trackLeft = true;
		else if (difY > 0)
			trackDown = true;
		else if (difY < 0)
			trackUp = true;
		else
			return false;

		return true;
	}

	/**
	 * Returns the bundle unchanged, and restoreState below reads nothing, so no game state
	 * survives through these two methods.
	 */
	public Bundle saveState(Bundle map) {

		return map;
	}

	public void restoreState(Bundle icicle) {

	}

	/**
	 * Needs setParentActivity to have been called first, because myActivity is null until then;
	 * the same holds for setVertical, setHorizontal, getAssets and quit.
	 */
	public boolean isVertical() {
		// A display taller than it is wide is vertical, whatever the device's natural rotation.
		Display display = ((WindowManager) myActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth() < display.getHeight();
	}

	public void setVertical() {
		myActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setHorizontal() {
		myActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	/** Callback invoked when the Surface has changed. **/
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// our canvas just changed..
		displayW = width; // cache our screen's width
		// displayW and displayH are static, so they hold the latest surface size for all code.
		// ConfigChanged runs only after both have been set.
		displayH = height;
		ConfigChanged();
	}

	/** Callback invoked when the Surface has been created and is ready to be used. **/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Decides the touch mode before creating the touch thread: multitouch needs SDK level 5 or
		// above, so SDK level 4, for example, gets a TouchThread.
		if ((isGamestick) || (isOuya)) {
			// no multitouch on these devices
			hasMultiTouch = false;
		} else {
			if (Integer.parseInt(Build.VERSION.SDK) < 5) {
				hasMultiTouch = false;
			} else {
				hasMultiTouch = true;
			}
		}
		// A new MainThread is made on every surface creation, because stopThreads nulls the old
		// one and a Java Thread that has finished cannot be started again.
		gameThread = new MainThread(holder);

		if (isGamestick) {
			// none!
		} else {
			if (hasMultiTouch) {
				multiTouchThread = new MultiTouchThread();
			} else {
				touchThread = new TouchThread();
			}
		}
		startThreads();
	}

	/** Callback invoked when the Surface has been destroyed and must no longer be touched. **/
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Blocks until the game and touch threads have ended, so no frame draws on a surface that
		// is being destroyed.
		stopThreads();
	}

	/**
	 * Sets isRunning before calling start() so that the run loops do not exit on their first
	 * check, and the isAlive tests keep a thread from being started twice. It relies on
	 * surfaceCreated having created the touch thread that matches hasMultiTouch.
	 */
	public final void startThreads() {

		gameThread.isRunning = true;
		if (!gameThread.isAlive()) {
			gameThread.start();
		}

		if (isGamestick) {
			// none!
		} else {
			if (hasMultiTouch) {
				multiTouchThread.isRunning = true;
				if (!multiTouchThread.isAlive()) {
					multiTouchThread.start();
				}
			} else {
				touchThread.isRunning = true;
				if (!touchThread.isAlive()) {
					touchThread.start();
				}
			}
		}
	}

	/**
	 * Asks every thread to stop by clearing its isRunning flag, then joins them, repeating the
	 * whole join sequence if the waiting thread is interrupted. gameThread must be non-null on
	 * entry, because its flag is cleared before any null check.
	 */
	public final void stopThreads() {

		boolean retry = true;

		if (touchThread != null) {
			touchThread.isRunning = false;
		}
		if (multiTouchThread != null) {
			multiTouchThread.isRunning = false;
		}
		gameThread.isRunning = false;

		while (retry) {
			try {
				if (gameThread != null) {
					gameThread.join();
				}
				if (touchThread != null) {
					touchThread.join();
				}
				if (multiTouchThread != null) {
					multiTouchThread.join();
				}
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		// Nulling the threads lets surfaceCreated build fresh ones, and makes the touch listener
		// return false in the meantime.
		multiTouchThread = null;
		touchThread = null;
		gameThread = null;
	}

	public void setParentActivity(Activity parentActivity) {
		// The cast requires the activity to be a Startup; any other Activity throws
		// ClassCastException here.
		myActivity = (Startup) parentActivity;
	}

	public Activity getParentActivity() {
		return myActivity;
	}

	public AssetManager getAssets() {
		return myActivity.getAssets();
	}

	public void init() {
	}

	/**
	 * MainThread calls this once per frame in every state except INGAME, with the canvas locked
	 * and the holder's monitor held.
	 */
	public void LogicLoop() {
	}

	public void SplashLoop() {
	}

	/**
	 * MainThread calls this once per frame while GameState is INGAME, under the same lock as
	 * LogicLoop.
	 */
	public void GameLoop() {
	}

	/**
	 * Called from surfaceChanged after displayW and displayH have been updated.
	 */
	public void ConfigChanged() {
	}

	public void onDestroy() {
	}

	public void buyGame() {
	}

	/**
	 * Reports RESULT_OK to whoever started the activity, then finishes the activity.
	 */
	public void quit() {
		myActivity.setResult(android.app.Activity.RESULT_OK);
		myActivity.finish();
	}

	// generic method for checking a key against the given control rows
	public final boolean checkKeys(int keyCode, int[][] inputArray, boolean pressed)

	{
		// Tests one key against a four-row table: row 0 drives player 1, row 2 drives player 2,
		// and rows 1 and 3 are not read. A press sets the matching flag. A release sets it briefly
		// and then clears both the flag and its lock, so the end state is false. Returns true if
		// any column matched.
		boolean handled = false;

		// ########################################
		// P1
		// ########################################
		if (keyCode == inputArray[0][0]) {
			leftPressed = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				leftPressed = false;
				leftLocked = false;
			}
		}
		if (keyCode == inputArray[0][1]) {
			rightPressed = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				rightPressed = false;
				rightLocked = false;
			}
		}
		if (keyCode == inputArray[0][2]) {
			upPressed = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				upPressed = false;
				upLocked = false;
			}
		}
		if (keyCode == inputArray[0][3]) {
			downPressed = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				downPressed = false;
				downLocked = false;
			}
		}
		if (keyCode == inputArray[0][4]) {
			actionButton1 = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				actionButton1 = false;
				actionButton1Locked = false;
			}
		}
		if (keyCode == inputArray[0][5]) {
			actionButton2 = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				actionButton2 = false;
				actionButton2Locked = false;
			}
		}
		// Back, menu and start do not set keyBoardOut, unlike the direction and action keys.
		if (keyCode == inputArray[0][6]) {
			backPressed = true;
			handled = true;
			if (!pressed) {
				backPressed = false;
				backLocked = false;
			}
		}
		if (keyCode == inputArray[0][7]) {
			menuPressed = true;
			handled = true;
			if (!pressed) {
				menuPressed = false;
				menuLocked = false;
			}
		}
		if (keyCode == inputArray[0][8]) {
			startPressed = true;
			handled = true;
			if (!pressed) {
				startPressed = false;
				startLocked = false;
			}
		}
		// ########################################
		// P2
		// ########################################
		if (keyCode == inputArray[2][0]) {
			pl2_leftPressed = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				pl2_leftPressed = false;
				pl2_leftLocked = false;
			}
		}
		if (keyCode == inputArray[2][1]) {
			pl2_rightPressed = true;
			keyBoardOut = true;
			handled = true;
			if (!pressed) {
				pl2_rightPressed = false;
				pl2_rightLocked = false;
			}
		}
		if (keyCode == inputArray[2][2]) {
			pl2_upPressed = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				pl2_upPressed = false;
				pl2_upLocked = false;
			}
		}
		if (keyCode == inputArray[2][3]) {
			pl2_downPressed = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				pl2_downPressed = false;
				pl2_downLocked = false;
			}
		}
		if (keyCode == inputArray[2][4]) {
			pl2_actionButton1 = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				pl2_actionButton1 = false;
				pl2_actionButton1Locked = false;
			}
		}
		if (keyCode == inputArray[2][5]) {
			pl2_actionButton2 = true;
			handled = true;
			keyBoardOut = true;
			if (!pressed) {
				pl2_actionButton2 = false;
				pl2_actionButton2Locked = false;
			}
		}
		if (keyCode == inputArray[2][6]) {
			pl2_backPressed = true;
			handled = true;
			if (!pressed) {
				pl2_backPressed = false;
				pl2_backLocked = false;
			}
		}
		if (keyCode == inputArray[2][7]) {
			pl2_menuPressed = true;
			handled = true;
			if (!pressed) {
				pl2_menuPressed = false;
				pl2_menuLocked = false;
			}
		}
		if (keyCode == inputArray[2][8]) {
			pl2_startPressed = true;
			handled = true;
			if (!pressed) {
				pl2_startPressed = false;
				pl2_startLocked = false;
			}
		}
		return handled;
	}

	/**
	 * Turns view key events into the input flags. With twoPlayerController set it reads
	 * twoWiiMotes; otherwise it walks the seven two-row schemes of controlOptions, limited to the
	 * forced schemes when either is set. Returns true if any column matched, and returns false for
	 * actions other than down and up.
	 */
	boolean onKeyEvent(int keyCode,
			android.view.KeyEvent msg) {

		boolean handled = false;
		boolean notMyInput = true;
		lastEvent = System.currentTimeMillis();

		if (msg.getAction() == android.view.KeyEvent.ACTION_DOWN) {

			// CHECK TWO PLAYER
			if (twoPlayerController) {
				// twoWiiMotes.length >> 2 is 2 and a advances by 2, so the body runs once with a =
				// 0, testing row 0 for player 1 and row 2 for player 2.
				for (int a = 0; a < twoWiiMotes.length >> 2; a = a + 2) {

					// ########################################
					// P1 OPTIONS
					// ########################################
					if (keyCode == twoWiiMotes[a << 2][0]) {
						leftPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[a << 2][1]) {
						rightPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[a << 2][2]) {
						upPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[a << 2][3]) {
						downPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[a << 2][4]) {
						actionButton1 = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[a << 2][5]) {
						actionButton2 = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[a << 2][6]) {
						backPressed = true;
						handled = true;
					}
					if (keyCode == twoWiiMotes[a << 2][7]) {
						menuPressed = true;
						handled = true;
					}
					if (keyCode == twoWiiMotes[a << 2][8]) {
						startPressed = true;
						handled = true;
					}

					// ########################################
					// P2 OPTIONS
					// ########################################
					if (keyCode == twoWiiMotes[(a << 2) + 2][0]) {
						pl2_leftPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 2][1]) {
						pl2_rightPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 2][2]) {
						pl2_upPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 2][3]) {
						pl2_downPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 2][4]) {
						pl2_actionButton1 = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 2][5]) {
						pl2_actionButton2 = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 2][6]) {
						pl2_backPressed = true;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 2][7]) {
						pl2_menuPressed = true;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 2][8]) {
						pl2_startPressed = true;
						handled = true;
					}

				} // go through all controls
				// In two-player mode a key press returns here, so the single-player schemes below
				// are not tested.
				return handled;
			}

			// controlOptions.length >> 1 is 7, so a runs from 0 to 6 and reads row 2a for presses;
			// the CONTROL_ constants are these same indices.
			for (int a = 0; a < controlOptions.length >> 1; a++) { // do it
				notMyInput = false;
				// Example: forceScheme = -1 and autoForceScheme = 3 leave only a = 3 tested. With
				// both at -1, every scheme is tested, and each matching column in any scheme sets
				// its flag.
				if (autoForceScheme >= 0 || forceScheme >= 0) {
					// limit by forced controls
					if (a != forceScheme && a != autoForceScheme) {
						notMyInput = true;
					}
				}

				if (!notMyInput) {
					if (keyCode == controlOptions[(a << 1)][0]) {
						leftPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == controlOptions[(a << 1)][1]) {
						rightPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == controlOptions[(a << 1)][2]) {
						upPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == controlOptions[(a << 1)][3]) {
						downPressed = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == controlOptions[(a << 1)][4]) {
						actionButton1 = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == controlOptions[(a << 1)][5]) {
						actionButton2 = true;
						handled = true;
						keyBoardOut = true;
					}
					if (keyCode == controlOptions[(a << 1)][6]) {
						backPressed = true;
						handled = true;
					}
					if (keyCode == controlOptions[(a << 1)][7]) {
						menuPressed = true;
						handled = true;
					}
					if (keyCode == controlOptions[(a << 1)][8]) {
						startPressed = true;
						handled = true;
					}

					// handled stays true after the first match, so this test also passes for later
					// schemes whose own keys did not match. The key-code comparisons inside are
					// what restrict the lock.
					if (handled) {

						// lock the control scheme so that future button presses don't infer different ones.
						if (a == CONTROL_XPERIAPLAY && keyCode == controlOptions[(a << 1)][4]) {
							// A press of scheme 2's column 4 key locks scheme 2, and scheme 3
							// locks on its column 4 or column 5 key. Once a scheme is locked,
							// other schemes stop responding until MainThread's timeout resets
							// autoForceScheme.
							autoForceScheme = a;
						}
						if (a == CONTROL_WIIMOTE && (keyCode == controlOptions[(a << 1)][4] || keyCode == controlOptions[(a << 1)][5])) {
							autoForceScheme = a;
						}
					}
				} // if not my input
			} // for all options

		} // key down
		else if (msg.getAction() == android.view.KeyEvent.ACTION_UP) {
			// Releases read the odd rows, 1 for player 1 and 3 for player 2, in the same single
			// pass with a = 0 as the press side. Each release clears both the flag and its lock.
			if (twoPlayerController) {
				// CHECK TWO PLAYER
				for (int a = 0; a < twoWiiMotes.length >> 2; a = a + 2) {

					// ########################################
					// P1
					// ########################################
					if (keyCode == twoWiiMotes[(a << 2) + 1][0]) {
						leftPressed = false;
						leftLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 1][1]) {
						rightPressed = false;
						rightLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 1][2]) {
						upPressed = false;
						upLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 1][3]) {
						downPressed = false;
						downLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 1][4]) {
						actionButton1 = false;
						actionButton1Locked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 1][5]) {
						actionButton2 = false;
						actionButton2Locked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 1][6]) {
						backPressed = false;
						backLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 1][7]) {
						menuPressed = false;
						menuLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 1][8]) {
						startPressed = false;
						startLocked = false;
						handled = true;
					}

					// ########################################
					// P2
					// ########################################
					if (keyCode == twoWiiMotes[(a << 2) + 3][0]) {
						pl2_leftPressed = false;
						pl2_leftLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 3][1]) {
						pl2_rightPressed = false;
						pl2_rightLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 3][2]) {
						pl2_upPressed = false;
						pl2_upLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 3][3]) {
						pl2_downPressed = false;
						pl2_downLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 3][4]) {
						pl2_actionButton1 = false;
						pl2_actionButton1Locked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 3][5]) {
						pl2_actionButton2 = false;
						pl2_actionButton2Locked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 3][6]) {
						pl2_backPressed = false;
						pl2_backLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 3][7]) {
						pl2_menuPressed = false;
						pl2_menuLocked = false;
						handled = true;
					}
					if (keyCode == twoWiiMotes[(a << 2) + 3][8]) {
						pl2_startPressed = false;
						pl2_startLocked = false;
						handled = true;
					}
				}
			} else {

				// Each allowed scheme a is tested against its release row, 2a+1.
				for (int a = 0; a < controlOptions.length >> 1; ++a) {
					// schemeMatches is reset for every scheme, unlike handled, so it records a match
					// in this scheme only.
					boolean schemeMatches = false;
					notMyInput = false;
					if (autoForceScheme >= 0 || forceScheme >= 0) {
						// limit by forced controls
						if (forceScheme != a && autoForceScheme != a) {
							notMyInput = true;
						}
					}
					if (!notMyInput) {
						if (keyCode == controlOptions[(a << 1) + 1][0]) {
							leftPressed = false;
							leftLocked = false;
							handled = true;
							schemeMatches = true;
						}
						if (keyCode == controlOptions[(a << 1) + 1][1]) {
							rightPressed = false;
							rightLocked = false;
							handled = true;
							schemeMatches = true;
						}
						if (keyCode == controlOptions[(a << 1) + 1][2]) {
							upPressed = false;
							upLocked = false;
							handled = true;
							schemeMatches = true;
						}
						if (keyCode == controlOptions[(a << 1) + 1][3]) {
							downPressed = false;
							downLocked = false;
							handled = true;
							schemeMatches = true;
						}
						if (keyCode == controlOptions[(a << 1) + 1][4]) {
							actionButton1 = false;
							actionButton1Locked = false;
							handled = true;
							schemeMatches = true;
						}
						if (keyCode == controlOptions[(a << 1) + 1][5]) {
							actionButton2 = false;
							actionButton2Locked = false;
							handled = true;
							schemeMatches = true;
						}
						if (keyCode == controlOptions[(a << 1) + 1][6]) {
							backPressed = false;
							backLocked = false;
							handled = true;
							schemeMatches = true;
						}
						if (keyCode == controlOptions[(a << 1) + 1][7]) {
							menuPressed = false;
							menuLocked = false;
							handled = true;
							schemeMatches = true;
						}
						if (keyCode == controlOptions[(a << 1) + 1][8]) {
							startPressed = false;
							startLocked = false;
							handled = true;
							schemeMatches = true;
						}

						if (schemeMatches) {
							// an iCade key release locks the control scheme so that future button presses don't infer different ones.
							if (a == CONTROL_ICADE) {
								// Scheme 4 locks on any of its release keys, whereas the locks on
								// the press side come from presses only.
								autoForceScheme = a;
							}
						}
					}
				}
			}

		}

		// Two-player releases also fall through to this return.
		return handled;
	}

	// TOUCH THREAD CLASS
	class TouchThread extends Thread {

		/**
		 * Polled by run every 64 ms, so clearing it lets the join in stopThreads return after at
		 * most about one sleep.
		 */
		public boolean isRunning = false;

		public TouchThread() {

		}

		/**
		 * The loop only sleeps. Touch input is handled by onTouchEvent, which the view's touch
		 * listener calls on the UI thread.
		 */
		@Override
		public void run() {
			while (isRunning) {
				try {
					sleep(64);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * Tracks a single pointer in touchX, touchY and slot 0 of the arrays: down and move store
		 * the position, and up stores -1. Other actions, such as cancel, return false and change
		 * nothing. sleep here is the static Thread.sleep, so the 40 ms pause blocks the UI thread
		 * that delivered the event, not this thread.
		 */
		boolean onTouchEvent(android.view.MotionEvent ev) {
			boolean result;

			if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN || ev.getAction() == android.view.MotionEvent.ACTION_MOVE) {
				touchX = ev.getX();
				touchY = ev.getY();
				mTouchX[0] = (int) touchX;
				mTouchY[0] = (int) touchY;
				touched = true;
				result = true;
				try {
					sleep(40);
				} catch (InterruptedException e) {
				}
			} else if (ev.getAction() == android.view.MotionEvent.ACTION_UP) {
				touched = false;
				touchReleased = true;
				touchX = -1;
				touchY = -1;
				// (int) -1.0f is -1, so slot 0 reads as empty after a release.
				mTouchX[0] = (int) touchX;
				mTouchY[0] = (int) touchY;
				result = true;
				try {
					sleep(40);
				} catch (InterruptedException e) {
				}
			} else {
				result = false;
				try {
					sleep(40);
				} catch (InterruptedException e) {
				}
			}

			return result;
		}
	}

	// MULTITOUCH THREAD CLASS
	class MultiTouchThread extends Thread {

		/**
		 * Polled by run every 64 ms; stopThreads clears it and then joins the thread.
		 */
		public boolean isRunning = false;

		public MultiTouchThread() {

		}

		@Override
		public void run() {
			while (isRunning) {
				try {
					sleep(64);
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * Handles each masked action in turn: down, move and pointer-down store the pointer's
		 * position in the slot for its pointer id, while cancel, up and pointer-up write -1 there.
		 * touchX and touchY follow the last pointer that changed. It always returns true, and like
		 * TouchThread it pauses the calling thread for 40 ms.
		 */
		boolean onTouchEvent(android.view.MotionEvent ev) {

			final int evt = ev.getAction();
			if ((evt & android.view.MotionEvent.ACTION_MASK) == android.view.MotionEvent.ACTION_DOWN) { // 0
				// The index comes from the pointer bits of the action; those bits are 0 for a
				// plain ACTION_DOWN, so the pointer at index 0 is read.
				final int pointerIndex = (evt & android.view.MotionEvent.ACTION_POINTER_ID_MASK) >> android.view.MotionEvent.ACTION_POINTER_ID_SHIFT;
				final float x = ev.getX(pointerIndex);
				final float y = ev.getY(pointerIndex);

				touched = true;
				touchX = x;
				touchY = y;

				if (pointerIndex != -1) {
					// Pointer ids index the 24-slot arrays directly, so ids must stay below 24.
					int id = ev.getPointerId(pointerIndex);
					mTouchX[id] = (int) x;
					mTouchY[id] = (int) y;
				}
			}
			if ((evt & android.view.MotionEvent.ACTION_MASK) == android.view.MotionEvent.ACTION_MOVE) { // 2
				// The pointer bits are 0 for ACTION_MOVE as well, so a move stores only the
				// pointer at index 0.
				final int pointerIndex = (evt & android.view.MotionEvent.ACTION_POINTER_ID_MASK) >> android.view.MotionEvent.ACTION_POINTER_ID_SHIFT;
				if (pointerIndex != -1) {
					final float x = ev.getX(pointerIndex);
					final float y = ev.getY(pointerIndex);
					touched = true;
					touchX = (int) x;
					touchY = (int) y;
					int id = ev.getPointerId(pointerIndex);
					mTouchX[id] = (int) x;
					mTouchY[id] = (int) y;

				} // if event we're responding to

			} // if DRAGGING

			if ((evt & android.view.MotionEvent.ACTION_MASK) == android.view.MotionEvent.ACTION_CANCEL) { // 3
				final int pointerIndex = (evt & android.view.MotionEvent.ACTION_POINTER_ID_MASK) >> android.view.MotionEvent.ACTION_POINTER_ID_SHIFT;
				touchReleased = true;
				touched = false;
				touchX = -1;
				touchY = -1;

				if (pointerIndex != -1) {
					int id = ev.getPointerId(pointerIndex);
					mTouchX[id] = -1;
					mTouchY[id] = -1;
				}
			}

			if ((evt & android.view.MotionEvent.ACTION_MASK) == android.view.MotionEvent.ACTION_POINTER_DOWN) { // 5
				final int pointerIndex = (evt & android.view.MotionEvent.ACTION_POINTER_ID_MASK) >> android.view.MotionEvent.ACTION_POINTER_ID_SHIFT;

				if (pointerIndex != -1) {

					touchX = (int) ev.getX(pointerIndex);
					touchY = (int) ev.getY(pointerIndex);
					int id = ev.getPointerId(pointerIndex);
					mTouchX[id] = (int) ev.getX(pointerIndex);
					mTouchY[id] = (int) ev.getY(pointerIndex);
					touched = true;
				}
			}

			if ((evt & android.view.MotionEvent.ACTION_MASK) == android.view.MotionEvent.ACTION_POINTER_UP) { // 6
				// Lifting one finger while others stay down clears touchX and touchY but leaves
				// touched true; touched is cleared only by the final ACTION_UP or by a cancel.
				touchX = -1;
				touchY = -1;
				final int pointerIndex = (evt & android.view.MotionEvent.ACTION_POINTER_ID_MASK) >> android.view.MotionEvent.ACTION_POINTER_ID_SHIFT;
				if (pointerIndex != -1) {
					int id = ev.getPointerId(pointerIndex);
					mTouchX[id] = -1;
					mTouchY[id] = -1;
				}

			} // if POINTER UP

			if ((evt & android.view.MotionEvent.ACTION_MASK) == android.view.MotionEvent.ACTION_UP) { // 1
				final int pointerIndex = (evt & android.view.MotionEvent.ACTION_POINTER_ID_MASK) >> android.view.MotionEvent.ACTION_POINTER_ID_SHIFT;
				touchReleased = true;
				touched = false;
				touchX = -1;
				touchY = -1;

				if (pointerIndex != -1) {
					int id = ev.getPointerId(pointerIndex);
					mTouchX[id] = -1;
					mTouchY[id] = -1;
				}
			}

			try {
				sleep(40);
			} catch (InterruptedException e) {
			}
			return true;
		}

	}

	// GAME LOOP THREAD
	class MainThread extends Thread {

		public boolean isRunning = false;

		/**
		 * Stores the holder in the outer field, which run then locks and synchronizes on in every
		 * frame.
		 */
		public MainThread(SurfaceHolder surfaceHolder) {
			mSurfaceHolder = surfaceHolder;
		}

		/**
		 * Each frame bumps worldTicks, locks the canvas, runs one hook while holding the holder's
		 * monitor, and posts the canvas. It then updates the one-second flag, applies the input
		 * timeout, and sleeps to pace the frame.
		 */
		@Override
		public void run() {

			loopPause = System.currentTimeMillis();
			while (isRunning) {
				loopStart = System.currentTimeMillis();
				worldTicks++;
				if (worldTicks > 1000) {
					worldTicks = 0;
				}
				// Cleared first so that, if lockCanvas throws, the finally block does not post the
				// previous frame's canvas.
				theCanvas = null;
				try {
					// lockCanvas returns null when the surface is not ready, so a hook may see
					// theCanvas as null; the finally block posts only a canvas it actually
					// obtained.
					theCanvas = mSurfaceHolder.lockCanvas(null);

					// The holder's monitor is held while the hook runs, so any code that
					// synchronizes on the same holder waits for the frame to finish.
					synchronized (mSurfaceHolder) {

						switch (GameState) {

						case INGAME:
							GameLoop();
							break;

						default:
							LogicLoop();
							break;
						}
					} // synch

				} finally {
					if (theCanvas != null) {
						mSurfaceHolder.unlockCanvasAndPost(theCanvas);
					}
				}

				loopEnd = System.currentTimeMillis();
				// secondPassed is only set here and this class never clears it. With 16 ms frames
				// it first turns true after roughly 63 frames.
				if (loopEnd - loopPause > 1000) {
					secondPassed = true;
					loopPause = loopEnd;
				}

				// after 5 seconds without key input, release the control scheme lock
				long newEvent = System.currentTimeMillis();
				// The reset also clears keyBoardOut, which only isGreenThrottle or isMoga can keep
				// set. It repeats on every frame until a key event refreshes lastEvent.
				if (newEvent - lastEvent > 5000) {
					autoForceScheme = -1;
					keyBoardOut = false;
					if (isGreenThrottle) {
						keyBoardOut = true;
					} else if (isMoga) {
						keyBoardOut = true;
					} else if (isOuya) {
						keyBoardOut = true;
					}
				}

				// aim for roughly 16ms per frame
				int fpsSleep = 2;
				// loopEnd is taken after the canvas is posted, so the frame's own drawing time
				// counts. Example: a 10 ms frame sleeps 6 ms, while a frame of 16 ms or more still
				// sleeps 2 ms.
				if (loopEnd - loopStart < 16) {
					fpsSleep = 16 - (int) (loopEnd - loopStart);
				}
				try {
					sleep(fpsSleep);
				} catch (InterruptedException e) {
				}
			} // while running
		}

	}
}
