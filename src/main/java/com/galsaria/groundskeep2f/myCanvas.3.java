package com.galsaria.groundskeep2f;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {

	static int lowDisplayW = 0;
	static int lowDisplayH = 0;
	static int menuSelected = 0;
	static int statusY = 0;
	static Rect dest = new Rect();
	static Rect src = new Rect();
	static FX[] fxList = new FX[320];
	public static int FX_STONEMOVE = 19;
	public static int FX_ACHIEVEMENT = 35;
	public static int FX_TELEPORT = 51;

	PlayerProfile activePlayer;

	static Bitmap[] sprites;

	static int tx = 0;
	static int ty = 0;

	static Bullets[] bulletList = new Bullets[128];
	static Monster[] monsterList = new Monster[256];
	static Player myPlayer = new Player(1);
	static TileMap myWorld = new TileMap();

	public float mainMusicTarget;

	static Bitmap imgCanvas;
	static Canvas bufferCanvas;

	@Override
	public final void GameLoop() {

		this.doControlls();

		if (worldTicks % 8 == 0) {
			this.crossFadeMusic();
		}

		// Either countdown reaching zero clears hasSlowmo, even if the other countdown is still
		// running.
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

		if (myWorld.doSystemSound == true) {
			myWorld.doSystemSound = false;
			this.playSound(FX_ACHIEVEMENT);
		}

		// objects dropping in from above the screen
		if (myWorld.worldAge % 4 == 0) {
			if (myWorld.world == 3) {
				// Drops start at a random x within the visible width, 11 to 26 pixels above the
				// top edge.
				bulletAdd(3, 2, myWorld.worldOffsetX + this.getRandom(lowDisplayW), 0 - 11 - (this.getRandom(16)), 0);
			} else if (myWorld.world == 5) {
				bulletAdd(3, 2, myWorld.worldOffsetX + this.getRandom(lowDisplayW), 0 - 11 - (this.getRandom(16)), 1);
			}
		}

		if (myWorld.worldNextspawn < myWorld.worldAge) {
			this.monsterSpawning();
		}

		myPlayer.update(myWorld);
		fxAdd(myPlayer.x + 4, myWorld.shakeR + 112 - 1, 24, 2);
		this.playPlayerSounds(myPlayer);

		this.fxUpdate();
		this.bulletUpdate();
		this.monsterUpdate();

		// During tutorial step 1 the target stays one coin above the current count, so the
		// transporter exit cannot trigger.
		if (activePlayer.tutorialStep == 1) {
			myWorld.continueCount = myPlayer.coins + 1;
		}

		// enough coins on the transporter, or died in a late world: teleport out
		if ((myPlayer.coins >= myWorld.continueCount && myPlayer.Died == false && myPlayer.onTransporter > 31) || (myWorld.world > 9 && myPlayer.Died == true && myPlayer.onTransporter < 32)) {
			if (myWorld.world > 9 && myPlayer.Died == true) {
				myPlayer.onTransporter = 32;
				myPlayer.diedCounter = 32;

				for (int fx = 16 - 1; fx >= 0; fx--) {
					fxAdd(myPlayer.x, myPlayer.y, 23, fx);
				}
				this.playSound(FX_TELEPORT);
			}

			for (int fx = 16 - 1; fx >= 0; fx--) {
				fxAdd(myPlayer.x, myPlayer.y, 23, fx);
			}
			this.playSound(FX_TELEPORT);
			// Setting onTransporter to 64 with Died true makes both trigger conditions false, so
			// this block runs once per teleport.
			myPlayer.Died = true;
			myPlayer.diedCounter = 32;
			myPlayer.onTransporter = 64;
		}

		if (myWorld.worldAge % 2 == 0) {
			myWorld.worldOffsetX++;

		}

		myWorld.worldOffsetX = 0;

		// While the player is in the top 7 tile rows the vertical offset halves each frame, for
		// example 40, 20, 10, 5, 2, 1, then 0.
		if (myPlayer.y >> 4 < 7) {
			if (myWorld.worldOffsetY > 1) {
				myWorld.worldOffsetY = myWorld.worldOffsetY >> 1;
			} else {
				myWorld.worldOffsetY = 0;
			}
		}

		myWorld.update();

		if (myWorld.world == 2) {
			if (myWorld.worldAge % 64 == 0 && myWorld.worldRandomValue > 76) {
				this.playSound(FX_STONEMOVE);
			}
		}

		this.renderScene();
		this.renderStatusBar();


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

			if (myPlayer.diedCounter == 0) {
				this.destroyMap();
				myWorld.reinit();
				myWorld.worldOffsetX = 0;
				myWorld.worldOffsetY = 0;
				if (myPlayer.coins >= myWorld.continueCount && myPlayer.onTransporter > 31) {

					this.destroyMap();

					this.stopBackground();

					myWorld.world++;
					// Steps to the next world whose unlockedLevels flag is set, wrapping to 1 once
					// past 5; at least one reachable world must be unlocked or this never ends.
					while (activePlayer.unlockedLevels[myWorld.world] == false) {
						myWorld.world++;
						if (myWorld.world > 5) {
							myWorld.world = 1;
						}
					}

					// a newly unlocked map takes priority over the next one
					tx = -1;
					// The tx < 0 test keeps the lowest-numbered new map and clears only its flag,
					// so the others stay pending for later transitions.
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
					// Raises the target in steps of 25 until it exceeds coins + 10. For example,
					// 40 coins and a target of 30 gives 55, so the next exit needs 15 more coins.
					while (myPlayer.coins + 10 >= myWorld.continueCount) {
						myWorld.continueCount += 25;
					}
					GameState = 52;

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
					activePlayer.gamesessions++;
				}
			}
		}

		this.Do_Water();

		this.renderUnlockedAchievement();

		if (imgCanvas != null && theCanvas != null) {
			// scale the low-resolution buffer up to the screen
			dest.set(0, 0, displayW, displayH);
			src.set(0, 0, lowDisplayW, lowDisplayH);
			theCanvas.drawBitmap(imgCanvas, src, dest, myPaint);
		}

	}
	
	@Override
	public Bundle saveState(Bundle saveState) {
		saveState.putInt("GameState", GameState);
		saveState.putString("PROFILEID", "groundkeep2");
		saveState.putBoolean("touchreleased", touchReleased);
		this.stopAllSounds();
		if (activePlayer != null) {
			activePlayer.saveSettings(this.getContext(), "groundkeep2");
		}
		return saveState;
	}

	@Override
	public synchronized void restoreState(Bundle savedState) {
		GameState = savedState.getInt("GameState");
		this.resetTouch();
		this.init();
		paused = false;
		if (activePlayer != null) {
			activePlayer.loadSettings(this.getContext(), "groundkeep2");
		}
		// State 43 resumes into the pause menu; every other state returns to the main menu.
		if (GameState == 43) {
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
	 * Flags every pooled entry as deleted instead of freeing it, so every slot must already hold
	 * an object.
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

	public final boolean isMonsterFree(final int aX, final int aY) {
		boolean isFree = true;

		for (int m = 0; m < monsterList.length; m++) {
			// Positions are compared in 16-pixel tiles (x >> 4), not in pixels.
			if (monsterList[m].deleted == false && monsterList[m].died == false && monsterList[m].x >> 4 == aX && monsterList[m].y >> 4 == aY) {
				isFree = false;
			}
		}

		return isFree;

	}

	/**
	 * Reuses the first deleted slot and returns its index, or -1 when all 256 are in use; callers
	 * must check for -1.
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

}
