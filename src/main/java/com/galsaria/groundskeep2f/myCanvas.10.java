package com.galsaria.groundskeep2f;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Handler;
import android.view.SurfaceHolder;
import com.google.android.gms.games.Games;
import com.galsaria.game.ArcadeCanvas;
import com.galsaria.game.GameHelper;

// Game canvas: power-up spawning, cutscene animations, new-game setup,
// unlock and achievement popups, and the water ripple effect.
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
    public static SoundPool mySoundEffects;

    static Canvas bufferCanvas;
    static Bitmap imgCanvas;

    static int lowDisplayW, lowDisplayH;

    static Bitmap[] sprites;

    static int tx,ty;

    // base players
    static Player myPlayer=new Player(1);
    static Player myPlayer2=new Player(2);
    public static int FX_ACHIEVEMENT=35;

    public static boolean backToOptions=false;

    static int unlockX;
    static int unlockDelay;
    static int unlockID;

    public static int animID;
    public static int animScene;

    public static int animWorldcount;
    public static int animChapterFade;

    Player myPlayerClone;
    Player myPlayerClone2;

    static Player[] myAvatars=new Player[6];

    static TileMap myWorld=new TileMap();

    static Rect dest=new Rect();
    static Rect src=new Rect();

    public static int fadeoutAlpha;
    public static int fadeoutTarget;

    public int[] animationVoices;

    PlayerProfile activePlayer;

    public GameHelper mHelper;

    final Handler adHandler;
    final Runnable hideAds;
    final Runnable showAds;

    public float mainMusicTarget;

    static int worldAgePreAnimation;

    int popAchievementY;
    int popAchievementYTarget;
    int popAchievementDelay;
    int popAchievementID;

    public final void spawnPowerup()
    {
        int i;

        if (activePlayer.unlockedGuns[1]) {
            // A roll of 1..10 where 7..10 are remapped to 10..13, so the candidates are slots 1..6
            // and 10..13.
            i = this.getRandom(10) + 1;
            if (i==10) i=13;
            else if (i==9) i=12;
            else
            if (i==8) i=11; else
            if (i==7) i=10;

            // Walks upward to the next unlocked slot, jumping from 7 straight to 10 and restarting
            // from getRandom(2) past 13. A result of 0 ends the search with nothing spawned. Slot
            // 1 is known unlocked from the outer check, so landing on it also ends the search.
            while (i > 0 && !this.activePlayer.unlockedGuns[i]) {
                i++;
                if (i==7) i=10;
                if (i>13) i = this.getRandom(2);
            }

            if (i != 0) {
                // A shield already held rules out slot 11. Slots 10 and 11 are skipped once coins
                // reach 25+continueCount, and slot 13 is skipped while lives exceed half of
                // maxLives (maxLives 6: more than 3).
                if (i == 11 && this.myPlayer.shield > 0)
                    i = 0;
                else if ((i == 10 || i == 11) && this.myPlayer.coins >= 25 + this.myWorld.continueCount)
                    i = 0;
                else if (i == 13 && this.myPlayer.lives > (this.myPlayer.maxLives >> 1))
                    i = 0;

                if (i != 0 && this.activePlayer.unlockedGuns[i]) {

                    // The +16 offset and the width minus 32 keep the drop away from both screen
                    // edges.
                    tx = this.getRandom(lowDisplayW - 32) + 16;
                    ty = 5;
                    this.monsterAdd(36, tx, ty, 6, i);

                    // Only a real spawn schedules the next one, 360 ticks ahead.
                    this.myWorld.worldNextweapon = this.myWorld.worldAge+360;
                }
            }
        }
    }


    public final void initAnimation(int aID) {
        this.animID=aID;
        this.destroyMap();

        this.backToOptions=false;
        // Saved because worldAge is zeroed below for the scene timing.
        worldAgePreAnimation=this.myWorld.worldAge;

        // The clones must be taken before the players are deactivated.
        this.myPlayerClone.copy(this.myPlayer);
        this.myPlayerClone2.copy(this.myPlayer2);

        this.animScene = 1;
        this.animWorldcount = 0;
        this.animChapterFade = 0;

        // Only the first four of the six avatars are cleared.
        for(int i=4-1;i>=0;i--){
            this.myAvatars[i].isActive=false;
        }
        myPlayer.isActive=false;
        myPlayer2.isActive=false;

        // The fade starts fully opaque and heads to 0, revealing the scene.
        this.fadeoutAlpha = 255;
        this.fadeoutTarget=0; // show
        this.myWorld.reinit();

        // Centres a 240-wide scene: half the width minus 120, so a width of 320 gives 40.
        this.myWorld.worldOffsetX = (this.lowDisplayW>>1)-120;
        this.myWorld.worldOffsetY = 0;

        this.myWorld.displayH = this.lowDisplayH;
        this.myWorld.displayW = this.lowDisplayW;


        this.myWorld.put(0, 6, TileMap.MAPWIDTH, 4, 2); // floor

        // Rebuilt after the floor row is put in.
        this.myWorld.resetHeightMap();
        this.myWorld.worldAge=0;

        switch (animID) {
            case 1:
                this.myAvatars[0].gameInit((this.lowDisplayW>>1)-110, 5);
                this.myAvatars[0].myDirection=-1;
                this.myAvatars[0].setWeapon(1);
                this.myAvatars[0].SpriteSet=12;

                this.myAvatars[1].gameInit((this.lowDisplayW>>1)+100, 5);
                this.myAvatars[1].myDirection=-1;
                this.myAvatars[1].ammo=0;
                this.myAvatars[1].SpriteSet=1;

                // Voice ids start at index 1. The scenes load 5, 10, 7, 8, 6 and 5 clips
                // respectively.
                this.animationVoices[1] = this.mySoundEffects.load(this.getContext(), R.raw.vs1l001, 1);
                this.animationVoices[2] = this.mySoundEffects.load(this.getContext(), R.raw.vs1l002, 1);
                this.animationVoices[3] = this.mySoundEffects.load(this.getContext(), R.raw.vs1l003, 1);
                this.animationVoices[4] = this.mySoundEffects.load(this.getContext(), R.raw.vs1l004, 1);
                this.animationVoices[5] = this.mySoundEffects.load(this.getContext(), R.raw.vs1l005, 1);
                break;
            case 2:
                this.myAvatars[0].gameInit(96, 5);
                this.myAvatars[0].myDirection=-1;
                this.myAvatars[0].ammo=0;
                this.myAvatars[0].SpriteSet=10;

                this.myAvatars[1].gameInit((this.lowDisplayW >> 1)+76, 5);
                this.myAvatars[1].myDirection=-1;
                this.myAvatars[1].ammo = 0;
                this.myAvatars[1].SpriteSet = 1;

                this.animationVoices[1] = this.mySoundEffects.load(this.getContext(), R.raw.vs2l001, 1);
                this.animationVoices[2] = this.mySoundEffects.load(this.getContext(), R.raw.vs2l002, 1);
                this.animationVoices[3] = this.mySoundEffects.load(this.getContext(), R.raw.vs2l003, 1);
                this.animationVoices[4] = this.mySoundEffects.load(this.getContext(), R.raw.vs2l004, 1);
                this.animationVoices[5] = this.mySoundEffects.load(this.getContext(), R.raw.vs2l005, 1);
                this.animationVoices[6] = this.mySoundEffects.load(this.getContext(), R.raw.vs2l006, 1);
                this.animationVoices[7] = this.mySoundEffects.load(this.getContext(), R.raw.vs2l007, 1);
                this.animationVoices[8] = this.mySoundEffects.load(this.getContext(), R.raw.vs2l008, 1);
                this.animationVoices[9] = this.mySoundEffects.load(this.getContext(), R.raw.vs2l009, 1);
                this.animationVoices[10] = this.mySoundEffects.load(this.getContext(), R.raw.vs2l010, 1);
                break;
            case 3:
                this.myAvatars[0].gameInit((this.lowDisplayW>>1)-96, 5);
                this.myAvatars[0].myDirection=1;
                this.myAvatars[0].ammo=0;
                this.myAvatars[0].SpriteSet=10;

                this.myAvatars[1].gameInit((this.lowDisplayW>>1)+20, 5);
                this.myAvatars[1].myDirection=-1;
                this.myAvatars[1].ammo=0;
                this.myAvatars[1].SpriteSet=1;

                this.animationVoices[1] = this.mySoundEffects.load(this.getContext(), R.raw.vs4l001, 1);
                this.animationVoices[2] = this.mySoundEffects.load(this.getContext(), R.raw.vs4l002, 1);
                this.animationVoices[3] = this.mySoundEffects.load(this.getContext(), R.raw.vs4l003, 1);
                this.animationVoices[4] = this.mySoundEffects.load(this.getContext(), R.raw.vs4l004, 1);
                this.animationVoices[5] = this.mySoundEffects.load(this.getContext(), R.raw.vs4l005, 1);
                this.animationVoices[6] = this.mySoundEffects.load(this.getContext(), R.raw.vs4l006, 1);
                this.animationVoices[7] = this.mySoundEffects.load(this.getContext(), R.raw.vs4l007, 1);
                break;
            case 4:
                this.myAvatars[0].gameInit((this.lowDisplayW >> 1)-61, 5);
                this.myAvatars[0].myDirection=-1;
                this.myAvatars[0].ammo=0;
                this.myAvatars[0].SpriteSet=10;

                this.myAvatars[1].gameInit((this.lowDisplayW>>1)+16, 5);
                this.myAvatars[1].myDirection=-1;
                this.myAvatars[1].ammo=0;
                this.myAvatars[1].SpriteSet=1;

                this.animationVoices[1] = this.mySoundEffects.load(this.getContext(), R.raw.vs3l001, 1);
                this.animationVoices[2] = this.mySoundEffects.load(this.getContext(), R.raw.vs3l002, 1);
                this.animationVoices[3] = this.mySoundEffects.load(this.getContext(), R.raw.vs3l003, 1);
                this.animationVoices[4] = this.mySoundEffects.load(this.getContext(), R.raw.vs3l004, 1);
                this.animationVoices[5] = this.mySoundEffects.load(this.getContext(), R.raw.vs3l005, 1);
                this.animationVoices[6] = this.mySoundEffects.load(this.getContext(), R.raw.vs3l006, 1);
                this.animationVoices[7] = this.mySoundEffects.load(this.getContext(), R.raw.vs3l007, 1);
                this.animationVoices[8] = this.mySoundEffects.load(this.getContext(), R.raw.vs3l008, 1);
                break;
            case 5:
                this.myAvatars[0].gameInit((this.lowDisplayW >> 1)-128, 5);
                this.myAvatars[0].myDirection=1;
                this.myAvatars[0].ammo=0;
                this.myAvatars[0].SpriteSet=10;

                this.myAvatars[1].gameInit((this.lowDisplayW >> 1)+20, 5);
                this.myAvatars[1].myDirection=1;
                this.myAvatars[1].setWeapon(1);
                this.myAvatars[1].SpriteSet=1;

                this.animationVoices[1] = this.mySoundEffects.load(this.getContext(), R.raw.vs5l001, 1);
                this.animationVoices[2] = this.mySoundEffects.load(this.getContext(), R.raw.vs5l002, 1);
                this.animationVoices[3] = this.mySoundEffects.load(this.getContext(), R.raw.vs5l003, 1);
                this.animationVoices[4] = this.mySoundEffects.load(this.getContext(), R.raw.vs5l004, 1);
                this.animationVoices[5] = this.mySoundEffects.load(this.getContext(), R.raw.vs5l005, 1);
                this.animationVoices[6] = this.mySoundEffects.load(this.getContext(), R.raw.vs5l006, 1);
                break;
            case 6:
                this.myAvatars[0].gameInit((this.lowDisplayW >> 1)-164, 5);
                this.myAvatars[0].myDirection=1;
                this.myAvatars[0].ammo=0;
                this.myAvatars[0].SpriteSet=10;

                this.myAvatars[1].gameInit((this.lowDisplayW>>1)+64, 5);
                this.myAvatars[1].myDirection=1;
                this.myAvatars[1].setWeapon(2);
                this.myAvatars[1].weaponVertical=true;
                this.myAvatars[1].SpriteSet=1;

                this.animationVoices[1] = this.mySoundEffects.load(this.getContext(), R.raw.vs6l001, 1);
                this.animationVoices[2] = this.mySoundEffects.load(this.getContext(), R.raw.vs6l002, 1);
                this.animationVoices[3] = this.mySoundEffects.load(this.getContext(), R.raw.vs6l003, 1);
                this.animationVoices[4] = this.mySoundEffects.load(this.getContext(), R.raw.vs6l004, 1);
                this.animationVoices[5] = this.mySoundEffects.load(this.getContext(), R.raw.vs6l005, 1);
                break;
        }

        // Music drops to 0.2 under the voice clips; initNewGame uses 0.7.
        this.mainMusicTarget = 0.2f;

        GameState=55;
        this.adHandler.post(this.showAds);
    }

    public final void destroyAnimation() {
        // Index 1 doubles as the loaded marker. Setting it to -1 after unloading keeps a second
        // call from unloading again.
        if (this.animationVoices[1]>=0) {
            switch (this.animID) {
                case 1:
                    for (int i=1;i<5;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
                case 2:
                    for (int i=1;i<9;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
                case 3:
                    for (int i=1;i<7;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
                case 4:
                    for (int i=1;i<8;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
                case 5:
                    for (int i=1;i<6;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
                case 6:
                    for (int i=1;i<5;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
            }
            this.animationVoices[1]=-1;
        }
    }




    public final void initNewGame() {
        int i;

        // Index 0 is left untouched; indices 1..24 are cleared.
        for(i=25-1;i>=1;i--){
            this.activePlayer.newUnlockedGuns[i]=false;
            this.activePlayer.newUnlockedLevels[i]=false;
        }

        this.myPlayer.gameReset();
        this.myPlayer.SpriteSet = 1;
        // Load Music
        getMusic(false);
        mainMusicTarget=0.7f;


        // select level to play
        tx=this.getRandom(4)+1;

        // Wraps from 5 back to 1. At least one of levels 1..5 must be unlocked or this never ends.
        while (!activePlayer.unlockedLevels[tx]) {
            tx++;
            if (tx>5) tx=1;
        }
        this.myWorld.world=tx;
        tx=-1;
        // Only the lowest newly unlocked level is taken and cleared. Any later ones stay flagged
        // for following games.
        for(i=1;i<25;i++){
            if (tx<0) {
                if (this.activePlayer.newUnlockedLevels[i]) {
                    tx=i;
                    this.activePlayer.newUnlockedLevels[i]=false;
                }
            }
        }
        if (tx>0) {
            this.myWorld.world=tx;
        } else {
            tx=this.myWorld.world;
        }
        if (this.activePlayer.tutorialStep==3) {
            tx=2;
        }



        for (i = 0; i < 16; i++) this.myWorld.spawnedGameItem[i] = false; // reset any spawned items

        this.myWorld.world3StoneEnergy =1024;
        this.myWorld.world2StatueEnergy1=44;
        this.myWorld.world2StatueEnergy2=32;
        this.myWorld.world2StatueEnergy3=24;

        this.myWorld.worldAge = 0;
        this.myWorld.worldNextspawn = 128;

        // Players past 8 sessions get their first spawn at 48 ticks instead of 128.
        if (this.activePlayer.gamesessions>8) {
            // already played many sessions, spawn fast...
            this.myWorld.worldNextspawn = 64 - 16;
        }

        this.myWorld.worldNextStone = 256+4;
        // tx is final here: world 2 when tutorialStep is 3, otherwise the chosen or newly unlocked
        // world.
        this.myWorld.world=tx;
        this.myWorld.level=1;
        // Level 1 gives 50, so spawnPowerup withholds slots 10 and 11 once coins reach 25+50=75.
        this.myWorld.continueCount=this.myWorld.level*50;
        // Copied before the tutorial step is advanced below, so the world sees the step the player
        // started with.
        this.myWorld.tutorialStep=this.activePlayer.tutorialStep;

        this.myWorld.worldNextSkullbat=0;

        // initAnimation overrides this with state 55 and shows ads when a story scene plays.
        this.GameState = 52;
        this.adHandler.post(this.hideAds);

        // play the next story animation, if its requirements are met
        if (this.activePlayer.tutorialStep==0) {
            this.initAnimation(1);
            this.activePlayer.tutorialStep++;
        } else
        if (this.activePlayer.tutorialStep==1) {
            this.initAnimation(2);
            this.activePlayer.tutorialStep++;
        } else
        if (this.activePlayer.unlockedLevels[2] && this.activePlayer.tutorialStep==2) {
            this.initAnimation(3);
            this.activePlayer.tutorialStep++;
        } else
        if (this.activePlayer.tutorialStep==3) {
            this.initAnimation(4);
            this.activePlayer.tutorialStep++;
        } else
        if (!this.isDemo && this.activePlayer.tutorialStep==4) {
            if (this.activePlayer.unlockedLevels[3]) {
                this.initAnimation(5);
                this.activePlayer.tutorialStep++;
            }
        } else
        if (!this.isDemo && this.activePlayer.tutorialStep==5) {
            if (this.activePlayer.unlockedLevels[6]) {
                this.initAnimation(6);
                this.activePlayer.tutorialStep++;
            }
        }

        // unlockAchievement ignores ids already unlocked, so repeating this each game has no
        // effect.
        if (!this.isDemo && this.activePlayer.tutorialStep>3) this.unlockAchievement(0);
    }

    public final void doUnlock() {

        // The banner starts 128 left of the screen and waits 32 frames. The sound plays even when
        // no unlock is found.
        unlockX=-128;
        unlockDelay=32;
        this.playSound(FX_ACHIEVEMENT);

        // find uncollected unlocked item
        while(!this.activePlayer.newUnlockedGuns[unlockID] && unlockID<24){
            unlockID++;
        }

        if (unlockID<24) {
            this.activePlayer.newUnlockedGuns[unlockID]=false;
            this.GameState = 56;
        } else {
            // -1 means no uncollected unlock remains and the state is left unchanged.
            unlockID=-1;
        }
    }

    public final void renderUnlockedAchievement() {
        if (this.popAchievementY < this.popAchievementYTarget) {
            // Eases in by halving the gap each frame. From -32 toward 2 it goes -15, -7, -3, -1,
            // 0, 1 and then sticks at 1 because 1>>1 is 0. The delay check below therefore tests
            // "within 2" rather than equality.
            this.popAchievementY += (this.popAchievementYTarget - this.popAchievementY) >> 1;

            // Holds on screen for popAchievementDelay frames, then sends the popup back up to -32.
            if (this.popAchievementY > this.popAchievementYTarget - 2) {
                if (this.popAchievementDelay>0) {
                    this.popAchievementDelay--;
                } else {
                    this.popAchievementYTarget=-32;
                }
            }
        } else if (this.popAchievementY > this.popAchievementYTarget) {
            this.popAchievementY -= (this.popAchievementY - this.popAchievementYTarget) >> 1;

            // Going up it stalls one short the same way (-31 against -32), so it is snapped onto
            // the target. That makes the equality test below stop the drawing.
            if (this.popAchievementY < this.popAchievementYTarget + 2) {
                this.popAchievementY = this.popAchievementYTarget;
            }
        }
        // Draws only while moving or resting short of the target. At rest at -32 nothing is drawn.
        if (this.popAchievementY != this.popAchievementYTarget) {

            tx = lowDisplayW-130;
            ty = this.popAchievementY;
            // The background is drawn half transparent, and alpha is restored for the medal and
            // the title.
            this.myPaint.setAlpha(128);
            dest.set(tx, ty, tx+128, ty+16);
            src.set(0, 145, 128, 161);
            // draw background
            this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
            this.myPaint.setAlpha(255);

            // draw medal
            tx+=4;
            ty+=3;

            // Trophy values 0..2 pick the medal; any other value draws none.
            switch (this.activePlayer.trophy[this.popAchievementID]) {
                case 0: // bronze
                    dest.set(tx, ty, tx+12, ty+11);
                    src.set(59, 19, 71, 30);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
                case 1: // silver
                    dest.set(tx, ty, tx+12, ty+11);
                    src.set(72, 19, 84, 30);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
                case 2: // gold
                    dest.set(tx, ty, tx+12, ty+11);
                    src.set(85, 19, 97, 30);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
            }
            tx+=14;
            ty+=1;
            // Ids 0..7 have a title strip; other ids draw only background and medal.
            switch (this.popAchievementID) {
                case 0:
                    dest.set(tx, ty, tx+70, ty+5);
                    src.set(0, 110, 70, 115);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
                case 1:
                    dest.set(tx, ty, tx+94, ty+5);
                    src.set(0, 79, 94, 84);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
                case 2:
                    dest.set(tx, ty, tx+53, ty+5);
                    src.set(0, 84, 53, 89);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
                case 3:
                    dest.set(tx, ty, tx+44, ty+5);
                    src.set(63, 84, 107, 89);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
                case 4:
                    dest.set(tx, ty, tx+70, ty+5);
                    src.set(0, 140, 70, 145);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
                case 5:
                    dest.set(tx, ty, tx+41, ty+5);
                    src.set(0, 89, 41, 94);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
                case 6:
                    dest.set(tx, ty, tx+49, ty+5);
                    src.set(77, 140, 126, 145);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
                case 7:
                    dest.set(tx, ty, tx+60, ty+5);
                    src.set(48, 89, 108, 94);
                    this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
                    break;
            }
        }

    }



    public final void uploadHighscore() {
        // The score is the coin count, sent only when signed in and otherwise dropped.
        if (this.mHelper.isSignedIn()) {
            // Use gpm!
            Games.Leaderboards.submitScore(this.mHelper.getApiClient(),"YOUR_LEADERBOARD_ID", this.myPlayer.coins);
        }
    }



    public final void unlockAchievement(int id) {
        // Each id unlocks and saves only once.
        if (!this.activePlayer.unlockedAchievements[id]) {
            this.activePlayer.unlockedAchievements[id]=true;
            this.activePlayer.saveSettings(this.getContext(), "groundkeep2");
            this.playSound(FX_ACHIEVEMENT);
            if (this.mHelper.isSignedIn()) {
                // Use gpm!
                Games.Achievements.unlock(this.mHelper.getApiClient(), PlayerProfile.googleplusAchievements[id]);
            } else {
                // A new popup starts only when none is showing or rising (target negative).
                // Achievements earned meanwhile get no popup.
                if (this.popAchievementYTarget<0) {
                    // Not logged in, Show in-game popup window
                    this.popAchievementYTarget = 2;
                    this.popAchievementDelay=96;
                    this.popAchievementID=id;
                }
            }
        }
    }

    // ripple effect state: Water holds two height buffers of lowDisplayW*lowDisplayH each
    int rippleCountDown;
    float[] Water;
    float damp;
    float ref;
    int[] bufdst;

// ADD DROP FUNCTION
    public final void Make_Drop(int ix, int iy) {
        // Shifts the point by 16 (half of 32) before the bounds test. Drops outside the inner area
        // are ignored, but the countdown still restarts.
        ix -= 32 >> 1;
        iy -= 32 >> 1;
        if (ix > 0 && ix< lowDisplayW-1 && iy > 1 && iy< lowDisplayH-1)
            Water[ix + lowDisplayW * iy] -= 100;

        // Each drop restarts the effect for 64 Do_Water calls, after which the heights freeze
        // where they are.
        this.rippleCountDown=64;
    }

// WATER FUNCTION
    public final void Do_Water(){
        int m2;
        int m ;
        int p3,p,y,k;
        float nx,ny,f;
        int rx,ry,s,rgb,r,g,b;
        if (this.rippleCountDown>0) {
            this.rippleCountDown--;

            // m is the offset of the second height buffer. bufdst must hold
            // lowDisplayW*lowDisplayH ints.
            m = lowDisplayH*lowDisplayW;

            this.imgCanvas.getPixels(this.bufdst, 0, this.lowDisplayW, 0, 0, this.lowDisplayW, this.lowDisplayH);
            // The border rows and columns are never updated and keep their values.
            for (int i = 1; i < lowDisplayH - 1; i++) {
                m2 = i*lowDisplayW;
                for (int j = 1; j < lowDisplayW - 1; j++) {
                    y = j + m2;
                    // Two-buffer wave step: the second half (offset m) holds the older heights and
                    // is overwritten with the next ones, which are the four-neighbour sum halved
                    // minus the old value, then scaled by damp. Water must hold
                    // 2*lowDisplayW*lowDisplayH floats.
                    Water[y + m] = (Water[y - 1] + Water[y + 1] + Water[y - lowDisplayW] + Water[lowDisplayW + y]) / 2 - Water[y + m];
                    Water[y + m] = Water[y + m] * damp;
                }
            }



            for (int i = 1; i < lowDisplayH - 1; i++) {
                m2 = i*lowDisplayW;
                for (int j = 1; j < lowDisplayW - 1; j++) {
                    p = m2 + j;


                    // The height slopes across the pixel select a refracted source pixel, clamped
                    // to the inner area at 621.
                    nx = Water[p + 1 + m] - Water[p - 1 + m];
                    ny = Water[lowDisplayW + p + m] - Water[p - lowDisplayW + m];

                    rx = j - (int) (ref * nx);
                    ry = i - (int) (ref * ny);

                    if (rx < 1) rx = 1;
                    if (ry < 1) ry = 1;
                    if (rx > lowDisplayW - 2) rx = lowDisplayW - 2;
                    if (ry > lowDisplayH - 2) ry = lowDisplayH - 2;

                    p3= lowDisplayW * ry + rx;


                    // brighten by the vertical slope
                    s = (int)(64 * ny);

                    if (s<0) s=0;
                    if (s>64) s=64;


                    rgb = this.bufdst[p3];
                    r = ((rgb>>16)&0xff)+s; // red
                    g = ((rgb>>8)&0xff) +s; // green
                    b = (rgb&0xff)+s; // blue

                    // bound check
                    if (r > 255) r = 255;
                    if (g > 255) g = 255;
                    if (b>255) b = 255;

                    this.bufdst[p] = (r<<16) | (g<<8)|b;

                }
            }

            this.imgCanvas.setPixels(this.bufdst, 0, this.lowDisplayW, 0, 0, this.lowDisplayW, this.lowDisplayH);


            // Swaps the two buffers so the heights just computed become the current ones.
            for (int i = 1; i < lowDisplayH - 1; i++) {
                k=i*lowDisplayW;
                for (int j = 1; j < lowDisplayW - 1; j++) {
                    p3=k+j;
                    f=Water[p3+m];
                    Water[p3+m] = Water[p3];
                    Water[p3] = f;
                }
            }



            for (int i = 1; i < lowDisplayH - 1; i++) {
                p3=i*lowDisplayW;
                 for (int j = 1; j < lowDisplayW - 1; j++) {
                     p=p3+j;
                     // Five-point average in place; left and upper neighbours are already updated
                     // in this pass.
                     Water[p] = (Water[p] + Water[p - 1] + Water[p + 1] + Water[p - lowDisplayW] + Water[lowDisplayW + p]) * 0.2f;
                 }
            }

        }
    }
}
