/*
 * Runs a side-view arcade game on Android. Construction sets up audio and the profile, init builds
 * the sprite sheets and fixed object pools, and then each LogicLoop call advances one frame of the
 * splash, menu, story-scene, unlock-banner and game-over screens, while GameLoop runs the play
 * frame. Monsters, effects and bullets live in preallocated arrays: the add methods reuse the
 * first slot flagged deleted, and the update methods flag dead entries deleted again. A run goes
 * from initNewGame to INITMAP to the live world, and each death or teleport out leads either to
 * the next world or to initGameOver. Music fades through crossFadeMusic toward mainMusicTarget,
 * and ad, rating and sign-in work is posted as Runnables on adHandler.
 */
package com.galsaria.groundskeep2f;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.galsaria.audio.Tune;
import com.galsaria.game.ArcadeCanvas;
import com.galsaria.game.GameHelper;
import com.galsaria.utils.AppRater;
import com.vungle.publisher.VunglePub;

/**
 * Screen state machine for the game. Each frame, LogicLoop runs the branch for GameState and draws
 * into a low-resolution buffer of lowDisplayW x lowDisplayH. That buffer is scaled up to the real
 * display at the end of the frame. Positions below are in buffer pixels. Every branch shares the
 * static scratch values tx, ty and tx2 and the dest/src rects, so each draw must set them again.
 *
 * Game state here is static, so every instance of this canvas shares the same monsters, players
 * and world.
 */
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
	/**
	 * Key under which PlayerProfile loads and saves its settings. Every load and save in this
	 * class passes it, and saveState also writes it into the Bundle, so changing it makes an
	 * existing install lose its stored unlocks, scores and button layout.
	 */
	public static final String PROFILEID="groundkeep2";
	/**
	 * The current background tune. getMusic creates a new Tune and destroys the one it replaces,
	 * and freeMusic destroys it and leaves null behind. crossFadeMusic and stopAllSounds check for
	 * null before using it.
	 */
	public static Tune myGameMusic;
	static Handler dialogHandler = new Handler();
	/**
	 * These pools are static, so every instance of this canvas shares them, and init refills them.
	 *
	 * Fixed pool of 320 effect slots. Entries are flagged deleted rather than removed, which the
	 * unlock scene relies on when it scans the whole array.
	 */
	static FX[] fxList = new FX[320];
	/**
	 * Bullet pool of 128 slots, reused like fxList. bulletAdd takes the first slot flagged
	 * deleted, and bulletUpdate flags a bullet deleted once it has died, so a full pool quietly
	 * drops new bullets.
	 */
	static Bullets[] bulletList = new Bullets[128];
	/**
	 * Monster pool of 256 slots. monsterAdd reuses the first deleted slot and returns its index,
	 * or -1 when all are live. monsterUpdate frees dead monsters and recounts the living by type
	 * into the counters below.
	 */
	static Monster[] monsterList = new Monster[256];
	/**
	 * Second array of 256 Monster objects. init fills it next to monsterList.
	 */
	static Monster[] copyMonsterList = new Monster[256];
	// base players
	static Player myPlayer = new Player(1);	//primary player
	static Player myPlayer2 = new Player(2);	//secondary (two player mode)
	/**
	 * Scripted actors for story scenes, menus and game over. init creates objects only for indices
	 * 0 to 3, and every loop here stays in that range, so indices 4 and 5 hold no object.
	 */
	static Player[] myAvatars = new Player[6];
	/**
	 * The shared tile world. Its world number, level, age, view offsets, slow-motion timers and
	 * spawn schedule drive spawning, rendering and the frame logic here. reinit resets it between
	 * scenes and maps.
	 */
	static TileMap myWorld = new TileMap();
	public static float drillVolume;
	static int myWorldActiveFloatPlatforms;
	/**
	 * Active-enemy counters that gate turret, weapon and bigger-monster spawns. monsterSpawning
	 * only reads them.
	 */
	static int myWorldActiveTurret;
	static int myWorldActiveTurretLeft;
	static int myWorldActiveTurretRight;
	static int myWorldActiveWeapons;
	static int myWorldLastPlatformX;
	static int myWorldActiveBiggerMonster;
	static int myWorldActiveStones;	//number of active stone monsters

	/**
	 * GameState values added by this class. LogicLoop switches on them alongside ININIT, INSPLASH,
	 * INMENU and INGAME, which it uses without declaring; LogicLoop has no INGAME branch, and the
	 * play frame is GameLoop.
	 */
	public static final int INSETTINGS=51;
	public static final int INITMAP=52;
	public static final int INPAUSE=53;
	public static final int INGAMEOVER=54;
	public static final int INANIMATION=55;
	public static final int INUNLOCK=56;
	public static final int INOPTIONS=57;
	public static final int INEXTRA=58;
	public static final int INMEDIKIT=59;
	public static final int INCONTROLS=60;
	public static final int INUPSELL=61;

	/**
	 * Set right after initAnimation when a story scene is replayed from the extras menu. When the
	 * scene's fade-out ends, this flag makes the animation branch play the next scene or go back
	 * to INEXTRA, instead of copying the players back and starting a map. initAnimation clears it,
	 * so callers set it after the call.
	 */
	public static boolean backToOptions = false;
	/**
	 * Canvas over imgCanvas; ConfigChanged recreates both together. Menus, scenes and play draw
	 * here in buffer pixels, and the end of each frame scales imgCanvas onto theCanvas.
	 */
	static Canvas bufferCanvas;
	static int lowDisplayW = 0;
	/**
	 * Size of the low-resolution buffer that touches are scaled into and menus, scenes and hit
	 * tests are laid out against.
	 */
	static int lowDisplayH = 0;
	/**
	 * RGB_565 bitmap behind bufferCanvas, sized by ConfigChanged. Do_Water reads its pixels out
	 * and writes them back directly to distort the finished frame.
	 */
	static Bitmap imgCanvas;
	static Rect dest = new Rect();
	static Rect src=new Rect();
	/**
	 * Rotation matrix reused by monsterRender and fxRender. Each rotated draw sets it and
	 * concatenates it between save and restore, so the rotation stays with that one draw.
	 */
	static Matrix myMatrix=new Matrix();

	/**
	 * Splash sheet decoded in engineInit. The splash branch takes 16-pixel animation frames from
	 * its top row and a 122 by 26 title strip from the rows below.
	 */
	static Bitmap splash;

	/**
	 * Unlock banner motion. doUnlock sets unlockX to -128 and unlockDelay to 32. The INUNLOCK
	 * branch eases unlockX toward a centred target, counts unlockDelay down, then speeds it off
	 * the right edge using unlockXSpeed.
	 */
	static int unlockDelay;
	static int unlockXSpeed;
	static int unlockX;
	/**
	 * Index into the profile's unlockedGuns of the item shown or being granted, or -1. The coin
	 * milestones in monsterUpdate set it, doUnlock walks it to the next item flagged new, the
	 * banner end adds one before calling doUnlock again, and INITMAP resets it to -1.
	 */
	static int unlockID;
	/**
	 * 0 shows the quit button. Any other value means quit was asked for once, and the next quit
	 * press returns to the main menu.
	 *
	 * Reset to 0 each time the pause menu opens.
	 */
	static int pauseQuitsure;
	/**
	 * Tune getMusic last loaded: 0 for the menu tune, 1 to 4 for play tunes, -1 before any. Random
	 * picks avoid repeating it, and sequential picks step on from it.
	 */
	public static int lastTune=-1;
	/**
	 * Stream id that stopDrill passes to SoundPool.stop before resetting it to -1.
	 */
	public static int playDrill = -1;
	/**
	 * SoundPool created by initSounds. It holds the fixed effects, whose ids are in soundEffects,
	 * and the voice lines a scene or the game-over screen loads into animationVoices.
	 */
	public static SoundPool mySoundEffects;
	/**
	 * Each FX_ value indexes soundEffects, which initSounds fills with SoundPool ids; index 0
	 * stays unused. playSound takes one of these, while values above 100 select a voice line
	 * instead.
	 */
	public static int FX_SPLASH=1;
	public static int FX_BOUNCE=2;
	// SOUNDS
	public static int FX_EXPLODE = 3;
	public static int FX_JUMPA=4;
	public static int FX_JUMPB=5;
	public static int FX_LAND=6;
	public static int FX_SHOOT1=7;
	public static int FX_SHOOT2=8;
	public static int FX_SHOOT3=9;
	public static int FX_AH1=10;
	public static int FX_UHN1=11;
	public static int FX_OHM1=12;
	public static int FX_DAMN=13;
	public static int FX_GURR=14;
	public static int FX_OUCH=15;
	public static int FX_PICKUP=16;
	public static int FX_BONES = 17;
	public static int FX_HEART=18;
	public static int FX_STONEMOVE=19;
	public static int FX_PLANT=20;
	public static int FX_PLANTSHOOT=21;
	public static int FX_POPUP=22;
	public static int FX_SECRET=23;
	public static int FX_DRILL=24;
	public static int FX_ORB=25;
	public static int FX_SWORD=26;
	public static int FX_CRIT=27;
	public static int FX_TURISHOOT=28;
	public static int FX_DROPSHIP=29;
	public static int FX_CHAT=30;
	public static int FX_CHAT1=31;
	public static int FX_CHAT2=32;
	public static int FX_CHAT3=33;
	public static int FX_SYSTEM=34;
	public static int FX_ACHIEVEMENT=35;
	public static int FX_FLOORJUMP=36;
	public static int FX_SHOOTTRIPPLE=37;
	public static int FX_POWERUP=38;
	public static int FX_BIGSHOOT=39;
	public static int FX_TURRETLIFE=40;
	public static int FX_DISC=41;
	public static int FX_GUN=42;
	public static int FX_ROCKETLAUNCH=43;
	public static int FX_GUITAR1=44;
	public static int FX_GUITAR2=45;
	public static int FX_GUITAR3=46;
	public static int FX_BITBOUNCE=47;
	public static int FX_COINTING=48;
	public static int FX_LASER=49;
	public static int FX_LIGHTBEAM=50;
	public static int FX_TELEPORT=51;
	public static int FX_BIGBOOM=52;
	public static int FX_THINGBLINK=53;
	public static int FX_SKULLBATUP=54;
	public static int FX_SLOWMO=55;
	public static int FX_SPIKE2=56;


	/**
	 * Length of soundEffects. It is one more than the highest index, 56, because the indices start
	 * at 1.
	 */
	public static int FX_SOUNDCOUNT=57;


	boolean done;
	public int[] soundEffects = new int[FX_SOUNDCOUNT];
	/**
	 * SoundPool ids of the voice lines loaded for the current scene, at indices 1 to 10;
	 * playSound(101) plays index 1. destroyAnimation unloads them and sets index 1 to -1, which
	 * its own guard reads as nothing loaded. The game-over fade unloads the set that initGameOver
	 * loaded.
	 */
	public int[] animationVoices = new int[20];
	
	int statusBarTarget;
	int statusBarY;

	/**
	 * Full-screen controller help images that the controls screen shows when the matching device
	 * flag is set. nvidiaImage is decoded only when isNvidiaShield is set, and only that flag's
	 * branch draws it.
	 */
	Bitmap powerAImage;
	Bitmap powerAProImage;
	Bitmap ouyaImage;
	Bitmap xperiaImage;
	Bitmap nvidiaImage;
	Bitmap hwImage;
	Bitmap gtImage;
	Bitmap gsImage;
	/**
	 * Sprite sheets by index, filled in init. Monsters, effects, bullets and players name their
	 * sheet through SpriteSet. Index 2 is swapped for the current world or menu backdrop, 9 holds
	 * story scenery, 29 the on-screen buttons and 30 the menu glyphs, digits and panels.
	 */
	static Bitmap[] sprites;

	/**
	 * Splash animation state. splashFrame steps through 16-pixel frames, splashAlpha fades the art
	 * in, and splashY with splashYSpeed gives it a bounce that settles at 0.
	 */
	int splashFrame;
	int splashAlpha;
	int splashY;
	int splashYSpeed;
	boolean splashDone;

	public String myVersion;

	/**
	 * Used by calculateComplete for the completion percentage and by renderStatusBar for the ammo
	 * bar count. Each reads it right after it computes it, and neither relies on the other's
	 * value.
	 */
	float percent;

	/**
	 * Saved profile: sound settings, unlocked guns and levels, high score, tutorial step, session
	 * count, achievements and on-screen button positions. engineInit and restoreState load it;
	 * menus, pause, map start and achievements save it.
	 */
	PlayerProfile activePlayer;

	/**
	 * Version dialog built in engineInit. litePopup shows it when run.
	 */
	public AlertDialog liteDialog;
	Runnable litePopup;

	static int tmpMonsteridx;

	/**
	 * In-game achievement popup. popAchievementY slides toward popAchievementYTarget,
	 * popAchievementDelay holds it on screen, and popAchievementID picks the label and medal;
	 * renderUnlockedAchievement animates it.
	 */
	int popAchievementY;
	int popAchievementYTarget;
	int popAchievementDelay;
	int popAchievementID;
	/**
	 * Six decimal digits filled by setDigits, most significant first. The score, coin, goal and
	 * percentage renderers read them.
	 */
	int[] digitsboard = new int[6];

	TileMap copyWorld=new TileMap();
	/**
	 * World age saved by initAnimation and put back when the scene hands over to INITMAP.
	 * initAnimation zeroes myWorld.worldAge for the scene's own timing, so without this the map
	 * would restart its age.
	 */
	static int worldAgePreAnimation;

	/**
	 * Story scene state. animID picks the script, animScene the step within it, animWorldcount
	 * counts frames since that step began, and animChapterFade drives the chapter title fade.
	 */
	public static int animID;
	public static int animScene;
	public static int animWorldcount;
	public static int animChapterFade;

	/**
	 * Alpha of the full-screen black overlay and the value it moves toward. 255 toward 0 fades a
	 * scene in, 0 toward 255 fades it out, and reaching 255 ends the scene or the game-over
	 * screen.
	 */
	public static int fadeoutAlpha;
	public static int fadeoutTarget;
	/**
	 * Highlighted entry, starting at 1, in whichever menu is showing. Up and down move it within
	 * that menu's range, and the second action button triggers the entry it names.
	 */
	static int menuSelected = 0;
	/**
	 * Index 0 to 3 of the on-screen button being dragged in the controls screen, or -1.
	 * touchSelectedTx and touchSelectedTy keep the button's offset from the finger so it does not
	 * jump when grabbed.
	 */
	static int touchSelected;
	static int touchSelectedTx;
	static int touchSelectedTy;

	/**
	 * Current music volume and the volume crossFadeMusic walks it toward in steps of 0.08. States
	 * ask for louder, quieter or silent music by setting mainMusicTarget, not by setting the
	 * volume directly.
	 */
	public float mainMusicVolume=0.7f;
	public float mainMusicTarget = 0.7f;

	/**
	 * Banner view toggled by the showAds and hideAds runnables. fullAdvert is the interstitial
	 * that showChartBoost may show.
	 */
	AdView advert;
	InterstitialAd fullAdvert;

	/**
	 * Play Games sign-in helper. Its API client feeds the leaderboard, achievement and score
	 * calls, and isSignedIn chooses between online and in-game achievement display.
	 */
	public GameHelper mHelper;

	/**
	 * Copies of both players taken by initAnimation and copied back when a scene hands over to
	 * INITMAP, so the scene's changes to myPlayer and myPlayer2 do not carry into the map.
	 */
	Player myPlayerClone = new Player(1);
	Player myPlayerClone2=new Player(2);
	static Player tmpPlayer;

	/**
	 * Set by the digit loops once the first drawn digit is reached, so leading zeros are skipped
	 * while later zeros still show. The loops reset it before each number.
	 */
	static boolean foundFirst;

	/**
	 * These are shared scratch coordinates. Every draw step overwrites them, and so do
	 * doControlls, playPlayerSounds and playSoundPosition, so never rely on their value across
	 * calls. tx may hold a pixel position first and a tile column after >>4.
	 */
	static int tx = 0;
	static int ty = 0;
	static int tx2;
	static int ty2;

	static int statusY = 0;

	final String app_id="com.galsaria.groundskeep2f";
	/**
	 * Video ad publisher instance. showChartBoost asks it whether an ad can play before playing
	 * one.
	 */
	final VunglePub vunglePub=VunglePub.getInstance();

	/**
	 * Starts the sign-in helper with the parent activity. The splash branch posts it as it leaves
	 * for the menu.
	 */
	final Runnable googlePlusStart=new Runnable() {
		@Override
		public void run () {
			mHelper.onStart(getParentActivity());
		}
	};

	/**
	 * Handler made with the view. Ad, rating and sign-in runnables are posted to it, so that work
	 * runs on the thread of the looper it was created with, not inside the frame code.
	 */
	final Handler adHandler=new Handler();

	/**
	 * Reports an app launch to AppRater. The splash branch posts it once as it leaves.
	 */
	final Runnable appRater=new Runnable() {
		@Override
		public void run(){
			AppRater.app_launched(getContext());
		}};

	/**
	 * Hides the banner and stops it taking focus or clicks, so it no longer catches touches meant
	 * for the game.
	 */
	final Runnable hideAds=new Runnable() {
		@Override
		public void run(){
			advert.setVisibility(View.GONE);
			advert.setFocusable(false);
			advert.setClickable(false);
		}};

	/**
	 * Shows the banner and makes it focusable and clickable again. initMenu, InitPauseMenu and
	 * initAnimation post it.
	 */
	final Runnable showAds=new Runnable() {
		@Override
		public void run(){
			advert.setVisibility(View.VISIBLE);
			advert.setFocusable(true);
			advert.setClickable(true);
		}};

	/**
	 * Times in milliseconds of the last interstitial and the last video ad. Both start at 0, so
	 * neither gap holds back the first showChartBoost call.
	 */
	long lastBoost=0;
	long lastVideo=0;

	/**
	 * Shows at most one full-screen ad per run. A video goes first when at least 2 minutes (120000
	 * ms) have passed since the last video and one is playable. Otherwise the interstitial shows
	 * if it is loaded and at least 5 minutes (300000 ms) have passed since it last showed.
	 */
	final Runnable showChartBoost=new Runnable() {
		@Override
		public void run(){
			long now=System.currentTimeMillis();

			if ((((now-lastVideo)>2*60*1000)) && (vunglePub.isAdPlayable())) {
				vunglePub.playAd();
				lastVideo=System.currentTimeMillis();
			}
			else if ((fullAdvert.isLoaded()) && ((now-lastBoost)>5*60*1000)){
				lastBoost=System.currentTimeMillis();
				fullAdvert.show();
			}
		}};

	/**
	 * Begins user sign-in. The main menu's third entry posts it while signed out.
	 */
	final Runnable googlePlusLogin=new Runnable() {
		@Override
		public void run () {
			mHelper.beginUserInitiatedSignIn();
		}
	};

	/**
	 * Opens the leaderboard list through the parent activity. Request code 5001 is shared with the
	 * achievements screen.
	 */
	final Runnable googlePlusLeaderboard=new Runnable() {
		@Override
		public void run () {
			getParentActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), 5001);
		}
	};

	/**
	 * Opens the achievements screen. The main menu's third entry posts it while signed in.
	 */
	final Runnable googlePlusAchievements=new Runnable() {
		@Override
		public void run () {
			getParentActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), 5001);
		}
	};

	/**
	 * 102400 is twice 51200, which is 320 by 160, the largest buffer ConfigChanged allows. Index y
	 * holds the current height at pixel y, and index y plus the buffer size holds the other step.
	 */
	float[] Water=new float[102400];
	/**
	 * Damping applied to each new height. At 0.975 a ripple keeps 97.5 percent of its height per
	 * step.
	 */
	float damp=0.975f;
	/**
	 * Refraction scale. A slope of 0.5 moves the sampled pixel by (int)(9 * 0.5) = 4 pixels.
	 */
	float ref=9.0f;
	/**
	 * Pixel copy of imgCanvas. Its 51200 ints cover a buffer of up to 320 by 160, which Do_Water
	 * distorts and writes back.
	 */
	int[] bufdst=new int[51200];
	// ripple effect state: Water holds two height buffers of lowDisplayW*lowDisplayH each
	int rippleCountDown = 0;

	public boolean isLicenceCheck () {
		return true;
	}


	/**
	 * View constructor used when the view is built with XML attributes. It does only the
	 * resource-light setup, through engineInit; pools and sprite sheets come from init, which runs
	 * from the ININIT state or restoreState.
	 */
	public myCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        engineInit();
    }

    /**
     * Prepares what init does not: the version dialog, the splash art and its motion values, the
     * saved profile and the sound pool. It must run before the first frame, since the splash
     * branch draws splash and playSound reads activePlayer.
     */
    public void engineInit() {
    	// init anything that doesn't require resources
		liteDialog=new AlertDialog.Builder(getContext())
			 .setTitle("Groundskeeper II")
			 .setMessage(R.string.versioninfo)
			 .setPositiveButton("Okay!", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create();
		
		litePopup = new Runnable () {
	        public void run() {
	            liteDialog.show();
	        }
	    };
	    
	    splash = BitmapFactory.decodeResource(res, R.drawable.spl2);
	    splashFrame=0;
		splashDone=false;
	    splashAlpha=0;
		splashY=0;
	    // Starting upward speed of the splash bounce; the splash branch applies gravity to it.
	    splashYSpeed=-8;

	    activePlayer=new PlayerProfile();
	    activePlayer.loadSettings(getContext(), PROFILEID);

	    isDemo=false;
	    // Effects load here, ahead of init. SoundPool loads asynchronously, so starting early
	    // gives them time before init plays FX_SPLASH.
	    initSounds();
	}

	
	/**
	 * Sizes the low-resolution buffer to half the display width, capped at 320, with a fixed 160
	 * rows. A 480-pixel-wide display gives 240 by 160, and an 800-pixel one gives 400, capped to
	 * 320. The bitmap is rebuilt only when both sizes are positive, so a display width of 0 or 1
	 * keeps the old buffer.
	 */
	@Override
    public void ConfigChanged() {
		lowDisplayW=displayW>>1;
		lowDisplayH=160;
		
		if (lowDisplayW>320) {
			lowDisplayW=320;
		}
		
		if (lowDisplayW>0 && lowDisplayH>0) {
			imgCanvas=Bitmap.createBitmap(lowDisplayW, lowDisplayH, Bitmap.Config.RGB_565);
			bufferCanvas=new Canvas(imgCanvas); 
		}
	}
		
	/**
	 * Builds everything that needs resources: fresh objects for the effect, monster and bullet
	 * pools, the buffer, the interface images and sprite sheets, and four avatars. It ends in the
	 * splash state with worldTicks at 0. restoreState calls it and then replaces the state.
	 */
	public void init() {
		 sprites=new Bitmap[32];
		 int i;

		 // Every pool slot gets a new object, dropping any left from an earlier init.
		 for (i=fxList.length-1; i>=0; i--) {
			 fxList[i]=new FX();
		 }

		 for (i=monsterList.length-1; i>=0; i--) {
			 monsterList[i]=new Monster();
			 copyMonsterList[i]=new Monster();
		 }

		for (i=bulletList.length-1; i>=0; i--) {
			bulletList[i]=new Bullets();
		}

		// init anything that requires resources
		ConfigChanged();

		// The popup rests at y -24 with the same target, so renderUnlockedAchievement draws
		// nothing until unlockAchievement raises the target.
		popAchievementY=-24;
		popAchievementYTarget=-24;

		powerAImage = BitmapFactory.decodeResource(res, R.drawable.uipowera);
		powerAProImage = BitmapFactory.decodeResource(res, R.drawable.uipowerapro);
		xperiaImage = BitmapFactory.decodeResource(res, R.drawable.uixperia);
		
		if (isNvidiaShield) {
			nvidiaImage = BitmapFactory.decodeResource(res, R.drawable.uinvidia);
		}
		ouyaImage = BitmapFactory.decodeResource(res, R.drawable.uiouya);
		hwImage = BitmapFactory.decodeResource(res, R.drawable.uihwkeys);
		gtImage = BitmapFactory.decodeResource(res, R.drawable.uigreent);
		gsImage = BitmapFactory.decodeResource(res, R.drawable.uigamestick);

    	// Fixed sheet slots. Objects refer to them by SpriteSet number, so a slot must not move.
    	// Slot 2 is replaced per world and per menu. monsterRender draws a hit monster from its
    	// SpriteSet plus 1, so slot 7 must follow slot 6 as its flash version.
    	sprites[1] = BitmapFactory.decodeResource(res, R.drawable.player);
		sprites[2] = BitmapFactory.decodeResource(res, R.drawable.p04);

		sprites[4] = BitmapFactory.decodeResource(res, R.drawable.fx);
		sprites[5] = BitmapFactory.decodeResource(res, R.drawable.gun01);
    	sprites[6] = BitmapFactory.decodeResource(res, R.drawable.m01);
    	sprites[7] = BitmapFactory.decodeResource(res, R.drawable.m01w);
    	sprites[8] = BitmapFactory.decodeResource(res, R.drawable.m02);
    	sprites[9] = BitmapFactory.decodeResource(res, R.drawable.m03);
    	sprites[10] = BitmapFactory.decodeResource(res, R.drawable.player2);
    	sprites[11] = BitmapFactory.decodeResource(res, R.drawable.uispeech);
    	sprites[12] = BitmapFactory.decodeResource(res, R.drawable.avatar01);
    	sprites[13] = BitmapFactory.decodeResource(res, R.drawable.gunbig01);
    	sprites[14] = BitmapFactory.decodeResource(res, R.drawable.m04);
    	sprites[15] = BitmapFactory.decodeResource(res, R.drawable.m05);
		sprites[16] = BitmapFactory.decodeResource(res, R.drawable.m06);
    	
    	sprites[28] = BitmapFactory.decodeResource(res, R.drawable.uiswag);
    	sprites[29] = BitmapFactory.decodeResource(res, R.drawable.joystick);
    	sprites[30] = BitmapFactory.decodeResource(res, R.drawable.uimenu);
    	sprites[31] = BitmapFactory.decodeResource(res, R.drawable.logo);

		// Only avatars 0 to 3 are created.
		i=4; while (--i>=0) {
			myAvatars[i]=new Player(0);
		}

		// Played through playSound, so it follows the profile's sound setting.
		playSound(FX_SPLASH);
		worldTicks=0;
		GameState=INSPLASH;
	}

	/**
	 * Runs one frame of the non-play screens. It scales the first touch into buffer pixels, runs
	 * the branch for GameState, draws the achievement popup, and scales the buffer onto the
	 * screen. A branch that changes GameState takes effect on the next frame.
	 */
	@Override
	public final void LogicLoop() {
        // -1 means no touch. That lies outside every hit box below, so a screen with no finger
        // down sees no tap.
        touchX = -1;
        touchY = -1;

        // scale the raw touch position down to the low resolution buffer
        if (mTouchX[0] >= 0 && mTouchY[0] >= 0) {
            // Equals mTouchY times lowDisplayH over displayH. With displayH 480 and lowDisplayH
            // 160, a touch at y 240 becomes 80.
            touchY = lowDisplayH / 100f * (100f / displayH * mTouchY[0]);
            touchX = lowDisplayW / 100f * (100f / displayW * mTouchX[0]);
        }

		switch(GameState) {

            case ININIT: // setup

                // Creates pools and sheets, then continues with the splash on the next frame.
                init();
                break;

            case INSPLASH: // Splashscreen

                // The splash is drawn straight onto theCanvas at display size over a white fill.
                // The buffer blit at the end of LogicLoop is skipped in this state, so it does not
                // cover the splash.
                myPaint.setARGB(255, 255, 255, 255);
                theCanvas.drawPaint(myPaint);
                myPaint.setAlpha(splashAlpha);

                // Alpha rises by 32 a frame and clamps at 255, so the art is fully opaque after 8
                // frames.
                if (!splashDone || splashAlpha < 255) {
                    splashAlpha += 32;
                    if (splashAlpha > 255) {
                        splashAlpha = 255;
                    }
                }

                if (!splashDone) {
                    // Six frames 16 pixels apart: offsets 0, 16, 32, 48, 64 and 80. On reaching 96
                    // the animation rests on frame 0 and splashDone is set.
                    splashFrame += 16;
                    if (splashFrame == 96) {
                        splashFrame = 0;
                        splashDone = true;
                    }
                }

                // Bounce: the speed grows by 1 a frame up to 6, and each time splashY reaches 0 it
                // clamps there and the speed flips to minus half. Starting at -8 the art rises,
                // falls back, and each rebound is smaller until it settles.
                if (splashYSpeed < 6) {
                    splashYSpeed++;
                }
                splashY += splashYSpeed;
                if (splashY >= 0) {
                    splashY = 0;
                    splashYSpeed = -(splashYSpeed >> 1);
                }


                // The 16-pixel frame is drawn 9 times larger, 144 by 144, centred horizontally and
                // 96 pixels above the middle plus the bounce offset.
                tx = (displayW >> 1) - 72;
                ty = (displayH >> 1) - 96 + splashY;
                dest.set(tx, ty, tx + 144, ty + 144);
                src.set(splashFrame, 0, splashFrame + 16, 16);
                theCanvas.drawBitmap(splash, src, dest, myPaint);

                // Title strip drawn at twice its 122 by 26 source size, 60 pixels below the
                // middle.
                tx = (displayW >> 1) - 122;
                ty = (displayH >> 1) + 60;
                dest.set(tx, ty, tx + 244, ty + 52);
                src.set(0, 16, 122, 42);
                theCanvas.drawBitmap(splash, src, dest, myPaint);

                // Leaves once more than 48 frames have passed and the animation is done. A stickX
                // and stickY of -999 mark on-screen buttons that were never placed, so defaults
                // for this buffer size are set before the menu.
                if (worldTicks > 48 && splashDone) {
                    if (activePlayer.stickX[0] == -999 && activePlayer.stickY[0] == -999) {
                        activePlayer.resetControls(lowDisplayW, lowDisplayH);
                    }
					adHandler.post(this.appRater);
					adHandler.post(this.googlePlusStart);
					initMenu();
                }

                break;

            // Main menu: three entries (new game, options, and sign-in or achievements), the logo
            // with the best score and completion percentage, and a leaderboard link while signed
            // in. drawBackground supplies the live backdrop scene.
            case INMENU: // game menu


                // Music fades every 8 frames, so each 0.08 fade step is spread over 8 frames.
                if (worldTicks % 8 == 0) {
                    crossFadeMusic();
                }

                drawBackground();

                // The up and down locks are set when used, so a held key moves the selection once
                // rather than every frame.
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

				// Entries line up 4 pixels left of the centre, from y 32 and 18 rows apart.
				tx = (lowDisplayW >> 1) - 4;
				ty = 32;

				// new game
				if (menuSelected != 1) {
					myPaint.setAlpha(120);
				}
				// Labels come from sprites[30] at 1:1 size. Unselected labels draw at alpha 120,
				// and the alpha goes back to 255 right after.
				dest.set(tx, ty, tx + 23, ty + 5);
				src.set(15, 27, 38, 32);
				bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
				myPaint.setAlpha(255);

				// Highlight for the selected entry: a 96 by 13 bar behind the label, a 17-pixel
				// line to its left, and a 1-pixel vertical line from ty+1 down to row 81. For the
				// first entry at ty 32 that line is 48 rows long; the second at 50 gives 30 rows
				// and the third at 68 gives 12.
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

                // The tap box runs from 24 pixels left of the label to 70 right, and from 8 above
                // to 16 below. A tap clears touchReleased and the action button sets its lock, so
                // one press triggers a single entry.
                if ((touchReleased && touchX >= tx - 24 && touchY >= ty - 8 && touchX < tx + 70 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 1)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    playSound(FX_BONES);
					stopBackground();
					// initNewGame sets GameState to INITMAP, or to INANIMATION when a story scene
					// is due.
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
					// Options opens with its first entry selected.
					menuSelected = 1;
					GameState = INOPTIONS;
                }

                // google play
				tx = (lowDisplayW >> 1) - 4;
				ty += 18;

				if (menuSelected != 3) {
					myPaint.setAlpha(120);
				}
                // The third entry reads as sign-in while signed out and as achievements once
                // signed in, and its action follows the same split.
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
					if (mHelper.isSignedIn()) {
						adHandler.post(this.googlePlusAchievements);
					} else {
						adHandler.post(this.googlePlusLogin);
					}
                }

                // render score
                tx = (lowDisplayW >> 1) - 95;
                // Score panel: the logo, a dim 1-pixel divider 120 pixels to its right, then the
                // best score and the completion percentage in 5-pixel digits. tx2 keeps the column
                // start for the lines below.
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
                setDigits(activePlayer.highScore, this.digitsboard);
                tx += 28;
                foundFirst = false;
                // The digit loop skips leading zeros until foundFirst is set, but index 5 always
                // draws, so 0 shows as one digit. Each digit's source x is its value times 5, so a
                // 7 comes from x 35 to 40.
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


                // calculateComplete writes percent, which is cast to int and drawn below. It runs
                // on every menu frame.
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


                // The stored best climbs by one a frame toward the last run's coins, so a new
                // record counts up on screen. It is stored with the next profile save.
                if (activePlayer.highScore < myPlayer.coins) {
                    activePlayer.highScore++;
                }
                if (mHelper.isSignedIn()) {
                    ty += 8;
                    tx = tx2;
                    dest.set(tx, ty, tx + 41, ty + 5);
                    src.set(86, 135, 127, 140);
                    bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

                    // The action-button half of this test matches the third entry's, but that
                    // entry's block has already set actionButton2Locked in this frame. So the
                    // button opens achievements, and only a tap here opens the leaderboard.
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


				// Back on the main menu quits through the base class, once per press.
				if (backPressed && !backLocked) {
					backLocked = true;
					quit();
				}

                break;

            // Starts a map. It frees the pools, saves the profile, loads the next tune in order
            // and puts the world's backdrop sheet into sprites[2]. Level 0 in world 1 or 2 plays
            // that world's story scene first; otherwise the world is built and play begins. Either
            // way the player beams in below.
            case INITMAP: // start world

                destroyMap();
                paused = false;
                unlockID = -1;
                activePlayer.saveSettings(getContext(), PROFILEID);
                // getMusic(true) steps to the next play tune after lastTune, wrapping from 4 to 1.
                getMusic(true);
				mainMusicTarget = 0.7f;

                // pick the player sprite sheet for this world
				switch (myWorld.world) {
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

                // Only level 0 goes to the scene. Any other level, including one raised from 0
                // just below, builds the world directly.
                if (myWorld.level == 0 && (myWorld.world == 1 || myWorld.world == 2)) {

                    initAnimation(myWorld.world);

                } else {

                if (myWorld.level == 0) {
                    myWorld.level = 1;
                }

                initWorld();
                GameState = INGAME;
                }

                // Sixteen beam-in effects, subtypes 15 down to 0, at the player's position. The
                // forced jump and single update move the player one step before the first play
                // frame.
                for (int i = 16; --i >= 0;) {
                    fxAdd(myPlayer.x, myPlayer.y, FX.fBEAMIN, i);
                }
                playSound(FX_TELEPORT);
                myPlayer.jumpPressed = true;
                myPlayer.update(myWorld);
                playBackground();

                break;

            // Pause menu drawn over a frozen scene, with resume on the left and quit on the right.
            // Quit takes two presses: the first swaps its label for a confirm label, the second
            // returns to the menu. The back key follows the same two steps.
            case INPAUSE: // pause menu



                // Only drawing happens here; paused stays set, so nothing in the scene moves.
                renderScene();
                renderStatusBar();


                // PAUSE
				tx = (lowDisplayW >> 1) - 18;
				ty = lowDisplayH - 48;
				dest.set(tx, ty, tx + 36, ty + 5);
				src.set(60, 48, 96, 53);
				bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

				// When isNvidiaShield or isMoga is set, a 5-pixel button glyph goes before the
				// label and pushes it 8 right. When only isXperiaPlay is set, a glyph sits 8
				// pixels left of the label instead.
				tx = 16;
				ty = lowDisplayH - 40;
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

                // The resume box reaches the bottom edge of the buffer, so taps below the label
                // also count.
                if ((touchReleased && touchX >= tx - 4 && touchY >= ty - 4 && touchX <= tx + 40 && touchY <= lowDisplayH) || (actionButton2 && !actionButton2Locked && menuSelected == 1)) {

                    if (menuPressed) {
						menuLocked = true;
                    } else if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
					// Resume clears paused, hands the frame back to GameLoop, asks for normal
					// music volume and restarts the tune, and hides the banner.
					paused = false;
					GameState = INGAME;
					mainMusicTarget = 0.7f;
					playBackground();
					adHandler.post(this.hideAds);
                }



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
                    // The quit box runs from 4 pixels left of and above the label to the buffer's
                    // bottom-right corner.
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

            // Game over. drawBackgroundGameOver runs the closing scene and its fade, and this
            // branch adds the title, this run's coins and the best score. A tap past the top-left
            // 16 pixels, the action button, or animScene 999 goes back to the menu, or in the demo
            // to the upsell screen.
            case INGAMEOVER:    // game over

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
                // Score rows: coins at y 110 and the best score 7 rows lower, with digits starting
                // 21 pixels right of centre.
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

                // As on the menu, the best score counts up by one a frame toward this run's coins.
                if (activePlayer.highScore < myPlayer.coins) {
                    activePlayer.highScore++;
                }
                fxUpdate();
                fxRender(2, bufferCanvas); // top batch
                fxRender(0, bufferCanvas); // bottom batch 0

                if (animScene == 999 || ((touchReleased && touchX > 16 && touchY > 16) || (actionButton2 && !actionButton2Locked))) {

                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }

                    // destroyAnimation unloads voice lines only if a scene left some loaded.
                    stopBackground();
                    destroyAnimation();
					initMenu();
                    if (isDemo) {
                        menuSelected = 1;
                        GameState = INUPSELL;
                    }
                }



                break;

            // Story scene frame. Actor controls are cleared, the script for animID and animScene
            // presses buttons and adds speech and sounds at set animWorldcount frames, actors and
            // pools update and draw, the front scenery goes on top, and the fade and chapter title
            // are applied last.
            case INANIMATION:    // story animation

				if (worldTicks % 8 == 0) {
	                crossFadeMusic();
	            }

				// clear all players controls
				myPlayer.leftPressed = false;
				// Pressed flags are cleared every frame because the scripts set them only on
				// frames where an avatar should move. A flag set once would otherwise stay on.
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
	            // Eases the view a quarter of the way toward the player each frame. Moving toward
	            // a target of 40 from 0 gives 10, then 17, then 22.
	            myWorld.worldOffsetY += ((myPlayer.y - 80) - myWorld.worldOffsetY) >> 2;

				// While the player is in tile rows 0 to 6 (y below 112), the vertical offset
				// halves each frame and becomes 0 from 1 or less.
				if ((myPlayer.y >> 4) < 7) {
					if (myWorld.worldOffsetY > 1) {
						myWorld.worldOffsetY = (myWorld.worldOffsetY >> 1);
					} else {
						myWorld.worldOffsetY = 0;
					}
				}
				// Black fill; the scene's scenery is drawn over it.
				myPaint.setARGB(255, 0, 0, 0);
				bufferCanvas.drawPaint(myPaint);


				// Each case draws its fixed scenery from sprites[9], then runs its script by
				// animScene. Only animID 1 to 6 have scripts; any other value leaves just the
				// actors and front scenery.
				switch(animID) {
					case 1:
							// constant BG
							myWorld.worldOffsetX = 0;
							// The horizontal offset is pinned to 0 and scenery is placed from the
							// buffer centre; shakeR adds the world shake to the pieces that use
							// it.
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

							// Scene 1: avatar 1 walks left from frame 141 until within 36 of
							// centre. From frame 257 avatar 0 walks right, and once it reaches 34
							// left of centre the script moves to scene 3 with the counter reset.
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

								// Scene 3 timeline, in frames from its start: speech at 1, 40,
								// 130, 230, 330, 490, 550 and 650; dropships at 1, 230 and 460; a
								// missile at avatar 0 at 460 and its death at 480; the fade-out at
								// 700. Voice calls 101 to 105 play the five lines initAnimation
								// loaded.
								if (animWorldcount == 1) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 40, FX.fANIMSPEECH, 15);
									playSound(101);
									myAvatars[0].openMouth = 32;
									myPlayer.x = 160;
									monsterAdd(Monster.mDROPSHIP, 0, 0, 9, 0);

								} else if (animWorldcount == 40) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 30, FX.fANIMSPEECH, 16);
									myAvatars[0].openMouth = 32;

								} else if (animWorldcount > 40 && animWorldcount < 120) {

									if (myAvatars[1].x > (lowDisplayW >> 1)) {
										myAvatars[1].leftPressed = true;
										myAvatars[1].maxSpeed = 16;
									}

								} else if (animWorldcount == 130) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 40, FX.fANIMSPEECH, 17);
									myAvatars[1].openMouth = 48;
									playSound(102);

								} else if (animWorldcount == 230) {
									monsterAdd(Monster.mDROPSHIP, 0, 0, 9, 0);
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 20, FX.fANIMSPEECH, 18);
									myAvatars[0].openMouth = 32;
									playSound(103);
								} else if (animWorldcount == 330) {
									fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 10, FX.fANIMSPEECH, 19);
									fxAdd(myAvatars[0].x + 5 + 57, myAvatars[0].y - 10, FX.fANIMSPEECH, 20);
									myAvatars[0].openMouth = 96;

								} else if (animWorldcount == 460) {
									monsterAdd(Monster.mDROPSHIP, 0, 0, 9, 0);
									bulletAdd(Bullets.OWNER_MONSTER, Bullets.bMISSILE, myAvatars[0].x - 12, 0, 1);

								} else if (animWorldcount == 480) {

									// Slow motion is cleared right after the death.
									myAvatars[0].die(myWorld);
									myWorld.SlowMotion = false;
									myWorld.slowMoFactor = 0;
									myWorld.slowMoCountdown = 0;

								} else if (animWorldcount == 490) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 40, FX.fANIMSPEECH, 22);
									myAvatars[1].openMouth = 32;
									playSound(104);

								} else if (animWorldcount == 550) {
									myAvatars[1].myDirection = 1;
									fxAdd(myAvatars[1].x + 2, myAvatars[1].y - 30, FX.fANIMSPEECH, 23);

								} else if (animWorldcount == 600) {
									myAvatars[1].myDirection = -1;

								} else if (animWorldcount == 650) {
									fxAdd(myAvatars[1].x + 2, myAvatars[1].y - 30, FX.fANIMSPEECH, 21);
									myAvatars[1].openMouth = 32;
									playSound(105);

								} else if (animWorldcount == 700) {
									// Alpha 0 moving toward 255 starts the fade-out that ends the
									// scene; the fade block below finishes it.
									fadeoutAlpha = 0;
									fadeoutTarget = 255;
								}

								break;
						}
						break;

					// Tower scenery with its lamp glows. Scene 1 walks avatar 1 in, and scene 2
					// holds the dialogue.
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

						// Light glows are added again every frame and hold pool slots until
						// FX.update marks them died.
						fxAdd(tx + 41, ty + 58, FX.fLIGHTGLOW, 0);
						fxAdd(tx + 9, ty, FX.fLIGHTGLOW, 1);
						fxAdd(tx + 15, ty - 4, FX.fLIGHTGLOW, 1);
						fxAdd(tx + 21, ty + 1, FX.fLIGHTGLOW, 1);

						switch(animScene) {
							// Scene 2 runs dialogue from frame 14 to 1400 with voice calls 101 to
							// 110. Avatar 0 walks right between 395 and 479, three crits drop at
							// 900, 904 and 908, avatar 1 fires at them from 943 to 1099 with its
							// ammo refilled, and the fade starts at 1460, after which avatar 1
							// walks off right.
							case 2:
								if (animWorldcount == 14) {
									fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 50, FX.fANIMSPEECH, 1);
									playSound(101);
									myAvatars[0].openMouth = 32;
								} else if (animWorldcount == 124) {
									fxAdd(myAvatars[1].x + 25, myAvatars[1].y - 15, FX.fANIMSPEECH, 6);
									playSound(102);
								} else if (animWorldcount == 204) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 45, FX.fANIMSPEECH, 2);
									myAvatars[0].openMouth = 64;
									playSound(103);
								} else if (animWorldcount == 294) {
									fxAdd(myAvatars[1].x - 5, myAvatars[1].y - 10, FX.fANIMSPEECH, 7);
									myAvatars[1].openMouth = 32;
									playSound(104);
								} else if (animWorldcount == 394) {
									myAvatars[0].myDirection = 1;
									fxAdd(myAvatars[0].x + 7, myAvatars[0].y - 40, FX.fANIMSPEECH, 3);
									myAvatars[0].openMouth = 64;
									playSound(105);
								} else if (animWorldcount > 394 && animWorldcount < 480) {
									if (myAvatars[0].x < (lowDisplayW >> 1) - 12) {
										myAvatars[0].rightPressed = true;
										myAvatars[0].maxSpeed = 8;
									}
								} else if (animWorldcount == 494) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 32, FX.fANIMSPEECH, 4);
									myAvatars[0].openMouth = 64;
									playSound(106);
								} else if (animWorldcount == 554) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 20, FX.fANIMSPEECH, 5);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 704) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 50, FX.fANIMSPEECH, 8);
									myAvatars[0].openMouth = 64;
									playSound(107);
								} else if (animWorldcount == 804) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 45, FX.fANIMSPEECH, 9);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 884) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 10, FX.fANIMSPEECH, 10);
									myAvatars[1].openMouth = 32;
									playSound(108);
									myAvatars[0].myDirection = 1;

								} else if (animWorldcount == 900) {
									tx = ((lowDisplayW >> 1) + 80) >> 4;
									// Crits enter 78 pixels right of centre, converted to a tile
									// column by >>4, and 12 rows above the top.
									monsterAdd(Monster.mCRIT, ((lowDisplayW >> 1) + 78) >> 4, -12, 6, 0);
								} else if (animWorldcount == 904) {
									monsterAdd(Monster.mCRIT, ((lowDisplayW >> 1) + 78) >> 4, -12, 6, 0);
								} else if (animWorldcount == 908) {
									monsterAdd(Monster.mCRIT, ((lowDisplayW >> 1) + 78) >> 4, -12, 6, 0);
								} else if (animWorldcount == 940) {
									myAvatars[0].myDirection = 1;
									myAvatars[1].myDirection = 1;
									myAvatars[1].setWeapon(Player.i_PLOPPER);

								} else if (animWorldcount > 942 && animWorldcount < 1100) {

									myAvatars[1].actionPressed = true;
									// Ammo is refilled each frame so the held fire button does not
									// run dry.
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
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 55, FX.fANIMSPEECH, 11);
									myAvatars[0].openMouth = 32;
									playSound(109);
									myAvatars[1].weaponVertical = true;
									myAvatars[0].myDirection = 1;
								} else if (animWorldcount == 1300) {
									myAvatars[1].myDirection = -1;
									myAvatars[1].weaponVertical = false;
									fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 45, FX.fANIMSPEECH, 12);
									myAvatars[0].openMouth = 64;
									playSound(110);
								} else if (animWorldcount == 1350) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 35, FX.fANIMSPEECH, 14);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 1400) {
									myAvatars[0].myDirection = -1;
									fxAdd(myAvatars[0].x, myAvatars[0].y - 25, FX.fANIMSPEECH, 13);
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
							// Glows under both avatars' feet, added again each frame like the lamp
							// lights.
							fxAdd(myAvatars[0].x + 4, myAvatars[0].y + 14, FX.fLIGHTGLOW, 2);
							fxAdd(myAvatars[1].x + 4, myAvatars[1].y + 14, FX.fLIGHTGLOW, 2);
						break;

					// Ruins built from five pieces stepped right from the base, then a base piece
					// at the centre. shakeR enters through the first piece's position and the
					// centre piece.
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
							// Dialogue from frame 1 to 1312 with voice calls 101 to 107. Avatar 0
							// walks left from 481 to 599 and right from 851 to 949, avatar 1 walks
							// left from 1211 to 1309, and the fade starts at 1450. Because this is
							// one else-if chain, the walk is skipped on frame 560, which takes its
							// speech branch.
							case 2:


								if (animWorldcount == 1) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 50, FX.fANIMSPEECH, 37);
									myAvatars[0].openMouth = 16;
									playSound(101);
								} else if (animWorldcount == 20) {
									myAvatars[0].myDirection = -1;
								} else if (animWorldcount == 80) {
									myAvatars[0].myDirection = 1;
								} else if (animWorldcount == 100) {
									fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 30, FX.fANIMSPEECH, 38);
									myAvatars[0].openMouth = 16;
								} else if (animWorldcount == 200) {
									fxAdd(myAvatars[1].x + 5, myAvatars[1].y - 50, FX.fANIMSPEECH, 39);
									fxAdd(myAvatars[1].x + 6, myAvatars[1].y - 40, FX.fANIMSPEECH, 40);
									myAvatars[1].openMouth = 96;
									playSound(102);

								} else if (animWorldcount == 310) {
									fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 50, FX.fANIMSPEECH, 33);
									myAvatars[0].openMouth = 32;
									playSound(103);
								} else if (animWorldcount == 380) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 38, FX.fANIMSPEECH, 41);
									myAvatars[0].openMouth = 96;
								} else if (animWorldcount == 480) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 30, FX.fANIMSPEECH, 42);
								} else if (animWorldcount == 560) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 25, FX.fANIMSPEECH, 43);
									myAvatars[0].openMouth = 16;
									playSound(104);


								} else if (animWorldcount > 480 && animWorldcount < 600) {



									if (myAvatars[0].x > (lowDisplayW >> 1) - 48) {
										myAvatars[0].leftPressed = true;
										myAvatars[0].maxSpeed = 8;

									}

								} else if (animWorldcount == 700) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 50, FX.fANIMSPEECH, 44);
									myAvatars[0].openMouth = 96;
									myAvatars[0].myDirection = 1;
								} else if (animWorldcount == 750) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 44, FX.fANIMSPEECH, 46);
								} else if (animWorldcount == 850) {
									fxAdd(myAvatars[0].x + 20, myAvatars[0].y - 38, FX.fANIMSPEECH, 47);
								} else if (animWorldcount > 850 && animWorldcount < 950) {
									if (myAvatars[0].x < (lowDisplayW >> 1) - 32) {
										myAvatars[0].rightPressed = true;
										myAvatars[0].maxSpeed = 8;

									}
								} else if (animWorldcount == 970) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 15, FX.fANIMSPEECH, 45);
									myAvatars[1].openMouth = 48;
									playSound(105);
								} else if (animWorldcount == 1070) {
									fxAdd(myAvatars[0].x + 20, myAvatars[0].y - 10, FX.fANIMSPEECH, 48);
									myAvatars[0].openMouth = 16;
									playSound(107);
								} else if (animWorldcount == 1110) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 10, FX.fANIMSPEECH, 23);
								} else if (animWorldcount == 1210) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 20, FX.fANIMSPEECH, 49);
									myAvatars[1].openMouth = 80;
									playSound(106);
								} else if (animWorldcount > 1210 && animWorldcount < 1310) {
									if (myAvatars[1].x > (lowDisplayW >> 1) - 4) {
										myAvatars[1].leftPressed = true;
										myAvatars[1].maxSpeed = 8;

									}
								} else if (animWorldcount == 1312) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 12, FX.fANIMSPEECH, 50);
								} else if (animWorldcount == 1450) {
									fadeoutAlpha = 0;
									fadeoutTarget = 255;

								}




								break;

							// Scene 1 walks avatar 0 right until 32 left of centre, then starts
							// scene 2 with the counter reset.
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
						fxAdd(myAvatars[0].x + 4, myAvatars[0].y + 14, FX.fLIGHTGLOW, 2);
						fxAdd(myAvatars[1].x + 4, myAvatars[1].y + 14, FX.fLIGHTGLOW, 2);

						break;

					// Scenery with a turret piece and a lamp glow. Scenes 1 and 2 time themselves
					// on myWorld.worldAge, which initAnimation zeroes and scene 1 zeroes again on
					// leaving; scenes 3 and 4 use animWorldcount.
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
						fxAdd(tx + 4, ty + 26, FX.fLIGHTGLOW, 2);

						switch(animScene) {
							case 1: // turrets birth balls

								// Scene 1 lasts 256 frames of world age. Every 8 frames smoke, and
								// every 24 frames a coin monster, pops from an area 80 pixels left
								// of centre; the turret sound plays at age 1.
								if (myWorld.worldAge == 1) {
									playSound(FX_TURRETLIFE);
								}
								if (myWorld.worldAge < 256) {
					                tx = (lowDisplayW >> 1) - 80;
									ty = 74;
							        if (myWorld.worldAge % 8 == 0) {
										fxAdd(tx + getRandom(18), ty + getRandom(16), FX.fEXPLODESMOKE, 0);
							        }
									if (myWorld.worldAge % 24 == 0) {
										playSound(FX_BITBOUNCE);
										monsterAdd(Monster.mBITS, tx + getRandom(18), ty + getRandom(16) - 8, 6, 0);
									}
								} else {
									animScene = 2;
									myWorld.worldAge = 0;
								}

								break;

							case 2:

								// Scene 2 keeps spawning for 180 frames of world age with three
								// lines of speech. It then walks avatar 0 right to 32 left of
								// centre and moves to scene 3.
								if (myWorld.worldAge < 180) {
					                tx = (lowDisplayW >> 1) - 80;
									ty = 74;
							        if (myWorld.worldAge % 8 == 0) {
										fxAdd(tx + getRandom(18), ty + getRandom(16), FX.fEXPLODESMOKE, 0);
							        }
									if (myWorld.worldAge % 24 == 0) {
										playSound(FX_BITBOUNCE);
										monsterAdd(Monster.mBITS, tx + getRandom(18), ty + getRandom(16) - 8, 6, 0);
									}

									if (myWorld.worldAge == 20) {
										fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 50, FX.fANIMSPEECH, 24);
										playSound(101);
										myAvatars[0].openMouth = 32;
									} else if (myWorld.worldAge == 70) {
										fxAdd(myAvatars[0].x, myAvatars[0].y - 40, FX.fANIMSPEECH, 26);
										fxAdd(myAvatars[0].x + 15, myAvatars[0].y - 40, FX.fANIMSPEECH, 26);
										myAvatars[0].openMouth = 32;
									} else if (myWorld.worldAge == 160) {
										fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 30, FX.fANIMSPEECH, 25);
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

								// Scene 3 speaks from frame 20 to 680. From 701 avatar 0 walks
								// left until 61 left of centre, which starts scene 4 with the
								// turret sound.
								if (animWorldcount == 20) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 50, FX.fANIMSPEECH, 27);
									playSound(104);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 120) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 40, FX.fANIMSPEECH, 28);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 190) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 30, FX.fANIMSPEECH, 29);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 290) {
									fxAdd(myAvatars[1].x - 5, myAvatars[1].y - 50, FX.fANIMSPEECH, 30);
									myAvatars[1].openMouth = 32;
									playSound(105);
								} else if (animWorldcount == 310) {
									fxAdd(myAvatars[1].x + 2, myAvatars[1].y - 40, FX.fANIMSPEECH, 31);
									myAvatars[1].openMouth = 64;
								} else if (animWorldcount == 590) {
									fxAdd(myAvatars[1].x + 10, myAvatars[1].y - 30, FX.fANIMSPEECH, 32);
									myAvatars[1].openMouth = 32;
									playSound(106);
								} else if (animWorldcount == 680) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 50, FX.fANIMSPEECH, 33);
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

								// Scene 4: three more lines, avatar 1 walking right from frame
								// 121, the fade at 240, and the same spawning from the turret
								// area.
								if (animWorldcount == 1) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 45, FX.fANIMSPEECH, 34);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 81) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 35, FX.fANIMSPEECH, 35);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 181) {
									fxAdd(myAvatars[1].x - 90, myAvatars[1].y - 25, FX.fANIMSPEECH, 36);
									myAvatars[1].openMouth = 64;
									playSound(108);
								} else if (animWorldcount == 240) {
									fadeoutAlpha = 0;
									fadeoutTarget = 255;
								}
								if (animWorldcount > 120) {
									myAvatars[1].rightPressed = true;
									myAvatars[1].maxSpeed = 8;
								}

				                tx = (lowDisplayW >> 1) - 80;
								ty = 74;
						        if (myWorld.worldAge % 8 == 0) {
									fxAdd(tx + getRandom(18), ty + getRandom(16), FX.fEXPLODESMOKE, 0);
						        }
								if (myWorld.worldAge % 24 == 0) {
									playSound(FX_BITBOUNCE);
									monsterAdd(Monster.mBITS, tx + getRandom(18), ty + getRandom(16) - 8, 6, 0);
								}

								break;
						}

						fxAdd(myAvatars[0].x + 4, myAvatars[0].y+ 14, FX.fLIGHTGLOW, 2);
						fxAdd(myAvatars[1].x + 4, myAvatars[1].y+ 14, FX.fLIGHTGLOW, 2);
						break;

					// Two statues, two pillars, the floor and two ruin pieces, each offset by
					// shakeR.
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
							// Walks avatar 0 right to 30 left of centre, then starts scene 3 with
							// the counter at 3, so its first line at count 5 comes 2 frames later.
							case 2:

								if (myAvatars[0].x < (lowDisplayW >> 1) - 30) {
									myAvatars[0].rightPressed = true;
									myAvatars[0].maxSpeed = 8;
			                	} else {
									animScene = 3;
									animWorldcount = 3;
			                	}

								break;

							case 3:

								// Lines at counts 5 to 805 with voice calls 101 to 104. Avatar 0
								// walks left to 60 left of centre between 501 and 899, turns at
								// 905, and at 925 scene 4 starts with it facing right.
								if (animWorldcount == 5) {
									fxAdd(myAvatars[0].x - 20, myAvatars[0].y - 36, FX.fANIMSPEECH, 55);
									myAvatars[0].openMouth = 32;
									playSound(101);
								} else if (animWorldcount == 55) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 36, FX.fANIMSPEECH, 56);
									myAvatars[0].openMouth = 32;
								} else if (animWorldcount == 110) {
									fxAdd(myAvatars[0].x + 31, myAvatars[0].y - 36, FX.fANIMSPEECH, 57);
									myAvatars[0].openMouth = 32;
								} else if (animWorldcount == 215) {
									fxAdd(myAvatars[0].x - 20, myAvatars[0].y - 30, FX.fANIMSPEECH, 51);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 275) {
									fxAdd(myAvatars[0].x - 25, myAvatars[0].y - 24, FX.fANIMSPEECH, 52);
									myAvatars[0].openMouth = 96;
								} else if (animWorldcount == 315) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 18, FX.fANIMSPEECH, 53);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 405) {
									fxAdd(myAvatars[1].x + 10, myAvatars[1].y - 5, FX.fANIMSPEECH, 54);
									myAvatars[1].openMouth = 32;
									playSound(102);
								} else if (animWorldcount == 485) {
									fxAdd(myAvatars[0].x - 20, myAvatars[0].y - 40, FX.fANIMSPEECH, 58);
									myAvatars[0].openMouth = 64;
									playSound(103);
								} else if (animWorldcount == 545) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 34, FX.fANIMSPEECH, 59);
									myAvatars[0].openMouth = 96;
								} else if (animWorldcount == 625) {
									fxAdd(myAvatars[0].x, myAvatars[0].y - 28, FX.fANIMSPEECH, 60);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 705) {
									fxAdd(myAvatars[0].x - 17, myAvatars[0].y - 22, FX.fANIMSPEECH, 61);
									myAvatars[0].openMouth = 32;
								} else if (animWorldcount == 805) {
									fxAdd(myAvatars[1].x - 17, myAvatars[1].y - 14, FX.fANIMSPEECH, 62);
									myAvatars[1].openMouth = 96;
									playSound(104);
								} else if (animWorldcount == 905) {
									myAvatars[0].myDirection = -1;
								} else if (animWorldcount == 925) {
									animScene = 4;
									animWorldcount = 0;
									myAvatars[0].myDirection = 1;
								}

								if (animWorldcount > 500 && animWorldcount < 900) {
									if (myAvatars[0].x > (lowDisplayW >> 1) - 60) {
										myAvatars[0].leftPressed = true;
										myAvatars[0].maxSpeed = 8;
									}
								}

								break;

							// For the first 20 frames myPlayer.shoot is called. Avatar 1 raises
							// its weapon at 40, lowers it at 140 and turns left at 220, and after
							// 240 the script moves to scene 2.
							case 1:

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

								// Closing lines with voice calls 105 and 106, a short walk right
								// from frame 11 to 29, and the fade at 420.
								if (animWorldcount == 5) {
									fxAdd(myAvatars[0].x - 10, myAvatars[0].y - 50, FX.fANIMSPEECH, 63);
									myAvatars[0].openMouth = 32;
									playSound(105);
								} else if (animWorldcount == 65) {
									fxAdd(myAvatars[0].x + 22, myAvatars[0].y - 50, FX.fANIMSPEECH, 64);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 145) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 44, FX.fANIMSPEECH, 65);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 215) {
									fxAdd(myAvatars[0].x + 10, myAvatars[0].y - 38, FX.fANIMSPEECH, 66);
									myAvatars[0].openMouth = 64;
									playSound(106);
								} else if (animWorldcount == 305) {
									fxAdd(myAvatars[0].x + 18, myAvatars[0].y - 30, FX.fANIMSPEECH, 67);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 385) {
									fxAdd(myAvatars[0].x + 26, myAvatars[0].y - 20, FX.fANIMSPEECH, 68);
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

						fxAdd(myAvatars[0].x + 4, myAvatars[0].y+ 14, FX.fLIGHTGLOW, 2);
						fxAdd(myAvatars[1].x + 4, myAvatars[1].y+ 14, FX.fLIGHTGLOW, 2);
						break;

					// Two tall pieces, the floor and a base, plus a translucent beam drawn after
					// the actors.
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

									// Avatar 1 holds action for 64 frames, then walks left to 34
									// right of centre. At frame 100 scene 2 starts with it facing
									// left.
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

								// Both avatars walk toward the centre during the first 400 frames.
								// Speech runs from 200 to 900 with voice calls 101 to 105, and the
								// fade starts at 1020.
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
									fxAdd(myAvatars[0].x - 20, myAvatars[0].y - 55, FX.fANIMSPEECH, 69);
									myAvatars[0].openMouth = 64;
									playSound(101);
								} else if (animWorldcount == 300) {
									fxAdd(myAvatars[0].x - 14, myAvatars[0].y - 48, FX.fANIMSPEECH, 70);
									playSound(102);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 360) {
									fxAdd(myAvatars[0].x - 18, myAvatars[0].y - 40, FX.fANIMSPEECH, 71);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 440) {
									fxAdd(myAvatars[0].x - 5, myAvatars[0].y - 34, FX.fANIMSPEECH, 72);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 560) {
									fxAdd(myAvatars[1].x - 5, myAvatars[1].y - 15, FX.fANIMSPEECH, 73);
									myAvatars[1].openMouth = 48;
									playSound(103);
								} else if (animWorldcount == 640) {
									fxAdd(myAvatars[0].x - 10, myAvatars[1].y - 35, FX.fANIMSPEECH, 74);
									myAvatars[0].openMouth = 64;
									playSound(104);
								} else if (animWorldcount == 720) {
									fxAdd(myAvatars[0].x - 5, myAvatars[1].y - 28, FX.fANIMSPEECH, 75);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 800) {
									fxAdd(myAvatars[0].x, myAvatars[1].y - 21, FX.fANIMSPEECH, 76);
									myAvatars[0].openMouth = 64;
								} else if (animWorldcount == 900) {
									fxAdd(myAvatars[1].x, myAvatars[1].y - 15, FX.fANIMSPEECH, 77);
									myAvatars[1].openMouth = 64;
									playSound(105);
								} else if (animWorldcount == 1020) {
									fadeoutAlpha = 0;
									fadeoutTarget = 255;
								}


							break;

						}
						fxAdd(myAvatars[0].x + 4, myAvatars[0].y+ 14, FX.fLIGHTGLOW, 2);
						fxAdd(myAvatars[1].x + 4, myAvatars[1].y+ 14, FX.fLIGHTGLOW, 2);

						// The beam draws at alpha 128, stacking 16-pixel tiles upward from 16
						// above the base while the tile's top is still below -16.
						tx = (lowDisplayW >> 1) - 12 + myWorld.shakeR;
						ty = 90 + myWorld.shakeR;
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



	            // Players update only when active. initAnimation deactivates both, so the avatars
	            // are the scene's actors.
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
				// Layer order: effects 0, monsters 1, avatars, effects 1, bullets, monsters 2, the
				// front scenery below, then effects 2 and the screen-space effects 4 over
				// everything.
				monsterRender(1, bufferCanvas);

				for (int i = 4; --i >=0;) {
					if (myAvatars[i].isActive) {
						myAvatars[i].paint(sprites[myAvatars[i].SpriteSet], sprites[5], myWorld, bufferCanvas, myPaint);
					}
				}

				fxRender(1, bufferCanvas);
				bulletRender(bufferCanvas);
				monsterRender(2, bufferCanvas); // top batch

				// In scene 4 a front piece is drawn over the actors at the turret position.
				if (animID == 4) {
					tx = (lowDisplayW >> 1) - 79 + myWorld.shakeR;
					ty = 76 + myWorld.shakeR;
					dest.set(tx, ty, tx + 28, ty + 25);
					src.set(183, 46, 211, 71);
					bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);
				}

				// Front strip at y 65. A 48-pixel piece left of centre is followed by 39-pixel
				// fill tiles repeated to the left edge, and a 48-pixel piece 60 right of centre by
				// fill tiles repeated to the right edge.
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
		        	// After 480 frames of world age a skip button appears at the bottom right.
		        	// Pressing it starts the same fade-out the script uses at its end.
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

		            // This block runs unless both alpha and target are 0, so it covers fading in,
		            // fading out and holding black at 255.
		            if (fadeoutAlpha < fadeoutTarget) {
						// fading out
						mainMusicTarget = 0;
						// Steps of 4 take 64 frames from 0 to 255, and the music fades to silence
						// meanwhile.
						fadeoutAlpha += 4;
		                if (fadeoutAlpha >= fadeoutTarget) {
		                    fadeoutAlpha = fadeoutTarget;
                            destroyAnimation();
		                    adHandler.post(this.hideAds); // hide ad banner

							// A tutorial replay from extras plays the next scene, up to 6 and not
							// past the profile's tutorialStep, then returns to the extras menu.
							// initAnimation clears backToOptions, so it is set again after the
							// call.
							if (backToOptions) {
								animID++;

								if (animID > 6 || animID > activePlayer.tutorialStep) {
		                            stopBackground();
									initMenu();
			                        GameState = INEXTRA;
									menuSelected = 1;
								} else {
				                    initAnimation(animID);
				                    backToOptions = true;
								}

                            } else {
                                // now initialise game
                                GameState = INITMAP;
                                // Restores the players and world age saved by initAnimation, so
                                // the map starts from the state it had before the scene.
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
					// The overlay is a full black paint at fadeoutAlpha over the finished frame.
					myPaint.setARGB(fadeoutAlpha, 0, 0, 0);
					bufferCanvas.drawPaint(myPaint);
					myPaint.setAlpha(255);
		        }


				// animation title in mid
				switch(animID) {
					// Chapter title for scenes 1, 4, 5 and 6. animChapterFade counts up to 640;
					// alpha equals it up to 255 and then 510 minus it, so it peaks at 255 and is
					// gone from 510. At count 300 the alpha is 210. A chapter digit between two
					// dashes sits above the title strip.
					case 1:

						if (animChapterFade < 511) {
							if (animChapterFade < 256) {
								myPaint.setAlpha(animChapterFade);
							} else {
								myPaint.setAlpha(510 - animChapterFade);
							}

			                tx = (lowDisplayW >> 1) - 2;
			                ty = 24;
			                dest.set(tx, ty, tx + 5, ty + 5);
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
				// Counters advance after the script has run, so a script sees count 0 on its first
				// frame. The chapter counter stops at 640.
				animWorldcount++;

				if (animChapterFade < 640) {
					animChapterFade++;
				}

                break;

            // Unlock banner over a frozen scene: twelve random streaks, a caption, and the item
            // art jittering by a couple of pixels while it slides in, waits, and flies out.
            case INUNLOCK:    // weapons / item unlocks


                renderScene();

                myPaint.setAlpha(128);
                // Twelve 1-pixel streaks of random position and length at alpha 128, drawn fresh
                // each frame.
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

				// Each case draws the item from sprites[13] and then sets tx to the x that centres
				// it; that becomes the slide target below. Ids 7 to 9 have no art here.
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

                    // Halves the remaining gap each frame and snaps once within 2. With
                    // lowDisplayW 320 and item 1 the target is 126, and unlockX from -128 goes -1,
                    // 62, 94, 110, 118, 122, 124, then snaps to 126.
                    unlockX += (tx - unlockX) >> 1;
                    if (unlockX >= tx - 2) {
                        unlockX = tx;
                    }
                } else {
                    if (unlockX == tx) {
                        // Held at the target for unlockDelay frames (32 from doUnlock), then
                        // nudged 2 right so the next frame takes the fly-out path.
                        if (unlockDelay > 0) {
                            unlockDelay--;
                        } else {
                            unlockXSpeed = 2;
                            unlockX += unlockXSpeed;
                        }
                    } else {
                        // The fly-out speeds up by 2 each frame. Once past the right edge plus 32,
                        // play resumes and doUnlock looks for the next item flagged new, which can
                        // start another banner.
                        unlockX += unlockXSpeed;
                        unlockXSpeed += 2;
                        if (unlockX > (lowDisplayW + 32)) {
                            GameState = INGAME;
                            unlockID++;
                            doUnlock();
                        }
                    }
                }

                break;

            // Options: controls setup, the sound cycle and extras, with a description panel for
            // the selected entry and a back button at the bottom right.
            case INOPTIONS: // options menu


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

                // Options rows accept taps within 64 pixels either side of tx, from 8 above the
                // row to 16 below.
                if ((touchReleased && touchX >= tx - 64 && touchX <= tx + 64 && touchY >= ty - 8 && touchY < ty + 16) || (actionButton2 && !actionButton2Locked && menuSelected == 1)) {
                    if (actionButton2) {
                        actionButton2Locked = true;
                    } else {
                        touchReleased = false;
                    }
                    playSound(FX_BONES);
                    menuSelected = 1;
                    touchSelected = -1;
                    GameState = INCONTROLS;
                }

                // music / sound setting
                ty += 18;
                if (menuSelected != 2) {
                    myPaint.setAlpha(120);
                }

                // The label shows the current sound mode: music and sound, sound only, or all off.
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
                            // Turning music on raises the target and restarts the tune at once.
                            mainMusicTarget = 0.7f;
                            playBackground();
                        } else {
                            // All off also stops the music.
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
					GameState = INEXTRA;
                }



                // Description panel for the selected entry, drawn dimmed at the bottom with a
                // divider 37 pixels left of centre.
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



                // Back button. A tap in its box or the back key returns to the main menu with its
                // first entry selected.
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

                // backLocked is set so the same key press does not act again on the screen it
                // leads to.
                if ((touchReleased && touchX >= tx && touchY >= ty - 8 && touchX < lowDisplayW && touchY < lowDisplayH) || (backPressed && !backLocked)) {
                    if (backPressed) {
                        backLocked = true;
                    }
                    touchReleased = false;
                    playSound(FX_HEART);

                    GameState = INMENU;
                    menuSelected = 1;
                }

                break;

            // Extras: the first entry shows the item grid below, the second replays the story from
            // scene 1 with backToOptions set, and back returns to options.
            case INEXTRA: // extras menu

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

                    GameState = INOPTIONS;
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

                    // Ten item slots, ids 1 to 6 and 10 to 13, in columns of three from y 110.
                    // Rows 110, 126 and 142 fit; 158 would pass 160, so the next column starts 24
                    // pixels right. Unlocked items use the top icon rows of sprites[28], locked
                    // ones the rows 26 pixels lower.
                    for(int i = 1; i < 14;i++) {

                        // ids 7 to 9 are skipped
                        if (i == 7) {
                            // Jumping to 10 skips ids 7 to 9.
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

                        ty += 16;
                        if (ty + 16 > 160) {
                            ty = 110;
                            tx += 24;
                        }
                    }
                }

                break;

            // Frozen moment for the medikit: only medikit effects update, and everything else just
            // draws. When one dies it is freed and play resumes. monsterUpdate enters this state
            // when a power-up of subType 13 fires.
            case INMEDIKIT: // unlocking scene

                // tx serves as the loop index here; renderScene sets it again before drawing.
                for (tx = 0; tx < fxList.length; tx++) {

                    if (!fxList[tx].deleted && fxList[tx].fType == FX.fPLAYERMEDIKIT) {

						fxList[tx].update(myWorld);
                        if (fxList[tx].died) {
                            fxList[tx].deleted = true;
                            GameState = INGAME;
                        }
                    }
                }

                renderScene();

                break;

            // Controls setup. When a controller device flag is set a static help image is shown;
            // on touch devices the four on-screen buttons can be dragged, reset to defaults, or
            // kept with back, which saves the profile.
            case INCONTROLS: // controls setup

				drawBackground();
                myPaint.setARGB(64, 0, 0, 0);
				bufferCanvas.drawPaint(myPaint);
                myPaint.setAlpha(255);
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
	                    // While dragging, the button keeps the offset it had from the finger when
	                    // grabbed; a release drops it where it is.
	                    if (touchReleased) {
	                        touchSelected = -1;
	                    } else {
	                        activePlayer.stickX[touchSelected] = (int)touchX + touchSelectedTx;
	                        activePlayer.stickY[touchSelected] = (int)touchY + touchSelectedTy;
	                    }
	                }

					// A touch inside a 30 by 30 button, with none already held, grabs it and
					// stores button minus finger as the offset. A button at 20,100 touched at
					// 28,110 stores -8,-10, so it stays 8 left of and 10 above the finger.
					for (int i = 4; --i >= 0;) {
						tx = activePlayer.stickX[i];
						ty = activePlayer.stickY[i];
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
	                // Hint text and the reset and back entries. Reset puts the buttons back to
	                // default positions for the current buffer size.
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
	                    GameState = INOPTIONS;
						activePlayer.saveSettings(getContext(), PROFILEID);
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

				// The back key leaves from every device path and saves the button layout.
				if (backPressed && !backLocked) {
					backLocked = true;
					playSound(FX_BONES);
					touchSelected = -1;
					menuSelected = 1;
					GameState = INOPTIONS;
					activePlayer.saveSettings(getContext(), PROFILEID);
				}

                break;

            // Buy screen for the demo: texts from sprites[27], a buy entry that calls buyGame, and
            // a back button to the main menu.
            case INUPSELL: // buy?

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

                    GameState = INMENU;
                    menuSelected = 1;
                }

                break;
		default:

			break;
		}
		// The popup draws over every screen's frame before the buffer is scaled up.
		renderUnlockedAchievement();

        // scale the low resolution buffer up to the screen
        if (GameState != INSPLASH && imgCanvas != null && theCanvas != null) {
			dest.set(0, 0, displayW, displayH);
			src.set(0, 0, (lowDisplayW), (lowDisplayH));
			theCanvas.drawBitmap(imgCanvas, src, dest, myPaint);
		}


    }

	/**
	 * One play frame. Controls are read first; then timers and spawns run; the player, effects,
	 * bullets and monsters update; the teleport and death rules run; and the scene, status bar,
	 * death text, ripple and popup draw before the buffer goes to the screen. Each countdown here
	 * ticks once per frame.
	 */
	@Override
	public final void GameLoop() {

		// doControlls can switch to INPAUSE. The rest of this frame still runs with paused set, so
		// the pool updates skip their movement.
		this.doControlls();

		if (worldTicks % 8 == 0) {
			this.crossFadeMusic();
		}

		// Slow-motion timers: while a countdown is above 0 it ticks down and keeps its flag on; at
		// 0 the flag and factor clear along with the player's hasSlowmo. The id 10 milestone sets
		// the monster countdown to 240 frames.
		if (myWorld.slowMoCountdown > 0) {
			myWorld.slowMoCountdown--;
			myWorld.SlowMotion = true;
		} else {
			myWorld.SlowMotion = false;
			myWorld.slowMoFactor = 0;
			myPlayer.hasSlowmo = false;
		}

		if (myWorld.slowMonsterCountdown > 0) {
			myWorld.slowMonsterCountdown--;
			myWorld.SlowMonsterMotion = true;
		} else {
			myWorld.SlowMonsterMotion = false;
			myWorld.slowMonsterFactor = 0;
			myPlayer.hasSlowmo = false;
		}

		// The world asks for the achievement sound by flag, and it is consumed here.
		if (myWorld.doSystemSound == true) {
			myWorld.doSystemSound = false;
			this.playSound(FX_ACHIEVEMENT);
		}

		// objects dropping in from above the screen
		if (myWorld.worldAge % 4 == 0) {
			// On every 4th frame of world age, worlds 3 and 5 drop one raindrop bullet at a random
			// x in view, at least 11 pixels above the top. The last argument picks the drop kind
			// for the world.
			if (myWorld.world == 3) {
				bulletAdd(Bullets.OWNER_ANYONE, Bullets.bRAINDROP, myWorld.worldOffsetX + this.getRandom(lowDisplayW), -11 - this.getRandom(16), 0);
			} else if (myWorld.world == 5) {
				bulletAdd(Bullets.OWNER_ANYONE, Bullets.bRAINDROP, myWorld.worldOffsetX + this.getRandom(lowDisplayW), -11 - this.getRandom(16), 1);
			}
		}

		// Spawning runs once worldNextspawn falls behind the world age; monsterSpawning moves it
		// forward again.
		if (myWorld.worldNextspawn < myWorld.worldAge) {
			this.monsterSpawning();
		}

		myPlayer.update(myWorld);
		// Glow under the player's feet at the floor line, added again each frame.
		fxAdd(myPlayer.x + 4, myWorld.shakeR + 112 - 1, FX.fLIGHTGLOW, 2);
		this.playPlayerSounds(myPlayer);

		this.fxUpdate();
		this.bulletUpdate();
		this.monsterUpdate();

		// During tutorial step 1 the goal is set one coin ahead just before the test below, so the
		// coin condition for teleporting out cannot pass during that step.
		if (activePlayer.tutorialStep == 1) {
			myWorld.continueCount = myPlayer.coins + 1;
		}

		// enough coins on the transporter, or died in a late world: teleport out
		if ((myPlayer.coins >= myWorld.continueCount && myPlayer.Died == false && myPlayer.onTransporter > 31) || (myWorld.world > 9 && myPlayer.Died == true && myPlayer.onTransporter < 32)) {
			// In worlds above 9 a death counts as leaving: the counters are set as for a beam-out,
			// and the beam effects and sound are added here as well as below.
			if (myWorld.world > 9 && myPlayer.Died == true) {
				myPlayer.onTransporter = 32;
				myPlayer.diedCounter = 32;

				for (int fx = 16 - 1; fx >= 0; fx--) {
					fxAdd(myPlayer.x, myPlayer.y, FX.fBEAMIN, fx);
				}
				this.playSound(FX_TELEPORT);
			}

			// Beam-out: 16 effects, the teleport sound, and the player marked died with
			// diedCounter 32. onTransporter 64 hides the player, since renderScene paints it only
			// below 64.
			for (int fx = 16 - 1; fx >= 0; fx--) {
				fxAdd(myPlayer.x, myPlayer.y, FX.fBEAMIN, fx);
			}
			this.playSound(FX_TELEPORT);
			myPlayer.Died = true;
			myPlayer.diedCounter = 32;
			myPlayer.onTransporter = 64;
		}

		if (myWorld.worldAge % 2 == 0) {
			myWorld.worldOffsetX++;

		}

		myWorld.worldOffsetX = 0;

		// The vertical offset relaxes toward 0 while the player is in tile rows 0 to 6, as in the
		// story scenes.
		if (myPlayer.y >> 4 < 7) {
			if (myWorld.worldOffsetY > 1) {
				myWorld.worldOffsetY = myWorld.worldOffsetY >> 1;
			} else {
				myWorld.worldOffsetY = 0;
			}
		}

		myWorld.update();

		// World 2 plays the rumble on the frames where renderScene shows the alternate backdrop: a
		// world age that is a multiple of 64 with worldRandomValue above 76.
		if (myWorld.world == 2) {
			if (myWorld.worldAge % 64 == 0 && myWorld.worldRandomValue > 76) {
				this.playSound(FX_STONEMOVE);
			}
		}

		this.renderScene();
		this.renderStatusBar();


		// Death or beam-out. Music is silenced when the goal was met, and the game-over label
		// shows in worlds below 10 unless this is a successful exit.
		if (myPlayer.Died == true) {
			
			if(myPlayer.coins>=myWorld.continueCount){
				mainMusicTarget = 0.0f;
			}

			if (myWorld.world < 10 && (myPlayer.coins < myWorld.continueCount || myPlayer.onTransporter < 32)) {
				tx = (lowDisplayW >> 1) - 24;
				ty = 64 + 3;

				dest.set(tx, ty, tx + 47, ty + 5);
				src.set(15, 9, 15 + 47, 9 + 5);
				bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			}

			// Once diedCounter reaches 0 the world is torn down. Meeting the coin goal on the
			// transporter moves to the next world; anything else is game over.
			if (myPlayer.diedCounter == 0) {
				this.destroyMap();
				myWorld.reinit();
				myWorld.worldOffsetX = 0;
				myWorld.worldOffsetY = 0;
				if (myPlayer.coins >= myWorld.continueCount && myPlayer.onTransporter > 31) {

					this.destroyMap();

					this.stopBackground();

					// Steps to the next unlocked world, wrapping past 5 to 1. From world 2 with
					// worlds 1 to 3 unlocked it lands on 3; world 6 is kept only when
					// unlockedLevels[6] is set.
					myWorld.world++;
					while (activePlayer.unlockedLevels[myWorld.world] == false) {
						myWorld.world++;
						if (myWorld.world > 5) {
							myWorld.world = 1;
						}
					}

					// a newly unlocked map takes priority over the next one
					tx = -1;
					// The lowest index flagged new wins, and only its flag is cleared; others wait
					// for later transitions.
					for (int unlockedMap = 1; unlockedMap < 25; unlockedMap++) {
						if (tx < 0 && activePlayer.newUnlockedLevels[unlockedMap] == true) {
							tx = unlockedMap;
							activePlayer.newUnlockedLevels[unlockedMap] = false;
						}
					}
					if (tx > 0) {
						myWorld.world = tx;
					}

					myWorld.level++;
					myPlayer.Died = false;
					myPlayer.lives = myPlayer.maxLives;
					// Raises the goal in steps of 25 until it is more than 10 above the current
					// coins. With 60 coins and a goal of 50 it becomes 75, since 70 is below 75.
					while (myPlayer.coins + 10 >= myWorld.continueCount) {
						myWorld.continueCount += 25;
					}
					// INITMAP builds the next world on the next frame. A story scene started below
					// replaces that state until it ends and sets INITMAP again.
					GameState = INITMAP;

					// Story scenes tied to progress: scene 3 at tutorial step 2, scene 5 at step 4
					// when entering world 3, and scene 6 at step 5 once world 6 is unlocked. Each
					// one advances the step.
					if (activePlayer.tutorialStep == 2) {
						this.initAnimation(3);
						activePlayer.tutorialStep++;
					}

					if (isDemo == false && activePlayer.tutorialStep == 4 && myWorld.world == 3) {
						this.initAnimation(5);
						activePlayer.tutorialStep++;
					}

					if (isDemo == false && activePlayer.tutorialStep == 5 && activePlayer.unlockedLevels[6]) {
						this.initAnimation(6);
						activePlayer.tutorialStep++;
					}
				} else {
					// game over
					statusY = 0;
					worldTicks = 0;
					menuSelected = 2;
					this.initGameOver();
					// The session count rises after initGameOver has saved the profile, so it
					// reaches storage at the next save.
					activePlayer.gamesessions++;
				}
			}
		}

		// The ripple runs after all drawing so it distorts the finished frame. It does nothing
		// unless Make_Drop has set rippleCountDown.
		this.Do_Water();

		this.renderUnlockedAchievement();

		if (imgCanvas != null && theCanvas != null) {
			// scale the low-resolution buffer up to the screen
			dest.set(0, 0, displayW, displayH);
			src.set(0, 0, lowDisplayW, lowDisplayH);
			theCanvas.drawBitmap(imgCanvas, src, dest, myPaint);
		}

	}
	
	/**
	 * Stores the state, the profile key and the touch flag, stops the music and saves the profile.
	 * The Bundle passed in is returned.
	 */
	@Override
	public Bundle saveState(Bundle saveState) {
		saveState.putInt("GameState", GameState);
		saveState.putString("PROFILEID", PROFILEID);
		saveState.putBoolean("touchreleased", touchReleased);
		this.stopAllSounds();
		if (activePlayer != null) {
			activePlayer.saveSettings(this.getContext(), PROFILEID);
		}
		return saveState;
	}

	/**
	 * Rebuilds pools and sheets through init, then restores GameState. Play resumes into the pause
	 * menu and anything else goes to the main menu, so other screens do not come back as they
	 * were.
	 */
	@Override
	public synchronized void restoreState(Bundle savedState) {
		this.resetTouch();
		this.init();
		GameState = savedState.getInt("GameState");
		paused = false;
		if (activePlayer != null) {
			activePlayer.loadSettings(this.getContext(), PROFILEID);
		}
		if (GameState == INGAME) {
			this.InitPauseMenu();
		} else {
			this.initMenu();
		}
	}

	public final void onResume() {
	}

	public final void onPause() {
	}

	public final void onStop() {
	}

	/**
	 * Frees every pooled object by flagging it deleted, resets the world and asks for a garbage
	 * collection. Menus, maps and scenes start from this empty state.
	 */
	public final void destroyMap() {
		for (int fx = fxList.length - 1; fx >= 0; fx--) {
			fxList[fx].deleted = true;
		}

		for (int monster = monsterList.length - 1; monster >= 0; monster--) {
			monsterList[monster].deleted = true;
		}

		for (int bullet = bulletList.length - 1; bullet >= 0; bullet--) {
			bulletList[bullet].deleted = true;
		}

		myWorld.reinit();
		System.gc();
	}

	/**
	 * True when no live monster has its top-left corner in tile aX, aY; positions are divided by
	 * 16 to get tiles. It scans the whole pool without stopping early.
	 */
	public final boolean isMonsterFree(final int aX, final int aY) {
		boolean isFree = true;

		for (int m = 0; m < monsterList.length; m++) {
			if (monsterList[m].deleted == false && monsterList[m].died == false && monsterList[m].x >> 4 == aX && monsterList[m].y >> 4 == aY) {
				isFree = false;
			}
		}

		return isFree;

	}

	/**
	 * Places a monster in the first deleted slot and returns that index, or returns -1 and adds
	 * nothing when all 256 are live. Callers pass tile columns (already >>4) for some types and
	 * pixel positions for others; the values go unchanged to Monster.init.
	 */
	public final static int monsterAdd(final int mType, final int aX, final int aY, final int mSpriteSet, final int mSubType) {
		int n = 0;

		for (n = 0; n < monsterList.length; n++) {
			if (monsterList[n].deleted == true) {
				break;
			}
		}

		if (n < monsterList.length) {
			monsterList[n].init(mType, aX, aY, mSpriteSet, mSubType, myWorld);
			return n;
		}

		return -1;
	}

	/**
	 * Per frame it zeroes the type counters, then for each slot in use: it updates living monsters
	 * unless paused, turns their sound and shoot flags into sounds and spawns, frees dead ones
	 * with their drops, and recounts the living by type for monsterSpawning.
	 */
	public void monsterUpdate() {
		
		myWorld.liveMonsters = 0;
		myWorldActiveStones = 0;
		myWorldActiveWeapons = 0;
		myWorldActiveTurret = 0;
		myWorldActiveTurretLeft = 0;
		myWorldActiveTurretRight = 0;
		myWorldActiveFloatPlatforms = 0;
		myWorldActiveBiggerMonster = 0;
		
		for (int b = 0; b < monsterList.length; b++)
		{
			if (!monsterList[b].deleted)
			{
				if (!paused)
				{
					// A monster that has died keeps its slot until the died check below frees it.
					if (!monsterList[b].died) monsterList[b].update(myWorld, myPlayer, myPlayer2, lowDisplayW);

					// The flag is cleared even though no sound is tied to it, so it does not carry
					// over.
					if (monsterList[b].doFallSound)
					{
						monsterList[b].doFallSound = false;
					}

					if (monsterList[b].doLandSound)
					{
						monsterList[b].doLandSound = false;
						if (monsterList[b].myType == Monster.mSPIDER) playSound(FX_EXPLODE);
						else if (monsterList[b].myType == Monster.mBITS) playSound(FX_BITBOUNCE);
						else if (monsterList[b].myType == Monster.mSCENERY && monsterList[b].subType == 1)
						{
							playSound(FX_BIGBOOM);
							unlockAchievement(PlayerProfile.A_CRUSHSCENERY);
						}

					}

					if (monsterList[b].doHitSound)
					{
						monsterList[b].doHitSound = false;
						if (monsterList[b].myType == Monster.mBITS) playSound(FX_COINTING);
					}

					if (monsterList[b].doMoveSound)
					{
						monsterList[b].doMoveSound = false;
						if (monsterList[b].myType == Monster.mPICKUP)
						{
							if (monsterList[b].subType == Monster.PICKUP_HEART) playSound(FX_HEART);
							else playSound(FX_PICKUP);
						}
						else if (monsterList[b].myType == Monster.mENERGYORB)
						{
							playSound(FX_ORB);
						}
						else if (monsterList[b].myType == Monster.mTOPSPIKE || monsterList[b].myType == Monster.mDRAGONTALE) playSound(FX_SWORD);
						else if (monsterList[b].myType == Monster.mCRIT) playSound(FX_CRIT);
						else if (monsterList[b].myType == Monster.mPLATFORM) playSound(FX_STONEMOVE);
						else if (monsterList[b].myType == Monster.mDROPSHIP) playSound(FX_DROPSHIP);
						else if (monsterList[b].myType == Monster.mFLOORJUMPER) playSound(FX_FLOORJUMP);
						else if (monsterList[b].myType == Monster.mPOWERUP) playSound(FX_POWERUP);
						else if (monsterList[b].myType == Monster.mBIGTURRET) playSound(FX_TURRETLIFE);
						else if (monsterList[b].myType == Monster.mTURRITHING) playSound(FX_THINGBLINK);
						else if (monsterList[b].myType == Monster.mSKULLBAT) playSound(FX_SKULLBATUP);
						else if (monsterList[b].myType == Monster.mTOPSPIKE2) playSound(FX_SPIKE2);
					}

					if (monsterList[b].doExplodeSound)
					{
						monsterList[b].doExplodeSound = false;

						if (monsterList[b].myType == Monster.mSKULLS) playSound(FX_BONES);
						else playSound(FX_EXPLODE);
						

						if (monsterList[b].myType == Monster.mSCENERY && (myWorld.world2StatueEnergy1 <= 0 && myWorld.world2StatueEnergy2 <= 0 && myWorld.world2StatueEnergy3 <= 0))
						{
							unlockAchievement(PlayerProfile.A_ELECTRIFY);
						}
					}

					// doShoot sets off side effects by type: a platform of subtype 2 adds an
					// energy orb at its target, several types play a sound, and a power-up of
					// subType 13 switches to INMEDIKIT.
					if (monsterList[b].doShoot == true)
					{
						monsterList[b].doShoot = false;

						if (monsterList[b].myType == Monster.mPLATFORM && monsterList[b].subType == 2)
						{
							monsterAdd(Monster.mENERGYORB, monsterList[b].targetX, monsterList[b].targetY, 6, 1);
							playSound(FX_PICKUP);
						}
						else if (monsterList[b].myType == Monster.mTOPSPIKE || monsterList[b].myType == Monster.mTOPSPIKE2 || monsterList[b].myType == Monster.mDRAGONTALE) playSound(FX_BIGBOOM);
						else if (monsterList[b].myType == Monster.mBEEZ) playSound(FX_SHOOT3);
						else if (monsterList[b].myType == Monster.mTURRITHING) playSound(FX_SHOOT2);
						else if (monsterList[b].myType == Monster.mBIGTURRET) playSound(FX_BIGSHOOT);
						else if (monsterList[b].myType == Monster.mPOWERUP)
						{
							if (monsterList[b].subType == 10) playSound(FX_SLOWMO);
							else if (monsterList[b].subType == 12) playSound(FX_LIGHTBEAM);
							else if (monsterList[b].subType == 13) GameState = INMEDIKIT;
						}
						else if (monsterList[b].myType == Monster.mSMALLTURRET) playSound(FX_ROCKETLAUNCH);
					}

				}
				
				// Freeing happens even while paused. Drops and achievements run only for deaths
				// with aiState 999; other deaths leave nothing behind.
				if (monsterList[b].died)
				{
					monsterList[b].deleted = true;

					if (monsterList[b].aiState == 999)
					{
						// Cases are raw type numbers. The death of type 19 drives the coin
						// milestones below.
						switch (monsterList[b].myType) {

							// drop a pickup next to it
							case 1:
							{
								monsterAdd(Monster.mPICKUP, monsterList[b].x - 3, monsterList[b].y, 6, Monster.PICKUP_HEART);
							}
							break;

							// drop three coins
							case 9:
							{
								monsterAdd(Monster.mBITS, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
								monsterAdd(Monster.mBITS, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
								monsterAdd(Monster.mBITS, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);							
							}
							break;

							// drop a coin
							case 10:
							{
								//spawn a coin in area
								monsterAdd(Monster.mBITS, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);

								// unlock gun 6 once we have 450 coins
								if (activePlayer.unlockedLevels[5] && myPlayer.coins >= 450)
								{
									unlockID = 6;

									if (!activePlayer.unlockedGuns[unlockID])
									{
										myPlayer.setWeapon(Player.i_JETPACK);
										myWorld.worldNextweapon += 360;
										activePlayer.unlockedGuns[unlockID] = true;
										activePlayer.newUnlockedGuns[unlockID] = true;

										doUnlock();
									}
								}
							}
							break;

							//drop a coin and explosion effects
							case 11:
							{
								int bigboom = 3;
								while (--bigboom >= 0)
								{
									fxAdd(monsterList[b].x, monsterList[b].y, FX.fDEBRIMONSTER, monsterList[b].myType);
								}
								
								//spawn a coin in area
								monsterAdd(Monster.mBITS, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
							}
							break;

							//drop a coin and explosion effects
							case 15:
							{
								int bigboom = 4;
								while (--bigboom >= 0)
								{
									fxAdd(monsterList[b].x, monsterList[b].y, FX.fDEBRIMONSTER, monsterList[b].myType);
								}
								
								//spawn a coin in area
								monsterAdd(Monster.mBITS, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
							}
							break;

							//drop a coin and explosion effects
							case 17:
							{
								int bigboom = 4;
								while (--bigboom >= 0)
								{
									fxAdd(monsterList[b].x, monsterList[b].y, FX.fDEBRIMONSTER, monsterList[b].myType);
								}
								
								//spawn a coin in area
								monsterAdd(Monster.mBITS, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
							}
							break;

							//a coin? do we unlock?
							case 19:
							{

								if (monsterList[b].aiState == 999)
								{

									
									// Milestones fire on the exact coin count when this monster
									// dies, so a count that is passed without hitting it exactly
									// is missed. Each case checks its own profile conditions;
									// weapon cases set unlockID and hand over the item at once.
									switch (myPlayer.coins) {

										// 16 coins
										case 16:
										{
											if (!activePlayer.unlockedGuns[1] && activePlayer.unlockedLevels[2] && activePlayer.tutorialStep > 3)
											{
												unlockID = 1;
												myPlayer.setWeapon(Player.i_TRIPLOPPER);
												myWorld.worldNextweapon += 360;
											}
										}
										break;

										// 50 coins
										case 50:
										{
											if (activePlayer.tutorialStep > 1 && !activePlayer.unlockedLevels[2])
											{
												activePlayer.unlockedLevels[2] = true;
												activePlayer.newUnlockedLevels[2] = true;
											}
										}
										break;
										
										// 75 coins
										case 75:
										{
											if (!activePlayer.unlockedGuns[13] && activePlayer.gamesessions > 20 && activePlayer.tutorialStep > 3 && activePlayer.unlockedLevels[3])
											{
												unlockID = 13;
												myPlayer.lives = myPlayer.maxLives;
												myWorld.worldNextweapon += 360;
											}
										}
										break;
										// 100 coins shield
										case 100:
										{
											if (!activePlayer.unlockedGuns[11] && activePlayer.tutorialStep > 3 && activePlayer.unlockedLevels[2])
											{
												unlockID = 11;
												myPlayer.shield = 512;
												myWorld.worldNextweapon += 360;
											}
										}
										break;

										// 125 coins slow motion. need gun 3
										case 125:
										{
											if (!activePlayer.unlockedGuns[10] && activePlayer.unlockedGuns[3] && activePlayer.unlockedLevels[3] && activePlayer.gamesessions >= 16)
											{
												unlockID = 10;
												myWorld.SlowMonsterMotion = true;
												myWorld.slowMonsterFactor = 3;
												myWorld.slowMonsterCountdown = 60*4;
												myPlayer.hasSlowmo = true;
												playSound(FX_SLOWMO);
											}
										}
										break;

										// 150 coins
										case 150:
										{
											if (!activePlayer.unlockedGuns[3] && activePlayer.tutorialStep > 3 && activePlayer.unlockedLevels[3])
											{
												unlockID = 3;
												myPlayer.setWeapon(Player.i_DUOGUN);
												myWorld.worldNextweapon += 360;
											}
											
											if (isDemo == false && activePlayer.unlockedLevels[3] == false)
											{
												activePlayer.unlockedLevels[3] = true;
												activePlayer.newUnlockedLevels[3] = true;
											}
										}
										break;

										// 275 coins
										case 275:
										{
											if (!activePlayer.unlockedGuns[4] && activePlayer.tutorialStep > 3 && activePlayer.unlockedLevels[4] && myWorld.world == 2)
											{
												unlockID = 4;
												myPlayer.setWeapon(Player.i_ROCKETLAUNCHER);
												myWorld.worldNextweapon += 360;
											}
										}
										break;

										// 175 coins light beam
										case 175:
										{
											if (!activePlayer.unlockedGuns[12] && activePlayer.tutorialStep > 3 && activePlayer.unlockedLevels[4])
											{
												unlockID = 12;
												bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLIGHTBEAM, myPlayer.x + 12, myPlayer.y, 1);
												bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLIGHTBEAM, myPlayer.x - 5, myPlayer.y, -1);

												playSound(FX_LIGHTBEAM);
											}
										}
										break;

										// 250 coins
										case 250:
										{
											if (!activePlayer.unlockedGuns[2] && activePlayer.tutorialStep > 3 && activePlayer.unlockedLevels[3])
											{
												unlockID = 2;
												myPlayer.setWeapon(Player.i_LASERCUT);
												myWorld.worldNextweapon += 360;
											}
										}
										break;

										// 300 coins - unlock next
										case 300:
										{
											if (isDemo == false && activePlayer.unlockedLevels[4] == false)
											{
												activePlayer.unlockedLevels[4] = true;				//next area
												activePlayer.newUnlockedLevels[4] = true;
											}
										}
										break;

										// 350 coins
										case 350:
										{
											if (!activePlayer.unlockedGuns[5] && activePlayer.tutorialStep > 3 && activePlayer.unlockedLevels[5])
											{
												unlockID = 5;
												myPlayer.setWeapon(Player.i_ELECTRIFIER);
												myWorld.worldNextweapon += 360;
											}
										}
										break;

										// 400 coins - unlock next
										case 400:
										{
											if (isDemo == false && activePlayer.unlockedLevels[5] == false)
											{
												activePlayer.unlockedLevels[5] = true;
												activePlayer.newUnlockedLevels[5] = true;
											}
										}
										break;

										// 500 coins - unlock next
										case 500:
										{
											if (isDemo == false && activePlayer.unlockedLevels[6] == false)
											{
												activePlayer.unlockedLevels[6] = true;
												activePlayer.newUnlockedLevels[6] = true;
											}
										}
										break;

										// 500 coins achievement
										case 501:
										{
											if (isDemo == false) unlockAchievement(PlayerProfile.A_TRUEHERO);
										}
										break;

										// 1000 coins achievement
										case 1001:
										{
											if (isDemo == false) unlockAchievement(PlayerProfile.A_BREACH1000);
										}
										break;
									}
									
									
									//did we alter a weapon anywhere? unlock it
									if (unlockID > 0 && !activePlayer.unlockedGuns[unlockID])
									{
										// A milestone that set unlockID marks the item unlocked
										// and new, then starts the banner. The unlockedGuns check
										// stops a second banner for the same id.
										activePlayer.unlockedGuns[unlockID] = true;
										activePlayer.newUnlockedGuns[unlockID] = true;

										doUnlock();
									}
									
								}
							}
							break;

							//boss dies - achievement
							case 21:
							{
								unlockAchievement(PlayerProfile.A_BITRAIN);
							}
							break;

							//boss dies - achievement
							case 23:
							{
								unlockAchievement(PlayerProfile.A_SLAYADRAGON);
							}
							break;

							// six coins and explosion effects
							case 25:
							{
								int bigboom = 6;
								while (--bigboom >= 0)
								{
									//spawn a coin in area
									monsterAdd(Monster.mBITS, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);	
								}
								
								bigboom = 12;
								while (--bigboom >= 0)
								{
									fxAdd(monsterList[b].x, monsterList[b].y, FX.fDEBRIMONSTER, monsterList[b].myType);
								}
								
								// delay before the next big turret
								if (myWorld.world == 4) myWorld.worldNextBigTurret = myWorld.worldAge + 1200;
								else myWorld.worldNextBigTurret = myWorld.worldAge + 200;
							}
							break;

							// power-up achievement
							case 36:
							{
								if (monsterList[b].aiState == 999)
								{
									if (monsterList[b].subType == 6) unlockAchievement(PlayerProfile.A_JETPACK);
								}
							}
							break;

							//spawn a coin in area
							default:
							{
								//spawn a coin in area
								monsterAdd(Monster.mBITS, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
							}
							break;
						}

					}
				}
				else	//still alive: count active monsters by type
				{
					// Only dangerous monsters count toward the limit of 12 that monsterSpawning
					// checks.
					if (monsterList[b].isDangerous) myWorld.liveMonsters++;

					// low on screen: add a floor effect below it
					if (((monsterList[b].y + monsterList[b].h) >= (lowDisplayH - 80)) && monsterList[b].w > 8 && (monsterList[b].y + monsterList[b].h) < (lowDisplayH - 32) && monsterList[b].myType != Monster.mSCENERY)
					{
						fxAdd(monsterList[b].x + 4, (myWorld.shakeR + 112) - 1, FX.fLIGHTGLOW, 2);
					}

					if (monsterList[b].myType == Monster.mSTONE) myWorldActiveStones++;
					if (monsterList[b].myType == Monster.mPOWERUP) myWorldActiveWeapons++;
					if (monsterList[b].myType == Monster.mBIGTURRET)
					{
						myWorldActiveTurret++;
						// Turrets left of x 140 count as left. The spawners place a big turret on
						// a side only when that side's count is 0.
						if (monsterList[b].x < 140) myWorldActiveTurretLeft++;
						else myWorldActiveTurretRight++;
					}
					if (monsterList[b].myType == Monster.mPLATFORM && monsterList[b].subType == 3) myWorldActiveFloatPlatforms++;
					
					if (monsterList[b].myType == Monster.mSMALLTURRET || monsterList[b].myType == Monster.mSPIDER) myWorldActiveBiggerMonster++;
				}
			}
		}
		
	}

	/**
	 * Draws the monsters whose renderPass equals layerOffset, in world space minus the view
	 * offset, with their alpha and rotation, plus extra parts for some types. Alpha goes back to
	 * 255 at the end.
	 */
	public void monsterRender(int layerOffset, Canvas theCanvas) {
		for (int i=0;i<monsterList.length;i++) {
			if (monsterList[i].deleted==false) {
				if (monsterList[i].renderPass==layerOffset && monsterList[i].visible) {
					tx=monsterList[i].x-myWorld.worldOffsetX;
					ty=monsterList[i].y-myWorld.worldOffsetY;
					
					myPaint.setAlpha(monsterList[i].alpha);
					
					// Scenery of subType below 3 rotates about its bottom-left corner, so it tips
					// over from its base; everything else rotates about its centre. save and
					// restore limit the matrix to this draw.
					if (monsterList[i].rotation!=0) {
						if (monsterList[i].myType==Monster.mSCENERY && monsterList[i].subType<3) {
							myMatrix.setRotate(monsterList[i].rotation,tx,ty+monsterList[i].h);
							theCanvas.save();
							theCanvas.concat(myMatrix);
							
						} else {
							myMatrix.setRotate(monsterList[i].rotation,tx+(monsterList[i].w>>1),ty+(monsterList[i].h>>1));
							theCanvas.save();
							theCanvas.concat(myMatrix);
							
						}
					}
					dest.set(tx,ty,tx+monsterList[i].w,ty+monsterList[i].h);
					src.set(monsterList[i].xOffset,monsterList[i].yOffset,monsterList[i].xOffset+monsterList[i].w,monsterList[i].yOffset+monsterList[i].h);
					// Hit flash: types below 21 with wasHit set draw from the next sheet index, so
					// sheet 6 becomes 7.
					if (monsterList[i].myType<21 && monsterList[i].wasHit>0) {
						theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet+1], src, dest, myPaint);
					} else {
						theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet], src, dest, myPaint);
					}
					
					if (monsterList[i].rotation!=0) {
						theCanvas.restore();
					}
					
					// Small turret: a column of 6 by 5 links from 5 above it up to y -10, each
					// shifted sideways by myParts; facing left moves the column 26 pixels right.
					if (monsterList[i].myType==Monster.mSMALLTURRET) {
						if (monsterList[i].myDirection<0) {
							tx+=26;
						}
						tx2=tx;
						ty=ty-5;
						ty2=0;
						
						while (ty>=-10) {
							tx=tx2+monsterList[i].myParts[ty2];
							dest.set(tx,ty,tx+6,ty+5);
							src.set(176, 226, 176+6, 226+5);
							theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet], src, dest, myPaint);
							ty-=5;
							if (ty2<40){ty2++;}
						}
					}
					
					// Platform subtype 6 in aiState 1 shows a beam aiCountDown pixels wide,
					// centred on x+12, stacked in 16-pixel tiles up to the top at alpha 128.
					if (monsterList[i].myType==Monster.mPLATFORM && monsterList[i].subType==6 && monsterList[i].aiState==1) {
						ty=ty-16;
						tx=tx+12-(monsterList[i].aiCountDown>>1);
						myPaint.setAlpha(128);
						
						while (ty>-16) {
							dest.set(tx,ty,tx+monsterList[i].aiCountDown,ty+16);
							src.set(125, 128, 125+monsterList[i].aiCountDown, 128+16);
							theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet], src, dest, myPaint);
							ty-=16;
						}
						myPaint.setAlpha(255);						
					}
					
					// Dragon tail: four more copies of the sprite, each 25 below the previous one,
					// shifted by myParts 3 down to 0.
					if (monsterList[i].myType==Monster.mDRAGONTALE) {
						tx2=tx;
						int t=4;
						while (--t>=0) {
							ty += 25;
							tx=tx2+monsterList[i].myParts[t];
							
							dest.set(tx,ty,tx+monsterList[i].w,ty+monsterList[i].h);
							src.set(monsterList[i].xOffset,monsterList[i].yOffset,monsterList[i].xOffset+monsterList[i].w,monsterList[i].yOffset+monsterList[i].h);
							theCanvas.drawBitmap(sprites[monsterList[i].SpriteSet], src, dest, myPaint);
						}
					}
					
					// Power-up label 23 pixels above it, picked by subType and centred on the
					// monster. For subType below 20 a 1-pixel strip hangs from the label.
					if (monsterList[i].myType==Monster.mPOWERUP) {
						ty-=(25-2);

						switch (monsterList[i].subType) {
							case 0:
								tx=tx+(monsterList[i].w>>1)-15;
								dest.set(tx,ty,tx+31,ty+5);
								src.set(62,93,93,98);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 1:
								tx=tx+(monsterList[i].w>>1)-20;
								dest.set(tx,ty,tx+40,ty+5);
								src.set(0,93,40,98);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 2:
								tx=tx+(monsterList[i].w>>1)-10;
								dest.set(tx,ty,tx+19,ty+5);
								src.set(42,93,61,98);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 3:
								tx=tx+(monsterList[i].w>>1)-24;
								dest.set(tx,ty,tx+48,ty+5);
								src.set(0,114,48,119);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 4:
								tx=tx+(monsterList[i].w>>1)-15;
								dest.set(tx,ty,tx+29,ty+5);
								src.set(49,114,78,119);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 5:
								tx=tx+(monsterList[i].w>>1)-10;
								dest.set(tx,ty,tx+43,ty+5);
								src.set(57,120,100,125);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 6:
								tx=tx+(monsterList[i].w>>1)-13;
								dest.set(tx,ty,tx+27,ty+5);
								src.set(89,126,116,131);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 10:
								tx=tx+(monsterList[i].w>>1)-12;
								dest.set(tx,ty,tx+23,ty+5);
								src.set(100,114,123,119);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 11:
								tx=tx+(monsterList[i].w>>1)-11;
								dest.set(tx,ty,tx+23,ty+5);
								src.set(0,119,23,124);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 12:
								tx=tx+(monsterList[i].w>>1)-18;
								dest.set(tx,ty,tx+35,ty+5);
								src.set(101,120,136,125);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
							case 13:
								tx=tx+(monsterList[i].w>>1)-13;
								dest.set(tx,ty,tx+27,ty+5);
								src.set(0,134,27,139);
								theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
								break;
						}
						
						if (monsterList[i].subType<20) {
							ty+=7;
							tx=monsterList[i].x+(monsterList[i].w>>1);
							dest.set(tx,ty,tx+1,ty+22-1);
							src.set(113, 12, 113+1, 12+22-1);		
							theCanvas.drawBitmap(sprites[4], src, dest, myPaint);
						}
					}
					
				}
			}
		}
		myPaint.setAlpha(255);
	}
	
	/**
	 * Linear scan for the first deleted slot; when all 320 are in use the effect is dropped. init
	 * receives the world and player for effects that read them.
	 */
	public static void fxAdd(int aX, int aY, int aType, int aSubType) {
		int i=0;
		while (i<fxList.length && fxList[i].deleted==false) {i++;}
		if (i<fxList.length) {
			fxList[i].init(aX,aY,aType,aSubType,myWorld,myPlayer);			
		}
	}
	
	/**
	 * Movement waits while paused, but sound flags and the died check still run, so dead effects
	 * free their slots during a pause.
	 */
	public void fxUpdate() {
		for (int i=0;i<fxList.length;i++) {
			if (fxList[i].deleted==false) {
				if (paused==false) {fxList[i].update(myWorld);}
				if (fxList[i].doMoveSound==true) {fxList[i].doMoveSound=false;playSound(FX_BOUNCE);}
				if (fxList[i].died) {fxList[i].deleted=true;}
			}
		}
	}
	
	/**
	 * Layer 4 is screen space: positions are used without the view offset, and it draws last as
	 * the topmost layer. fSHINETWIRL is placed around the player instead of at its own position.
	 */
	public void fxRender(int aLayer, Canvas theCanvas) {
		for (int i=0;i<fxList.length;i++) {
			if (fxList[i].deleted==false) {
				if (fxList[i].renderPass==aLayer) {
					if (aLayer==4) {
						tx=fxList[i].x;
						ty=fxList[i].y;
					} else {
						if (fxList[i].fType==FX.fSHINETWIRL) {
							// drawn around the player's position
							tx=myPlayer.x-myWorld.worldOffsetX-24;
							ty=myPlayer.y-myWorld.worldOffsetY-20;							
						} else {
							tx=fxList[i].x-myWorld.worldOffsetX;
							ty=fxList[i].y-myWorld.worldOffsetY;
						}
					}
					
					myPaint.setAlpha(fxList[i].alpha);
					if (fxList[i].rotation!=0) {
						myMatrix.setRotate(fxList[i].rotation,tx+(fxList[i].w>>1),ty+(fxList[i].h>>1));
						theCanvas.save();
						theCanvas.concat(myMatrix);
					}
					dest.set(tx,ty,tx+fxList[i].w,ty+fxList[i].h);
					src.set(fxList[i].animFrame,fxList[i].aOffset,fxList[i].animFrame+fxList[i].w,fxList[i].aOffset+fxList[i].h);
					theCanvas.drawBitmap(sprites[fxList[i].spriteSet], src, dest, myPaint);
					if (fxList[i].rotation!=0) {
						theCanvas.restore();
					}
				}
			}
		}
		
		myPaint.setAlpha(255);
	}
	
	/**
	 * Same first-free scan over 128 slots; a full pool drops the bullet. The argument order
	 * differs from Bullets.init, which takes the position before the type.
	 */
	public static void bulletAdd(int bOwner, int aType, int wX, int wY, int aWhich) {
		int i=0;
		while (i<bulletList.length && bulletList[i].deleted==false) {i++;}
		if (i<bulletList.length) {
			bulletList[i].init(bOwner, wX, wY, aType,aWhich,myWorld );
		}
	}
	
	/**
	 * Moves bullets unless paused and tests each against every live monster, up to 128 by 256
	 * checks a frame; raindrops skip the test. A hit adds a twirl and counts a kill. Energy bursts
	 * and light beams pass through, and other bullets stop at their first hit in pool order. Dead
	 * bullets are freed, and rockets and turtle bombs leave a blast.
	 */
	public void bulletUpdate() {
		for (int i=0;i<bulletList.length;i++) {
			if (bulletList[i].deleted==false) {
				
				if (paused==false) {
					bulletList[i].update(myPlayer,myPlayer2, myWorld, lowDisplayW);
					
					if (bulletList[i].doMoveSound) {
						bulletList[i].doMoveSound=false;
						if (bulletList[i].myType==Bullets.bMISSILE ) {
							playSound(FX_EXPLODE);
						}
					}
					
					if (bulletList[i].myType!=Bullets.bRAINDROP) {
						for (int m=0;m<monsterList.length;m++) {
							if (monsterList[m].deleted==false && monsterList[m].died==false) {
								if (bulletList[i].collidesWith(monsterList[m])) {
									if (monsterList[m].hitByBullet(bulletList[i],myWorld,myPlayer)) {
										fxAdd(bulletList[i].x,bulletList[i].y, FX.fTWIRL,0);
										bulletList[i].killCount++;
										// these bullet types keep going after a hit
										if (bulletList[i].myType!=Bullets.bENERGYBURST && bulletList[i].myType!=Bullets.bLIGHTBEAM) {
											bulletList[i].died=true;
										}
									}
								}
							}
						}
					} 
				}

				if (bulletList[i].died) {
					
					bulletList[i].deleted=true;
					if (bulletList[i].myType==Bullets.bROCKET ) {
						// The blast is a bTRIGGER bullet 32 pixels up and left of the rocket, with
						// a world shake of 16.
						bulletAdd(Bullets.OWNER_PLAYER,Bullets.bTRIGGER,bulletList[i].x-32,bulletList[i].y-32, 1);
						playSound(FX_EXPLODE);
						myWorld.worldShake=16;
					}
					if (bulletList[i].myType==Bullets.bTURTLEBOMB ) {
						// The effect goes first: the explosion may take this slot over.
						fxAdd(bulletList[i].x,bulletList[i].y,FX.fEXPLODESMALL,0);
						bulletAdd(Bullets.OWNER_MONSTER,Bullets.bTRIGGER,bulletList[i].x-32,bulletList[i].y-32, 1);
						playSound(FX_EXPLODE);
						myWorld.worldShake=4;
					}
				}
			}
		}
	}
	
	/**
	 * Draws visible bullets in world space. An energy burst also trails 16 by 10 tiles back to
	 * startX, alternating two frames every 4 ticks of world age.
	 */
	public void bulletRender(Canvas theCanvas) {
		for (int i=0;i<bulletList.length;i++) {
			if (bulletList[i].deleted==false) {
				if (bulletList[i].visible) {
					tx=bulletList[i].x-myWorld.worldOffsetX;
					ty=bulletList[i].y-myWorld.worldOffsetY;

					myPaint.setAlpha(bulletList[i].alpha);
					dest.set(tx,ty,tx+bulletList[i].w,ty+bulletList[i].h);
					src.set(bulletList[i].xOffset,bulletList[i].yOffset,bulletList[i].xOffset+bulletList[i].w,bulletList[i].yOffset+bulletList[i].h);
					theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);
					
					// trail drawn back towards the start position
					if (bulletList[i].myType==Bullets.bENERGYBURST) {
						myPaint.setAlpha(255);
						ty+=3;
						if (bulletList[i].startX<bulletList[i].x) {
							tx-=16;							
							while (tx>bulletList[i].startX) {
								if (myWorld.worldAge%8<4) {
									dest.set(tx,ty,tx+16,ty+10);
									src.set(159,64,175,74);
									theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);
								} else {
									dest.set(tx,ty,tx+16,ty+10);
									src.set(175,64,191,74);
									theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);
								}
								tx-=16;
							}
						} else {
							tx+=25;
							while (tx<bulletList[i].startX) {
								if (myWorld.worldAge%8<4) {
									dest.set(tx,ty,tx+16,ty+10);
									src.set(159,64,175,74);
									theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);
								} else {
									dest.set(tx,ty,tx+16,ty+10);
									src.set(175,64,191,74);
									theCanvas.drawBitmap(sprites[bulletList[i].SpriteSet], src, dest, myPaint);
								}
								tx+=16;
							}
						}
						
					}
				}
			}
		}
		myPaint.setAlpha(255);
	}
	
	
	

	/**
	 * Draws the play scene back to front: the backdrop's top 122 rows, effects 0, monsters 1, the
	 * player unless beamed out, avatars during scenes, effects 1, bullets, monsters 2, effects 2,
	 * monsters 3, the backdrop's bottom 38 rows over them, and screen-space effects 4.
	 */
	public final void renderScene() {
		
		// The 320-wide backdrop is centred on the buffer and moves vertically at half the view
		// offset.
		tx=((lowDisplayW)>>1)-160+myWorld.shakeR;
		ty=-(myWorld.worldOffsetY>>1)+myWorld.shakeR;

		// background top, with an alternate frame now and then in world 2
		if (myWorld.world==2 && (myWorld.worldAge%64)==0 && myWorld.worldRandomValue>76) {
			dest.set(tx,ty,tx+320,ty+122);
			src.set(0,160,320,282);
			bufferCanvas.drawBitmap(sprites[2], src, dest, myPaint);
		} else {
			dest.set(tx,ty,tx+320,ty+122);
			src.set(0,0,320,122);
			bufferCanvas.drawBitmap(sprites[2], src, dest, myPaint);
		}
		

		fxRender(0,bufferCanvas);
		
		monsterRender(1,bufferCanvas);
		if (myPlayer.isActive && myPlayer.onTransporter<64) {
			myPlayer.paint(sprites[myPlayer.SpriteSet],sprites[5],myWorld,  bufferCanvas, myPaint);
		}
		if (GameState==INANIMATION && myPlayer2.isActive) {
			myPlayer2.paint(sprites[myPlayer.SpriteSet],sprites[5],myWorld,  bufferCanvas, myPaint);
		}
		if (GameState==INANIMATION) {
			int m=4;
			while (--m>=0) {
				if (myAvatars[m].isActive) {
					myAvatars[m].paint(sprites[myAvatars[m].SpriteSet],sprites[5],myWorld,  bufferCanvas, myPaint);	
				}
			}
		}
		
		fxRender(1,bufferCanvas);
		bulletRender(bufferCanvas);
		
		monsterRender(2,bufferCanvas);
		
		fxRender(2,bufferCanvas);
		monsterRender(3,bufferCanvas);
		
		
		tx=((lowDisplayW)>>1)-160+myWorld.shakeR;
		ty=-(myWorld.worldOffsetY>>1)+myWorld.shakeR;

		// background bottom strip
		if (myWorld.world==2 && (myWorld.worldAge%64)==0 && myWorld.worldRandomValue>76) {
			dest.set(tx,ty+122,tx+320,ty+160);
			src.set(0,282,320,320);
			bufferCanvas.drawBitmap(sprites[2], src, dest, myPaint);
		} else {
			dest.set(tx,ty+122,tx+320,ty+160);
			src.set(0,122,320,160);
			bufferCanvas.drawBitmap(sprites[2], src, dest, myPaint);
		}
		
		fxRender(4,bufferCanvas);
	}


	/**
	 * Draws the HUD: the health glyph, lives and ammo above the living player, the shield mark,
	 * the coin counter, the world intro texts, and the on-screen buttons with the pause button
	 * during touch play.
	 */
	public final void renderStatusBar() {
		if (myPlayer.Died==false) {
			// player health
			tx=myPlayer.x-myWorld.worldOffsetX-6; ty=myPlayer.y+myWorld.worldOffsetY-16;
			// While the player regenerates, the health glyph switches to its other art on 1 frame
			// in 4.
			if (myPlayer.regenCounter>0 && (myPlayer.regenCounter%4<1)==true) {
				dest.set(tx,ty,tx+8,ty+8); src.set(69,9,77,17); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			} else {
				dest.set(tx,ty,tx+8,ty+8); src.set(0,22,8,30); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			}

			// player lives
			tx=tx+10;
			// Lives show as a single digit of lives>>4, because the loop draws only index 5. With
			// 48 lives it shows 3.
			setDigits(myPlayer.lives>>4,digitsboard);
			foundFirst=false;
			for (int d=4; d<6; d++) { if (foundFirst==true || d==5) { foundFirst=true; dest.set(tx,ty,tx+10,ty+8); src.set(digitsboard[d]*10,0,digitsboard[d]*10+10,8); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); tx=tx+8; } }

			// extra weapon ammo
			if (myPlayer.weapon!=Player.i_PLOPPER) {
				tx=tx+3;
				// Ammo shows as up to three bars: round(3 / maxAmmo * ammo). With 30 max and 14
				// left that is 1 bar; with 4 left it rounds to 0, and one bar blinks 8 frames out
				// of every 16.
				percent=Math.round((3f/myPlayer.maxAmmo) * myPlayer.ammo);
				
				if (percent<1.0f && myPlayer.ammo>0 && ((myWorld.worldAge%16)<8)==true) {
					dest.set(tx,ty,tx+3,ty+7); src.set(9,22,12,29); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
				} else {
					for (int a=(int)percent-1; a>=0; a--) { dest.set(tx,ty,tx+3,ty+7); src.set(9,22,12,29); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); tx+=4; }
				}
			}
		}


		// player shield
		if (myPlayer.shield>64 || (myPlayer.shield%8)>4) {
			// The shield mark shows steadily above 64 and blinks below that, lit while shield mod
			// 8 is above 4.
			tx=16;
			ty=16;

			dest.set(tx,ty,tx+12,ty+12); src.set(116,112,128,124); bufferCanvas.drawBitmap(sprites[6], src, dest, myPaint);
		}

		// coins
		ty=16; tx=(lowDisplayW>>1);
		// Coin counter with at least two digits (index 4 forces a start) and the coin icon before
		// the first digit. When the first drawn index is d, x moves (5-d)*10 left of centre: 42
		// coins start at d 4, giving the icon at centre-20 and digits at centre-10 and centre.
		setDigits(myPlayer.coins,digitsboard);
		foundFirst=false;
		for (int d=0; d<6; d++) { if (foundFirst==true || digitsboard[d]!=0 || d==4) { if (foundFirst==false) { tx-=((5-d)*10); dest.set(tx-10,ty-1,tx-2,ty+7); src.set(0,30,8,38); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); } foundFirst=true; dest.set(tx,ty,tx+10,ty+8); src.set(digitsboard[d]*10,0,digitsboard[d]*10+10,8); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); tx=tx+10; } } 



		// worldname
		if (myWorld.worldTimerAge<256 && myPlayer.Died==false) {
			// World intro texts show for the first 256 frames of the world timer. First visits get
			// a banner, marked as seen at frame 254; world 10 shows its own label, and other
			// worlds show the coin goal and an icon once a session has been played.
			if (activePlayer.playedWorldBefore[myWorld.world]==false) {
				tx=(lowDisplayW>>1)-29; ty=29; dest.set(tx,ty,tx+58,ty+10); src.set(0,83,58,93); bufferCanvas.drawBitmap(sprites[4], src, dest, myPaint); ty+=11;
				tx=(lowDisplayW>>1)-27; dest.set(tx,ty,tx+55,ty+10); src.set(0,124,55,134); bufferCanvas.drawBitmap(sprites[4], src, dest, myPaint); 
				if (myWorld.worldTimerAge==254) { activePlayer.playedWorldBefore[myWorld.world]=true; }
			}
			if (myWorld.world==10) {
				tx=(lowDisplayW>>1)-24; ty=58; dest.set(tx,ty,tx+47,ty+5); src.set(50,61,97,66); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); 
			} else {
				if (activePlayer.gamesessions>0) {
					tx=(lowDisplayW>>1)-36; ty=58; dest.set(tx,ty,tx+53,ty+5); src.set(0,48,53,53); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); tx+=55;

					setDigits(myWorld.continueCount,digitsboard);
					foundFirst=false;
					for (int d=0; d<6; d++) { if (foundFirst==true || digitsboard[d]!=0 || d==4) { foundFirst=true; dest.set(tx,ty,tx+5,ty+5); src.set(digitsboard[d]*5,55,digitsboard[d]*5+5,60); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); tx=tx+6; } } 
					ty=ty-1;
					dest.set(tx,ty,tx+6,ty+7); src.set(62,9,68,16); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

				}
			}
		}


		// touch sliders
		if (keyBoardOut==false && myWorld.isCOOP==false && GameState==INGAME) {
			// On-screen buttons draw at the profile positions only in single-player touch play,
			// with the pause button at the bottom centre where doControlls tests for it.
			int b=4; 
			while (--b >= 0) { tx=activePlayer.stickX[b]; ty=activePlayer.stickY[b];
				switch (b) {
					case 0:
						myPaint.setAlpha(120); dest.set(tx,ty,tx+30,ty+30);  src.set(0,0,30,30); bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint); 
						myPaint.setAlpha(255); dest.set(tx+8,ty+8,tx+18,ty+22);  src.set(104,0,114,14); bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);  
					break;
					
					case 1: 
						myPaint.setAlpha(120); dest.set(tx,ty,tx+30,ty+30);  src.set(30,0,60,30); bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint); 
						myPaint.setAlpha(255); dest.set(tx+12,ty+8,tx+22,ty+22);  src.set(114,0,124,14); bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint); 
					break; 
					
					case 2: 
						myPaint.setAlpha(120); dest.set(tx,ty,tx+30,ty+30);  src.set(60,0,90,30); bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint); 
						myPaint.setAlpha(255); dest.set(tx+8,ty+10,tx+22,ty+20);  src.set(124,0,138,10); bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint); 
					break; 
					
					case 3: 
						myPaint.setAlpha(120); dest.set(tx,ty,tx+30,ty+30);  src.set(60,0,90,30);  bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint); 
						myPaint.setAlpha(255); dest.set(tx+8,ty+8,tx+22,ty+22);  src.set(124,10,138,24); bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint); 
					break; 
				} 
			} 

			myPaint.setAlpha(120); tx=(lowDisplayW>>1)-6; ty=lowDisplayH-30; dest.set(tx,ty,tx+14,ty+14); src.set(90,14,104,28); bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);
			myPaint.setAlpha(255);
		}

		if (isDemo==true) { tx=(lowDisplayW>>1)-12; ty=lowDisplayH-40; dest.set(tx,ty,tx+23,ty+5); src.set(93,38,116,43); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); }

	}



   	/**
   	 * Creates a pool of up to 28 simultaneous streams on the music stream and loads each effect at
   	 * priority 1. The returned ids go into soundEffects by FX_ index. SoundPool loads
   	 * asynchronously, so a play right after loading can be silent.
   	 */
   	private void initSounds() {
   		mySoundEffects = new SoundPool(28, AudioManager.STREAM_MUSIC, 0);
   		
   		soundEffects[FX_SPLASH]=mySoundEffects.load(getContext(), R.raw.fxsplash, 1);
   		soundEffects[FX_BOUNCE]=mySoundEffects.load(getContext(), R.raw.fxbounce, 1);
   		soundEffects[FX_EXPLODE]=mySoundEffects.load(getContext(), R.raw.fxexplode, 1);
   		soundEffects[FX_JUMPA]=mySoundEffects.load(getContext(), R.raw.fxjumpa, 1);
   		soundEffects[FX_JUMPB]=mySoundEffects.load(getContext(), R.raw.fxjumpb, 1);
   		soundEffects[FX_LAND]=mySoundEffects.load(getContext(), R.raw.fxland, 1);
   		soundEffects[FX_SHOOT1]=mySoundEffects.load(getContext(), R.raw.fxshoot1, 1);
   		soundEffects[FX_SHOOT2]=mySoundEffects.load(getContext(), R.raw.fxshoot2, 1);
   		soundEffects[FX_SHOOT3]=mySoundEffects.load(getContext(), R.raw.fxshoot3, 1);

   		soundEffects[FX_DAMN]=mySoundEffects.load(getContext(), R.raw.spdamn, 1);
   		soundEffects[FX_GURR]=mySoundEffects.load(getContext(), R.raw.spgurr, 1);
   		soundEffects[FX_OUCH]=mySoundEffects.load(getContext(), R.raw.spouch, 1);

   		soundEffects[FX_AH1]=mySoundEffects.load(getContext(), R.raw.spah1, 1);
   		soundEffects[FX_UHN1]=mySoundEffects.load(getContext(), R.raw.spuhn1, 1);
   		soundEffects[FX_OHM1]=mySoundEffects.load(getContext(), R.raw.spohm1, 1);
   		
   		soundEffects[FX_PICKUP]=mySoundEffects.load(getContext(), R.raw.fxpickup, 1);
   		soundEffects[FX_BONES]=mySoundEffects.load(getContext(), R.raw.fxbones, 1);
   		soundEffects[FX_HEART]=mySoundEffects.load(getContext(), R.raw.fxheart, 1);
   		soundEffects[FX_STONEMOVE]=mySoundEffects.load(getContext(), R.raw.fxrollthunder, 1);
   		soundEffects[FX_PLANT]=mySoundEffects.load(getContext(), R.raw.fxplant, 1);
   		soundEffects[FX_PLANTSHOOT]=mySoundEffects.load(getContext(), R.raw.fxplantshoot, 1);
   		soundEffects[FX_POPUP]=mySoundEffects.load(getContext(), R.raw.fxpopup, 1);
   		soundEffects[FX_SECRET]=mySoundEffects.load(getContext(), R.raw.fxsecret, 1);
   		soundEffects[FX_DRILL]=mySoundEffects.load(getContext(), R.raw.fxdrill2, 1);
   		soundEffects[FX_ORB]=mySoundEffects.load(getContext(), R.raw.fxorb, 1);
   		soundEffects[FX_SWORD]=mySoundEffects.load(getContext(), R.raw.fxsword, 1);
   		soundEffects[FX_CRIT]=mySoundEffects.load(getContext(), R.raw.fxcrit, 1);
   		soundEffects[FX_TURISHOOT]=mySoundEffects.load(getContext(), R.raw.fxturishoot, 1);
   		soundEffects[FX_DROPSHIP]=mySoundEffects.load(getContext(), R.raw.fxdropship, 1);
   		soundEffects[FX_CHAT]=mySoundEffects.load(getContext(), R.raw.fxchat, 1);
   		soundEffects[FX_CHAT1]=mySoundEffects.load(getContext(), R.raw.fxchat1, 1);
   		soundEffects[FX_CHAT2]=mySoundEffects.load(getContext(), R.raw.fxchat2, 1);
   		soundEffects[FX_CHAT3]=mySoundEffects.load(getContext(), R.raw.fxchat3, 1);
   		soundEffects[FX_SYSTEM]=mySoundEffects.load(getContext(), R.raw.fxsystem, 1);
   		soundEffects[FX_ACHIEVEMENT]=mySoundEffects.load(getContext(), R.raw.fxachieve, 1);
   		soundEffects[FX_FLOORJUMP]=mySoundEffects.load(getContext(), R.raw.fxfloorjump, 1);
   		
   		soundEffects[FX_SHOOTTRIPPLE]=mySoundEffects.load(getContext(), R.raw.fxshoottripple, 1);
   		soundEffects[FX_POWERUP]=mySoundEffects.load(getContext(), R.raw.fxpowerup, 1);
   		soundEffects[FX_BIGSHOOT]=mySoundEffects.load(getContext(), R.raw.fxshootturret, 1);
   		
   		soundEffects[FX_TURRETLIFE]=mySoundEffects.load(getContext(), R.raw.fxturretlife, 1);
   		
   		soundEffects[FX_DISC]=mySoundEffects.load(getContext(), R.raw.fxdisc, 1);
   		soundEffects[FX_GUN]=mySoundEffects.load(getContext(), R.raw.fxgun, 1);
   		soundEffects[FX_ROCKETLAUNCH]=mySoundEffects.load(getContext(), R.raw.fxrocketlaunch, 1);
   		
   		soundEffects[FX_GUITAR1]=mySoundEffects.load(getContext(), R.raw.fxguitar01, 1);
   		soundEffects[FX_GUITAR2]=mySoundEffects.load(getContext(), R.raw.fxguitar02, 1);
   		soundEffects[FX_GUITAR3]=mySoundEffects.load(getContext(), R.raw.fxguitar03, 1);
   		
   		soundEffects[FX_BITBOUNCE]=mySoundEffects.load(getContext(), R.raw.fxbitbounce, 1);
   		soundEffects[FX_COINTING]=mySoundEffects.load(getContext(), R.raw.fxcointing, 1);
   		
   		soundEffects[FX_LASER]=mySoundEffects.load(getContext(), R.raw.fxlaser, 1);
   		soundEffects[FX_LIGHTBEAM]=mySoundEffects.load(getContext(), R.raw.fxlightbeam, 1);
   		soundEffects[FX_TELEPORT]=mySoundEffects.load(getContext(), R.raw.fxteleport, 1);
   		soundEffects[FX_BIGBOOM]=mySoundEffects.load(getContext(), R.raw.fxbigboom, 1);
   		soundEffects[FX_THINGBLINK]=mySoundEffects.load(getContext(), R.raw.fxthingblink, 1);
   		soundEffects[FX_SKULLBATUP]=mySoundEffects.load(getContext(), R.raw.fxskullbatup, 1);
   		soundEffects[FX_SLOWMO]=mySoundEffects.load(getContext(), R.raw.fxslowmo, 1);
   		soundEffects[FX_SPIKE2]=mySoundEffects.load(getContext(), R.raw.fxspike2, 1);
   	}
	
	/**
	 * Turns a player's one-shot sound flags into sounds and clears them. Jumps pick one of two
	 * sounds, and hits one of three by thirds of getRandom(48). Shots pick by weapon number, with
	 * unlisted numbers using FX_SHOOT1, and a grab sounds only when lives is odd.
	 */
	public final void playPlayerSounds(Player myPlayer) {
		if (myPlayer.doJumpSound==true) { myPlayer.doJumpSound=false; if (getRandom(24)>12) { playSound(FX_JUMPA); } else { playSound(FX_JUMPB); } }
		if (myPlayer.doLandSound==true) { myPlayer.doLandSound=false; playSound(FX_LAND); }
		if (myPlayer.doShootSound==true) { myPlayer.doShootSound=false; 

			switch (myPlayer.weapon) {
				default:
					playSound(FX_SHOOT1);
				break;

				case 2: playSound(FX_SHOOTTRIPPLE); break;
				case 3: playSound(FX_DISC); break;
				case 4: playSound(FX_GUN); break;
				case 5: playSound(FX_ROCKETLAUNCH); break;
				case 6: playSound(FX_LASER); break;
				case 7: playSound(FX_ROCKETLAUNCH); break;
				
			}

		
		}
		if (myPlayer.doHitSound==true) { myPlayer.doHitSound=false; tx=getRandom(48);  if (tx<16) { playSound(FX_AH1); } else { if (tx<32) { playSound(FX_UHN1); } else { playSound(FX_OHM1); } } }
		if (myPlayer.doGrabSound==true) { myPlayer.doGrabSound=false; if ((myPlayer.lives%2)==1) { playSound(FX_SYSTEM); } }
	}


	/**
	 * Silent when sound effects are off. Values above 100 play voice line sound minus 100, so 103
	 * plays animationVoices[3] at half volume. Other values play their effect at 0.3 during scenes
	 * and 0.5 elsewhere, once, at normal rate.
	 */
	public void playSound(int sound) {
		if (activePlayer.useSFX==true) {
			if (sound>100) {
				// animation based call!
				mySoundEffects.play(animationVoices[sound-100], 0.5f, 0.5f, 1, 0, 1f);
			} else {
				if (GameState==INANIMATION) {
					mySoundEffects.play(soundEffects[sound], 0.3f, .3f, 1, 0, 1f);
				} else {
					mySoundEffects.play(soundEffects[sound], 0.5f, .5f, 1, 0, 1f);
				}
			}
		}
	}


	/**
	 * Pans by distance from the view centre. The near side gets (lowDisplayW - distance)/120 and
	 * the far side a quarter of that distance term, integer-divided, over 120, both clamped. With
	 * lowDisplayW 240 and a source 60 left of centre, left is 1.5 clamped to 1 and right is
	 * (180/4)/120 = 0.375.
	 */
	public void playSoundPosition(int sound, int location) {
		tx=myWorld.worldOffsetX+(lowDisplayW>>1);
		if (activePlayer.useSFX==true) {
			float left=1.0f; float right=1.0f;

			if (location<tx) { left = 0.008333333334f*(lowDisplayW-(tx-location)); right=0.008333333334f*((lowDisplayW-(tx-location))/4);  } 
			else if (location>tx) { right= 0.008333333334f*(lowDisplayW-(location-tx)); left=0.008333333334f*((lowDisplayW-(location-tx))/4); }

			// Clamped to 0..1; a source further than lowDisplayW from the centre is silent. A
			// source exactly at the centre keeps both sides at 1.0.
			if (left>1.0f) { left=1.0f; }
			if (right>1.0f) { right=1.0f; }
			if (left<0.0f) { left=0.0f; }
			if (right<0.0f) { right=0.0f; }
			mySoundEffects.play(sound, left, right, 1, 0, 1f);
		}

	}
	public void stopDrill() {
		mySoundEffects.stop(playDrill);
		playDrill=-1;
	}

	/**
	 * Stops only the music; effect streams keep playing.
	 */
	public void stopAllSounds() {
		if (myGameMusic != null) { myGameMusic.stop(); }
	}

	/**
	 * With music on, starts looping the current tune when the volume is above 0 and applies the
	 * volume.
	 */
	public void playBackground() {
		if (activePlayer.useMusic==true) {
			if (mainMusicVolume!=0.0f) { myGameMusic.play(true); }
			myGameMusic.setVolume(mainMusicVolume);
		}
	}

	/**
	 * With music on, drops the volume and target to 0 and pauses the tune, so crossFadeMusic has
	 * nothing to do until a state raises the target again.
	 */
	public void stopBackground() {
		if (activePlayer.useMusic==true) {
			mainMusicVolume=0.0f;
			mainMusicTarget=0.0f;
			if (myGameMusic != null) { if (myGameMusic.isPlaying()==true) { myGameMusic.pause(); } }
		}
	}
    
    /**
     * Chooses and loads the next tune. Random mode retries getRandom(4)+1 until it differs from
     * lastTune, and sequential mode steps 1, 2, 3, 4, 1. From lastTune -1 the sequential step
     * gives 0, the menu tune. In INMENU the choice is forced to 0.
     */
    public final void getMusic(boolean justGetNext) {
        int tmpTune = lastTune;
        
        
        if (!justGetNext) {
            while (tmpTune == lastTune) {
                // totally random music
                tmpTune = getRandom(4) + 1;
            }
        } else {
            tmpTune++;
            
            if (tmpTune > 4) {
                tmpTune = 1;
            }
        }
        
        if (GameState == INMENU) {
            tmpTune = 0;
        }
        
        // The tune it replaces is released once the new one stands.
        Tune oldMusic = myGameMusic;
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
        
        if (oldMusic != null) oldMusic.destroy();
        lastTune = tmpTune;
    }
    
    
    /**
     * Pauses and releases the tune; myGameMusic must be set when this is called.
     */
    public final void freeMusic() {
        stopBackground();
        myGameMusic.destroy();
        myGameMusic = null;
    }
    
    /**
     * Moves the volume 0.08 per call toward the target and runs every 8 frames. Rising from 0 to
     * 0.7 takes 9 calls, the last one clamped. Falling below 0.2 pauses the tune and zeroes the
     * volume, so a target of 0 ends paused while a target of 0.2 settles there still playing. With
     * music off both values are zeroed.
     */
    public void crossFadeMusic() {
        if (mainMusicTarget != mainMusicVolume) {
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
                        
                        if (mainMusicVolume < 0.2f) {
                            myGameMusic.pause();
                            mainMusicVolume = 0;
                            
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Splits value into digits.length decimal digits with the least significant last, zero-filled.
     * In six slots, 1234 gives 0,0,1,2,3,4 and 0 gives all zeros; digits beyond the array's length
     * are dropped.
     */
    public void setDigits(int value, int[] digits) {
        int tmpNum = value;
        
        for (int i = 0; i < digits.length; i++) {
            digits[i] = 0;
        }
        
        for (int i = digits.length - 1; i >= 0; i--) {
            digits[i] = tmpNum % 10;
            tmpNum /= 10;
            
            if (tmpNum == 0) {
                i = -1;
            }
        }
        
    }
    
    /**
     * Rebuilds both players' pressed flags each frame from touches and keys. It returns at once
     * when both players have movement blocked, leaving the flags as they were. Touches are scaled
     * to buffer pixels as in LogicLoop.
     */
    public final void doControlls() {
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
        
        
        // The pause button test uses the first touch only, on a box from 4 pixels before the drawn
        // button to 18 after it, on both axes.
        if (!keyBoardOut) {
            tx = (lowDisplayW >> 1) - 6;
            ty = lowDisplayH - (30);
            
            //check if pause was pressed
            float tmpY, tmpX;
            tmpY = (lowDisplayH / 100f) * ((100f / displayH) * mTouchY[0]);
            tmpX = (lowDisplayW / 100f) * ((100f / displayW) * mTouchX[0]);
            if ((tmpX >= tx - 4) && (tmpX <= tx + 18)) {
                if ((tmpY >= ty - 4) && (tmpY <= ty + 18)) {
                    touchReleased = false;
                    InitPauseMenu();
                }
            }
        }
        
        //on-screen buttons of player 1
        for (int i = 3; i >= 0; i--) {
            // Each on-screen button reacts on a 40 by 40 box starting 4 pixels up and left of its
            // drawn 30 by 30 image, clamped at 0. Every entry of mTouchX is tested, so several
            // buttons can be held together.
            tx = activePlayer.stickX[i];
            ty = activePlayer.stickY[i];
            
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
        
        // Menu or back opens the pause menu once per press.
        if (((menuPressed) && (!menuLocked)) || ((backPressed) && (!backLocked))) {
            if (backPressed) {
                backLocked = true;
            } else {
                menuLocked = true;
            }
            
            InitPauseMenu();
            
        }
        
        // Hardware keys add to the touch result: the second action button jumps and the first one
        // acts.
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
    
    /**
     * Enters the main menu: frees the pools, saves, loads music and rebuilds the backdrop scene.
     * GameState is set before getMusic, so the menu tune 0 is chosen. Avatars 0 and 1 stand on the
     * floor, the banner shows, and an interstitial can follow once more than one session has been
     * played.
     */
    public final void initMenu() {
        destroyMap();
        GameState = INMENU;
        
        activePlayer.saveSettings(getContext(), PROFILEID);
        
        getMusic(false);
        mainMusicTarget = 0.7f;
        
        playBackground();
        
        myWorld.reinit();
        myWorld.worldOffsetX = 0;
        myWorld.worldOffsetY = 0;
        
        unlockX = -170;
        unlockXSpeed = 64;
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
        
        myWorld.put(0, 6, TileMap.MAPWIDTH, 4, TileMap.cTILE);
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
        // Full-screen ads are offered only after more than one played session.
        if (activePlayer.gamesessions > 1) {
            adHandler.post(showChartBoost);
        }
        
    }
    
    /**
     * Enters game over: frees the pools, saves, lowers music to 0.2, loads the game-over backdrop,
     * places avatar 0 at the left, loads the voice lines for the coin tier, submits the score and
     * fades in from black. The tiers (under 250 coins three lines, under 500 two, else one) must
     * match the unloads in drawBackgroundGameOver.
     */
    public final void initGameOver() {
        
        destroyMap();
        GameState = INGAMEOVER;
        
        activePlayer.saveSettings(getContext(), PROFILEID);
        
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
        
        myWorld.put(0, 6, TileMap.MAPWIDTH, 4, TileMap.cTILE);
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
        
        fadeoutAlpha = 255;
        fadeoutTarget = 0;
        
    }
    
    /**
     * Updates and draws the live menu backdrop: title art, the tower with its lamp glows and the
     * active avatars, with the pools updating as in a scene. Avatar controls are cleared first, so
     * they stand still.
     */
    public final void drawBackground() {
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
        
        tx = (lowDisplayW >> 1) - 80;
        ty = 13;
        dest.set(tx, ty, tx + 48, ty + 83);
        src.set(0, 28, 48, 111);
        bufferCanvas.drawBitmap(sprites[9], src, dest, myPaint);
        fxAdd(tx + 41, ty + 58, FX.fLIGHTGLOW, 0);
        fxAdd(tx + 9, ty, FX.fLIGHTGLOW, 1);
        fxAdd(tx + 15, ty - 4, FX.fLIGHTGLOW, 1);
        fxAdd(tx + 21, ty + 1, FX.fLIGHTGLOW, 1);
        
        for (int i = 3; i >= 0; i--) {
            if (myAvatars[i].isActive) {
                myAvatars[i].update(myWorld);
                playPlayerSounds(myAvatars[i]);
            }
        }
        
        fxAdd(myAvatars[1].x + 4, myAvatars[1].y + 14, FX.fLIGHTGLOW, 2);
        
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
        
    }
    
    
    /**
     * Game-over scene by coin tier. A different prop is shown, then avatar 0 walks in, speaks at
     * set frames, walks off left and starts the fade. The counter stays at 0 while the avatar is
     * still walking in, because it advances only in the else branch.
     */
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
            
            if ((animWorldcount == 0) && (myAvatars[0].x < (lowDisplayW >> 1) - 32)) {
                myAvatars[0].rightPressed = true;
                myAvatars[0].maxSpeed = 16;
            } else {
                if (animWorldcount == 10) {
                    fxAdd(myAvatars[0].x, myAvatars[0].y - 55, FX.fANIMSPEECH, 23);
                } else if (animWorldcount == 90) {
                    // Above 75 coins the lowest tier jumps to frame 301, skipping its remaining
                    // lines and going to the walk-off.
                    if (myPlayer.coins > 75) {
                        animWorldcount = 301;
                    } else {
                        
                        fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 46, FX.fANIMSPEECH, 78);
                        myAvatars[0].openMouth = 64;
                        playSound(101);
                    }
                } else if (animWorldcount == 190) {
                    fxAdd(myAvatars[0].x + 15, myAvatars[0].y - 37, FX.fANIMSPEECH, 23);
                } else if (animWorldcount == 240) {
                    fxAdd(myAvatars[0].x + 24, myAvatars[0].y - 37, FX.fANIMSPEECH, 79);
                    myAvatars[0].openMouth = 64;
                    playSound(102);
                } else if (animWorldcount == 270) {
                    fxAdd(myAvatars[0].x + 36, myAvatars[0].y - 37, FX.fANIMSPEECH, 23);
                } else if (animWorldcount == 300) {
                    fxAdd(myAvatars[0].x + 48, myAvatars[0].y - 37, FX.fANIMSPEECH, 80);
                    myAvatars[0].openMouth = 64;
                    playSound(103);
                }
                
                // After frame 295 the avatar walks left. Once it is left of x 81 the fade-out
                // starts, one time only.
                if (animWorldcount > 295) {
                    if (myAvatars[0].x > -32) {
                        myAvatars[0].leftPressed = true;
                        myAvatars[0].maxSpeed = 16;
                    }
                    if (myAvatars[0].x < 81) {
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
            
            fxAdd(tx + 4, ty + 14, FX.fLIGHTGLOW, 2);
            
            if ((animWorldcount == 0) && (myAvatars[0].x < (lowDisplayW >> 1) - 32)) {
                myAvatars[0].rightPressed = true;
                myAvatars[0].maxSpeed = 16;
            } else {
                if (animWorldcount == 10) {
                    fxAdd(myAvatars[0].x, myAvatars[0].y - 45, FX.fANIMSPEECH, 81);
                    playSound(101);
                } else if (animWorldcount == 180) {
                    fxAdd(myAvatars[0].x + 34, myAvatars[0].y - 25, FX.fANIMSPEECH, 82);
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
            
            fxAdd(tx + 4, ty + 32, FX.fLIGHTGLOW, 2);
            
            if ((animWorldcount == 0) && (myAvatars[0].x < (lowDisplayW >> 1) - 32)) {
                myAvatars[0].rightPressed = true;
                myAvatars[0].maxSpeed = 16;
            } else {
                if (animWorldcount == 10) {
                    fxAdd(myAvatars[0].x, myAvatars[0].y - 45, FX.fANIMSPEECH, 83);
                    playSound(101);
                } else if (animWorldcount == 110) {
                    fxAdd(myAvatars[0].x + 5, myAvatars[0].y - 36, FX.fANIMSPEECH, 84);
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
        
        fxAdd(myAvatars[0].x + 4, myAvatars[0].y + 14, FX.fLIGHTGLOW, 2);
        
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
        
        // Fade steps of 8 take 32 frames to black. At black the tier's voice lines are unloaded
        // and the menu takes over, or the upsell screen in the demo.
        if ((fadeoutAlpha != 0) || (fadeoutAlpha != fadeoutTarget)) {
            if (fadeoutAlpha < fadeoutTarget) {
                mainMusicTarget = 0.00f;
                
                fadeoutAlpha += 8;
                if (fadeoutAlpha >= fadeoutTarget) {
                    fadeoutAlpha = fadeoutTarget;
                    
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
                    initMenu();
                    if (isDemo) {
                        menuSelected = 1;
                        GameState = INUPSELL;
                    }
                    
                }
            } else if (fadeoutAlpha > fadeoutTarget) {
                fadeoutAlpha -= 8;
                if (fadeoutAlpha <= fadeoutTarget) {
                    fadeoutAlpha = fadeoutTarget;
                }
            }
            
            myPaint.setARGB(fadeoutAlpha, 0, 0, 0);
            bufferCanvas.drawPaint(myPaint);
            myPaint.setAlpha(255);
        }
        
    }
    
    /**
     * Weighted completion. Guns 1 to 3 count 1 each, gun 4 counts 5, and guns 5 and 6 count 10;
     * items 10, 11 and 13 count 2 and item 12 counts 5; levels 2 to 5 count their own number. The
     * whole is 59. tutorialStep is added to the score, so all unlocks give 53 and full completion
     * needs step 6. With nothing unlocked at step 4 the result is round(100/59*4) = 7.
     */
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
        
        percent = Math.round((100f / whole) * partial);
        
    }
    
    /**
     * Pauses: sets paused so pool movement stops, stops the music, resets the quit confirmation,
     * saves, shows the banner and may show a full-screen ad.
     */
    public final void InitPauseMenu() {
        paused = true;
        
        stopBackground();
        
        pauseQuitsure = 0;
        
        activePlayer.saveSettings(getContext(), PROFILEID);
        
        GameState = INPAUSE;
        
        adHandler.post(showAds);
        adHandler.post(showChartBoost);
        
    }

	/**
	 * Builds the playfield: floor tiles, time 100, and for worlds other than 11 a starting
	 * platform at the centre with the player on it. World 2 gets three statue sceneries; world 3
	 * gets a stone scenery whose subtype depends on whether world3StoneEnergy is spent.
	 */
	public final void initWorld() {
		myWorld.reinit();
		myWorld.worldOffsetX = (lowDisplayW >> 1)-120;
		myWorld.worldOffsetY = 0;
		myWorld.displayH = lowDisplayH;
		myWorld.displayW = lowDisplayW;
		myWorld.put(0, 7, TileMap.MAPWIDTH, 3, TileMap.cTILE);
		
		myWorld.resetHeightMap();
		myWorld.time = 100;
		if (myWorld.world != 11) {
			tx = (lowDisplayW >> 1);
			monsterAdd(Monster.mPLATFORM, tx, 7, 6, 6);
			myPlayer.gameInit(tx-8, 6);
		}
		switch (myWorld.world) {
		case 2:
			tx = (lowDisplayW >> 1)-82;
			ty = 57;
			monsterAdd(Monster.mSCENERY, tx, ty, 6, 5);

			tx = (lowDisplayW >> 1)-18;
			ty = 54;
			monsterAdd(Monster.mSCENERY, tx, ty, 6, 6);
			
			tx = (lowDisplayW >> 1)+63;
			ty = 57;
			monsterAdd(Monster.mSCENERY, tx, ty, 6, 7);
			break;
		case 3:
			tx = ((lowDisplayW >> 1) - 160)+180;
			ty = 44;
			if (myWorld.world3StoneEnergy > 0) {
				monsterAdd(Monster.mSCENERY, tx, ty, 6, 1);				
			} else {
				monsterAdd(Monster.mSCENERY, tx, ty, 6, 2);				
			}
		
			break;
		}
	}



	/**
	 * Makes one spawn attempt per call from the world's table. It returns early when the player is
	 * within 6 tiles of the map end or more than 12 dangerous monsters are live. Each case checks
	 * its own age, cooldown and count gates; spawned records the outcome, though some cases set it
	 * without placing anything, and it decides how far worldNextspawn moves.
	 */
	public final void monsterSpawning() {

		if ((myPlayer.x >> 4) > (TileMap.MAPWIDTH-6))
			return;

		if (myWorld.liveMonsters > 12)
			return;

		boolean spawned=false;
		int msubtype;
		int maxMonsters;

		switch (myWorld.world) {
			case 1:

				// A returning player without world 2 unlocked has getRandom passed 3 instead of 7,
				// keeping the pick among the lowest case numbers.
				if (activePlayer.gamesessions > 0 && !activePlayer.unlockedLevels[2] )
					maxMonsters=3;
				else
					maxMonsters=7;
				
				switch (getRandom(maxMonsters)) {
					case 0:
						// Power-up: only when none is live, its timer has passed, and the player
						// holds the basic weapon.
						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == Player.i_PLOPPER) {
							spawnPowerup();
							spawned=true;
						}
						break;


					case 1:
						// Crit: a random x across the view, converted to a tile column, entering
						// 12 rows above the top.
						tx = myWorld.worldOffsetX + getRandom( myWorld.displayW);
						msubtype=0;

						tx = tx >>4;
						monsterAdd( Monster.mCRIT, tx,-12, 6, msubtype);
						spawned=true;

						break;

					case 2:
						// Stone: after age 320 and its cooldown, only when the top tiles at and
						// beside the column and the tile at row 6 are empty. The next stone then
						// waits level*100 frames.
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;

							// check for space around
							if (tx >0 && myWorld.get(tx-1,0)==TileMap.cEMPTY &&  myWorld.get(tx+1,0)==TileMap.cEMPTY && myWorld.get(tx,0)==TileMap.cEMPTY && myWorld.get(tx,6)==TileMap.cEMPTY) {

								monsterAdd(Monster.mSTONE,  tx, -1, 6, 0);
								spawned=true;
								myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
							}
						}

						break;

					case 3:
						// Spider: while fewer than 3 bigger monsters live, and after age 2000 or
						// once world 3 is unlocked. It also delays the next spawn by 8.
						if (myWorldActiveBiggerMonster < 3) {
							if (myWorld.worldAge > 2000 || activePlayer.unlockedLevels[3]) {

								tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW));
								tx = tx >>4;

								if (tx >0 && myWorld.get(tx-1,0)==TileMap.cEMPTY &&  myWorld.get(tx+1,0)==TileMap.cEMPTY && myWorld.get(tx,0)==TileMap.cEMPTY && myWorld.get(tx,6)==TileMap.cEMPTY) {

									monsterAdd(Monster.mSPIDER, tx, -1, 6, 0);
									myWorld.worldNextspawn += 8;
									spawned=true;
								}
							}
						}
						break;

					// Ghoul: from age 65 above level 1, or from age 513 at level 1, and only with
					// gun 1 unlocked or more than 18 coins. It enters at the left or right view
					// edge.
					case 4:
						// check for time, and gun unlock or coins
						if (((myWorld.worldAge>64) && myWorld.level>1) || ( (myWorld.level ==1) && myWorld.worldAge>512)) {
							if ((activePlayer.unlockedGuns[1]) || (myPlayer.coins>18)) {

								msubtype = 0;
								tx = getRandom(48);
								if (tx>24)
									tx = myWorld.worldOffsetX + lowDisplayW;
								else
									tx = myWorld.worldOffsetX;

								tx = tx>>4;
								monsterAdd(Monster.mGHOUL, tx, 6, 6, msubtype);
								spawned=true;
							}
						}
						break;

					case 5:
						// Dropship: after age 2400, then at least 480 frames apart through
						// worldLastBig.
						if ((myWorld.worldAge > 2400) && (myWorld.worldAge>myWorld.worldLastBig)) {

							monsterAdd(Monster.mDROPSHIP, 0, 0, 9, 0);
							myWorld.worldLastBig = myWorld.worldAge + 480;
							spawned=true;
						}
						break;

					case 6:
						// Big turret: after age 5400 with none live and its cooldown passed. A
						// roll above 24 tries the right side, 53 pixels in from the view edge, and
						// otherwise the left. spawned is set even when the chosen side already has
						// one.
						if ((myWorld.worldAge > (5400)) && (myWorldActiveTurret==0)) {
							if (myWorld.worldAge>=myWorld.worldNextBigTurret) {


								msubtype = 0;
								tx = getRandom(48);
								// if random comes in the right half of the screen, and no turret on the right anyway..
								if (tx > 24 && myWorldActiveTurretRight == 0) {
									tx = myWorld.worldOffsetX + lowDisplayW - 53;

									monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
									}
								}
								spawned=true;
							}
						}
						break;
				}
				break;
			case 2:

				// World 2 table: 6 cases, a 7th after age 2400 from level 4 on, and one more after
				// age 4800.
				maxMonsters=6;
				if (myWorld.worldAge > 2400 && myWorld.level>3)
					maxMonsters++;
				
				if (myWorld.worldAge > 2400*2)
					maxMonsters++;
	
				switch (getRandom(maxMonsters)) {
					case 0:

						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == Player.i_PLOPPER) {
							spawnPowerup();
							spawned=true;
						}
						break;

					case 1:
						tx =  (myWorld.worldOffsetX + 4 + getRandom(lowDisplayW));
						tx = tx >>4;

						if (myWorld.isSolid( tx,6)==false && myWorld.isSolid(tx,7)) {

							monsterAdd( Monster.mSKULLS,  tx, 6, 6, 0);
							spawned=true;
						}
						break;


					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;
							monsterAdd( Monster.mSTONE,  tx, -1, 6, 0);
							myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
							spawned=true;
						}

						break;

					case 3:

						tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW));
						tx = tx >>4;

						if (myWorldActiveBiggerMonster < 3) {
							monsterAdd(Monster.mSPIDER, tx, -1, 6, 0);
							myWorld.worldNextspawn += 24;
							spawned=true;
						}


						break;

					case 4:
						// check for time, and gun unlock or coins
						if (((myWorld.worldAge>64) && myWorld.level>2) || ( (myWorld.level<3) && myWorld.worldAge>512)) {
							if ((activePlayer.unlockedGuns[1]) || (myPlayer.coins>18)) {
		
								msubtype = 0;
								tx = getRandom(48);
								if (tx>24)
									tx = myWorld.worldOffsetX + lowDisplayW;
								else
									tx = myWorld.worldOffsetX;
		
								tx=tx>>4;
								monsterAdd(Monster.mGHOST, tx, 6, 6, msubtype);
								spawned=true;
							}
						}
						break;

					case 5:
						if ((myWorld.worldAge > 2400) && (myWorld.worldAge>myWorld.worldLastBig)) {

							monsterAdd(Monster.mTOPSPIKE, (myPlayer.x>>4)-1, 0, 8, 0);
							myWorld.worldLastBig = myWorld.worldAge + 480;
							spawned=true;
						}
						break;

					case 6:	// big turret
						if ((myWorld.worldAge > (2400)) &&  (myWorldActiveTurret==0) && myWorld.level>3) {
							if (myWorld.worldAge>myWorld.worldNextBigTurret) {
								msubtype = 0;
								tx = getRandom(48);
								// if random comes in the right half of the screen, and no turret on the right anyway..
								if (tx > 24 && myWorldActiveTurretRight == 0) {
									tx = myWorld.worldOffsetX + lowDisplayW - 53;
									monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
									}
								}
								spawned=true;
							}
						}
						break;

					case 7:

						if ((myWorld.worldAge > (2400*2)) && (myWorld.worldAge>myWorld.worldNextSkullbat)) {
							msubtype = 0;
							// Skullbat x is a pixel value within 16 of the player. It is clamped
							// so its 24-pixel width stays between 0 and the view's right edge,
							// e.g. player x 8 with roll 2 gives -6, clamped to 0.
							tx = myPlayer.x + getRandom(32) - 16;
							if (tx < 0)
								tx = 0;
							else if (tx + 24 > myWorld.worldOffsetX + lowDisplayW)
								tx = myWorld.worldOffsetX + lowDisplayW-24;

							monsterAdd(Monster.mSKULLBAT, tx, 40, 6, msubtype);

							myWorld.worldNextSkullbat = myWorld.worldAge + 512;
							spawned=true;
						}
						break;

				}
				break;

			case 3:

				// World 3 table: 6 cases plus a big turret case after age 6600.
				maxMonsters=6;

				if (myWorld.worldAge > 6600)
					maxMonsters++;

				switch (getRandom(maxMonsters)) {

					case 0:
						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == Player.i_PLOPPER) {
							spawnPowerup();
							spawned=true;
						}
						break;

					case 1:
						msubtype=0;
						tx = myWorld.worldOffsetX + getRandom( myWorld.displayW);

						tx = tx >>4;
						monsterAdd( Monster.mCRIT, tx,-12, 6, msubtype);
						spawned=true;
						break;

					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;

							// In this world spawned is set even when the space check fails and no
							// stone is added.
							if (tx >0 && myWorld.get(tx-1,0)==TileMap.cEMPTY &&  myWorld.get(tx+1,0)==TileMap.cEMPTY && myWorld.get(tx,0)==TileMap.cEMPTY && myWorld.get(tx,6)==TileMap.cEMPTY) {
								monsterAdd( Monster.mSTONE,  tx, -1, 6, 0);
								myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
							}
							spawned=true;
						}

						break;

					case 3:
						// Turret things after age 1600, during the first 48 frames of every 128.
						if (myWorld.worldAge > 1600) {
							if ((myWorld.worldAge % 128)<48){

								tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW-16));
								tx = tx >>4;
								monsterAdd( Monster.mTURRITHING, tx, 6, 6, 0);
								spawned=true;
							}
						}
						break;

					case 4:
						// Bees during the first 32 frames of every 128, entering at a view edge,
						// with getRandom(3) passed as the y argument.
						if ((myWorld.worldAge % 128)<32){
							tx = getRandom(48);
							if (tx > 24) {
								tx = myWorld.worldOffsetX + lowDisplayW;
							} else
								tx = myWorld.worldOffsetX;

							tx = tx>>4;
							msubtype = getRandom(3);

							monsterAdd( Monster.mBEEZ, tx, msubtype, 6, 0);
							spawned=true;
						}
						break;

					case 5:
						if ((myWorld.worldAge > 2200) && (myWorld.worldAge>myWorld.worldLastBig)) {

							monsterAdd(Monster.mDRAGONTALE, (myPlayer.x>>4)-1, 0, 6, 0);
							myWorld.worldLastBig = myWorld.worldAge + 480;
							spawned=true;
						}
						break;

					case 6:	// big turret
						if ((myWorld.worldAge > (6600)) &&  (myWorldActiveTurret==0)) {
							if (myWorld.worldAge>=myWorld.worldNextBigTurret) {
								msubtype = 0;
								tx = getRandom(48);
								// if random comes in the right half of the screen, and no turret on the right anyway..
								if (tx > 24 && myWorldActiveTurretRight == 0) {
									tx = myWorld.worldOffsetX + lowDisplayW - 53;
									monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
									}
								}
								spawned=true;
							}
						}
						break;
				}
				break;

			case 4:

				// World 4 opens case 6 after age 2200, case 7 after 2400 and case 8 after 4800.
				maxMonsters=6;
				if (myWorld.worldAge > 2200)
					maxMonsters++;

				if (myWorld.worldAge > 2400)
					maxMonsters++;

				if (myWorld.worldAge > (2400*2))
					maxMonsters++;


				switch (getRandom(maxMonsters)) {
					case 0:
						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == Player.i_PLOPPER) {
							spawnPowerup();
							spawned=true;
						}
						break;

					case 1:
						msubtype=0;
						tx = myWorld.worldOffsetX + getRandom( myWorld.displayW);

						tx = tx >>4;
						monsterAdd( Monster.mCRIT, tx,-12, 6, msubtype);
						spawned=true;

						break;

					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;
							monsterAdd( Monster.mSTONE,  tx, -1, 6, 0);
							myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
							spawned=true;
						}

						break;

					// Spawns when getRandom(80) rolls above 64; before age 2400 a second roll
					// above 20 also allows it.
					case 3:
						if (getRandom( 80 ) > 64 || (myWorld.worldAge<2400 && getRandom( 80 ) > 20)) {
							tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW-16));
							tx = tx >>4;
							monsterAdd( Monster.mTURRITHING, tx, 6, 6, 0);
							spawned=true;
						}
						break;

					case 4:
						if ((myWorld.worldAge % 128)<16){
							tx = getRandom(48);
							if (tx > 24) {
								tx = myWorld.worldOffsetX + lowDisplayW;
							} else
								tx = myWorld.worldOffsetX;

							tx = tx>>4;
							msubtype = getRandom(3);

							monsterAdd( Monster.mBEEZ, tx, msubtype, 6, 0);
							spawned=true;
						}
						break;

					case 5:

						tx = getRandom(48);
						if (tx > 24) {
							tx = myWorld.worldOffsetX + lowDisplayW;
						} else
							tx = myWorld.worldOffsetX;
						tx = tx>>4;

						monsterAdd( Monster.mGHOST, tx, 6, 6, 0);
						spawned=true;

						break;

					case 6:
						if ((myWorld.worldAge > (2400)) && (myWorld.worldAge>myWorld.worldLastBig)) {

							// After age 2400, one of three big attackers, then 480 frames before
							// the next.
							switch (getRandom( 3 )) {
								case 0:
									monsterAdd( Monster.mTOPSPIKE, (myPlayer.x>>4)-1, 0, 8, 0);
									myWorld.worldLastBig = myWorld.worldAge + 480;
									break;

								case 1:
									monsterAdd(Monster.mDRAGONTALE, (myPlayer.x>>4)-1, 0, 6, 0);
									myWorld.worldLastBig = myWorld.worldAge + 480;
									break;

								case 2:
									monsterAdd( Monster.mDROPSHIP, 0, 0, 9, 0);
									myWorld.worldLastBig = myWorld.worldAge + 480;
									break;

							}
							spawned=true;
						}
						break;

					case 7:	// big turret

						// In world 4 the big turret also needs getRandom(64) above 52.
						if ((myWorld.worldAge > (2200)) && getRandom(64) > 52) {
							if ((myWorldActiveTurret==0) && (myWorld.worldAge>=myWorld.worldNextBigTurret)) {
								msubtype = 0;
								tx = getRandom(48);
								// if random comes in the right half of the screen, and no turret on the right anyway..
								if (tx > 24 && myWorldActiveTurretRight == 0) {
									tx = myWorld.worldOffsetX + lowDisplayW - 53;
									monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
									}
								}
								spawned=true;
							}
						}
						break;

					case 8:
						// Small turret at the right or left view edge while no bigger monster
						// lives, after age 4800.
						if (myWorldActiveBiggerMonster < 1 && (myWorld.worldAge > (2400*2))) {
							if (getRandom( 80 )>40) {
								monsterAdd( Monster.mSMALLTURRET, myWorld.worldOffsetX + myWorld.displayW-38, -32, 6, 0);
							} else {
								monsterAdd( Monster.mSMALLTURRET, myWorld.worldOffsetX-4, -32, 6, 0);
							}
							spawned=true;
						}
						break;
				}
				break;

			case 5:

				// World 5 table: 6 cases, a 7th after age 4800 and an 8th after 5400.
				maxMonsters=6;
				if (myWorld.worldAge > 2400*2)
					maxMonsters++;

				if (myWorld.worldAge > 2400*2+600)
					maxMonsters++;

				switch (getRandom(maxMonsters)) {

					case 0:
						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == Player.i_PLOPPER) {
							spawnPowerup();
							spawned=true;
						}
						break;

					case 1:
						msubtype=0;
						tx = myWorld.worldOffsetX + getRandom( myWorld.displayW);

						tx = tx >>4;


						monsterAdd( Monster.mCRIT, tx,-12, 6, msubtype);
						spawned=true;

						break;

					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;

							// check for space around
							if (tx >0 && myWorld.get(tx-1,0)==TileMap.cEMPTY &&  myWorld.get(tx+1,0)==TileMap.cEMPTY && myWorld.get(tx,0)==TileMap.cEMPTY && myWorld.get(tx,6)==TileMap.cEMPTY) {
								monsterAdd( Monster.mSTONE,  tx, -1, 6, 0);
								myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
								spawned=true;
							}
						}

						break;

					case 3:
						tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW));
						tx = tx >>4;

						if (tx >0 && myWorld.get(tx-1,0)==TileMap.cEMPTY &&  myWorld.get(tx+1,0)==TileMap.cEMPTY && myWorld.get(tx,0)==TileMap.cEMPTY && myWorld.get(tx,6)==TileMap.cEMPTY) {
							monsterAdd( Monster.mSPIDER, tx, -1, 6, 0);
							myWorld.worldNextspawn += 8;
							spawned=true;
						}
						break;

					case 4:
						// check for time, and gun unlock or coins
						if (((myWorld.worldAge>64) && myWorld.level>1) || ( (myWorld.level ==1) && myWorld.worldAge>512)) {
							if ((activePlayer.unlockedGuns[1]) || (myPlayer.coins>18)) {

								msubtype = 0;
								tx = getRandom(48);
								if (tx>24)
									tx = myWorld.worldOffsetX + lowDisplayW;
								else
									tx = myWorld.worldOffsetX;

								tx=tx>>4;
								monsterAdd( Monster.mGHOUL, tx, 6, 6, msubtype);
								spawned=true;
							}
						}
						break;

					case 5:
						if ((myWorld.worldAge > 2400) && (myWorld.worldAge>myWorld.worldLastBig)) {

							monsterAdd(Monster.mDROPSHIP, 0, 0, 9, 0);
							myWorld.worldLastBig = myWorld.worldAge + 480;
							spawned=true;
						}
						break;

					case 6:
						if ((myWorld.worldAge > (2400*2+600)) && (myWorldActiveTurret==0)) {
							if (myWorld.worldAge>=myWorld.worldNextBigTurret) {


								msubtype = 0;
								tx = getRandom(48);
								// if random comes in the right half of the screen, and no turret on the right anyway..
								if (tx > 24 && myWorldActiveTurretRight == 0) {

									tx = myWorld.worldOffsetX + lowDisplayW - 53;
									monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
									}
								}
								spawned=true;

							}
						}

						break;

					case 7:

						if ((myWorld.worldAge > (4800)) && (myWorld.worldAge>myWorld.worldNextSkullbat)) {
							msubtype = 0;
							tx = myPlayer.x + getRandom(32) - 16;
							if (tx < 0)
								tx = 0;
							else if (tx + 24 > myWorld.worldOffsetX + lowDisplayW)
								tx = myWorld.worldOffsetX + lowDisplayW-24;

							monsterAdd(Monster.mSKULLBAT, tx, 40, 6, msubtype);

							myWorld.worldNextSkullbat = myWorld.worldAge + 512;
							spawned=true;
						}
						break;

				}
				break;

			case 6:
				// World 6 table: 5 cases, two more after age 2400 and one more after 4800.
				maxMonsters=5;
				if (myWorld.worldAge > (2400))
					maxMonsters=maxMonsters+2;

				if (myWorld.worldAge > 2400*2)
					maxMonsters++;

				switch (getRandom(maxMonsters)) {
					case 0:
						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == Player.i_PLOPPER) {
							spawnPowerup();
							spawned=true;
						}
						break;

					case 1:
						msubtype=0;
						tx = myWorld.worldOffsetX + getRandom( myWorld.displayW);

						tx = tx >>4;
						monsterAdd( Monster.mCRIT, tx,-12, 6, msubtype);
						spawned=true;

						break;

					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;
							monsterAdd( Monster.mSTONE,  tx, -1, 6, 0);
							myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
							spawned=true;
						}

						break;

					case 3:
						tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW));
						tx = tx >>4;
						if (myWorldActiveBiggerMonster < 3) {
							monsterAdd( Monster.mSPIDER, tx, -1, 6, 0);
							myWorld.worldNextspawn += 24;
							spawned=true;
						}
						break;

					case 4:
						// Roughly even split between the two ground monsters. Either way spawned is
						// set.
						if (getRandom( 64 ) > 32) {
							msubtype = 0;
							tx = getRandom(48);
							if (tx>24)
								tx = myWorld.worldOffsetX + lowDisplayW;
							else
								tx = myWorld.worldOffsetX;

							tx=tx>>4;
							monsterAdd( Monster.mGHOST, tx, 6, 6, msubtype);
						} else {
							tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW-16));
							tx = tx >>4;
							monsterAdd( Monster.mTURRITHING, tx, 6, 6, 0);
						}
						spawned=true;
						break;

					case 5:
						if ((myWorld.worldAge > (2400)) && (myWorld.worldAge>myWorld.worldLastBig)) {

							// Second spikes enter from off the left at -110 or at the view width,
							// and the next big attacker waits 400 frames plus getRandom(120).
							tx = getRandom(128);

							if (tx<64)
								monsterAdd( Monster.mTOPSPIKE2, -110, 0, 8, 0);
							else
								monsterAdd( Monster.mTOPSPIKE2, myWorld.displayW, 0, 8, 0);

							myWorld.worldLastBig = myWorld.worldAge + 400+getRandom(120);
							spawned=true;
						}
						break;

					case 6:
						// check for big turret..
						if ((myWorld.worldAge > (2400)) && (myWorldActiveTurret==0)) {
							if (myWorld.worldAge>myWorld.worldNextBigTurret) {


								msubtype = 0;
								tx = getRandom(48);
								// if random comes in the right half of the screen, and no turret on the right anyway..
								if (tx > 24 && myWorldActiveTurretRight == 0) {
									tx = myWorld.worldOffsetX + lowDisplayW - 53;
									monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(Monster.mBIGTURRET, tx, 4, 14, msubtype);
									}
								}
								spawned=true;

							}
						}
						break;

					case 7:

						if ((myWorld.worldAge > (4800)) && (myWorld.worldAge>myWorld.worldNextSkullbat)) {
							msubtype = 0;
							tx = myPlayer.x + getRandom(32) - 16;
							if (tx < 0)
								tx = 0;
							else if (tx + 24 > myWorld.worldOffsetX + lowDisplayW)
								tx = myWorld.worldOffsetX + lowDisplayW-24;

							monsterAdd(Monster.mSKULLBAT, tx, 40, 6, msubtype);

							myWorld.worldNextSkullbat = myWorld.worldAge + 512;
							spawned=true;
						}
						break;

				}
				break;

		}


		// Spawn pacing. With isNvidiaShield or isXperiaPlay set, a spawn adds 24 frames and a miss
		// adds 6, and the demo past level 4 sets the value to 3. Elsewhere a miss adds 6 only once
		// world 4 is unlocked, otherwise 24. A small random amount goes on top.
		if (isNvidiaShield == true || isXperiaPlay == true) {

			if (isDemo && myWorld.level>4)
				myWorld.worldNextspawn = 3;
			else if (spawned == true)
				myWorld.worldNextspawn += 24;
			else
				myWorld.worldNextspawn += 6;
		} else {

			if (spawned != true && activePlayer.unlockedLevels[4])
				myWorld.worldNextspawn += 6;
			else
				myWorld.worldNextspawn += 24;

		}

		myWorld.worldNextspawn += getRandom(3);
	}

    /**
     * Chooses an unlocked item for a power-up. i starts at getRandom(10)+1, with 7, 8, 9 and 10
     * mapped to ids 10, 11, 12 and 13. The loop walks up to the next unlocked id, jumping 7 to 10;
     * past 13 it restarts with getRandom(2), where 0 ends with nothing and 1 lands on gun 1, which
     * the outer check has already found unlocked.
     */
    public final void spawnPowerup()
    {
        int i;

        if (activePlayer.unlockedGuns[1]) {
            i = this.getRandom(10) + 1;
            if (i==10) i=13;
            else if (i==9) i=12;
            else
            if (i==8) i=11; else
            if (i==7) i=10;

            while (i > 0 && !this.activePlayer.unlockedGuns[i]) {
                i++;
                if (i==7) i=10;
                if (i>13) i = this.getRandom(2);
            }

            // Items are dropped when not useful: id 11 while shielded, ids 10 and 11 when coins
            // are 25 or more past the goal, and id 13 while lives are above half. Otherwise the
            // power-up spawns at a random x at least 16 from the left, near the top, and the next
            // one waits 360 frames.
            if (i != 0) {
                if (i == 11 && this.myPlayer.shield > 0)
                    i = 0;
                else if ((i == 10 || i == 11) && this.myPlayer.coins >= 25 + this.myWorld.continueCount)
                    i = 0;
                else if (i == 13 && this.myPlayer.lives > (this.myPlayer.maxLives >> 1))
                    i = 0;

                if (i != 0 && this.activePlayer.unlockedGuns[i]) {

                    tx = this.getRandom(lowDisplayW - 32) + 16;
                    ty = 5;
                    this.monsterAdd(Monster.mPOWERUP, tx, ty, 6, i);

                    this.myWorld.worldNextweapon = this.myWorld.worldAge+360;
                }
            }
        }
    }


    /**
     * Starts story scene aID. It frees the pools, saves the players and world age for the return,
     * resets the scene counters, hides all actors, fades in from black, lays a floor, places
     * avatars 0 and 1 for the scene and loads its voice lines into animationVoices from index 1.
     * The counts per scene (5, 10, 7, 8, 6, 5) must match destroyAnimation.
     */
    public final void initAnimation(int aID) {
        this.animID=aID;
        this.destroyMap();

        this.backToOptions=false;
        worldAgePreAnimation=this.myWorld.worldAge;

        this.myPlayerClone.copy(this.myPlayer);
        this.myPlayerClone2.copy(this.myPlayer2);

        this.animScene = 1;
        this.animWorldcount = 0;
        this.animChapterFade = 0;

        for(int i=4-1;i>=0;i--){
            this.myAvatars[i].isActive=false;
        }
        myPlayer.isActive=false;
        myPlayer2.isActive=false;

        this.fadeoutAlpha = 255;
        this.fadeoutTarget=0; // show
        this.myWorld.reinit();

        this.myWorld.worldOffsetX = (this.lowDisplayW>>1)-120;
        this.myWorld.worldOffsetY = 0;

        this.myWorld.displayH = this.lowDisplayH;
        this.myWorld.displayW = this.lowDisplayW;


        this.myWorld.put(0, 6, TileMap.MAPWIDTH, 4, TileMap.cTILE); // floor

        this.myWorld.resetHeightMap();
        this.myWorld.worldAge=0;

        switch (animID) {
            case 1:
                this.myAvatars[0].gameInit((this.lowDisplayW>>1)-110, 5);
                this.myAvatars[0].myDirection=-1;
                this.myAvatars[0].setWeapon(Player.i_PLOPPER);
                this.myAvatars[0].SpriteSet=12;

                this.myAvatars[1].gameInit((this.lowDisplayW>>1)+100, 5);
                this.myAvatars[1].myDirection=-1;
                this.myAvatars[1].ammo=0;
                this.myAvatars[1].SpriteSet=1;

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
                this.myAvatars[1].setWeapon(Player.i_PLOPPER);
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
                this.myAvatars[1].setWeapon(Player.i_TRIPLOPPER);
                this.myAvatars[1].weaponVertical=true;
                this.myAvatars[1].SpriteSet=1;

                this.animationVoices[1] = this.mySoundEffects.load(this.getContext(), R.raw.vs6l001, 1);
                this.animationVoices[2] = this.mySoundEffects.load(this.getContext(), R.raw.vs6l002, 1);
                this.animationVoices[3] = this.mySoundEffects.load(this.getContext(), R.raw.vs6l003, 1);
                this.animationVoices[4] = this.mySoundEffects.load(this.getContext(), R.raw.vs6l004, 1);
                this.animationVoices[5] = this.mySoundEffects.load(this.getContext(), R.raw.vs6l005, 1);
                break;
        }

        this.mainMusicTarget = 0.2f;

        GameState=INANIMATION;
        this.adHandler.post(this.showAds);
    }

    /**
     * Unloads the current scene's voice lines using the same per-scene counts as initAnimation,
     * then sets index 1 to -1 so a second call does nothing.
     */
    public final void destroyAnimation() {
        if (this.animationVoices[1]>=0) {
            switch (this.animID) {
                case 1:
                    for (int i=1;i<6;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
                case 2:
                    for (int i=1;i<11;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
                case 3:
                    for (int i=1;i<8;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
                case 4:
                    for (int i=1;i<9;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
                case 5:
                    for (int i=1;i<7;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
                case 6:
                    for (int i=1;i<6;i++) {
                        this.mySoundEffects.unload(this.animationVoices[i]);
                    }
                    break;
            }
            this.animationVoices[1]=-1;
        }
    }




    /**
     * Resets for a new run and picks the start world: a random unlocked world from getRandom(4)+1,
     * wrapping past 5 to 1, replaced by the lowest newly unlocked level, and by world 2 at
     * tutorial step 3. It resets the world counters and sets INITMAP, then starts at most one
     * story scene by tutorial step, which takes over until it ends.
     */
    public final void initNewGame() {
        int i;

        // Index 0 is left untouched; guns 1..24 are cleared. New levels stay for the pick below.
        for(i=25-1;i>=1;i--){
            this.activePlayer.newUnlockedGuns[i]=false;
        }

        this.myPlayer.gameReset();
        this.myPlayer.SpriteSet = 1;
        // Load Music
        getMusic(false);
        mainMusicTarget=0.7f;


        // select level to play
        tx=this.getRandom(4)+1;

        // The search can end only on an unlocked world from 1 to 5, so at least one of those must
        // be unlocked.
        while (!activePlayer.unlockedLevels[tx]) {
            tx++;
            if (tx>5) tx=1;
        }
        this.myWorld.world=tx;
        tx=-1;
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

        // Statue and stone energies reset each run. initWorld reads world3StoneEnergy to choose
        // the stone scenery, and monsterUpdate reads the statue energies for the electrify
        // achievement.
        this.myWorld.world3StoneEnergy =1024;
        this.myWorld.world2StatueEnergy1=44;
        this.myWorld.world2StatueEnergy2=32;
        this.myWorld.world2StatueEnergy3=24;

        this.myWorld.worldAge = 0;
        this.myWorld.worldNextspawn = 128;

        // After more than 8 sessions the first spawn comes at age 48 instead of 128.
        if (this.activePlayer.gamesessions>8) {
            // already played many sessions, spawn fast...
            this.myWorld.worldNextspawn = 64 - 16;
        }

        // The first stone comes no earlier than age 261.
        this.myWorld.worldNextStone = 256+4;
        this.myWorld.world=tx;
        this.myWorld.level=1;
        // The first goal is 50 coins at level 1.
        this.myWorld.continueCount=this.myWorld.level*50;
        this.myWorld.tutorialStep=this.activePlayer.tutorialStep;

        this.myWorld.worldNextSkullbat=0;

        this.GameState = INITMAP;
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

        if (!this.isDemo && this.activePlayer.tutorialStep>3) this.unlockAchievement(PlayerProfile.A_EVENTHEODDS);
    }

    /**
     * Shows the next pending unlock. Starting at unlockID, it walks up to the first id flagged new
     * below 24, clears that flag and enters INUNLOCK with the banner reset off screen; with none
     * found, unlockID becomes -1. The achievement sound plays either way.
     */
    public final void doUnlock() {

        unlockX=-128;
        unlockDelay=32;
        this.playSound(FX_ACHIEVEMENT);

        // find uncollected unlocked item
        while(!this.activePlayer.newUnlockedGuns[unlockID] && unlockID<24){
            unlockID++;
        }

        if (unlockID<24) {
            this.activePlayer.newUnlockedGuns[unlockID]=false;
            this.GameState = INUNLOCK;
        } else {
            unlockID=-1;
        }
    }

    /**
     * Animates and draws the achievement popup by halving the gap to its target each frame. Near
     * the shown target of 2 it waits popAchievementDelay frames, then targets -32 and slides out,
     * snapping once within 2. From -24 it goes -11, -5, -2, 0, 1, then waits. It draws only while
     * not exactly at the target, so nothing shows at rest off screen.
     */
    public final void renderUnlockedAchievement() {
        if (this.popAchievementY < this.popAchievementYTarget) {
            this.popAchievementY += (this.popAchievementYTarget - this.popAchievementY) >> 1;

            if (this.popAchievementY > this.popAchievementYTarget - 2) {
                if (this.popAchievementDelay>0) {
                    this.popAchievementDelay--;
                } else {
                    this.popAchievementYTarget=-32;
                }
            }
        } else if (this.popAchievementY > this.popAchievementYTarget) {
            this.popAchievementY -= (this.popAchievementY - this.popAchievementYTarget) >> 1;

            if (this.popAchievementY < this.popAchievementYTarget + 2) {
                this.popAchievementY = this.popAchievementYTarget;
            }
        }
        if (this.popAchievementY != this.popAchievementYTarget) {

            tx = lowDisplayW-130;
            ty = this.popAchievementY;
            this.myPaint.setAlpha(128);
            dest.set(tx, ty, tx+128, ty+16);
            src.set(0, 145, 128, 161);
            // draw background
            this.bufferCanvas.drawBitmap(this.sprites[30], src, dest, this.myPaint);
            this.myPaint.setAlpha(255);

            // draw medal
            tx+=4;
            ty+=3;

            // Medal art picked by the profile's trophy level for this achievement: 0, 1 or 2.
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
            // Label picked by achievement id, 0 to 7.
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



    /**
     * Submits this run's coins to the leaderboard when signed in.
     */
    public final void uploadHighscore() {
        if (this.mHelper.isSignedIn()) {
            // Use gpm!
            Games.Leaderboards.submitScore(this.mHelper.getApiClient(),"YOUR_LEADERBOARD_ID", this.myPlayer.coins);
        }
    }



    /**
     * Acts on the first unlock only. It marks the achievement in the profile, saves, plays the
     * sound, and either reports it through Play Games or, when signed out, starts the in-game
     * popup if its target is below 0, meaning no popup is rising or being held.
     */
    public final void unlockAchievement(int id) {
        if (!this.activePlayer.unlockedAchievements[id]) {
            this.activePlayer.unlockedAchievements[id]=true;
            this.activePlayer.saveSettings(this.getContext(), PROFILEID);
            this.playSound(FX_ACHIEVEMENT);
            if (this.mHelper.isSignedIn()) {
                // Use gpm!
                Games.Achievements.unlock(this.mHelper.getApiClient(), PlayerProfile.googleplusAchievements[id]);
            } else {
                if (this.popAchievementYTarget<0) {
                    // Not logged in, Show in-game popup window
                    this.popAchievementYTarget = 2;
                    this.popAchievementDelay=96;
                    this.popAchievementID=id;
                }
            }
        }
    }

// ADD DROP FUNCTION
    public final void Make_Drop(int ix, int iy) {
        // Moves the point 16 pixels up and left, lowers the height there by 100 when it lies
        // inside the buffer's inner area, and restarts the 64-frame ripple. The point is in buffer
        // pixels.
        ix -= 32 >> 1;
        iy -= 32 >> 1;
        if (ix > 0 && ix< lowDisplayW-1 && iy > 1 && iy< lowDisplayH-1)
            Water[ix + lowDisplayW * iy] -= 100;

        this.rippleCountDown=64;
    }

// WATER FUNCTION
    public final void Do_Water(){
        // One ripple step while rippleCountDown lasts. m is the size of one height buffer, the
        // offset from the current heights to the other step.
        int m2;
        int m ;
        int p3,p,y,k;
        float nx,ny,f;
        int rx,ry,s,rgb,r,g,b;
        if (this.rippleCountDown>0) {
            this.rippleCountDown--;

            m = lowDisplayH*lowDisplayW;

            // Copies the finished frame out so pixels can be read while distorted ones are written
            // back.
            this.imgCanvas.getPixels(this.bufdst, 0, this.lowDisplayW, 0, 0, this.lowDisplayW, this.lowDisplayH);
            for (int i = 1; i < lowDisplayH - 1; i++) {
                m2 = i*lowDisplayW;
                for (int j = 1; j < lowDisplayW - 1; j++) {
                    y = j + m2;
                    // Wave step into the second half: new height = (left + right + up + down)/2
                    // minus the old value there, times damp. Border pixels are skipped, so the
                    // edges stay at their heights.
                    Water[y + m] = (Water[y - 1] + Water[y + 1] + Water[y - lowDisplayW] + Water[lowDisplayW + y]) / 2 - Water[y + m];
                    Water[y + m] = Water[y + m] * damp;
                }
            }



            for (int i = 1; i < lowDisplayH - 1; i++) {
                m2 = i*lowDisplayW;
                for (int j = 1; j < lowDisplayW - 1; j++) {
                    p = m2 + j;


                    // Slopes of the new heights, nx across and ny down. Each pixel samples the
                    // frame at its own position minus ref times the slope, clamped to the inner
                    // area; a slope nx of 0.5 samples 4 pixels to the left.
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

                    // Brightness boost of 64 times ny, clamped to 0 to 64, added to each colour
                    // channel, with each channel capped at 255.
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

                    // The pixel is rebuilt from the three channels with no alpha bits set.
                    this.bufdst[p] = (r<<16) | (g<<8)|b;

                }
            }

            // Writes the distorted frame back before GameLoop scales it to the screen.
            this.imgCanvas.setPixels(this.bufdst, 0, this.lowDisplayW, 0, 0, this.lowDisplayW, this.lowDisplayH);


            // Swaps the two buffers so the new heights become the current ones.
            for (int i = 1; i < lowDisplayH - 1; i++) {
                k=i*lowDisplayW;
                for (int j = 1; j < lowDisplayW - 1; j++) {
                    p3=k+j;
                    f=Water[p3+m];
                    Water[p3+m] = Water[p3];
                    Water[p3] = f;
                }
            }



            // Smooths the current heights with a five-point average of each pixel and its four
            // neighbours.
            for (int i = 1; i < lowDisplayH - 1; i++) {
                p3=i*lowDisplayW;
                 for (int j = 1; j < lowDisplayW - 1; j++) {
                     p=p3+j;
                     Water[p] = (Water[p] + Water[p - 1] + Water[p + 1] + Water[p - lowDisplayW] + Water[lowDisplayW + p]) * 0.2f;
                 }
            }

        }
    }
}
