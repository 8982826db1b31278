package com.galsaria.groundskeep2f;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import com.galsaria.audio.Tune;
import com.galsaria.game.ArcadeCanvas;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {
	PlayerProfile	activePlayer;

	static Player	myPlayer=new Player(1);
	static TileMap	myWorld=new TileMap();

	static Canvas	bufferCanvas;
	static Bitmap[]	sprites;

	static int		lowDisplayW;
	static int		lowDisplayH;

	static boolean	foundFirst;

	static Rect		dest=new Rect();
	static Rect		src=new Rect();

	float			percent;

	int[]			digitsboard;
	/**
	 * These are shared scratch coordinates. Every draw step overwrites them, and so do
	 * playPlayerSounds and playSoundPosition, so never rely on their value across calls.
	 */
	static int		tx;
	static int		ty;


	/**
	 * Draws the HUD into bufferCanvas in low-res display units. The heart, lives and ammo are
	 * anchored to the player and skipped once Died is set. The shield, coins, banners and touch
	 * controls are not.
	 */
	public final void renderStatusBar() {
		if (myPlayer.Died==false) {
			// player health
			tx=myPlayer.x-myWorld.worldOffsetX-6; ty=myPlayer.y+myWorld.worldOffsetY-16;
			// While regenerating, the alternate heart shows one tick in every four.
			if (myPlayer.regenCounter>0 && (myPlayer.regenCounter%4<1)==true) {
				dest.set(tx,ty,tx+8,ty+8); src.set(69,9,77,17); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			} else {
				dest.set(tx,ty,tx+8,ty+8); src.set(0,22,8,30); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
			}

			// player lives
			tx=tx+10;
			setDigits(myPlayer.lives>>4,digitsboard);
			foundFirst=false;
			// foundFirst is false at d=4 and d is not 5, so only entry 5 is ever drawn here.
			for (int d=4; d<6; d++) { if (foundFirst==true || d==5) { foundFirst=true; dest.set(tx,ty,tx+10,ty+8); src.set(digitsboard[d]*10,0,digitsboard[d]*10+10,8); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); tx=tx+8; } }

			// extra weapon ammo
			if (myPlayer.weapon!=1) {
				tx=tx+3;
				// This maps ammo to 0..3 pips. For example, maxAmmo 30 and ammo 16 give
				// 3/30*16=1.6, which rounds to 2.
				percent=(float)Math.round(((float)3/myPlayer.maxAmmo) * myPlayer.ammo);
				
				// When ammo rounds to zero pips but is not empty, a single pip blinks: on for 8
				// ticks of every 16.
				if (percent<1.0f && myPlayer.ammo>0 && ((myWorld.worldAge%16)<8)==true) {
					dest.set(tx,ty,tx+3,ty+7); src.set(9,22,12,29); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);
				} else {
					// Pips are 3 px wide and placed 4 px apart.
					for (int a=(int)percent-1; a>=0; a--) { dest.set(tx,ty,tx+3,ty+7); src.set(9,22,12,29); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); tx+=4; }
				}
			}
		}


		// player shield
		if (myPlayer.shield>64 || (myPlayer.shield%8)>4) {
			tx=16;
			ty=16;

			dest.set(tx,ty,tx+12,ty+12); src.set(116,112,128,124); bufferCanvas.drawBitmap(sprites[6], src, dest, myPaint);
		}

		// coins
		ty=16; tx=(lowDisplayW>>1);
		setDigits(myPlayer.coins,digitsboard);
		foundFirst=false;
		// Leading zero entries are skipped, but index 4 always starts the run, so at least two
		// digits show. On the first drawn digit tx moves left by (5-d)*10, which pins the right
		// edge at centre+10 whatever the count. For d=4 the digits span centre-10 to centre+10,
		// and the coin icon sits just left of the first digit.
		for (int d=0; d<6; d++) { if (foundFirst==true || digitsboard[d]!=0 || d==4) { if (foundFirst==false) { tx-=((5-d)*10); dest.set(tx-10,ty-1,tx-2,ty+7); src.set(0,30,8,38); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); } foundFirst=true; dest.set(tx,ty,tx+10,ty+8); src.set(digitsboard[d]*10,0,digitsboard[d]*10+10,8); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); tx=tx+10; } } 



		// worldname
		if (myWorld.worldTimerAge<256 && myPlayer.Died==false) {
			if (activePlayer.playedWorldBefore[myWorld.world]==false) {
				tx=(lowDisplayW>>1)-29; ty=29; dest.set(tx,ty,tx+58,ty+10); src.set(0,83,58,93); bufferCanvas.drawBitmap(sprites[4], src, dest, myPaint); ty+=11;
				tx=(lowDisplayW>>1)-27; dest.set(tx,ty,tx+55,ty+10); src.set(0,124,55,134); bufferCanvas.drawBitmap(sprites[4], src, dest, myPaint); 
				// The flag is set only when worldTimerAge equals exactly 254. The banner then
				// shows for almost the whole 256-tick window, and only on the first visit to this
				// world.
				if (myWorld.worldTimerAge==254) { activePlayer.playedWorldBefore[myWorld.world]=true; }
			}
			// World 10 shows a fixed label in place of the continue count.
			if (myWorld.world==10) {
				tx=(lowDisplayW>>1)-24; ty=58; dest.set(tx,ty,tx+47,ty+5); src.set(50,61,97,66); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); 
			} else {
				if (activePlayer.gamesessions>0) {
					tx=(lowDisplayW>>1)-36; ty=58; dest.set(tx,ty,tx+53,ty+5); src.set(0,48,53,53); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); tx+=55;

					setDigits(myWorld.continueCount,digitsboard);
					foundFirst=false;
					for (int d=0; d<6; d++) { if (foundFirst==true || digitsboard[d]!=0 || d==4) { foundFirst=true; dest.set(tx,ty,tx+5,ty+5); src.set(digitsboard[d]*5,55,digitsboard[d]*5+5,60); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); tx=tx+6; } } 
					// Raised one pixel so the 7-tall icon lines up with the 5-tall digits.
					ty=ty-1;
					dest.set(tx,ty,tx+6,ty+7); src.set(62,9,68,16); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint);

				}
			}
		}


		// touch sliders
		if (keyBoardOut==false && myWorld.isCOOP==false && GameState==43) {
			int b=4; 
			while (--b >= 0) { tx=activePlayer.stickX[b]; ty=activePlayer.stickY[b];
				switch (b) {
					case 0:
						// Every pad draws a translucent 30x30 base followed by an opaque icon.
						// myPaint is shared, so its alpha must be reset after each use.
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
						// Pad 3 reuses the base of pad 2 and differs only in its icon.
						myPaint.setAlpha(120); dest.set(tx,ty,tx+30,ty+30);  src.set(60,0,90,30);  bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint); 
						myPaint.setAlpha(255); dest.set(tx+8,ty+8,tx+22,ty+22);  src.set(124,10,138,24); bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint); 
					break; 
				} 
			} 

			// The alpha is set back to 255 so later draws are not left translucent.
			myPaint.setAlpha(120); tx=(lowDisplayW>>1)-6; ty=lowDisplayH-30; dest.set(tx,ty,tx+14,ty+14); src.set(90,14,104,28); bufferCanvas.drawBitmap(sprites[29], src, dest, myPaint);
			myPaint.setAlpha(255);
		}

		if (isDemo==true) { tx=(lowDisplayW>>1)-12; ty=lowDisplayH-40; dest.set(tx,ty,tx+23,ty+5); src.set(93,38,116,43); bufferCanvas.drawBitmap(sprites[30], src, dest, myPaint); }

	}





	/**
	 * -1 marks that no drill stream is held. stopDrill puts it back to -1.
	 */
	public static int	playDrill=-1;

   	public static SoundPool mySoundEffects;
   	public int[]	soundEffects;
   	public int[]	animationVoices;
   	public static Tune myGameMusic;

   	public float	mainMusicVolume;
   	public float	mainMusicTarget;

   	public static int	FX_SPLASH=1;
   	public static int	FX_BOUNCE=2;
   	public static int	FX_EXPLODE=3;
   	public static int	FX_JUMPA=4;
   	public static int	FX_JUMPB=5;
   	public static int	FX_LAND=6;
   	public static int	FX_SHOOT1=7;
   	public static int	FX_SHOOT2=8;
   	public static int	FX_SHOOT3=9;
   	public static int	FX_AH1=10;
   	public static int	FX_UHN1=11;
   	public static int	FX_OHM1=12;
   	public static int	FX_DAMN=13;
   	public static int	FX_GURR=14;
   	public static int	FX_OUCH=15;
   	public static int	FX_PICKUP=16;
   	public static int	FX_BONES=17;
   	public static int	FX_HEART=18;
   	public static int	FX_STONEMOVE=19;
   	public static int	FX_PLANT=20;
   	public static int	FX_PLANTSHOOT=21;
   	public static int	FX_POPUP=22;
   	public static int	FX_SECRET=23;
   	public static int	FX_DRILL=24;
   	public static int	FX_ORB=25;
	public static int	FX_SWORD=26;
   	public static int	FX_CRIT=27;
   	public static int	FX_TURISHOOT=28;
   	public static int	FX_DROPSHIP=29;
   	public static int	FX_CHAT=30;
   	public static int	FX_CHAT1=31;
   	public static int	FX_CHAT2=32;
   	public static int	FX_CHAT3=33;
   	public static int	FX_SYSTEM=34;
   	public static int	FX_ACHIEVEMENT=35;
   	public static int	FX_FLOORJUMP=36;
   	public static int	FX_SHOOTTRIPPLE=37;
   	public static int	FX_POWERUP=38;
   	public static int	FX_BIGSHOOT=39;
   	public static int	FX_TURRETLIFE=40;
   	public static int	FX_DISC=41;
   	public static int	FX_GUN=42;
   	public static int	FX_ROCKETLAUNCH=43;
   	public static int	FX_GUITAR1=44;
   	public static int	FX_GUITAR2=45;
   	public static int	FX_GUITAR3=46;
   	
   	public static int	FX_BITBOUNCE=47;
   	public static int	FX_COINTING=48;
   	public static int	FX_LASER=49;
   	public static int	FX_LIGHTBEAM=50;
   	public static int	FX_TELEPORT=51;
   	public static int	FX_BIGBOOM=52;
   	public static int	FX_THINGBLINK=53;
   	public static int	FX_SKULLBATUP=54;
   	public static int	FX_SLOWMO=55;
   	public static int	FX_SPIKE2=56;



   	/**
   	 * Each FX id is used directly as an index, so soundEffects needs a length of at least 57.
   	 * Index 0 stays unused.
   	 */
   	private void initSounds() {
   		// At most 28 streams play at once.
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
	
	public final void playPlayerSounds(Player myPlayer) {
		// Each flag is cleared before its sound plays, so a request plays once.
		if (myPlayer.doJumpSound==true) { myPlayer.doJumpSound=false; if (getRandom(24)>12) { playSound(FX_JUMPA); } else { playSound(FX_JUMPB); } }
		if (myPlayer.doLandSound==true) { myPlayer.doLandSound=false; playSound(FX_LAND); }
		if (myPlayer.doShootSound==true) { myPlayer.doShootSound=false; 

			// Weapon 1 and any unlisted weapon use FX_SHOOT1. Weapons 5 and 7 share the rocket
			// sound.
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
		// The roll is split at 16 and 32 to pick one of three hit voices.
		if (myPlayer.doHitSound==true) { myPlayer.doHitSound=false; tx=getRandom(48);  if (tx<16) { playSound(FX_AH1); } else { if (tx<32) { playSound(FX_UHN1); } else { playSound(FX_OHM1); } } }
		// The grab sound plays only while lives is odd.
		if (myPlayer.doGrabSound==true) { myPlayer.doGrabSound=false; if ((myPlayer.lives%2)==1) { playSound(FX_SYSTEM); } }
	}


	public void playSound(int sound) {
		if (activePlayer.useSFX==true) {
			// Values above 100 select animationVoices[sound-100], so 101 maps to index 1. Exactly
			// 100 still indexes soundEffects.
			if (sound>100) {
				// animation based call!
				mySoundEffects.play(animationVoices[sound-100], 0.5f, 0.5f, 1, 0, 1f);
			} else {
				// GameState 55 plays effects at 0.3 instead of 0.5.
				if (GameState==55) {
					mySoundEffects.play(soundEffects[sound], 0.3f, .3f, 1, 0, 1f);
				} else {
					mySoundEffects.play(soundEffects[sound], 0.5f, .5f, 1, 0, 1f);
				}
			}
		}
	}


	/**
	 * Unlike playSound, this passes sound straight to SoundPool.play, so it takes a loaded sound
	 * id, not an FX index. tx is the world x of the screen centre. The factor is 1/120. With
	 * lowDisplayW 160 and a source 40 left of centre, left=(160-40)/120=1.0 and
	 * right=((160-40)/4)/120=0.25. The /4 is integer division done before the multiply.
	 */
	public void playSoundPosition(int sound, int location) {
		tx=myWorld.worldOffsetX+(lowDisplayW>>1);
		if (activePlayer.useSFX==true) {
			float left=1.0f; float right=1.0f;

			if (location<tx) { left = 0.008333333334f*(lowDisplayW-(tx-location)); right=0.008333333334f*((lowDisplayW-(tx-location))/4);  } 
			else if (location>tx) { right= 0.008333333334f*(lowDisplayW-(location-tx)); left=0.008333333334f*((lowDisplayW-(location-tx))/4); }

			// Only the upper bound is clamped. A source exactly at the centre keeps both sides at
			// 1.0.
			if (left>1.0f) { left=1.0f; }
			if (right>1.0f) { right=1.0f; }
			mySoundEffects.play(sound, left, right, 1, 0, 1f);
		}

	}
	public void stopDrill() {
		mySoundEffects.stop(playDrill);
		playDrill=-1;
	}

	public void stopAllSounds() {
		// Only the music is stopped, and a null tune is tolerated.
		if (myGameMusic != null) { myGameMusic.stop(); }
	}

	public void playBackground() {
		if (activePlayer.useMusic==true) {
			// Music starts only at a nonzero volume, so after stopBackground it stays paused until
			// mainMusicVolume is raised again.
			if (mainMusicVolume!=0.0f) { myGameMusic.play(true); }
			myGameMusic.setVolume(mainMusicVolume);
		}
	}

	public void stopBackground() {
		if (activePlayer.useMusic==true) {
			// Both volume and target are zeroed, so playBackground will not restart the music by
			// itself.
			mainMusicVolume=0.0f;
			mainMusicTarget=0.0f;
			if (myGameMusic != null) { if (myGameMusic.isPlaying()==true) { myGameMusic.pause(); } }
		}
	}

}
