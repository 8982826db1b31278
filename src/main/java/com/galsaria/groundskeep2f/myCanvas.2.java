package com.galsaria.groundskeep2f;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;
import com.galsaria.game.GameHelper;

/**
 * Screen state machine for the game. Each frame, LogicLoop runs the branch for GameState and draws
 * into a low-resolution buffer of lowDisplayW x lowDisplayH. That buffer is scaled up to the real
 * display at the end of the frame. Positions below are in buffer pixels. Every branch shares the
 * static scratch values tx, ty and tx2 and the dest/src rects, so each draw must set them again.
 */
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {

    public static int animChapterFade;
    public static int animID;
    public static int animScene;
    public static int animWorldcount;
    /**
     * When true, a finished story animation chains into the next chapter instead of handing back
     * to gameplay.
     */
    public static boolean backToOptions;
    static Canvas bufferCanvas;
    /**
     * Alpha of the black overlay in the story scene, stepped by 4 toward fadeoutTarget. Alpha 0
     * with target 0 is the only idle state.
     */
    public static int fadeoutAlpha;
    public static int fadeoutTarget;
    static boolean foundFirst;
    static Bitmap imgCanvas;
    /**
     * Size of the low-resolution buffer that menus, scenes and hit tests are laid out against.
     */
    static int lowDisplayH;
    static int lowDisplayW;
    static int menuSelected;
    /**
     * 0 shows the quit button. Any other value means quit was asked for once, and the next quit
     * press returns to the main menu.
     */
    static int pauseQuitsure;
    static Bitmap splash;
    static Bitmap[] sprites;
    /**
     * Index 0 to 3 of the on-screen control being dragged in the controls setup, or -1 when none
     * is held.
     */
    static int touchSelected;
    /**
     * Offset from the finger to the dragged control's corner. This keeps the grab point under the
     * finger instead of snapping the corner to it.
     */
    static int touchSelectedTx;
    static int touchSelectedTy;
    static int tx;
    static int tx2;
    static int ty;
    static int unlockDelay;
    static int unlockID;
    static int unlockX;
    static int unlockXSpeed;
    /**
     * myWorld.worldAge to put back when a story animation hands over to gameplay, because the
     * animation scripts also read and reset worldAge.
     */
    static int worldAgePreAnimation;

    /**
     * Fixed pool of 320 effect slots. Entries are flagged deleted rather than removed, which the
     * unlock scene relies on when it scans the whole array.
     */
    static FX[] fxList = new FX[320];
    static Player myPlayer = new Player(1);
    static Player myPlayer2 = new Player(2);
    /**
     * Six slots, but this file only updates and draws indices 0 to 3, and only during story
     * animations.
     */
    static Player[] myAvatars = new Player[6];

	static TileMap myWorld = new TileMap();
    static Rect dest = new Rect();
    static Rect src = new Rect();

    /**
     * Sound ids passed to playSound. The story scripts also pass raw ids 101 to 110.
     */
    public static int FX_BONES = 17;
    public static int FX_HEART = 18;
    public static int FX_TURRETLIFE = 40;
    public static int FX_BITBOUNCE = 47;
    public static int FX_TELEPORT = 51;

	PlayerProfile activePlayer;

    Bitmap gtImage;

    public GameHelper mHelper;

    Bitmap nvidiaImage;

    float percent;

    Bitmap powerAImage;
    Bitmap powerAProImage;

    int splashAlpha;
    boolean splashDone;
    int splashFrame;
    int splashY;
    int splashYSpeed;

    Bitmap xperiaImage;

    final Handler adHandler;
    final Runnable appRater;
    final Runnable hideAds;

    /**
     * Six-digit buffer filled by setDigits. The renderers read index 0 as the most significant
     * digit and index 5 as the last.
     */
    int[] digitsboard;

    /**
     * Music volume target followed through crossFadeMusic. It is 0.7 while playing and 0 during a
     * story fade-out.
     */
    public float mainMusicTarget;

    /**
     * Player states copied back into myPlayer and myPlayer2 once a story animation fades out into
     * play.
     */
    Player myPlayerClone;
    Player myPlayerClone2;

    final Runnable googlePlusStart;
    final Runnable googlePlusLogin;
    final Runnable googlePlusLeaderboard;
    final Runnable googlePlusAchievements;

	/**
	 * Per-frame logic and rendering for every screen. touchX and touchY are rebuilt each frame and
	 * stay -1 while no finger is down.
	 */
	@Override
	public final void LogicLoop() {
        touchX = -1.0F;
        touchY = -1.0F;

        // scale the raw touch position down to the low resolution buffer
        if (mTouchX[0] >= 0 && mTouchY[0] >= 0) {
            // Converts through a percentage of the display size. On a 960-wide display with a
            // 240-wide buffer, a touch at x 480 is 50 percent and becomes 120. The maths is in
            // float, so results can be fractional.
            touchY = lowDisplayH / 100.0F * (100.0F / displayH * mTouchY[0]);
            touchX = lowDisplayW / 100.0F * (100.0F / displayW * mTouchX[0]);
        }

		switch(GameState) {

            case 40: // setup

                init();
                break;

            case 41: // Splashscreen

                // The splash draws straight onto the display canvas at full resolution over a
                // white fill. The end-of-frame scale-up is skipped in this state so it does not
                // paint over it.
                myPaint.setARGB(255, 255, 255, 255);
                theCanvas.drawPaint(myPaint);
                myPaint.setAlpha(splashAlpha);

                // Alpha rises by 32 per frame and is capped at 255, so it is fully opaque after 8
                // frames.
                if (!splashDone || splashAlpha < 255) {
                    splashAlpha += 32;
                    if (splashAlpha > 255) {
                        splashAlpha = 255;
                    }
                }

                if (!splashDone) {
                    // The strip holds six 16px frames at x 0 to 80. Reaching 96 wraps to the first
                    // frame and marks the splash done, so the step has to divide 96 exactly or
                    // splashDone is never set.
                    splashFrame += 16;
                    if (splashFrame == 96) {
                        splashFrame = 0;
                        splashDone = true;
                    }
                }

                // The falling speed is capped at 6. On reaching y 0 the speed is halved and
                // reversed, so 6 becomes -3 and each bounce is lower until a speed of 1 halves to
                // 0.
                if (splashYSpeed < 6) {
                    splashYSpeed++;
                }
                splashY += splashYSpeed;
                if (splashY >= 0) {
                    splashY = 0;
                    splashYSpeed = -(splashYSpeed >> 1);
                }


                // One 16x16 frame is scaled 9x to 144x144. It is centred by its half width of 72
                // and raised 96 above the centre plus the bounce offset.
                tx = (displayW >> 1) - 72;
                ty = (displayH >> 1) - 96 + splashY;
                dest.set(tx, ty, tx + 144, ty + 144);
                src.set(splashFrame, 0, splashFrame + 16, 16);
                theCanvas.drawBitmap(splash, src, dest, myPaint);

                // The 122x26 logo strip is doubled to 244x52 and centred by its half width of 122.
                tx = (displayW >> 1) - 122;
                ty = (displayH >> 1) + 60;
                dest.set(tx, ty, tx + 244, ty + 52);
                src.set(0, 16, 122, 42);
                theCanvas.drawBitmap(splash, src, dest, myPaint);

                // Leaves after more than 48 ticks and one full frame cycle. A stick position of
                // -999 on both axes marks controls that were never set up, so defaults are laid
                // out for the buffer size before the menu opens.
                if (worldTicks > 48 && splashDone) {
                    if (activePlayer.stickX[0] == -999 && activePlayer.stickY[0] == -999) {
                        activePlayer.resetControls(lowDisplayW, lowDisplayH);
                    }
					adHandler.post(this.appRater);
					adHandler.post(this.googlePlusStart);
					initMenu();
                }

                break;

            case 42: // game menu


                // The music cross-fade is stepped only on every 8th tick, which sets how fast it
                // fades.
                if (worldTicks % 8 == 0) {
                    crossFadeMusic();
                }

                drawBackground();

                // The Locked flags make a held key move the selection once instead of every frame.
                // The entries are clamped to 1..3.
                if (upPressed && !upLocked) {
                    upLocked = true;
                    if (menuSelected > 1) {
                        menuSelected--;
                    }
                } else if (downPressed && !downLocked) {
                    downLocked = true;
                    if (isDemo) {
                        if (menuSelected < 3) {
                            menuSelected++;
                        }
                    } else {
                        if (menuSelected < 3) {
                            menuSelected++;
                        }
                    }
                }
				ty = 48;

				// Entries sit 18px apart from y 32. Their labels start 4px left of the centre.
				tx = (lowDisplayW >> 1) - 4;
				ty = 32;

				// new game
				if (menuSelected != 1) {
					myPaint.setAlpha(120);
				}
				dest.set(tx, ty, tx + 23, ty + 5);
				src.set(15, 27, 38, 32);
				bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
				myPaint.setAlpha(255);

				// The selection marker has three parts: a 96x13 box behind the label, a 17px line
				// out to the left, and a 1px line from ty+1 down to y 81. That last line is 80 -
				// ty long, e.g. 48 for the entry at y 32 and 12 for the one at y 68. The source
				// rect has the same height, so nothing is stretched.
				if (menuSelected == 1) {
					dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
					src.set(0, 66, 96, 79);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
					src.set(0, 53, 17, 54);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
					src.set(127, 30, 128, 80 - ty + 30);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

				}

                // Fires on a tap over the label area or on the action button with this entry
                // highlighted. Whichever input triggered it is consumed, by locking the button or
                // clearing touchReleased, so no later hit test in the same frame can fire on it
                // again.
                if ((touchReleased && touchX >= tx - 24 && touchY >= ty - 8 && touchX < tx + 70 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 1)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    playSound(FX_BONES);
					stopBackground();
					initNewGame();
                }

                // options
				tx = (lowDisplayW >> 1) - 4;
				ty += 18;
				if (menuSelected != 2) {
					myPaint.setAlpha(120);
				}
				dest.set(tx, ty, tx + 41, ty + 5);
				src.set(15, 33, 56, 38);
				bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
				myPaint.setAlpha(255);

				if (menuSelected == 2) {

					dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
					src.set(0, 66, 96, 79);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
					src.set(0, 53, 17, 54);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
					src.set(127, 30, 128, 80 - ty + 30);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

				}
                if ((touchReleased && touchX >= tx - 24 && touchY >= ty - 8 && touchX < tx + 80 && touchY <= ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 2)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    playSound(FX_BONES);
					// Opens the options menu with its first entry highlighted.
					menuSelected = 1;
					GameState = 57;
                }

                // google play
				tx = (lowDisplayW >> 1) - 4;
				ty += 18;

				if (menuSelected != 3) {
					myPaint.setAlpha(120);
				}
                // The label art depends on the sign-in state. The hit box is the same either way.
                if (!mHelper.isSignedIn()) {
                    dest.set(tx, ty, tx + 29, ty + 5);
                    src.set(94, 119, 123, 124);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                } else {
                    dest.set(tx, ty, tx + 65, ty + 5);
                    src.set(60, 55, 125, 60);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                }
                myPaint.setAlpha(255);

				if (menuSelected == 3) {

					dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
					src.set(0, 66, 96, 79);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
					src.set(0, 53, 17, 54);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
					src.set(127, 30, 128, 80 - ty + 30);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

				}

                if ((touchReleased && touchX >= tx - 24 && touchY >= ty - 8 && touchX < tx + 80 && touchY <= ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 3)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    playSound(FX_BONES);
					// Signed in opens achievements, otherwise sign-in starts. Both are posted to
					// adHandler, so they run on that handler's thread instead of inside the game
					// loop.
					if (mHelper.isSignedIn()) {
						adHandler.post(this.googlePlusAchievements);
					} else {
						adHandler.post(this.googlePlusLogin);
					}
                }

                // render score
                tx = (lowDisplayW >> 1) - 95;
                // Score panel: the 116x26 art on the left, a divider 120px to the right of it,
                // then the best score and the completion line.
                ty = 110;
                dest.set(tx, ty, tx + 116, ty + 26);
                src.set(0, 0, 116, 26);
                bufferCanvas.drawBitmap(sprites[31], src, dest, myPaint);
                myPaint.setAlpha(120);

                tx += 120;
                ty = 110;
                dest.set(tx, ty, tx + 1, ty + 19);
                src.set(127, 30, 128, 49);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                tx += 3;
                tx2 = tx;

				ty = 110;

                dest.set(tx, ty, tx + 23, ty + 5);
                src.set(15, 21, 38, 26);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                // Digits are drawn from the first non-zero one onward. Index 5 is always drawn, so
                // a score of zero shows as "0". Each glyph is 5px wide, taken at x = digit * 5 in
                // the row at y 55, and placed 6px apart. For example 407, stored as 000407, draws
                // three glyphs.
                setDigits(activePlayer.highScore, this.digitsboard);
                tx += 28;
                foundFirst = false;
                for (int i = 0; i < 6; i++) {
                    if (foundFirst || (this.digitsboard[i] != 0) || i == 5) {
                        foundFirst = true;
                        dest.set(tx, ty, tx + 5, ty + 5);
                        src.set((this.digitsboard[i] * 5), 55, (this.digitsboard[i] * 5) + 5, 60);
                        bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                        tx += 6;
                    }
                }

                ty += 8;
                tx = tx2;


                // percent is refreshed by calculateComplete each frame and truncated to a whole
                // number before drawing.
                calculateComplete();
                setDigits((int) percent, this.digitsboard);

                foundFirst = false;
                for (int i = 0; i < 6; i++) {
                    if (foundFirst || (this.digitsboard[i] != 0) || i == 5) {
                        foundFirst = true;
                        dest.set(tx, ty, tx + 5, ty + 5);
                        src.set((this.digitsboard[i] * 5), 55, (this.digitsboard[i] * 5) + 5, 60);
                        bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                        tx += 6;
                    }
                }
                // %
                dest.set(tx, ty, tx + 5, ty + 5);
                // The % sign is the glyph after 9 in the digit row, at x 50.
                src.set(50, 55, 55, 60);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                tx += 6;
                dest.set(tx, ty, tx + 48, ty + 5);
                src.set(0, 61, 48, 66);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                myPaint.setAlpha(255);

                if (isDemo) {
                    tx = tx2;
                    ty += 8;
                    dest.set(tx, ty, tx + 23, ty + 5);
                    src.set(93, 38, 116, 43);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                }


                // The shown best score counts up by 1 per frame toward the coins from the last
                // run. A new record therefore rolls up on screen and ends equal to the coins. The
                // game over screen does the same.
                if (activePlayer.highScore < myPlayer.coins) {
                    activePlayer.highScore++;
                }
                if (mHelper.isSignedIn()) {
                    ty += 8;
                    tx = tx2;
                    dest.set(tx, ty, tx + 41, ty + 5);
                    src.set(86, 135, 127, 140);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                    // The action-button path tests menuSelected 3, the same as the Google Play
                    // entry above. That entry runs first and locks the button, so the button never
                    // reaches this row. Only a tap here opens the leaderboard.
                    if ((touchReleased && touchX >= tx - 24 && touchY >= ty - 8 && touchX < tx + 80 && touchY <= ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 3)) {
                        if (actionButton2) {
                            actionButton2Locked = true;
                        } else {
                            touchReleased = false;
                        }
                        playSound(FX_BONES);
						adHandler.post(this.googlePlusLeaderboard);
                    }
                }


				if (backPressed && !backLocked) {
					backLocked = true;
					quit();
				}

                break;

            case 52: // start world

                // Clears the previous map before a new one is built. Settings are saved on every
                // world start.
                destroyMap();
                paused = false;
                unlockID = -1;
                activePlayer.saveSettings(getContext(), "groundkeep2");
                getMusic(true);
				mainMusicTarget = 0.7f;

                // pick the player sprite sheet for this world
				switch (myWorld.world) {
                    // Picks the player sheet for the world. A world outside 1..6 keeps whatever
                    // sheet is already in sprites[2].
                    case 1:
                        sprites[2] = BitmapFactory.decodeResource(res, R.drawable.p02);
                        break;
					case 2:
		                sprites[2] = BitmapFactory.decodeResource(res, R.drawable.p04);
		                break;
					case 3:
		                sprites[2] = BitmapFactory.decodeResource(res, R.drawable.p01);
		                break;
					case 4:
		                sprites[2] = BitmapFactory.decodeResource(res, R.drawable.p05);
		                break;
					case 5:
		                sprites[2] = BitmapFactory.decodeResource(res, R.drawable.p03);
		                break;
                    case 6:
                        sprites[2] = BitmapFactory.decodeResource(res, R.drawable.p06);
                        break;
                }

                // Level 0 of worlds 1 and 2 opens with a story animation instead of play. Other
                // worlds treat level 0 as level 1.
                if (myWorld.level == 0 && (myWorld.world == 1 || myWorld.world == 2)) {

                    initAnimation(myWorld.world);

                } else {

                if (myWorld.level == 0) {
                    myWorld.level = 1;
                }

                initWorld();
                GameState = 43;
                }

                // Adds one teleport particle for each index from 15 down to 0. This runs even
                // after initAnimation, at wherever myPlayer is at that point.
                for (int i = 16; --i >= 0;) {
                    fxAdd(myPlayer.x, myPlayer.y, 23, i);
                }
                playSound(FX_TELEPORT);
                // Forces one update with jump held before the first frame of play.
                myPlayer.jumpPressed = true;
                myPlayer.update(myWorld);
                playBackground();

                break;

            case 53: // pause menu



                // The pause screen draws the scene and status bar under its buttons. No update is
                // called here, so play stays frozen.
                renderScene();
                renderStatusBar();


                // PAUSE
				tx = (lowDisplayW >> 1) - 18;
				ty = lowDisplayH - 48;
				dest.set(tx, ty, tx + 36, ty + 5);
				src.set(60, 48, 96, 53);
				bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

				tx = 16;
				ty = lowDisplayH - 40;
                // With a controller, a button glyph is drawn first and the label moves 8px right.
                // On Xperia Play the glyph goes into the space left of the label instead.
                if (isNvidiaShield || isMoga) {
					dest.set(tx, ty, tx + 5, ty + 5);
					src.set(21, 9, 26, 14);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
					tx += 8;
                } else {
                    if (isXperiaPlay) {
						dest.set(tx - 8, ty, tx - 3, ty + 5);
						src.set(45, 15, 50, 20);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                    }
                }
				dest.set(tx, ty, tx + 23, ty + 5);
				src.set(15, 27, 38, 32);
				bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                // The resume hit box runs from the label down to the bottom edge. Only a touch or
                // the action button triggers it. If the menu key is down at that moment, the menu
                // key is locked instead of the action button.
                if ((touchReleased && touchX >= tx - 4 && touchY >= ty - 4 && touchX <= tx + 40 && touchY <= lowDisplayH) || (actionButton2 && !actionButton2Locked && menuSelected == 1)) {

                    if (menuPressed) {
						menuLocked = true;
                    } else if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
					paused = false;
					GameState = 43;
					mainMusicTarget = 0.7f;
					playBackground();
					adHandler.post(this.hideAds);
                }



                // Quitting takes two presses. The first only raises pauseQuitsure, which swaps in
                // the wider confirm label at lowDisplayW - 45. The second returns to the main
                // menu. The back key goes through the same two steps.
                if (pauseQuitsure == 0) {
					tx = lowDisplayW - 39;
					ty = lowDisplayH - 40;
                    if (isNvidiaShield || isMoga) {
						dest.set(tx, ty, tx + 5, ty + 5);
						src.set(15, 21, 20, 26);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
						tx += 8;
                    } else {
                        if (isXperiaPlay) {
							dest.set(tx - 8, ty, tx - 3, ty + 5);
							src.set(39, 9, 44, 14);
							bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                        }
                    }
					dest.set(tx, ty, tx + 23, ty + 5);
					src.set(0, 39, 23, 44);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                    if (touchReleased && touchX >= tx - 4 && touchY >= ty - 4 && touchX <= lowDisplayW && touchY <= lowDisplayH) {
                        touchReleased = false;
                        pauseQuitsure++;
                    }

                } else {
					tx = lowDisplayW - 45;
					ty = lowDisplayH - 40;
                    if (isNvidiaShield || isMoga) {
						dest.set(tx, ty, tx + 5, ty + 5);
						src.set(15, 21, 20, 26);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
						tx += 8;
                    } else {
                        if (isXperiaPlay) {
							dest.set(tx - 8, ty, tx - 3, ty + 5);
							src.set(39, 9, 44, 14);
							bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                        }
                    }
					dest.set(tx, ty, tx + 29, ty + 5);
					src.set(27, 39, 56, 44);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                    if (touchReleased && touchX >= tx - 4 && touchY >= ty - 4 && touchX <= lowDisplayW && touchY <= lowDisplayH) {
                        touchReleased = false;
						paused = false;
						adHandler.post(this.hideAds);
                        initMenu();
                    }
                }

                if (backPressed && !backLocked) {
                    backLocked = true;
                    if (pauseQuitsure == 0) {
                        pauseQuitsure += 1;
                    } else {
                        paused = false;
						initMenu();
                    }
                }

                break;

            // Game over: shows the run's coins and the best score, which counts up toward them, as
            // on the main menu.
            case 54:    // game over

                if (worldTicks % 8 == 0) {
                    crossFadeMusic();
                }

                drawBackgroundGameOver();

                tx = (lowDisplayW >> 1) - 24;
                ty = 16;
                dest.set(tx, ty, tx + 47, ty + 5);
                src.set(15, 9, 62, 14);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);


                // point display
                tx = (lowDisplayW >> 1) - 34;
                ty = 110;
                dest.set(tx, ty, tx + 29, ty + 5);
                src.set(15, 15, 44, 20);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                setDigits(myPlayer.coins, this.digitsboard);

                tx = (lowDisplayW >> 1) + 21;
                foundFirst = false;
                for (int i = 0; i < 6; i++) {
                    if (foundFirst || (this.digitsboard[i] != 0) || i == 5) {
                        foundFirst = true;
                        dest.set(tx, ty, tx + 5, ty + 5);
                        src.set((this.digitsboard[i] * 5), 55, (this.digitsboard[i] * 5) + 5, 60);
                        bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                        tx += 6;
                    }
                }

                tx = (lowDisplayW >> 1) - 34;
                ty += 7;
                dest.set(tx, ty, tx + 23, ty + 5);
                src.set(15, 21, 38, 26);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                setDigits(activePlayer.highScore, this.digitsboard);
                tx = (lowDisplayW >> 1) + 21;
                foundFirst = false;
                for (int i = 0; i < 6; i++) {
                    if (foundFirst || (this.digitsboard[i] != 0) || i == 5) {
                        foundFirst = true;
                        dest.set(tx, ty, tx + 5, ty + 5);
                        src.set((this.digitsboard[i] * 5), 55, (this.digitsboard[i] * 5) + 5, 60);
                        bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                        tx += 6;
                    }
                }

                if (activePlayer.highScore < myPlayer.coins) {
                    activePlayer.highScore++;
                }
                fxUpdate();
                fxRender(2, bufferCanvas); // top batch
                fxRender(0, bufferCanvas); // bottom batch 0

                // Leaves on a tap outside the top-left 16px corner, on the action button, or at
                // once when animScene is 999. In the demo, initMenu still runs first and the buy
                // screen then replaces the menu.
                if (animScene == 999 || ((touchReleased && touchX > 16 && touchY > 16) || (actionButton2 && !actionButton2Locked))) {

                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }

                    stopBackground();
                    destroyAnimation();
					initMenu();
                    if (isDemo) {
                        menuSelected = 1;
                        GameState = 61;
                    }
                }



                break;

            // Story animation: a scripted scene driven by animWorldcount, which goes up by 1 at
            // the end of every frame. All inputs are cleared first each frame. A pressed flag set
            // by the script therefore lasts one frame and must be set again every frame to keep an
            // avatar moving.
            case 55:    // story animation

				if (worldTicks % 8 == 0) {
	                crossFadeMusic();
	            }

				// clear all players controls
				myPlayer.leftPressed = false;
				myPlayer.rightPressed = false;
				myPlayer.actionPressed = false;
				myPlayer.jumpPressed = false;

				myPlayer2.leftPressed = false;
				myPlayer2.rightPressed = false;
				myPlayer2.actionPressed = false;
				myPlayer2.jumpPressed = false;

				for (int i = 4; --i >= 0;) {
					myAvatars[i].leftPressed = false;
					myAvatars[i].rightPressed = false;
					myAvatars[i].actionPressed = false;
					myAvatars[i].jumpPressed = false;
				}

				// follow our guy (for the backgrounds)
	            myWorld.worldOffsetX += ((myPlayer.x - 112) - myWorld.worldOffsetX) >> 2;
	            // Both camera axes ease a quarter of the remaining distance per frame toward the
	            // player minus (112, 80). From 0 toward 100 the offset goes 25, 43, 57.
	            myWorld.worldOffsetY += ((myPlayer.y - 80) - myWorld.worldOffsetY) >> 2;

				// While the player is above tile row 7 (y below 112 with 16px tiles), the vertical
				// offset is halved toward 0 each frame. It is set to 0 once it is 1 or less.
				if ((myPlayer.y >> 4) < 7) {
					if (myWorld.worldOffsetY > 1) {
						myWorld.worldOffsetY = (myWorld.worldOffsetY >> 1);
					} else {
						myWorld.worldOffsetY = 0;
					}
				}
				// Full black clear, because the chapter backdrop is drawn fresh every frame.
				myPaint.setARGB(255, 0, 0, 0);
				bufferCanvas.drawPaint(myPaint);


				// animID selects the chapter. Each chapter draws fixed backdrop art, then runs an
				// animScene sub-script.
				switch(animID) {
					case 1:
							// constant BG
							myWorld.worldOffsetX = 0;
							tx = (lowDisplayW >> 1) - 76 + myWorld.shakeR;
							ty = 86 + myWorld.shakeR;
							dest.set(tx, ty, tx + 152, ty + 18);
							src.set(48, 85, 200, 103);
							bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);
			                tx += 12;
							ty -= 20;
							dest.set(tx, ty, tx + 109, ty + 29);
							src.set(0, 111, 109, 140);
							bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);



						switch(animScene) {

							// Avatar 1 walks in after tick 140 and avatar 0 after tick 256. Once
							// avatar 0 reaches its mark, scene 3 starts with the counter back at
							// 0.
							case 1:

								if (animWorldcount > 140 && myAvatars[1].x > (lowDisplayW >> 1) + 36) {
									myAvatars[1].leftPressed = true;
									myAvatars[1].maxSpeed = 8;
								}

								// player 1 can arrive
								if (animWorldcount > 256) {
									if (myAvatars[0].x < (lowDisplayW >> 1) - 34) {
										myAvatars[0].rightPressed = true;
										myAvatars[0].maxSpeed = 16;
									} else {
										animScene = 3;
										animWorldcount = 0;
									}
								}

								break;

							case 3:

								// Each == cue fires on exactly one tick. The walking ranges sit in
								// the same else-if chain, so order decides which branch wins on a
								// shared tick.
								if (animWorldcount == 1) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 40, 20, 15);
									playSound(101);
									myAvatars[0].openMouth = 32;
									myPlayer.x = 160;
									monsterAdd(24, 0, 0, 9, 0);

								} else if (animWorldcount == 40) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 30, 20, 16);
									myAvatars[0].openMouth = 32;

								} else if (animWorldcount > 40 && animWorldcount < 120) {

									if (myAvatars[1].x > (lowDisplayW >> 1)) {
										myAvatars[1].leftPressed = true;
										myAvatars[1].maxSpeed = 16;
									}

								} else if (animWorldcount == 130) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 40, 20, 17);
									myAvatars[1].openMouth = 48;
									playSound(102);

								} else if (animWorldcount == 230) {
									monsterAdd(24, 0, 0, 9, 0);
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 20, 20, 18);
									myAvatars[0].openMouth = 32;
									playSound(103);
								} else if (animWorldcount == 330) {
									fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 10, 20, 19);
									fxAdd(myAvatars[0].x + 5 + 57, myAvatars[0].y - 10, 20, 20);
									myAvatars[0].openMouth = 96;

								} else if (animWorldcount == 460) {
									monsterAdd(24, 0, 0, 9, 0);
									bulletAdd(2, 8, myAvatars[0].x - 12, 0, 1);

								} else if (animWorldcount == 480) {

									myAvatars[0].die(myWorld);
									myWorld.SlowMotion = false;
									myWorld.slowMoFactor = 0;
									myWorld.slowMoCountdown = 0;

								} else if (animWorldcount == 490) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 40, 20, 22);
									myAvatars[1].openMouth = 32;
									playSound(104);

								} else if (animWorldcount == 550) {
									myAvatars[1].myDirection = 1;
									fxAdd(myAvatars[1].x + 2, myAvatars[1].y - 30, 20, 23);

								} else if (animWorldcount == 600) {
									myAvatars[1].myDirection = -1;

								} else if (animWorldcount == 650) {
									fxAdd(myAvatars[1].x + 2, myAvatars[1].y - 30, 20, 21);
									myAvatars[1].openMouth = 32;
									playSound(105);

								} else if (animWorldcount == 700) {
									// Starting a fade from 0 to 255 is what ends the chapter. The
									// end is handled when the fade completes, further down.
									fadeoutAlpha = 0;
									fadeoutTarget = 255;
								}

								break;
						}
						break;

					case 2:

						// constant BG
						myWorld.worldOffsetX = 0;
						tx = (lowDisplayW >> 1) - 76;
						ty = 86;
						dest.set(tx, ty, tx + 152, ty + 18);
						src.set(48, 28, 200, 46);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);
		                tx = 52;
						ty = 13;
						dest.set(tx, ty, tx + 48, ty + 83);
						src.set(0, 28, 48, 111);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						// These effects are added on every frame this chapter runs, as are the two
						// under the avatars after the scene switch.
						fxAdd(tx + 41, ty + 58, 24, 0);
						fxAdd(tx + 9, ty, 24, 1);
						fxAdd(tx + 15, ty - 4, 24, 1);
						fxAdd(tx + 21, ty + 1, 24, 1);

						switch(animScene) {
							case 2:
								if (animWorldcount == 14) {
									fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 50, 20, 1);
									playSound(101);
									myAvatars[0].openMouth = 32;
								} else if (animWorldcount == 124) {
									fxAdd(myAvatars[1].x + 25, myAvatars[1].y - 15, 20, 6);
									playSound(102);
								} else if (animWorldcount == 204) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 45, 20, 2);
									myAvatars[0].openMouth = 64;
									playSound(103);
								} else if (animWorldcount == 294) {
									fxAdd(myAvatars[1].x - 5, myAvatars[1].y - 10, 20, 7);
									myAvatars[1].openMouth = 32;
									playSound(104);
								} else if (animWorldcount == 394) {
									myAvatars[0].myDirection = 1;
									fxAdd(myAvatars[0].x + 7, myAvatars[0].y - 40, 20, 3);
									myAvatars[0].openMouth = 64;
									playSound(105);
								} else if (animWorldcount > 394 && animWorldcount < 480) {
									if (myAvatars[0].x < (lowDisplayW >> 1) - 12) {
										myAvatars[0].rightPressed = true;
										myAvatars[0].maxSpeed = 8;
									}
								} else if (animWorldcount == 494) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 32, 20, 4);
									myAvatars[0].openMouth = 64;
									playSound(106);
								} else if (animWorldcount == 554) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 20, 20, 5);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 704) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 50, 20, 8);
									myAvatars[0].openMouth = 64;
									playSound(107);
								} else if (animWorldcount == 804) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 45, 20, 9);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 884) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 10, 20, 10);
									myAvatars[1].openMouth = 32;
									playSound(108);
									myAvatars[0].myDirection = 1;

								} else if (animWorldcount == 900) {
									tx = ((lowDisplayW >> 1) + 80) >> 4;
									monsterAdd(14, ((lowDisplayW >> 1) + 78) >> 4, -12, 6, 0);
								} else if (animWorldcount == 904) {
									monsterAdd(14, ((lowDisplayW >> 1) + 78) >> 4, -12, 6, 0);
								} else if (animWorldcount == 908) {
									monsterAdd(14, ((lowDisplayW >> 1) + 78) >> 4, -12, 6, 0);
								} else if (animWorldcount == 940) {
									myAvatars[0].myDirection = 1;
									myAvatars[1].myDirection = 1;
									myAvatars[1].setWeapon(1);

								} else if (animWorldcount > 942 && animWorldcount < 1100) {

									// Ammo is refilled every frame so avatar 1 fires without a
									// break across the whole range.
									myAvatars[1].actionPressed = true;
									myAvatars[1].ammo = myAvatars[1].maxAmmo;
									if (myAvatars[1].x < 129) {
										myAvatars[1].rightPressed = true;
									}
									if (myAvatars[0].x > (lowDisplayW >> 1) - 24) {
										myAvatars[0].leftPressed = true;
										myAvatars[0].maxSpeed = 16;
									} else {
										myAvatars[0].myDirection = 1;
									}

								} else if (animWorldcount == 1200) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 55, 20, 11);
									myAvatars[0].openMouth = 32;
									playSound(109);
									myAvatars[1].weaponVertical = true;
									myAvatars[0].myDirection = 1;
								} else if (animWorldcount == 1300) {
									myAvatars[1].myDirection = -1;
									myAvatars[1].weaponVertical = false;
									fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 45, 20, 12);
									myAvatars[0].openMouth = 64;
									playSound(110);
								} else if (animWorldcount == 1350) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 35, 20, 14);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 1400) {
									myAvatars[0].myDirection = -1;
									fxAdd(myAvatars[0].x, myAvatars[0].y - 25, 20, 13);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 1460) {
									fadeoutAlpha = 0;
									fadeoutTarget = 255;
								} else if (animWorldcount > 1460) {
									myAvatars[1].rightPressed = true;
								}

								break;

							case 1:

								// walk the second avatar in to its spot
				                if (myAvatars[1].x > (lowDisplayW >> 1) + 9) {
									myAvatars[1].leftPressed = true;
									myAvatars[1].maxSpeed = 16;
				                } else {
									animScene = 2;
									animWorldcount = 0;
				                }

								break;
						}
							fxAdd(myAvatars[0].x + 4, myAvatars[0].y + 14, 24, 2);
							fxAdd(myAvatars[1].x + 4, myAvatars[1].y + 14, 24, 2);
						break;

					case 3:

						// constant BG
						myWorld.worldOffsetX = 0;
						tx = (lowDisplayW >> 1) - 76 + myWorld.shakeR;
						ty = 86 + myWorld.shakeR;
						dest.set(tx, ty, tx + 152, ty + 18);
						src.set(116, 122, 268, 140);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx += 11;
						ty -= 4;
						dest.set(tx, ty, tx+23, ty + 13);
						src.set(110,103,133, 116);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx += 35;
						ty -= 5;
						dest.set(tx, ty, tx+42, ty + 13);
						src.set(135,103,177, 116);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx += 58;
						ty += 9;
						dest.set(tx, ty, tx+12, ty + 8);
						src.set(183, 71, 195, 79);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx += 13;
						ty -= 4;

						dest.set(tx, ty, tx+29, ty + 14);
						src.set(178,103,206, 117);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx = (lowDisplayW >> 1) - 12 + myWorld.shakeR;
						ty = 90 + myWorld.shakeR;

				        dest.set(tx, ty, tx + 29, ty + 7);
				        src.set(195, 71, 224, 78);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						switch(animScene) {
							case 2:


								if (animWorldcount == 1) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 50, 20, 37);
									myAvatars[0].openMouth = 16;
									playSound(101);
								} else if (animWorldcount == 20) {
									myAvatars[0].myDirection = -1;
								} else if (animWorldcount == 80) {
									myAvatars[0].myDirection = 1;
								} else if (animWorldcount == 100) {
									fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 30, 20, 38);
									myAvatars[0].openMouth = 16;
								} else if (animWorldcount == 200) {
									fxAdd(myAvatars[1].x + 5, myAvatars[1].y - 50, 20, 39);
									fxAdd(myAvatars[1].x + 6, myAvatars[1].y - 40, 20, 40);
									myAvatars[1].openMouth = 96;
									playSound(102);

								} else if (animWorldcount == 310) {
									fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 50, 20, 33);
									myAvatars[0].openMouth = 32;
									playSound(103);
								} else if (animWorldcount == 380) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 38, 20, 41);
									myAvatars[0].openMouth = 96;
								} else if (animWorldcount == 480) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 30, 20, 42);
								} else if (animWorldcount == 560) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 25, 20, 43);
									myAvatars[0].openMouth = 16;
									playSound(104);


								} else if (animWorldcount > 480 && animWorldcount < 600) {



									// Tick 560 matches the cue above first, so on that frame
									// avatar 0 gets no left input. The walk resumes on tick 561.
									if (myAvatars[0].x > (lowDisplayW >> 1) - 48) {
										myAvatars[0].leftPressed = true;
										myAvatars[0].maxSpeed = 8;

									}

								} else if (animWorldcount == 700) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 50, 20, 44);
									myAvatars[0].openMouth = 96;
									myAvatars[0].myDirection = 1;
								} else if (animWorldcount == 750) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 44, 20, 46);
								} else if (animWorldcount == 850) {
									fxAdd(myAvatars[0].x + 20, myAvatars[0].y - 38, 20, 47);
								} else if (animWorldcount > 850 && animWorldcount < 950) {
									if (myAvatars[0].x < (lowDisplayW >> 1) - 32) {
										myAvatars[0].rightPressed = true;
										myAvatars[0].maxSpeed = 8;

									}
								} else if (animWorldcount == 970) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 15, 20, 45);
									myAvatars[1].openMouth = 48;
									playSound(105);
								} else if (animWorldcount == 1070) {
									fxAdd(myAvatars[0].x + 20, myAvatars[0].y - 10, 20, 48);
									myAvatars[0].openMouth = 16;
									playSound(107);
								} else if (animWorldcount == 1110) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 10, 20, 23);
								} else if (animWorldcount == 1210) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 20, 20, 49);
									myAvatars[1].openMouth = 80;
									playSound(106);
								} else if (animWorldcount > 1210 && animWorldcount < 1310) {
									if (myAvatars[1].x > (lowDisplayW >> 1) - 4) {
										myAvatars[1].leftPressed = true;
										myAvatars[1].maxSpeed = 8;

									}
								} else if (animWorldcount == 1312) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 12, 20, 50);
								} else if (animWorldcount == 1450) {
									fadeoutAlpha = 0;
									fadeoutTarget = 255;

								}




								break;

							case 1:
								if (myAvatars[0].x < (lowDisplayW >> 1) - 32) {
									myAvatars[0].rightPressed = true;
									myAvatars[0].maxSpeed = 8;
			                	} else {
									animScene = 2;
									animWorldcount = 0;
			                	}


							break;

						}
						fxAdd(myAvatars[0].x + 4, myAvatars[0].y + 14, 24, 2);
						fxAdd(myAvatars[1].x + 4, myAvatars[1].y + 14, 24, 2);

						break;

					case 4:

						// constant BG
						myWorld.worldOffsetX = 0;
						tx = (lowDisplayW >> 1) - 76 + myWorld.shakeR;
						ty = 86 + myWorld.shakeR;
						dest.set(tx, ty, tx + 152, ty + 18);
						src.set(48, 85, 200, 103);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx += 27;
						ty += 4;
						dest.set(tx, ty, tx+11, ty + 6);
						src.set(212,65,223, 71);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx += 34;
						ty -= 21;
						dest.set(tx, ty, tx+17, ty + 28);
						src.set(224, 43, 241, 71);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);
						fxAdd(tx + 4, ty + 26, 24, 2);

						switch(animScene) {
							case 1: // turrets birth balls

								// The first two scenes of this chapter time off myWorld.worldAge
								// rather than animWorldcount. worldAge is reset to 0 when scene 2
								// starts.
								if (myWorld.worldAge == 1) {
									playSound(FX_TURRETLIFE);
								}
								if (myWorld.worldAge < 256) {
					                tx = (lowDisplayW >> 1) - 80;
									ty = 74;
							        // Spawns a spark every 8 ticks and a ball every 24 ticks, both
							        // at random spots offset from (tx, ty).
							        if (myWorld.worldAge % 8 == 0) {
										fxAdd(tx + getRandom(18), ty + getRandom(16), 17, 0);
							        }
									if (myWorld.worldAge % 24 == 0) {
										playSound(FX_BITBOUNCE);
										monsterAdd(19, tx + getRandom(18), ty + getRandom(16) - 8, 6, 0);
									}
								} else {
									animScene = 2;
									myWorld.worldAge = 0;
								}

								break;

							case 2:

								if (myWorld.worldAge < 180) {
					                tx = (lowDisplayW >> 1) - 80;
									ty = 74;
							        if (myWorld.worldAge % 8 == 0) {
										fxAdd(tx + getRandom(18), ty + getRandom(16), 17, 0);
							        }
									if (myWorld.worldAge % 24 == 0) {
										playSound(FX_BITBOUNCE);
										monsterAdd(19, tx + getRandom(18), ty + getRandom(16) - 8, 6, 0);
									}

									if (myWorld.worldAge == 20) {
										fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 50, 20, 24);
										playSound(101);
										myAvatars[0].openMouth = 32;
									} else if (myWorld.worldAge == 70) {
										fxAdd(myAvatars[0].x, myAvatars[0].y - 40, 20, 26);
										fxAdd(myAvatars[0].x + 15, myAvatars[0].y - 40, 20, 26);
										myAvatars[0].openMouth = 32;
									} else if (myWorld.worldAge == 160) {
										fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 30, 20, 25);
										myAvatars[0].openMouth = 32;
										playSound(103);
									}

								} else {
									if (myAvatars[0].x < (lowDisplayW >> 1) - 32) {
										myAvatars[0].rightPressed = true;
										myAvatars[0].maxSpeed = 8;
									} else {
										animScene = 3;
										animWorldcount = 0;
									}
								}

								break;

							case 3:

								if (animWorldcount == 20) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 50, 20, 27);
									playSound(104);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 120) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 40, 20, 28);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 190) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 30, 20, 29);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 290) {
									fxAdd(myAvatars[1].x - 5, myAvatars[1].y - 50, 20, 30);
									myAvatars[1].openMouth = 32;
									playSound(105);
								} else if (animWorldcount == 310) {
									fxAdd(myAvatars[1].x + 2, myAvatars[1].y - 40, 20, 31);
									myAvatars[1].openMouth = 64;
								} else if (animWorldcount == 590) {
									fxAdd(myAvatars[1].x + 10, myAvatars[1].y - 30, 20, 32);
									myAvatars[1].openMouth = 32;
									playSound(106);
								} else if (animWorldcount == 680) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 50, 20, 33);
									myAvatars[0].openMouth = 32;
									playSound(107);
								} else if (animWorldcount > 700) {

									if (myAvatars[0].x > (lowDisplayW >> 1) - 61) {
										myAvatars[0].leftPressed = true;
										myAvatars[0].maxSpeed = 8;
									} else {
										animScene = 4;
										animWorldcount = 0;
										playSound(FX_TURRETLIFE);
									}

								}

								break;

							case 4:

								if (animWorldcount == 1) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 45, 20, 34);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 81) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 35, 20, 35);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 181) {
									fxAdd(myAvatars[1].x - 90, myAvatars[1].y - 25, 20, 36);
									myAvatars[1].openMouth = 64;
									playSound(108);
								} else if (animWorldcount == 240) {
									fadeoutAlpha = 0;
									fadeoutTarget = 255;
								}
								// From tick 121, avatar 1 walks right while the later cues are
								// still playing.
								if (animWorldcount > 120) {
									myAvatars[1].rightPressed = true;
									myAvatars[1].maxSpeed = 8;
								}

				                tx = (lowDisplayW >> 1) - 80;
								ty = 74;
						        // Spawning continues through scene 4 on worldAge, which is not
						        // reset on this switch.
						        if (myWorld.worldAge % 8 == 0) {
									fxAdd(tx + getRandom(18), ty + getRandom(16), 17, 0);
						        }
								if (myWorld.worldAge % 24 == 0) {
									playSound(FX_BITBOUNCE);
									monsterAdd(19, tx + getRandom(18), ty + getRandom(16) - 8, 6, 0);
								}

								break;
						}

						fxAdd(myAvatars[0].x + 4, myAvatars[0].y+ 14, 24, 2);
						fxAdd(myAvatars[1].x + 4, myAvatars[1].y+ 14, 24, 2);
						break;

					case 5:

						// constant BG
						myWorld.worldOffsetX = 0;

						tx = (lowDisplayW >> 1) - 73 + myWorld.shakeR;
						ty = 66 + myWorld.shakeR;
		                dest.set(tx, ty, tx + 28, ty + 25);
		                src.set(202, 80, 230, 105);
		                bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

		                tx = (lowDisplayW >> 1) + 50 + myWorld.shakeR;
						ty = 71 + myWorld.shakeR;
		                dest.set(tx, ty, tx + 28, ty + 25);
		                src.set(234, 80, 262, 105);
		                bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

		                tx = (lowDisplayW >> 1) - 42 + myWorld.shakeR;
						ty = 38 + myWorld.shakeR;
		                dest.set(tx, ty, tx + 16, ty + 48);
		                src.set(252, 31, 268, 79);
		                bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

		                tx = (lowDisplayW >> 1) + 42 + myWorld.shakeR;
						ty = 42 + myWorld.shakeR;
		                dest.set(tx, ty, tx + 16, ty + 48);
		                src.set(252, 31, 268, 79);
		                bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx = (lowDisplayW >> 1) - 76 + myWorld.shakeR;
						ty = 86 + myWorld.shakeR;
		                dest.set(tx, ty, tx + 152, ty + 17);
		                src.set(0, 140, 152, 157);
		                bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx = (lowDisplayW >> 1) - 12 + myWorld.shakeR;
						ty = 90 + myWorld.shakeR;
		                dest.set(tx, ty, tx + 29, ty + 7);
		                src.set(195, 71, 224, 78);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx += 35;
						ty -= 5;
						dest.set(tx, ty, tx + 42, ty + 13);
						src.set(135, 103, 177, 116);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);



						switch(animScene) {
							case 2:

								if (myAvatars[0].x < (lowDisplayW >> 1) - 30) {
									myAvatars[0].rightPressed = true;
									myAvatars[0].maxSpeed = 8;
			                	} else {
									animScene = 3;
									// The counter restarts at 3, not 0, so the first cue at 5
									// comes two frames later.
									animWorldcount = 3;
			                	}

								break;

							case 3:

								if (animWorldcount == 5) {
									fxAdd(myAvatars[0].x - 20, myAvatars[0].y - 36, 20, 55);
									myAvatars[0].openMouth = 32;
									playSound(101);
								} else if (animWorldcount == 55) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 36, 20, 56);
									myAvatars[0].openMouth = 32;
								} else if (animWorldcount == 110) {
									fxAdd(myAvatars[0].x + 31, myAvatars[0].y - 36, 20, 57);
									myAvatars[0].openMouth = 32;
								} else if (animWorldcount == 215) {
									fxAdd(myAvatars[0].x - 20, myAvatars[0].y - 30, 20, 51);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 275) {
									fxAdd(myAvatars[0].x - 25, myAvatars[0].y - 24, 20, 52);
									myAvatars[0].openMouth = 96;
								} else if (animWorldcount == 315) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 18, 20, 53);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 405) {
									fxAdd(myAvatars[1].x + 10, myAvatars[1].y - 5, 20, 54);
									myAvatars[1].openMouth = 32;
									playSound(102);
								} else if (animWorldcount == 485) {
									fxAdd(myAvatars[0].x - 20, myAvatars[0].y - 40, 20, 58);
									myAvatars[0].openMouth = 64;
									playSound(103);
								} else if (animWorldcount == 545) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 34, 20, 59);
									myAvatars[0].openMouth = 96;
								} else if (animWorldcount == 625) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 28, 20, 60);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 705) {
									fxAdd(myAvatars[0].x - 17, myAvatars[0].y - 22, 20, 61);
									myAvatars[0].openMouth = 32;
								} else if (animWorldcount == 805) {
									fxAdd(myAvatars[1].x - 17, myAvatars[1].y - 14, 20, 62);
									myAvatars[1].openMouth = 96;
									playSound(104);
								} else if (animWorldcount == 905) {
									myAvatars[0].myDirection = -1;
								} else if (animWorldcount == 925) {
									animScene = 4;
									animWorldcount = 0;
									myAvatars[0].myDirection = 1;
								}

								// This is a separate if, not part of the chain, so avatar 0 keeps
								// walking left between ticks 501 and 899 even on cue ticks.
								if (animWorldcount > 500 && animWorldcount < 900) {
									if (myAvatars[0].x > (lowDisplayW >> 1) - 60) {
										myAvatars[0].leftPressed = true;
										myAvatars[0].maxSpeed = 8;
									}
								}

								break;

							case 1:

								// For the first 20 ticks, myPlayer rather than an avatar is made
								// to shoot every frame.
								if (animWorldcount < 20) {
									myPlayer.shoot(myWorld);

								} else if (animWorldcount == 40) {
									myAvatars[1].weaponVertical = true;
								} else if (animWorldcount == 140) {
									myAvatars[1].weaponVertical = false;
								} else if (animWorldcount == 220) {
									myAvatars[1].myDirection = -1;
								} else if (animWorldcount > 240) {
									animScene = 2;
									animWorldcount = 0;
								}

								break;

							case 4:

								if (animWorldcount == 5) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 50, 20, 63);
									myAvatars[0].openMouth = 32;
									playSound(105);
								} else if (animWorldcount == 65) {
									fxAdd(myAvatars[0].x + 22, myAvatars[0].y - 50, 20, 64);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 145) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 44, 20, 65);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 215) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 38, 20, 66);
									myAvatars[0].openMouth = 64;
									playSound(106);
								} else if (animWorldcount == 305) {
									fxAdd(myAvatars[0].x + 18, myAvatars[0].y - 30, 20, 67);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 385) {
									fxAdd(myAvatars[0].x + 26, myAvatars[0].y - 20, 20, 68);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 420) {
									fadeoutAlpha = 0;
									fadeoutTarget = 255;
								}


								if (animWorldcount > 10 && animWorldcount < 30) {
									if (myAvatars[0].x < (lowDisplayW >> 1) - 40) {
										myAvatars[0].rightPressed = true;
										myAvatars[0].maxSpeed = 8;
			                		}
			                	}


							break;

						}

						fxAdd(myAvatars[0].x + 4, myAvatars[0].y+ 14, 24, 2);
						fxAdd(myAvatars[1].x + 4, myAvatars[1].y+ 14, 24, 2);
						break;

					case 6:

						// constant BG
						myWorld.worldOffsetX = 0;

						tx = (lowDisplayW >> 1) - 84 + myWorld.shakeR;
						ty = 32 + myWorld.shakeR;
		                dest.set(tx, ty, tx + 52, ty + 61);
		                src.set(268, 0, 320, 61);
		                bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx = (lowDisplayW >> 1) - 76 + 97 + myWorld.shakeR;
						ty = 31 + myWorld.shakeR;
		                dest.set(tx, ty, tx + 52, ty + 61);
		                src.set(268, 0, 320, 61);
		                bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx = (lowDisplayW >> 1) - 76 + myWorld.shakeR;
						ty = 86 + myWorld.shakeR;
		                dest.set(tx, ty, tx + 152, ty + 18);
		                src.set(48, 85, 200, 103);
		                bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						tx = (lowDisplayW >> 1) - 12 + myWorld.shakeR;
						ty = 90 + myWorld.shakeR;
		                dest.set(tx, ty, tx + 29, ty + 7);
		                src.set(208, 31, 237, 38);
						bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

						switch(animScene) {
							case 1:

									if (animWorldcount < 64) {
										myAvatars[1].actionPressed = true;
										myAvatars[1].maxSpeed = 16;
									} else {
										if (myAvatars[1].x > (lowDisplayW >> 1) + 34) {
											myAvatars[1].leftPressed = true;
										}
									}

									if (animWorldcount == 100) {
										animScene = 2;
										animWorldcount = 0;
										myAvatars[1].myDirection = -1;
									}

								break;

							case 2:

								if (animWorldcount < 400) {

									if (myAvatars[1].x > (lowDisplayW >> 1) + 34) {
										myAvatars[1].leftPressed = true;
									}
									if (myAvatars[0].x < (lowDisplayW >> 1) - 34) {
										myAvatars[0].rightPressed = true;
										myAvatars[0].maxSpeed = 16;
									}
								}

								if (animWorldcount == 200) {
									fxAdd(myAvatars[0].x - 20, myAvatars[0].y - 55, 20, 69);
									myAvatars[0].openMouth = 64;
									playSound(101);
								} else if (animWorldcount == 300) {
									fxAdd(myAvatars[0].x - 14, myAvatars[0].y - 48, 20, 70);
									playSound(102);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 360) {
									fxAdd(myAvatars[0].x - 18, myAvatars[0].y - 40, 20, 71);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 440) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 34, 20, 72);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 560) {
									fxAdd(myAvatars[1].x - 5, myAvatars[1].y - 15, 20, 73);
									myAvatars[1].openMouth = 48;
									playSound(103);
								} else if (animWorldcount == 640) {
									fxAdd(myAvatars[0].x - 10, myAvatars[1].y - 35, 20, 74);
									myAvatars[0].openMouth = 64;
									playSound(104);
								} else if (animWorldcount == 720) {
									fxAdd(myAvatars[0].x - 5, myAvatars[1].y - 28, 20, 75);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 800) {
									fxAdd(myAvatars[0].x, myAvatars[1].y - 21, 20, 76);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 900) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 15, 20, 77);
									myAvatars[1].openMouth = 64;
									playSound(105);
								} else if (animWorldcount == 1020) {
									fadeoutAlpha = 0;
									fadeoutTarget = 255;
								}


							break;

						}
						fxAdd(myAvatars[0].x + 4, myAvatars[0].y+ 14, 24, 2);
						fxAdd(myAvatars[1].x + 4, myAvatars[1].y+ 14, 24, 2);

						tx = (lowDisplayW >> 1) - 12 + myWorld.shakeR;
						ty = 90 + myWorld.shakeR;
						// Draws a column of half-transparent 16px tiles from just above the centre
						// piece up to the top. The loop stops once ty reaches -16 or less, so the
						// last tile can sit partly off screen.
						ty -= 16;
						tx += 4;
						myPaint.setAlpha(128);
						while (ty > -16) {
				        	dest.set(tx, ty, tx + 16, ty + 16);
		                	src.set(125, 128, 141, 144);
							bufferCanvas.drawBitmap(sprites[6], src, dest, myPaint);
							ty -= 16;
						}
						myPaint.setAlpha(255);

						break;

					default:

						break;
				}



	            // Update order: the players, then the avatars, then effects, bullets, monsters and
	            // the tile map.
	            if (myPlayer.isActive) {
					myPlayer.update(myWorld);
					playPlayerSounds(myPlayer);
				}
				if (myPlayer2.isActive) {
					myPlayer2.update(myWorld);
					playPlayerSounds(myPlayer2);
				}



				for (int i = 4; --i >=0;) {
					if (myAvatars[i].isActive) {
						myAvatars[i].update(myWorld);
						playPlayerSounds(myAvatars[i]);
					}
				}


				// stuff moves
				fxUpdate();
				bulletUpdate();
				monsterUpdate();
				myWorld.update();	// tilemap logic
				// bottom batch 0
				fxRender(0, bufferCanvas);
				// Draw order sets the layering: effect layer 0, monster layer 1, the avatars,
				// effect layer 1, bullets, monster layer 2, then the foreground ledges and effect
				// layers 2 and 4 on top.
				monsterRender(1, bufferCanvas);

				for (int i = 4; --i >=0;) {
					if (myAvatars[i].isActive) {
						myAvatars[i].paint(sprites[myAvatars[i].SpriteSet], sprites[5], myWorld, bufferCanvas, myPaint);
					}
				}

				fxRender(1, bufferCanvas);
				bulletRender(bufferCanvas);
				monsterRender(2, bufferCanvas); // top batch

				// Chapter 4 draws one extra piece over the avatars.
				if (animID == 4) {
					tx = (lowDisplayW >> 1) - 79 + myWorld.shakeR;
					ty = 76 + myWorld.shakeR;
					dest.set(tx, ty, tx + 28, ty + 25);
					src.set(183, 46, 211, 71);
					bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);
				}

				// Foreground ledges. The left cap ends 96px left of centre and is tiled leftward
				// in 39px pieces until tx is 0 or less. The right cap starts 60px right of centre
				// and is tiled rightward past lowDisplayW. With a 240-wide buffer, the left cap
				// spans 4..52 with one tile at -15, and the right cap spans 180..228 with one tile
				// at 228..267.
				tx = (lowDisplayW >> 1) - 96;
				ty = 65;
				dest.set(tx - 20, ty, tx + 28, ty + 39);
				src.set(48, 46, 96, 85);
				bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

				while (tx > 0) {
					tx -= 39;
					dest.set(tx ,ty, tx + 39, ty + 39);
					src.set(144, 46, 183, 85);
					bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);
				}

				tx = (lowDisplayW >> 1) + 60;
				dest.set(tx ,ty, tx + 48, ty + 39);
				src.set(96, 46, 144, 85);
				bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);
				tx += 48;
				while (tx < lowDisplayW) {
					dest.set(tx,ty, tx + 39, ty + 39);
					src.set(144, 46, 183, 85);
					bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);

					tx += 39;
				}

				fxRender(2, bufferCanvas);

 				// topmost fx layer
 				fxRender(4, bufferCanvas);

				// skip button
				if (myWorld.worldAge > 480) {
		        	// The skip button appears once worldAge passes 480. It only starts the fade,
		        	// so the normal end-of-chapter path below still runs.
		        	tx = lowDisplayW - 30;
		        	ty = lowDisplayH - 16;

	        		dest.set(tx, ty, tx + 23, ty + 5);
					src.set(97, 67, 120, 72);
	        		bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					if ((touchReleased && touchX >= tx - 4 && touchY >= ty - 4 && touchX <= lowDisplayW && touchY <= lowDisplayH) || (actionButton2 && !actionButton2Locked)) {
	                    if (actionButton2) {
	                        actionButton2Locked = true;
	                    } else {
	                        touchReleased = false;
	                    }

						fadeoutAlpha = 0;
						fadeoutTarget = 255;
	                }
				}


				// fade screen / end of animation
				if (fadeoutAlpha != 0 || fadeoutAlpha != fadeoutTarget) {

		            // This block runs while the overlay is visible or a fade target is set.
		            if (fadeoutAlpha < fadeoutTarget) {
						// fading out
						mainMusicTarget = 0;
						// Fading out mutes the music and steps by 4 per frame. Going from 0 to 255
						// takes 64 frames, with the last step clamped from 256.
						fadeoutAlpha += 4;
		                if (fadeoutAlpha >= fadeoutTarget) {
		                    fadeoutAlpha = fadeoutTarget;
                            // Completion runs once, on the frame the alpha reaches the target.
                            destroyAnimation();
		                    adHandler.post(this.hideAds); // hide ad banner

							// During tutorial playback, chapters follow one another until past
							// chapter 6 or past activePlayer.tutorialStep. After that it returns
							// to the extras menu.
							if (backToOptions) {
								animID++;

								if (animID > 6 || animID > activePlayer.tutorialStep) {
		                            stopBackground();
									initMenu();
			                        GameState = 58;
									menuSelected = 1;
								} else {
				                    initAnimation(animID);
				                    backToOptions = true;
								}

                            } else {
                                // now initialise game
                                GameState = 52;
                                // Hands back to the world start, with the players and the world
                                // age as they were before the animation.
                                myPlayer.copy(myPlayerClone);
                                myPlayer2.copy(myPlayerClone2);
                                myWorld.worldAge = worldAgePreAnimation;
                            }
		                }
		            } else if (fadeoutAlpha > fadeoutTarget) {
						// fading in
		                fadeoutAlpha -= 4;
		                if (fadeoutAlpha <= fadeoutTarget) {
		                    fadeoutAlpha = fadeoutTarget;
		                }
		            }
					myPaint.setARGB(fadeoutAlpha, 0, 0, 0);
					bufferCanvas.drawPaint(myPaint);
					myPaint.setAlpha(255);
		        }


				// animation title in mid
				switch(animID) {
					case 1:

						// Title card: alpha follows animChapterFade from 0 to 255, then falls as
						// 510 minus the value from 256 to 510, and the card is hidden from 511. At
						// 300 the alpha is 210.
						if (animChapterFade < 511) {
							if (animChapterFade < 256) {
								myPaint.setAlpha(animChapterFade);
							} else {
								myPaint.setAlpha(510 - animChapterFade);
							}

			                tx = (lowDisplayW >> 1) - 2;
			                ty = 24;
			                dest.set(tx, ty, tx + 5, ty + 5);
			                // The chapter number is a digit glyph taken at x = digit * 5 in the
			                // row at y 55, with a 2px dash on each side. Chapter 1 shows 1,
			                // chapter 4 shows 2, chapter 5 shows 3 and chapter 6 shows 4.
			                src.set(5, 55, 10, 60);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                dest.set(tx - 4, ty + 3, tx - 2, ty + 4);
			                src.set(15, 27, 17, 28);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                dest.set(tx + 6, ty + 3, tx + 8, ty + 4);
			                src.set(15, 27, 17, 28);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                ty += 9;
			                tx = (lowDisplayW >> 1) - 24;
			                dest.set(tx, ty, tx + 48, ty + 5);
			                src.set(0, 105, 48, 110);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

			                myPaint.setAlpha(255);
			            }

						break;

					case 4:

						if (animChapterFade < 511) {
							if (animChapterFade < 256) {
								myPaint.setAlpha(animChapterFade);
							} else {
								myPaint.setAlpha(510 - animChapterFade);
							}

			                tx = (lowDisplayW >> 1) - 2;
			                ty = 24;
			                dest.set(tx, ty, tx + 5, ty + 5);
			                src.set(10, 55, 15, 60);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                dest.set(tx - 4, ty + 3, tx - 2, ty + 4);
			                src.set(15, 27, 17, 28);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                dest.set(tx + 6, ty + 3, tx + 8, ty + 4);
			                src.set(15, 27, 17, 28);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                ty += 9;
			                tx = (lowDisplayW >> 1) - 35;
			                dest.set(tx, ty, tx + 70, ty + 5);
			                src.set(0, 110, 70, 115);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

			                myPaint.setAlpha(255);
			            }
						break;

					case 5:


						if (animChapterFade < 511) {
							if (animChapterFade < 256) {
								myPaint.setAlpha(animChapterFade);
							} else {
								myPaint.setAlpha(510 - animChapterFade);
							}

			                tx = (lowDisplayW >> 1) - 2;
			                ty = 24;
			                dest.set(tx, ty, tx + 5, ty + 5);
			                src.set(15, 55, 20, 60);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                dest.set(tx - 4, ty + 3, tx - 2, ty + 4);
			                src.set(15, 27, 17, 28);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                dest.set(tx + 6, ty + 3, tx + 8, ty + 4);
			                src.set(15, 27, 17, 28);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                ty += 9;
			                tx = (lowDisplayW >> 1) - 35;
			                dest.set(tx, ty, tx + 92, ty + 5);
			                src.set(0, 115, 92, 120);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

			                myPaint.setAlpha(255);
			            }
						break;

					case 6:




						if (animChapterFade < 511) {
							if (animChapterFade < 256) {
								myPaint.setAlpha(animChapterFade);
							} else {
								myPaint.setAlpha(510 - animChapterFade);
							}

			                tx = (lowDisplayW >> 1) - 2;
			                ty = 24;
			                dest.set(tx, ty, tx + 5, ty + 5);
			                src.set(20, 55, 25, 60);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                dest.set(tx - 4, ty + 3, tx - 2, ty + 4);
			                src.set(15, 27, 17, 28);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                dest.set(tx + 6, ty + 3, tx + 8, ty + 4);
			                src.set(15, 27, 17, 28);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			                ty += 9;
			                tx = (lowDisplayW >> 1) - 45;
			                dest.set(tx, ty, tx + 89, ty + 5);
			                src.set(0, 120, 89, 125);
			                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

			                myPaint.setAlpha(255);
			            }

						break;

					default:

						break;
				}
				animWorldcount++;

				// The counter stops at 640 so it stays bounded. Any value from 511 keeps the title
				// hidden.
				if (animChapterFade < 640) {
					animChapterFade++;
				}

                break;

            case 56:    // weapons / item unlocks


                renderScene();

                myPaint.setAlpha(128);
                // Draws 12 random streaks per frame. Each source strip has the same width as its
                // destination, so nothing is stretched.
                for (int i = 12; --i >= 0;) {
	                tx = getRandom(lowDisplayW) - 32;
	                ty = getRandom(54) + 34;
                    tx2 = getRandom(32) + 16;
                    dest.set(tx, ty, tx + tx2, ty + 1);
                    src.set(38, 63, tx2 + 38, 64);
                    bufferCanvas.drawBitmap(sprites[4], src, dest, myPaint);
                }
                myPaint.setAlpha(255);

                tx = (lowDisplayW >> 1) - 27;
                ty = 81;
				dest.set(tx, ty, tx + 55, ty + 10);
                src.set(0, 124, 55, 134);
                bufferCanvas.drawBitmap(sprites[4], src, dest, myPaint);


                // weapon unlock
                tx = unlockX + (getRandom(4) - 2);
				ty = 36 + (getRandom(4) - 2);

				// The item is drawn at unlockX plus a small random jitter. Each case then sets tx
				// to the item's centred resting x, which is half its width left of centre.
				switch(unlockID) {
					case 1:
	                    dest.set(tx, ty, tx + 68, ty + 40);
	                    src.set(0, 0, 68, 40);
	                    bufferCanvas.drawBitmap(sprites[13], src, dest, myPaint);
						tx = (lowDisplayW >> 1) - 34;
						break;

					case 2:
	                    dest.set(tx, ty, tx + 64, ty + 36);
	                    src.set(68, 0, 132, 36);
	                    bufferCanvas.drawBitmap(sprites[13], src, dest, myPaint);
						tx = (lowDisplayW >> 1) - 32;
						break;

					case 3:
	                    dest.set(tx, ty, tx + 72, ty + 40);
	                    src.set(0, 40, 72, 80);
	                    bufferCanvas.drawBitmap(sprites[13], src, dest, myPaint);
						tx = (lowDisplayW >> 1) - 36;
						break;

					case 4:
	                    dest.set(tx, ty, tx + 72, ty + 28);
	                    src.set(47, 136, 119, 164);
	                    bufferCanvas.drawBitmap(sprites[13], src, dest, myPaint);
						tx = (lowDisplayW >> 1) - 36;
						break;

					case 5:
	                    dest.set(tx, ty, tx + 64, ty + 36);
	                    src.set(0, 84, 64, 120);
	                    bufferCanvas.drawBitmap(sprites[13], src, dest, myPaint);
						tx = (lowDisplayW >> 1) - 32;
						break;

					case 6:
	                    dest.set(tx, ty, tx + 40, ty + 44);
	                    src.set(0, 120, 40, 164);
	                    bufferCanvas.drawBitmap(sprites[13], src, dest, myPaint);
						tx = (lowDisplayW >> 1) - 20;
						break;

					case 10:
	                    dest.set(tx, ty , tx + 48, ty + 48);
	                    src.set(132, 0, 180, 48);
	                    bufferCanvas.drawBitmap(sprites[13], src, dest, myPaint);
						tx = (lowDisplayW >> 1) - 24;
						break;

					case 11:
		                    dest.set(tx, ty , tx + 48, ty + 48);
		                    src.set(72, 36, 120, 84);
		                    bufferCanvas.drawBitmap(sprites[13], src, dest, myPaint);
							tx = (lowDisplayW >> 1) - 24;
							break;

					case 12:
	                    dest.set(tx, ty , tx + 48, ty + 48);
	                    src.set(64, 84, 112, 132);
	                    bufferCanvas.drawBitmap(sprites[13], src, dest, myPaint);
						tx = (lowDisplayW >> 1) - 24;
						break;

					case 13:
	                    dest.set(tx, ty , tx + 48, ty + 48);
	                    src.set(132, 48, 180, 96);
	                    bufferCanvas.drawBitmap(sprites[13], src, dest, myPaint);
						tx = (lowDisplayW >> 1) - 24;
						break;
				}

                // come on in!
                if (unlockX < tx) {

                    // Slides in by half the remaining distance per frame and snaps once within
                    // 2px, so the unlockX == tx test below can match. From -100 toward 100 it goes
                    // 0, 50, 75, 87, 93, 96, 98, then 100.
                    unlockX += (tx - unlockX) >> 1;
                    if (unlockX >= tx - 2) {
                        unlockX = tx;
                    }
                } else {
                    // Holds at centre while unlockDelay counts down, then leaves to the right. The
                    // step grows by 2px each frame until the item is 32px past the right edge.
                    // Play then resumes, unlockID moves on and doUnlock runs.
                    if (unlockX == tx) {
                        if (unlockDelay > 0) {
                            unlockDelay--;
                        } else {
                            unlockXSpeed = 2;
                            unlockX += unlockXSpeed;
                        }
                    } else {
                        unlockX += unlockXSpeed;
                        unlockXSpeed += 2;
                        if (unlockX > (lowDisplayW + 32)) {
                            GameState = 43;
                            unlockID++;
                            doUnlock();
                        }
                    }
                }

                break;

            // Options menu: entries 1 to 3, each with a hit box 64px to either side of the label
            // x.
            case 57: // options menu


                if (worldTicks % 8 == 0) {
                    crossFadeMusic();
                }

                drawBackground();

                if (upPressed && !upLocked) {
                    upLocked = true;
                    if (menuSelected > 1) {
                        menuSelected--;
                    }
                } else if (downPressed && !downLocked) {
                    downLocked = true;
                    if (menuSelected < 3) {
                        menuSelected++;
                    }
                }

                tx = (lowDisplayW >> 1) - 4;
                ty = 32;

                // controls
                if (menuSelected != 1) {
                    myPaint.setAlpha(120);
                }
                dest.set(tx, ty, tx + 47, ty + 5);
                src.set(77, 95, 124, 100);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                myPaint.setAlpha(255);

                if (menuSelected == 1) {
                    dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
                    src.set(0, 66, 96, 79);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                    dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
                    src.set(0, 53, 17, 54);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                    dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
                    src.set(127, 30, 128, 80 - ty + 30);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                }

                // Opens the controls setup with the first entry highlighted.
                if ((touchReleased && touchX >= tx - 64 && touchX <= tx + 64 && touchY >= ty - 8 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 1)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    playSound(FX_BONES);
                    menuSelected = 1;
                    // Clears any drag state before the controls setup starts.
                    touchSelected = -1;
                    GameState = 60;
                }

                // music / sound setting
                ty += 18;
                if (menuSelected != 2) {
                    myPaint.setAlpha(120);
                }

                // The label shows the combined state. useMusic is tested first, whatever useSFX
                // holds.
                if (activePlayer.useMusic) {
                    dest.set(tx, ty, tx + 75, ty + 5);
                    src.set(0, 100, 75, 105);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                } else if (activePlayer.useSFX) {
                    dest.set(tx, ty, tx + 41, ty + 5);
                    src.set(34, 100, 75, 105);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                } else {
                    dest.set(tx, ty, tx + 47, ty + 5);
                    src.set(76, 100, 123, 105);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                }
                myPaint.setAlpha(255);


                if (menuSelected == 2) {

                    dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
                    src.set(0, 66, 96, 79);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                    dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
                    src.set(0, 53, 17, 54);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);


                    dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
                    src.set(127, 30, 128, 80 - ty + 30);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                }
                if ((touchReleased && touchX >= tx - 64 && touchX <= tx + 64 && touchY >= ty - 8 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 2)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    menuSelected = 2;
                    // cycle: all off -> sound -> sound and music -> all off
                    if (!activePlayer.useSFX) {
                        activePlayer.useSFX = true;
                    } else {
                        if (!activePlayer.useMusic) {
                            activePlayer.useMusic = true;
                            mainMusicTarget = 0.7f;
                            playBackground();
                        } else {
                            // Music stops in the same step that sounds go off. Music on with
                            // sounds off cannot be reached through this cycle.
                            activePlayer.useSFX = false;
                            stopBackground();
                            activePlayer.useMusic = false;
                        }
                    }
                    playSound(FX_BONES);
                }

				ty += 18;
				if (menuSelected != 3) {
					myPaint.setAlpha(120);
				}
                dest.set(tx, ty, tx + 29, ty + 5);
                src.set(59, 33, 88, 38);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                myPaint.setAlpha(255);

				if (menuSelected == 3) {

					dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
					src.set(0, 66, 96, 79);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
					src.set(0, 53, 17, 54);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
					src.set(127, 30, 128, 80 - ty + 30);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

				}

                if ((touchReleased && touchX >= tx - 64 && touchX <= tx + 64 && touchY >= ty - 8 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 3)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    playSound(FX_BONES);
                    menuSelected = 1;
					GameState = 58;
                }



                // Help text under the menu for the highlighted entry.
                if (menuSelected == 1) {

                    myPaint.setAlpha(120);
	                tx = (lowDisplayW >> 1) - 37;
					ty = 110;
	                dest.set(tx, ty, tx + 1, ty + 19);
	                src.set(127, 30, 128, 49);
	                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
	                tx -= 37;

	                dest.set(tx ,ty, tx + 35, ty + 5);
	                src.set(0,135,35,140);
	                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

	                tx = (lowDisplayW >> 1) - 37;
	                tx -= 25;
	                ty += 7;

	                dest.set(tx ,ty, tx + 23, ty + 5);
	                src.set(38,135,61, 140);
	                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

	                tx = (lowDisplayW >> 1) - 37;
	                tx -= 19;
	                ty += 7;

	                dest.set(tx ,ty, tx + 17, ty + 5);
	                src.set(63,135,80, 140);
	                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

	                tx = (lowDisplayW >> 1) - 34;
					ty = 110;
	                dest.set(tx, ty, tx + 99, ty + 5);
	                src.set(0, 130, 99, 135);
	                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                    myPaint.setAlpha(255);

                }

                if (menuSelected == 2) {
                    myPaint.setAlpha(120);

                    if (activePlayer.useMusic) {
		                tx = (lowDisplayW >> 1) - 37;
						ty = 110;
		                dest.set(tx, ty, tx + 1, ty + 19);
		                src.set(127, 30, 128, 49);
		                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
		                tx -= 31;
		                dest.set(tx ,ty, tx + 29, ty + 5);
		                src.set(0, 125, 29, 130);
		                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

		                tx = (lowDisplayW >> 1) - 37;
		                tx -= 13;
		                ty += 7;

		                dest.set(tx ,ty, tx + 11, ty + 5);
		                src.set(33, 125, 44, 130);
		                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

		                ty += 7;
		                tx = ((lowDisplayW >> 1) - 37) - 37;
		                dest.set(tx, ty, tx + 35, ty + 5);
		                src.set(62, 166, 97, 171);
		                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

		                tx = (lowDisplayW >> 1) - 34;
						ty = 110;
		                dest.set(tx, ty, tx + 80, ty + 5);
		                src.set(48, 125, 128, 130);
		                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

		                ty += 14;

		                dest.set(tx, ty, tx + 103, ty + 5);
		                src.set(0, 171, 103, 176);
		                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);


                    } else if (activePlayer.useSFX) {
                        // music off, sound on
		                tx = (lowDisplayW >> 1) - 37;
						ty = 110;
		                dest.set(tx, ty, tx + 1, ty + 19);
		                src.set(127, 30, 128, 49);
		                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
						tx -= 43;
		                dest.set(tx ,ty, tx + 41, ty + 5);
		                src.set(34, 100, 75, 105);
		                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

		                tx = (lowDisplayW >> 1) - 37;
		                tx -= 13;
		                ty += 7;

		                dest.set(tx ,ty, tx + 11, ty + 5);
		                src.set(33, 125, 44, 130);
		                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

		                tx = (lowDisplayW >> 1) - 34;
						ty = 110;
		                dest.set(tx, ty, tx + 99, ty + 5);
		                src.set(0, 130, 99, 135);
		                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                    }

	                myPaint.setAlpha(255);
                }



                tx = lowDisplayW - 39;
                ty = lowDisplayH - 12;
                dest.set(tx, ty, tx + 23, ty + 5);
                src.set(65, 38, 88, 43);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                if (isNvidiaShield || isMoga) {
					dest.set(tx - 8, ty, tx - 3, ty + 5);
					src.set(15, 21, 20, 26);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                } else {
                    if (isXperiaPlay) {
						dest.set(tx - 8, ty, tx - 3, ty + 5);
						src.set(39, 9, 44, 14);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                    }
                }

                // Back is a tap in the bottom-right corner from tx to the edges, or the back key.
                // touchReleased is cleared on either path.
                if ((touchReleased && touchX >= tx && touchY >= ty - 8 && touchX < lowDisplayW && touchY < lowDisplayH) || (backPressed && !backLocked)) {
                    if (backPressed) {
                        backLocked = true;
                    }
                    touchReleased = false;
                    playSound(FX_HEART);

                    GameState = 42;
                    menuSelected = 1;
                }

                break;

            // Extras menu with two entries. The selection is clamped to 1..2.
            case 58: // extras menu

                if (worldTicks % 8 == 0) {
                    crossFadeMusic();
                }

                drawBackground();

                if (upPressed && !upLocked) {
                    upLocked = true;
                    if (menuSelected > 1) {
                        menuSelected--;
                    }
                } else if (downPressed && !downLocked) {
                    downLocked = true;
                    if (menuSelected < 2) {
                        menuSelected++;
                    }
                }

                tx = (lowDisplayW >> 1) - 4;
                ty = 32;

                if (menuSelected != 1) {
                    myPaint.setAlpha(120);
                }
                dest.set(tx, ty, tx + 74, ty + 5);
                src.set(0, 95, 74, 100);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                myPaint.setAlpha(255);

                if (menuSelected == 1) {
                    dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
                    src.set(0, 66, 96, 79);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                    dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
                    src.set(0, 53, 17, 54);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                    dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
                    src.set(127, 30, 128, 80 - ty + 30);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                }

                // The first entry only plays a sound. Its content is the weapon grid drawn below
                // while it is highlighted.
                if ((touchReleased && touchX >= tx - 64 && touchX <= tx + 64 && touchY >= ty - 8 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 1)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    playSound(FX_BONES);
                    menuSelected = 1;

                }

                // tutorial
                ty += 18;
                if (menuSelected != 2) {
                    myPaint.setAlpha(120);
                }
                dest.set(tx, ty, tx + 59, ty + 5);
                src.set(0, 166, 59, 171);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                myPaint.setAlpha(255);


                if (menuSelected == 2) {

                    dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
                    src.set(0, 66, 96, 79);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                    dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
                    src.set(0, 53, 17, 54);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);


                    dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
                    src.set(127, 30, 128, 80 - ty + 30);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                }
                if ((touchReleased && touchX >= tx - 64 && touchX <= tx + 64 && touchY >= ty - 8 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 2)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    playSound(FX_BONES);
					// Plays the tutorial from chapter 1. backToOptions makes the fade-out chain
					// through the chapters, as handled in the story state.
					initAnimation(1);
                    backToOptions = true;
                }

                // back
                tx = lowDisplayW - 39;
                ty = lowDisplayH - 12;
                dest.set(tx, ty, tx + 23, ty + 5);
                src.set(65, 38, 88, 43);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                if (isNvidiaShield || isMoga) {
					dest.set(tx - 8, ty, tx - 3, ty + 5);
					src.set(15, 21, 20, 26);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                } else {
                    if (isXperiaPlay) {
						dest.set(tx - 8, ty, tx - 3, ty + 5);
						src.set(39, 9, 44, 14);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                    }
                }
                if ((touchReleased && touchX >= tx && touchY >= ty - 8 && touchX < lowDisplayW && touchY < lowDisplayH) || (backPressed && !backLocked)) {
                    if (backPressed) {
                        backLocked = true;
                    }
                    touchReleased = false;
                    playSound(FX_HEART);

                    GameState = 57;
                    menuSelected = 1;
                }

                if (menuSelected == 1) {
                    // render existing weaponry
                    myPaint.setAlpha(120);

	                tx = (lowDisplayW >> 1) - 37;
					ty = 110;
	                dest.set(tx, ty, tx + 1, ty + 19);
	                src.set(127, 30, 128, 49);
	                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
	                tx -= 76;
	                dest.set(tx ,ty, tx + 74, ty + 5);
	                src.set(0, 95, 74, 100);
	                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
	                myPaint.setAlpha(255);

	                tx = (lowDisplayW >> 1) - 33;
	                ty = 110;

                    // Walks weapon ids 1 to 6, then 10 to 13, because the jump skips 7 to 9.
                    // unlockedGuns must hold index 13. Unlocked icons come from the top rows of
                    // sheet 28; the locked variants sit 26px lower.
                    for(int i = 1; i < 14;i++) {

                        // ids 7 to 9 are skipped
                        if (i == 7) {
                            i = 10;
                        }
                        if (activePlayer.unlockedGuns[i]) {
                            switch (i) {
                                case 1:
                                    dest.set(tx, ty, tx + 17, ty + 10);
                                    src.set(0, 0, 17, 10);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 2:
                                    dest.set(tx, ty, tx + 16, ty + 9);
                                    src.set(35, 0, 51, 9);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 3:
                                    dest.set(tx, ty, tx + 18, ty + 10);
                                    src.set(17, 0, 35, 10);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 4:
                                    dest.set(tx, ty, tx + 19, ty + 10);
                                    src.set(50, 0, 69, 10);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 5:
                                    dest.set(tx, ty, tx + 16, ty + 10);
                                    src.set(69, 0, 85, 10);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 6:
                                    dest.set(tx, ty, tx + 11, ty + 11);
                                    src.set(85, 0, 96, 11);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 10:
                                    dest.set(tx, ty, tx + 12, ty + 12);
                                    src.set(0, 10, 12, 22);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);

                                    break;
                                case 11:
                                    dest.set(tx, ty, tx + 12, ty + 12);
                                    src.set(12, 10, 24, 22);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);

                                    break;
                                case 12:
                                    dest.set(tx, ty, tx + 12, ty + 12);
                                    src.set(24, 10, 36, 22);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);

                                    break;
                                case 13:
                                    dest.set(tx, ty, tx + 12, ty + 12);
                                    src.set(36, 10, 48, 22);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                            }
                        } else {
                            switch (i) {
                                case 1:
                                    dest.set(tx, ty, tx + 17, ty + 10);
                                    src.set(0, 26, 17, 36);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 2:
                                    dest.set(tx, ty, tx + 16, ty + 10);
                                    src.set(35, 26, 51, 36);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 3:
                                    dest.set(tx, ty, tx + 18, ty + 10);
                                    src.set(17, 26, 35, 36);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 4:
                                    dest.set(tx, ty, tx + 19, ty + 10);
                                    src.set(50, 26, 69, 36);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 5:
                                    dest.set(tx, ty, tx + 16, ty + 10);
                                    src.set(69, 26, 85, 36);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 6:
                                    dest.set(tx, ty, tx + 11, ty + 11);
                                    src.set(85, 26, 96, 37);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                                case 10:
                                    dest.set(tx, ty, tx + 12, ty + 12);
                                    src.set(0, 36, 12, 48);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);

                                    break;
                                case 11:
                                    dest.set(tx, ty, tx + 12, ty + 12);
                                    src.set(12, 36, 24, 48);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);

                                    break;
                                case 12:
                                    dest.set(tx, ty, tx + 12, ty + 12);
                                    src.set(24, 36, 36, 48);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);

                                    break;
                                case 13:
                                    dest.set(tx, ty, tx + 12, ty + 12);
                                    src.set(36, 36, 48, 48);
                                    bufferCanvas.drawBitmap(sprites[28], src, dest, myPaint);
                                    break;
                            }

							myPaint.setAlpha(255);
                        }

                        // Three icons per column, at y 110, 126 and 142. The next y is 158, and
                        // 158 plus 16 exceeds 160, so it wraps to a new column 24px to the right.
                        // The ten weapons fill four columns.
                        ty += 16;
                        if (ty + 16 > 160) {
                            ty = 110;
                            tx += 24;
                        }
                    }
                }

                break;

            case 59: // unlocking scene

                // Reuses the shared tx as the loop index. Only type 27 effects are updated here.
                // When one reports died, it is deleted and play resumes.
                for (tx = 0; tx < fxList.length; tx++) {

                    if (!fxList[tx].deleted && fxList[tx].fType == 27) {

						fxList[tx].update(myWorld);
                        if (fxList[tx].died) {
                            fxList[tx].deleted = true;
                            GameState = 43;
                        }
                    }
                }

                renderScene();

                break;

            case 60: // controls setup

				drawBackground();
                myPaint.setARGB(64, 0, 0, 0);
				bufferCanvas.drawPaint(myPaint);
                myPaint.setAlpha(255);
				// Known controllers show a fixed 240x100 guide, centred. Touch devices get the
				// draggable layout instead.
				if (isGreenThrottle) {
					tx = (lowDisplayW >> 1) - 240 / 2;
					ty = (lowDisplayH >> 1) - 100 / 2;
					dest.set(tx, ty, tx + 240, ty + 100);
					src.set(0, 24, 240, 124);
					bufferCanvas.drawBitmap(gtImage, src, dest, myPaint);
				} else if (isXperiaPlay) {
					tx = (lowDisplayW >> 1) - 240 / 2;
					ty = (lowDisplayH >> 1) - 100 / 2;
					dest.set(tx, ty, tx + 240, ty + 100);
					src.set(0, 24, 240, 124);
					bufferCanvas.drawBitmap(xperiaImage, src, dest, myPaint);
				} else if (isNvidiaShield) {
					tx = (lowDisplayW >> 1) - 240 / 2;
					ty = (lowDisplayH >> 1) - 100 / 2;
					dest.set(tx, ty, tx + 240, ty + 100);
					src.set(0, 24, 240, 124);
					bufferCanvas.drawBitmap(nvidiaImage, src, dest, myPaint);
				} else if (!isMoga){
	                // drag the selected on-screen button along with the finger
	                if (touchSelected >= 0) {
	                    // Release ends the drag. Otherwise the control follows the finger by the
	                    // saved offset: with the control at x 20 grabbed at x 30, a finger at 50
	                    // puts the control at 40.
	                    if (touchReleased) {
	                        touchSelected = -1;
	                    } else {
	                        activePlayer.stickX[touchSelected] = (int)touchX + touchSelectedTx;
	                        activePlayer.stickY[touchSelected] = (int)touchY + touchSelectedTy;
	                    }
	                }

					// Runs from 3 down to 0. A grab is only taken while nothing is held, so where
					// controls overlap, the higher index wins. Grabbing clears touchReleased so
					// the same touch is not also taken as a menu tap.
					for (int i = 4; --i >= 0;) {
						tx = activePlayer.stickX[i];
						ty = activePlayer.stickY[i];
						// Each control is a 30x30 square from its stored corner.
						if (touchSelected < 0 && (touchX >= tx && touchY >= ty && touchX <= tx + 30 && touchY <= ty + 30)) {
							touchSelected = i;
							touchReleased = false;
							touchSelectedTx = tx - (int) touchX;
							touchSelectedTy = ty - (int) touchY;
						}
	                    switch (i) {

	                        case 0: // left arr
	                            myPaint.setAlpha(120);
	                            dest.set(tx, ty, tx + 30, ty + 30);
	                            src.set(0, 0, 30, 30);
	                            bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);
	                            myPaint.setAlpha(255);
	                            dest.set(tx + 8, ty + 8, tx + 18, ty + 22);
	                            src.set(104, 0, 114, 14);
	                            bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);
	                            break;

	                        case 1: // right arr
	                            myPaint.setAlpha(120);
	                            dest.set(tx, ty, tx + 30, ty + 30);
	                            src.set(30, 0, 60, 30);
	                            bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);
	                            myPaint.setAlpha(255);
	                            dest.set(tx + 12, ty + 8, tx + 22, ty + 22);
	                            src.set(114, 0, 124, 14);
	                            bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);
	                            break;

	                        case 2: // a
	                            myPaint.setAlpha(120);
	                            dest.set(tx, ty, tx + 30, ty + 30);
	                            src.set(60, 0, 90, 30);
	                            bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);
	                            myPaint.setAlpha(255);
	                            dest.set(tx + 8, ty + 10, tx + 22, ty + 20);
	                            src.set(124, 0, 138, 10);
	                            bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);
	                            break;

	                        case 3: // b

	                            myPaint.setAlpha(120);
	                            dest.set(tx, ty, tx + 30, ty + 30);
	                            src.set(60, 0, 90, 30);
	                            bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);
	                            myPaint.setAlpha(255);
	                            dest.set(tx + 8, ty + 8, tx + 22, ty + 22);
	                            src.set(124, 10, 138, 24);
	                            bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);
	                            break;
	                    }


					}
	                ty = 110;

	                tx = (lowDisplayW >> 1) - 44;
	                dest.set(tx, ty, tx + 88, ty + 5);
	                src.set(0, 161, 88, 166);
	                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);


	                tx = (lowDisplayW >> 1) - 4;
					ty = 32;

	                // reset
	                if (menuSelected != 1) {
						myPaint.setAlpha(120);
					}
	                dest.set(tx, ty, tx + 29, ty + 5);
	                src.set(75, 110, 104, 115);
	                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
	                myPaint.setAlpha(255);

					if (menuSelected == 1) {
						dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
						src.set(0, 66, 96, 79);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

						dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
						src.set(0, 53, 17, 54);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

						dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
						src.set(127, 30, 128, 80 - ty + 30);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
					}

	                if ((touchReleased && touchX >= tx - 64 && touchX <= tx + 64 && touchY >= ty - 8 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 1)) {
	                    if (actionButton2) {
	                        actionButton2Locked = true;
	                    } else {
	                        touchReleased = false;
	                    }
	                    playSound(FX_BONES);
						// Puts the controls back to their default layout for the buffer size.
						activePlayer.resetControls(lowDisplayW, lowDisplayH);
	                }

	                // back
	                ty += 18;
	                dest.set(tx, ty, tx + 23, ty + 5);
	                src.set(93, 33, 116, 38);
	                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					if (menuSelected == 2) {

						dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
						src.set(0, 66, 96, 79);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

						dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
						src.set(0, 53, 17, 54);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

						dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
						src.set(127, 30, 128, 80 - ty + 30);
						bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					}
	                if ((touchReleased && touchX >= tx - 64 && touchX <= tx + 64 && touchY >= ty - 8 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 2)) {
	                    if (actionButton2) {
	                        actionButton2Locked = true;
	                    } else {
	                        touchReleased = false;
	                    }
	                    playSound(FX_BONES);
						touchSelected = -1;
						menuSelected = 1;
	                    GameState = 57;
						// Saves on leaving so the dragged positions are kept. The back key path
						// below saves the same way.
						activePlayer.saveSettings(getContext(), "groundkeep2");
	                }
				} else { // for Moga / MogaPro
					tx = (lowDisplayW >> 1) - 240 / 2;
					ty = (lowDisplayH >> 1) - 100 / 2;
					dest.set(tx, ty, tx + 240, ty + 100);
					src.set(0, 24, 240, 124);
					if (isMogaPro) {
						bufferCanvas.drawBitmap(powerAProImage, src, dest, myPaint);
					} else {
						bufferCanvas.drawBitmap(powerAImage, src, dest, myPaint);
					}
				}

				if (backPressed && !backLocked) {
					backLocked = true;
					playSound(FX_BONES);
					touchSelected = -1;
					menuSelected = 1;
					GameState = 57;
					activePlayer.saveSettings(getContext(), "groundkeep2");
				}

                break;

            case 61: // buy?

                if (worldTicks % 8 == 0) {
                    crossFadeMusic();
                }

                drawBackground();


                tx = (lowDisplayW >> 1) - 30;
                ty = 15;
                dest.set(tx, ty, tx + 61, ty + 5);
                src.set(0, 0, 61, 5);
                bufferCanvas.drawBitmap(sprites[27], src, dest, myPaint);

                tx = (lowDisplayW >> 1) - 51;
				ty = 110;
                dest.set(tx, ty, tx + 103, ty + 5);
                src.set(0, 19, 103, 24);
                bufferCanvas.drawBitmap(sprites[27], src, dest, myPaint);
                ty += 8;
                tx = (lowDisplayW >> 1) - 37;
                dest.set(tx, ty, tx + 77, ty + 5);
                src.set(0, 25, 77, 30);
                bufferCanvas.drawBitmap(sprites[27], src, dest, myPaint);

                ty += 8;
                tx = (lowDisplayW >> 1) - 84;
                dest.set(tx, ty, tx + 168, ty + 14);
                src.set(0, 5, 168, 19);
                bufferCanvas.drawBitmap(sprites[27], src, dest, myPaint);

				tx = (lowDisplayW >> 1) - 4;
				ty = 32;

                // buy
                if (menuSelected != 1) {
                    myPaint.setAlpha(120);
                }
                dest.set(tx, ty, tx + 17, ty + 5);
                src.set(0, 31, 17, 36);
                bufferCanvas.drawBitmap(sprites[27], src, dest, myPaint);
                myPaint.setAlpha(255);

				if (menuSelected == 1) {
					dest.set(tx - 9, ty - 4, tx + 87, ty + 9);
					src.set(0, 66, 96, 79);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					dest.set(tx - 26, ty + 1, tx - 9, ty + 2);
					src.set(0, 53, 17, 54);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

					dest.set(tx - 26, ty + 1, tx - 25, ty + 1 + (80 - ty));
					src.set(127, 30, 128, 80 - ty + 30);
					bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
				}

                if ((touchReleased && touchX >= tx - 24 && touchY >= ty - 8 && touchX < tx + 70 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 1)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    playSound(FX_BONES);
                    buyGame();
                }


                tx = lowDisplayW - 39;
                ty = lowDisplayH - 12;

                dest.set(tx, ty, tx + 23, ty + 5);
                src.set(65, 38, 88, 43);
                bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                if (isNvidiaShield || isMoga) {
                    dest.set(tx - 8, ty, tx - 3, ty + 5);
                    src.set(15, 21, 20, 26);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                } else {
                    if (isXperiaPlay) {
                        dest.set(tx - 8, ty, tx - 3, ty + 5);
                        src.set(45, 15, 50, 20);
                        bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
                    }
                }

                if ((touchReleased && touchX >= tx && touchY >= ty - 8 && touchX < lowDisplayW && touchY < lowDisplayH) || (backPressed && !backLocked)) {
                    if (backPressed) {
                        backLocked = true;
                    }
                    touchReleased = false;
                    playSound(FX_HEART);

                    GameState = 42;
                    menuSelected = 1;
                }

                break;
		default:

			break;
		}
		// Runs every frame in every state, before the buffer is scaled up.
		renderUnlockedAchievement();

        // scale the low resolution buffer up to the screen
        if (GameState != 41 && imgCanvas != null && theCanvas != null) {
			// Skipped for state 41, which drew straight onto the display and would be painted
			// over. Both the buffer and the display canvas must exist.
			dest.set(0, 0, displayW, displayH);
			src.set(0, 0, (lowDisplayW), (lowDisplayH));
			theCanvas.drawBitmap(imgCanvas, src, dest, myPaint);
		}


    }
}
