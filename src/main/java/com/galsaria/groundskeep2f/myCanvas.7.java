package com.galsaria.groundskeep2f;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.view.SurfaceHolder;
import com.galsaria.audio.Tune;
import com.galsaria.game.ArcadeCanvas;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
    /**
     * Indexed sprite sheets. Slot 2 is reloaded per scene by initMenu and initGameOver.
     */
    static Bitmap[] sprites;
    static Canvas bufferCanvas;
    
    final Handler adHandler;
    final Runnable showAds;
    final Runnable showChartBoost;
    static Player myPlayer = new Player(1);
    static Player myPlayer2 = new Player(2);
    static Player[] myAvatars = new Player[6];
    
    public static SoundPool mySoundEffects;
    public static Tune myGameMusic;
    static TileMap myWorld = new TileMap();
    PlayerProfile activePlayer;
    
    
    /**
     * Shared scratch rectangles for every draw call. Their values only hold until the next set.
     */
    static Rect dest = new Rect();
    static Rect src = new Rect();
    
    /**
     * Size of the low-resolution buffer that touches are scaled into and scenes are laid out
     * against.
     */
    static int lowDisplayH;
    static int lowDisplayW;
    
    public static int fadeoutAlpha;
    public static int fadeoutTarget;
    public static int animWorldcount;
    public static int animScene;
    
    public float mainMusicVolume;
    public float mainMusicTarget;
    
    public final void getMusic(boolean justGetNext) {
        int tmpTune = lastTune;
        
        
        if (!justGetNext) {
            // Keeps drawing until the tune differs from the previous one. lastTune starts at -1,
            // so the first pick is accepted at once.
            while (tmpTune == lastTune) {
                // totally random music
                tmpTune = getRandom(4) + 1;
            }
        } else {
            // Steps through tunes 1..4 in order, wrapping 4 back to 1.
            tmpTune++;
            
            if (tmpTune > 4) {
                tmpTune = 1;
            }
        }
        
        if (GameState == 42) {
            tmpTune = 0;
        }
        
        switch (tmpTune) {
            case 0:
                myGameMusic = new Tune(getContext(), R.raw.tune);
                break;
            case 1:
                myGameMusic = new Tune(getContext(), R.raw.tune01);
                break;
            case 2:
                myGameMusic = new Tune(getContext(), R.raw.tune02);
                break;
            case 3:
                myGameMusic = new Tune(getContext(), R.raw.tune03);
                break;
            case 4:
                myGameMusic = new Tune(getContext(), R.raw.tune04);
                break;
        }
        
        // Remembered so the next random pick avoids repeating this tune.
        lastTune = tmpTune;
    }
    
    
    public final void freeMusic() {
        stopBackground();
        myGameMusic.destroy();
        myGameMusic = null;
    }
    
    public void crossFadeMusic() {
        if (mainMusicTarget != mainMusicVolume) {
            // With music turned off in the profile, both values are forced to 0. This leaves
            // nothing to fade on later calls.
            if (!activePlayer.useMusic) {
                mainMusicTarget = 0;
                mainMusicVolume = 0;
                
                if (myGameMusic != null) {
                    if (myGameMusic.isPlaying()) {
                        myGameMusic.pause();
                    }
                }
            } else {
                if (mainMusicVolume < mainMusicTarget) {
                    if (myGameMusic != null) {
                        if ((mainMusicVolume == 0) || (!myGameMusic.isPlaying())) {
                            myGameMusic.play(true);
                        }
                        
                        // Volume moves 0.08 per call. Fading from 0 to 0.7 takes 9 calls: 0.72 is
                        // clamped to 0.7.
                        mainMusicVolume += 0.08f;
                        
                        if (mainMusicVolume > mainMusicTarget) {
                            mainMusicVolume = mainMusicTarget;
                        }
                        
                        myGameMusic.setVolume(mainMusicVolume);
                    }
                }
                
                if (mainMusicVolume > mainMusicTarget) {
                    if (mainMusicVolume != 0) {
                        if (!myGameMusic.isPlaying()) {
                            myGameMusic.play(true);
                        }
                        mainMusicVolume -= 0.08f;
                        
                        if (mainMusicVolume < mainMusicTarget) {
                            mainMusicVolume = mainMusicTarget;
                        }
                        
                        myGameMusic.setVolume(mainMusicVolume);
                        
                        // Once a fade-down drops below 0.2, the tune pauses and volume snaps to 0.
                        // A later fade-up restarts it through the mainMusicVolume == 0 check.
                        if (mainMusicVolume < 0.2f) {
                            myGameMusic.pause();
                            mainMusicVolume = 0;
                            
                        }
                    }
                }
            }
        }
    }
    
    public static int lastTune = -1;
    
    
    /**
     * Shared scratch position, overwritten by doControlls and every draw method.
     */
    static int tx, ty;
    
    public int[] animationVoices;
    
    
    public void setDigits(int value, int[] digits) {
        int tmpNum = value;
        
        for (int i = 0; i < digits.length; i++) {
            digits[i] = 0;
        }
        
        // Fills right-aligned from the last slot, and the earlier loop zero-pads the rest.
        // Example: 305 into 5 slots gives 0,0,3,0,5. 12345 into 3 slots keeps only 3,4,5. 0 gives
        // all zeros.
        for (int i = digits.length - 1; i >= 0; i--) {
            digits[i] = tmpNum % 10;
            tmpNum /= 10;
            
            if (tmpNum == 0) {
                // Ends the loop early once no higher digits remain.
                i = -1;
            }
        }
        
    }
    
    public final void doControlls() {
        // Input is ignored only when both players are blocked. Otherwise all pressed flags are
        // cleared and rebuilt from current input every call.
        if ((myPlayer.blockPlayerMovement > 0) && (myPlayer2.blockPlayerMovement > 0)) {
            return;
        }
        myPlayer.leftPressed = false;
        myPlayer.rightPressed = false;
        myPlayer.jumpPressed = false;
        myPlayer.actionPressed = false;
        
        myPlayer2.leftPressed = false;
        myPlayer2.rightPressed = false;
        myPlayer2.jumpPressed = false;
        myPlayer2.actionPressed = false;
        
        
        if (!keyBoardOut) {
            tx = (lowDisplayW >> 1) - 6;
            ty = lowDisplayH - (30);
            
            //check if pause was pressed
            float tmpY, tmpX;
            // Maps a screen touch into low-resolution coordinates, i.e. x * lowDisplayW /
            // displayW. Example: displayW 1280, lowDisplayW 320, touch at 640 gives 160.
            tmpY = (lowDisplayH / 100f) * ((100f / displayH) * mTouchY[0]);
            tmpX = (lowDisplayW / 100f) * ((100f / displayW) * mTouchX[0]);
            // Pause hit box spans 4 px before to 18 px after the icon origin. Only the first touch
            // point is tested here.
            if ((tmpX >= tx - 4) && (tmpX <= tx + 18)) {
                if ((tmpY >= ty - 4) && (tmpY <= ty + 18)) {
                    touchReleased = false;
                    InitPauseMenu();
                }
            }
        }
        
        //on-screen buttons of player 1
        for (int i = 3; i >= 0; i--) {
            tx = activePlayer.stickX[i];
            ty = activePlayer.stickY[i];
            
            // Each stick button gets a 40x40 hit box starting 4 px up and left of its stored
            // position, clamped to the screen edge.
            tx -= 4;
            ty -= 4;
            
            if (ty < 0) {
                ty = 0;
            }
            
            if (tx < 0) {
                tx = 0;
            }
            
            //check all touches
            for (int j = mTouchX.length - 1; j >= 0; j--) {
                float tmpY, tmpX;
                tmpY = (lowDisplayH / 100f) * ((100f / displayH) * mTouchY[j]);
                tmpX = (lowDisplayW / 100f) * ((100f / displayW) * mTouchX[j]);
                
                if (tmpX >= tx) {
                    if (tmpX <= tx + 40) {
                        if (tmpY >= ty) {
                            if (tmpY <= ty + 40) {
                                // Stick index 0 is left, 1 right, 2 jump, 3 action for player 1.
                                switch (i) {
                                    case 0:
                                        myPlayer.leftPressed = true;
                                        break;
                                    case 1:
                                        myPlayer.rightPressed = true;
                                        break;
                                    case 2:
                                        myPlayer.jumpPressed = true;
                                        break;
                                    case 3:
                                        myPlayer.actionPressed = true;
                                        break;
                                }
                                
                                touchReleased = false;
                            }
                        }
                    }
                }
            }
            
        }
        
        // The lock is set so a held back or menu key does not call InitPauseMenu again while it
        // stays locked.
        if (((menuPressed) && (!menuLocked)) || ((backPressed) && (!backLocked))) {
            if (backPressed) {
                backLocked = true;
            } else {
                menuLocked = true;
            }
            
            InitPauseMenu();
            
        }
        
        if (leftPressed) {
            myPlayer.leftPressed = true;
            leftLocked = true;
        }
        if (rightPressed) {
            myPlayer.rightPressed = true;
            rightLocked = true;
        }
        if (actionButton2) {
            actionButton2Locked = true;
            myPlayer.jumpPressed = true;
        }
        if (actionButton1) {
            actionButton1Locked = true;
            myPlayer.actionPressed = true;
        }
        
        if (pl2_leftPressed) {
            myPlayer2.leftPressed = true;
            pl2_leftLocked = true;
        }
        if (pl2_rightPressed) {
            myPlayer2.rightPressed = true;
            pl2_rightLocked = true;
        }
        if (pl2_actionButton1) {
            pl2_actionButton1Locked = true;
            myPlayer2.actionPressed = true;
        }
        
        
    }
    
    public final void initMenu() {
        destroyMap();
        // GameState must be 42 before getMusic below, because getMusic replaces the random pick
        // with tune 0 in this state.
        GameState = 42;
        
        // The profile is saved on entering the menu, the game-over scene and the pause menu.
        activePlayer.saveSettings(getContext(), "groundkeep2");
        
        getMusic(false);
        mainMusicTarget = 0.7f;
        
        playBackground();
        
        myWorld.reinit();
        myWorld.worldOffsetX = 0;
        myWorld.worldOffsetY = 0;
        
        unlockX = -170;
        unlockXSpeed = 64;
        // Slot 2 holds the title image. initGameOver decodes a different image into the same slot,
        // so each init must load its own.
        sprites[2] = BitmapFactory.decodeResource(res, R.drawable.p00);
        
        menuSelected = 1;
        animScene = 1;
        animWorldcount = 0;
        
        for (int i = 3; i >= 0; i--) {
            myAvatars[i].isActive = false;
        }
        
        myWorld.reinit();
        
        myWorld.worldOffsetX = (lowDisplayW >> 1) - 120;
        myWorld.worldOffsetY = 0;
        
        myWorld.displayH = lowDisplayH;
        myWorld.displayW = lowDisplayW;
        
        myWorld.put(0, 6, TileMap.MAPWIDTH, 4, 2);
        myWorld.resetHeightMap();
        
        //get some in-game objects
        myAvatars[0].gameInit((lowDisplayW >> 1) - 29, 5);
        myAvatars[0].myDirection = -1;
        myAvatars[0].ammo = 0;
        myAvatars[0].SpriteSet = 10;
        
        myAvatars[1].gameInit((lowDisplayW >> 1) + 16, 5);
        myAvatars[1].myDirection = -1;
        myAvatars[1].ammo = 0;
        myAvatars[1].SpriteSet = 1;
        
        
        myPlayer.Frame = 0;
        myPlayer.FrameDelay = 10;
        //randomizes!
        myPlayer.flagFrame = getRandom(6);
        myPlayer.flagFrameDelay = getRandom(4);
        
        adHandler.post(showAds);
        // The second ad runnable is posted only after more than one game session. The pause menu
        // posts it without this check.
        if (activePlayer.gamesessions > 1) {
            adHandler.post(showChartBoost);
        }
        
    }
    
    public final void initGameOver() {
        
        destroyMap();
        GameState = 54;
        
        activePlayer.saveSettings(getContext(), "groundkeep2");
        
        // Only lowers the current tune toward 0.2 through crossFadeMusic. No new tune is picked.
        mainMusicTarget = 0.2f;
        
        
        unlockX = -170;
        unlockXSpeed = 64;
        sprites[2] = BitmapFactory.decodeResource(res, R.drawable.p00b);
        
        menuSelected = 1;
        animScene = 1;
        animWorldcount = 0;
        
        for (int i = 3; i >= 0; i--) {
            myAvatars[i].isActive = false;
        }
        
        myWorld.reinit();
        
        myWorld.worldOffsetX = (lowDisplayW >> 1) - 120;
        myWorld.worldOffsetY = 0;
        
        myWorld.displayH = lowDisplayH;
        myWorld.displayW = lowDisplayW;
        
        myWorld.put(0, 6, TileMap.MAPWIDTH, 4, 2);
        myWorld.resetHeightMap();
        
        //get some in-game objects
        myAvatars[0].gameInit((lowDisplayW >> 1) - 128, 5);
        myAvatars[0].myDirection = -1;
        myAvatars[0].ammo = 0;
        myAvatars[0].SpriteSet = 10;
        
        animWorldcount = 0;
        
        myPlayer.Frame = 0;
        myPlayer.FrameDelay = 10;
        //randomizes!
        myPlayer.flagFrame = getRandom(6);
        myPlayer.flagFrameDelay = getRandom(4);
        
        // The number of voice clips loaded depends on the coin tier: three below 250, two below
        // 500, otherwise one. They go into animationVoices slots 1 upward.
        if (myPlayer.coins < 250) {
            animationVoices[1] = mySoundEffects.load(getContext(), R.raw.vg1l001, 1);
            animationVoices[2] = mySoundEffects.load(getContext(), R.raw.vg1l002, 1);
            animationVoices[3] = mySoundEffects.load(getContext(), R.raw.vg1l003, 1);
            
        } else if (myPlayer.coins < 500) {
            animationVoices[1] = mySoundEffects.load(getContext(), R.raw.vg2l001, 1);
            animationVoices[2] = mySoundEffects.load(getContext(), R.raw.vg2l002, 1);
        } else {
            animationVoices[1] = mySoundEffects.load(getContext(), R.raw.vg3l001, 1);
        }
        
        uploadHighscore();
        
        // Starts fully black and fades in toward 0.
        fadeoutAlpha = 255;
        fadeoutTarget = 0;
        
    }
    
    public final void drawBackground() {
        myWorld.worldOffsetX = 0;
        myWorld.worldOffsetY = 0;
        
        // Scene avatars are driven only by the scripted flags set each frame, so all input is
        // cleared first.
        for (int i = 3; i >= 0; i--) {
            myAvatars[i].leftPressed = false;
            myAvatars[i].rightPressed = false;
            myAvatars[i].actionPressed = false;
            myAvatars[i].jumpPressed = false;
        }
        
        myWorld.update();
        
        //display title
        tx = ((lowDisplayW >> 1) - 160) + myWorld.shakeR;
        ty = 0 + myWorld.shakeR;
        dest.set(tx, ty, tx + 320, ty + 160);
        src.set(0, 0, 320, 160);
        bufferCanvas.drawBitmap(sprites[2], src, dest, myPaint);
        
        tx = (lowDisplayW >> 1) - 80;
        ty = 13;
        dest.set(tx, ty, tx + 48, ty + 83);
        src.set(0, 28, 48, 111);
        bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);
        fxAdd(tx + 41, ty + 58, 24, 0);
        fxAdd(tx + 9, ty, 24, 1);
        fxAdd(tx + 15, ty - 4, 24, 1);
        fxAdd(tx + 21, ty + 1, 24, 1);
        
        for (int i = 3; i >= 0; i--) {
            if (myAvatars[i].isActive) {
                myAvatars[i].update(myWorld);
                playPlayerSounds(myAvatars[i]);
            }
        }
        
        fxAdd(myAvatars[1].x + 4, myAvatars[1].y + 14, 24, 2);
        
        fxUpdate();
        
        bulletUpdate();
        monsterUpdate();
        
        myWorld.update();
        
        // Draw order sets layering. Later calls paint over earlier ones: fx 0, monsters 1,
        // avatars, fx 1, bullets, monsters 2, fx 2 and 4.
        fxRender(0, bufferCanvas);
        
        monsterRender(1, bufferCanvas);
        
        for (int i = 3; i >= 0; i--) {
            if (myAvatars[i].isActive) {
                myAvatars[i].paint(sprites[myAvatars[i].SpriteSet], sprites[5], myWorld, bufferCanvas, myPaint);
            }
        }
        
        fxRender(1, bufferCanvas);
        bulletRender(bufferCanvas);
        
        monsterRender(2, bufferCanvas);
        
        fxRender(2, bufferCanvas);
        fxRender(4, bufferCanvas);
        
    }
    
    static int unlockX, unlockXSpeed;
    
    static int menuSelected;
    
    
    public final void drawBackgroundGameOver() {
        myWorld.worldOffsetX = 0;
        myWorld.worldOffsetY = 0;
        
        for (int i = 3; i >= 0; i--) {
            myAvatars[i].leftPressed = false;
            myAvatars[i].rightPressed = false;
            myAvatars[i].actionPressed = false;
            myAvatars[i].jumpPressed = false;
        }
        
        myWorld.update();
        
        //display title
        tx = ((lowDisplayW >> 1) - 160) + myWorld.shakeR;
        ty = 0 + myWorld.shakeR;
        dest.set(tx, ty, tx + 320, ty + 160);
        src.set(0, 0, 320, 160);
        bufferCanvas.drawBitmap(sprites[2], src, dest, myPaint);
        
        if (myPlayer.coins < 250) {
            tx = (lowDisplayW >> 1) - 8;
            ty = 80;
            dest.set(tx + 4, ty + 14, tx + 22, ty + 17);
            src.set(87, 24, 105, 27);
            bufferCanvas.drawBitmap(sprites[4], src, dest, myPaint);
            
            if (myPlayer.myDirection < 0) {
                dest.set(tx, ty, tx + 16, ty + 16);
                src.set(160, 0, 176, 16);
            } else {
                dest.set(tx, ty, tx + 16, ty + 16);
                src.set(160, 16, 176, 32);
            }
            bufferCanvas.drawBitmap(sprites[1], src, dest, myPaint);
            
            // animWorldcount stays at 0 while the avatar walks right toward the centre. It only
            // starts counting once the avatar passes lowDisplayW/2 - 32, and the scripted cues
            // below are keyed to that count.
            if ((animWorldcount == 0) && (myAvatars[0].x < (lowDisplayW >> 1) - 32)) {
                myAvatars[0].rightPressed = true;
                myAvatars[0].maxSpeed = 16;
            } else {
                if (animWorldcount == 10) {
                    fxAdd(myAvatars[0].x, myAvatars[0].y - 55, 20, 23);
                } else if (animWorldcount == 90) {
                    if (myPlayer.coins > 75) {
                        // Above 75 coins the counter jumps past 300, which skips the remaining
                        // voice lines (the cue at 300 never fires) and goes straight to the
                        // walk-off phase.
                        animWorldcount = 301;
                    } else {
                        
                        fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 46, 20, 78);
                        myAvatars[0].openMouth = 64;
                        playSound(101);
                    }
                } else if (animWorldcount == 190) {
                    fxAdd(myAvatars[0].x + 15, myAvatars[0].y - 37, 20, 23);
                } else if (animWorldcount == 240) {
                    fxAdd(myAvatars[0].x + 24, myAvatars[0].y - 37, 20, 79);
                    myAvatars[0].openMouth = 64;
                    playSound(102);
                } else if (animWorldcount == 270) {
                    fxAdd(myAvatars[0].x + 36, myAvatars[0].y - 37, 20, 23);
                } else if (animWorldcount == 300) {
                    fxAdd(myAvatars[0].x + 48, myAvatars[0].y - 37, 20, 80);
                    myAvatars[0].openMouth = 64;
                    playSound(103);
                }
                
                if (animWorldcount > 295) {
                    if (myAvatars[0].x > -32) {
                        myAvatars[0].leftPressed = true;
                        myAvatars[0].maxSpeed = 16;
                    }
                    if (myAvatars[0].x < 81) {
                        // This runs on every frame of the walk-off, so the check starts the fade
                        // to black only once. Otherwise fadeoutAlpha would be reset to 0 each
                        // frame.
                        if (fadeoutTarget < 255) {
                            fadeoutAlpha = 0;
                            fadeoutTarget = 255;
                        }
                    }
                }
                
                animWorldcount++;
            }
        } else if (myPlayer.coins < 500) {
            tx = (lowDisplayW >> 1) - 8;
            ty = 80;
            dest.set(tx, ty, tx + 15, ty + 16);
            src.set(84, 113, 99, 129);
            bufferCanvas.drawBitmap(sprites[1], src, dest, myPaint);
            
            fxAdd(tx + 4, ty + 14, 24, 2);
            
            if ((animWorldcount == 0) && (myAvatars[0].x < (lowDisplayW >> 1) - 32)) {
                myAvatars[0].rightPressed = true;
                myAvatars[0].maxSpeed = 16;
            } else {
                if (animWorldcount == 10) {
                    fxAdd(myAvatars[0].x, myAvatars[0].y - 45, 20, 81);
                    playSound(101);
                } else if (animWorldcount == 180) {
                    fxAdd(myAvatars[0].x + 34, myAvatars[0].y - 25, 20, 82);
                    playSound(102);
                }
                
                if (animWorldcount > 210) {
                    if (myAvatars[0].x > -32) {
                        myAvatars[0].leftPressed = true;
                        myAvatars[0].maxSpeed = 16;
                    }
                    if (myAvatars[0].x < 80) {
                        if (myAvatars[0].x < 81) {
                            if (fadeoutTarget < 255) {
                                fadeoutAlpha = 0;
                                fadeoutTarget = 255;
                            }
                        }
                    }
                }
                
                animWorldcount++;
            }
        } else {
            tx = (lowDisplayW >> 1) - 9;
            ty = 63;
            dest.set(tx, ty, tx + 19, ty + 34);
            src.set(144, 96, 163, 126);
            bufferCanvas.drawBitmap(sprites[1], src, dest, myPaint);
            
            fxAdd(tx + 4, ty + 32, 24, 2);
            
            if ((animWorldcount == 0) && (myAvatars[0].x < (lowDisplayW >> 1) - 32)) {
                myAvatars[0].rightPressed = true;
                myAvatars[0].maxSpeed = 16;
            } else {
                if (animWorldcount == 10) {
                    fxAdd(myAvatars[0].x, myAvatars[0].y - 45, 20, 83);
                    playSound(101);
                } else if (animWorldcount == 110) {
                    fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 36, 20, 84);
                }
                
                if (animWorldcount > 220) {
                    if (myAvatars[0].x > -32) {
                        myAvatars[0].leftPressed = true;
                        myAvatars[0].maxSpeed = 16;
                    }
                    if (myAvatars[0].x < 80) {
                        if (myAvatars[0].x < 81) {
                            if (fadeoutTarget < 255) {
                                fadeoutAlpha = 0;
                                fadeoutTarget = 255;
                            }
                        }
                    }
                }
                
                animWorldcount++;
            }
            
        }
        
        for (int i = 3; i >= 0; i--) {
            if (myAvatars[i].isActive) {
                myAvatars[i].update(myWorld);
                playPlayerSounds(myAvatars[i]);
            }
        }
        
        fxAdd(myAvatars[0].x + 4, myAvatars[0].y + 14, 24, 2);
        
        fxUpdate();
        
        bulletUpdate();
        monsterUpdate();
        
        myWorld.update();
        
        fxRender(0, bufferCanvas);
        
        monsterRender(1, bufferCanvas);
        
        for (int i = 3; i >= 0; i--) {
            if (myAvatars[i].isActive) {
                myAvatars[i].paint(sprites[myAvatars[i].SpriteSet], sprites[5], myWorld, bufferCanvas, myPaint);
            }
        }
        
        fxRender(1, bufferCanvas);
        bulletRender(bufferCanvas);
        
        monsterRender(2, bufferCanvas);
        
        fxRender(2, bufferCanvas);
        fxRender(4, bufferCanvas);
        
        // Runs unless both fadeoutAlpha and fadeoutTarget are 0. Alpha moves 8 per frame, so a
        // full fade from 0 to 255 or back takes 32 frames (255 - 8*31 = 7, then clamped).
        if ((fadeoutAlpha != 0) || (fadeoutAlpha != fadeoutTarget)) {
            if (fadeoutAlpha < fadeoutTarget) {
                // While fading to black the music target drops to 0 so the tune fades out with the
                // picture.
                mainMusicTarget = 0.00f;
                
                fadeoutAlpha += 8;
                if (fadeoutAlpha >= fadeoutTarget) {
                    fadeoutAlpha = fadeoutTarget;
                    
                    // These coin tiers must match the ones in initGameOver so that exactly the
                    // slots loaded there are unloaded here. If myPlayer.coins changes between the
                    // two calls, loaded and unloaded slots no longer line up.
                    if (myPlayer.coins < 250) {
                        for (int i = 1; i < 4; i++) {
                            mySoundEffects.unload(animationVoices[i]);
                        }
                    } else if (myPlayer.coins < 500) {
                        for (int i = 1; i < 3; i++) {
                            mySoundEffects.unload(animationVoices[i]);
                        }
                    } else {
                        mySoundEffects.unload(animationVoices[1]);
                    }
                    
                    stopBackground();
                    // initMenu resets animWorldcount, the avatars and the music. A demo build then
                    // overrides GameState to 61 right after.
                    initMenu();
                    if (isDemo) {
                        menuSelected = 1;
                        GameState = 61;
                    }
                    
                }
            } else if (fadeoutAlpha > fadeoutTarget) {
                fadeoutAlpha -= 8;
                if (fadeoutAlpha <= fadeoutTarget) {
                    fadeoutAlpha = fadeoutTarget;
                }
            }
            
            // The shared paint is restored to full alpha after the overlay, or every later draw
            // with myPaint would be dimmed.
            myPaint.setARGB(fadeoutAlpha, 0, 0, 0);
            bufferCanvas.drawPaint(myPaint);
            myPaint.setAlpha(255);
        }
        
    }
    
    float percent;
    
    public final void calculateComplete() {
        int partial = 0;
        int whole = 0;
        
        //weapons
        if (activePlayer.unlockedGuns[1]) {
            partial++;
        }
        whole++;
        if (activePlayer.unlockedGuns[2]) {
            partial++;
        }
        whole++;
        if (activePlayer.unlockedGuns[3]) {
            partial++;
        }
        whole++;
        if (activePlayer.unlockedGuns[4]) {
            partial += 5;
        }
        whole += 5;
        if (activePlayer.unlockedGuns[5]) {
            partial += 10;
        }
        whole += 10;
        if (activePlayer.unlockedGuns[6]) {
            partial += 10;
        }
        whole += 10;
        
        //items
        if (activePlayer.unlockedGuns[10]) {
            partial += 2;
        }
        whole += 2;
        if (activePlayer.unlockedGuns[11]) {
            partial += 2;
        }
        whole += 2;
        if (activePlayer.unlockedGuns[12]) {
            partial += 5;
        }
        whole += 5;
        if (activePlayer.unlockedGuns[13]) {
            partial += 2;
        }
        whole += 2;
        
        //levels
        for (int i = 2; i < 6; i++) {
            whole += i;
            if (activePlayer.unlockedLevels[i]) {
                partial += i;
            }
        }
        whole += 6;
        
        //tutorial
        partial += activePlayer.tutorialStep;
        
        // whole always sums to 59: guns 28, items 11, levels 2..5 giving 14, plus 6 that only
        // tutorialStep can fill. Example: partial 28 gives round(1.6949 * 28) = 47.
        percent = Math.round((100f / whole) * partial);
        
    }
    
    
    /**
     * Reset to 0 each time the pause menu opens.
     */
    static int pauseQuitsure;
    
    public final void InitPauseMenu() {
        paused = true;
        
        stopBackground();
        
        pauseQuitsure = 0;
        
        activePlayer.saveSettings(getContext(), "groundkeep2");
        
        // Music is stopped and settings saved before switching to the pause state 53.
        GameState = 53;
        
        adHandler.post(showAds);
        adHandler.post(showChartBoost);
        
    }
}
