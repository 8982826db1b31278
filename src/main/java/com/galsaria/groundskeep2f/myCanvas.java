package com.galsaria.groundskeep2f;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.SoundPool;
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

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
	public static final String PROFILEID="groundkeep2";
	public static Tune myGameMusic;
	static Handler dialogHandler = new Handler();
	/**
	 * These pools are static, so every instance of this canvas shares them, and init refills them.
	 */
	static FX[] fxList = new FX[320];
	static Bullets[] bulletList = new Bullets[128];
	static Monster[] monsterList = new Monster[256];
	static Monster[] copyMonsterList = new Monster[256];
	static Player myPlayer = new Player(1);
	static Player myPlayer2 = new Player(2);
	static Player [] myAvatars = new Player[6];
	static TileMap myWorld = new TileMap();
	public static float drillVolume;
	static int myWorldActiveFloatPlatforms;
	static int myWorldActiveTurret;
	static int myWorldActiveTurretLeft;
	static int myWorldActiveTurretRight;
	static int myWorldActiveWeapons;
	static int myWorldLastPlatformX;
	static int myWorldActiveBiggerMonster;
	static int myWorldActiveStones;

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

	public static boolean backToOptions;
	static Canvas bufferCanvas;
	static int lowDisplayW;
	static int lowDisplayH;
	static Bitmap imgCanvas;
	static Rect dest=new Rect();
	static Rect src=new Rect();
	static Matrix myMatrix=new Matrix();

	static Bitmap splash;

	static int unlockDelay;
	static int unlockXSpeed;
	static int unlockX;
	static int unlockID;
	static int pauseQuitsure;
	public static int lastTune=-1;
	public static int playDrill=-1;
	public static SoundPool mySoundEffects;
	public static int FX_SPLASH=1;
	public static int FX_BOUNCE=2;
	public static int FX_EXPLODE=3;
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
	public static int FX_BONES=17;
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


	public static int FX_SOUNDCOUNT=57;


	boolean done;
	/**
	 * Sound ids run from 1 to 56, so index 0 is unused. FX_SOUNDCOUNT must stay one above the
	 * highest id, or a new id will overflow this array.
	 */
	public int[] soundEffects = new int[FX_SOUNDCOUNT];
	public int[] animationVoices = new int[20];
	
	int statusBarTarget;
	int statusBarY;

	Bitmap powerAImage;
	Bitmap powerAProImage;
	Bitmap ouyaImage;
	Bitmap xperiaImage;
	Bitmap nvidiaImage;
	Bitmap hwImage;
	Bitmap gtImage;
	Bitmap gsImage;
	static Bitmap [] sprites;

	int splashFrame;
	int splashAlpha;
	int splashY;
	int splashYSpeed;
	boolean splashDone;

	public String myVersion;

	float percent;

	PlayerProfile activePlayer;

	public AlertDialog liteDialog;
	Runnable litePopup;

	static int tmpMonsteridx;

	int popAchievementY;
	int popAchievementYTarget;
	int popAchievementDelay;
	int popAchievementID;
	int[] digitsboard = new int[6];

	TileMap copyWorld=new TileMap();
	static int worldAgePreAnimation;

	static int animID;
	static int animScene;
	static int animWorldcount;
	static int animChapterFade;

	public static int fadeoutAlpha;
	public static int fadeoutTarget;
	static int menuSelected;
	static int touchSelected;
	static int touchSelectedTx;
	static int touchSelectedTy;

	public float mainMusicVolume=0.7f;
	public float mainMusicTarget=0.7f;

	AdView advert;
	InterstitialAd fullAdvert;

	public GameHelper mHelper;

	Player myPlayerClone=new Player(1);
	Player myPlayerClone2=new Player(2);
	static Player tmpPlayer;

	static boolean foundFirst;

	static int tx;
	static int ty;
	static int tx2;
	static int ty2;

	static int statusY;

	final String app_id="com.galsaria.groundskeep2f";
	final VunglePub vunglePub=VunglePub.getInstance();

	final Runnable googlePlusStart=new Runnable() {
		@Override
		public void run () {
			mHelper.onStart(getParentActivity());
		}
	};

	final Handler adHandler=new Handler();

	final Runnable appRater=new Runnable() {
		@Override
		public void run(){
			AppRater.app_launched(getContext());
		}};

	final Runnable hideAds=new Runnable() {
		@Override
		public void run(){
			// View calls must run on the thread that created the advert. Post this through a
			// Handler bound to that thread, such as adHandler.
			advert.setVisibility(View.GONE);
			advert.setFocusable(false);
			advert.setClickable(false);
		}};

	final Runnable showAds=new Runnable() {
		@Override
		public void run(){
			advert.setVisibility(View.VISIBLE);
			advert.setFocusable(true);
			advert.setClickable(true);
		}};

	long lastBoost=0;
	long lastVideo=0;

	final Runnable showChartBoost=new Runnable() {
		@Override
		public void run(){
			long now=System.currentTimeMillis();

			// A video ad plays at most once every 2 minutes (2*60*1000 = 120000 ms), and only when
			// one is playable. Otherwise an interstitial is shown at most once every 5 minutes
			// (300000 ms). Both timestamps start at 0, so the first call after launch qualifies at
			// once. Each timestamp moves only when its own ad is shown.
			if ((((now-lastVideo)>2*60*1000)) && (vunglePub.isAdPlayable())) {
				vunglePub.playAd();
				lastVideo=System.currentTimeMillis();
			}
			else if ((fullAdvert.isLoaded()) && ((now-lastBoost)>5*60*1000)){
				lastBoost=System.currentTimeMillis();
				fullAdvert.show();
			}
		}};

	final Runnable googlePlusLogin=new Runnable() {
		@Override
		public void run () {
			mHelper.beginUserInitiatedSignIn();
		}
	};

	final Runnable googlePlusLeaderboard=new Runnable() {
		@Override
		public void run () {
			// Leaderboards and achievements use the same request code, 5001, so their results
			// cannot be told apart by code.
			getParentActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), 5001);
		}
	};

	final Runnable googlePlusAchievements=new Runnable() {
		@Override
		public void run () {
			getParentActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), 5001);
		}
	};

	/**
	 * These sizes match the largest low-res buffer: 320*160 = 51200 pixels. Water holds twice that
	 * many floats. If the cap in ConfigChanged grows, these arrays must grow with it.
	 */
	float[] Water=new float[102400];
	float damp=0.975f;
	float ref=9.0f;
	int[] bufdst=new int[51200];
	int rippleCountDown=0;

	/**
	 * This always reports true.
	 */
	public boolean isLicenceCheck () {
		return true;
	}


	public myCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor runs engineInit, which needs no display size. Anything that depends on
        // the display size waits for init.
        engineInit();
    }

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
	    splashYSpeed=-8;

	    activePlayer=new PlayerProfile();
	    activePlayer.loadSettings(getContext(), PROFILEID);

	    isDemo=false;
	    initSounds();
	}

	
	@Override
    public void ConfigChanged() {
		// The low-res buffer is half the display width, capped at 320, with a fixed height of 160.
		// For example, displayW 1280 gives 640, which is capped to 320, while displayW 480 gives
		// 240.
		lowDisplayW=displayW>>1;
		lowDisplayH=160;
		
		if (lowDisplayW>320) {
			lowDisplayW=320;
		}
		
		// The width is 0 while displayW is 0 or 1, and createBitmap throws on a zero size. In that
		// case the previous buffer and canvas are kept.
		if (lowDisplayW>0 && lowDisplayH>0) {
			imgCanvas=Bitmap.createBitmap(lowDisplayW, lowDisplayH, Bitmap.Config.RGB_565);
			bufferCanvas=new Canvas(imgCanvas); 
		}
	}
		
	public void init() {
		 // Only some of the 32 slots are filled below. Indices 0, 3 and 17 to 27 stay null, so
		 // drawing from them fails.
		 sprites=new Bitmap[32];
		 int i;

		 for (i=fxList.length-1; i>=0; i--) {
			 fxList[i]=new FX();
		 }

		 // This loop is bounded by monsterList.length but also fills copyMonsterList, so both
		 // arrays must keep the same length.
		 for (i=monsterList.length-1; i>=0; i--) {
			 monsterList[i]=new Monster();
			 copyMonsterList[i]=new Monster();
		 }

		for (i=bulletList.length-1; i>=0; i--) {
			bulletList[i]=new Bullets();
		}

		// init anything that requires resources
		ConfigChanged();

		// The current and target positions are both -24, so the achievement popup does not move
		// until a new target is set.
		popAchievementY=-24;
		popAchievementYTarget=-24;

		powerAImage = BitmapFactory.decodeResource(res, R.drawable.uipowera);
		powerAProImage = BitmapFactory.decodeResource(res, R.drawable.uipowerapro);
		xperiaImage = BitmapFactory.decodeResource(res, R.drawable.uixperia);
		
		// nvidiaImage is decoded only on a Shield and stays null everywhere else.
		if (isNvidiaShield) {
			nvidiaImage = BitmapFactory.decodeResource(res, R.drawable.uinvidia);
		}
		ouyaImage = BitmapFactory.decodeResource(res, R.drawable.uiouya);
		hwImage = BitmapFactory.decodeResource(res, R.drawable.uihwkeys);
		gtImage = BitmapFactory.decodeResource(res, R.drawable.uigreent);
		gsImage = BitmapFactory.decodeResource(res, R.drawable.uigamestick);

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

		// This loop creates only indices 3 down to 0. Slots 4 and 5 of the six-slot myAvatars
		// array stay null.
		i=4; while (--i>=0) {
			myAvatars[i]=new Player(0);
		}

		playSound(FX_SPLASH);
		worldTicks=0;
		GameState=41;
	}
	
}
