/*
 * Models one player in a 2D tile platformer: a position and speed kept in sixteenths of a pixel,
 * health, ammo and weapon, and the sprite frames that show them. Callers run gameReset and
 * gameInit, set input flags such as leftPressed and actionPressed, then call update once per tick
 * and paint to draw. update moves the player against the TileMap's solid tiles, runs the death
 * fall, and calls shoot once the fire cooldown reaches zero. The hit methods and die change the
 * health and state that update and paint then read. Effects, bullets and random numbers go through
 * myCanvas, and sounds are requested by setting the do...Sound flags, which only gameInit clears
 * here.
 */
package com.galsaria.groundskeep2f;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Player {
	/**
	 * Weapon ids held in weapon. setWeapon gives each one a magazine size, and shoot and paint
	 * switch on them. i_NONE has no case in either switch, so it fires and draws nothing. The
	 * check weapon > 1 in shoot treats every id above i_PLOPPER as one that is dropped when its
	 * ammo runs out.
	 */
	public final static int i_NONE = 0;
	public final static int i_PLOPPER = 1;
	public final static int i_TRIPLOPPER = 2;
	public final static int i_LASERCUT = 3;

	public final static int i_DUOGUN = 4;
	public final static int i_ROCKETLAUNCHER = 5;
	public final static int i_ELECTRIFIER = 6;
	public final static int i_JETPACK = 7;

	int maxLives;
	int maxAmmo;
	boolean hasContinue;

	/**
	 * One sprite cell is 16 by 16 pixels. update and paint use the literal 16 for the same size,
	 * and also as the tile size: collision maps pixels to tiles with >> 4.
	 */
	public final static int PL_HEIGHT = 16;
	public final static int PL_WIDTH = 16;
	/**
	 * Set only for the tick in which update stops the player against a wall while the matching
	 * direction is held. It is cleared at the start of every update.
	 */
	boolean inCover;

	/**
	 * Reused by every drawBitmap call in paint, so painting creates no rectangles. Their contents
	 * matter only for the draw call that directly follows each set.
	 */
	Rect dest = new Rect();
	Rect src = new Rect();

	int level;
	int SpriteSet;

	int id;

	int flagFrame;
	int flagFrameDelay;

	boolean isMouthOpen;
	int openMouth;
	int ammo;

	/**
	 * Bounce speed for the death fall. On each floor contact, ySpeed takes this value and it is
	 * halved.
	 */
	int yIncrease;
	int ySpeed;
	int floatY;
	boolean onGround;
	int onGroundCountdown;
	boolean onMovingOffscreen;

	/**
	 * In sixteenths of a pixel per tick, so 32 moves 2 pixels per update at slow-motion factor 0.
	 */
	int maxSpeed = 32;

	int x;
	int y;
	/**
	 * floatX and floatY hold the position in sixteenths of a pixel. x and y are derived with >> 4
	 * after each move, and are copied back with << 4 whenever a collision snaps the position. For
	 * example, floatX 1000 gives x 62.
	 */
	int floatX;
	int xSpeed;

	/**
	 * Frame is the source x of the body cell in the sprite sheet, always a multiple of 16.
	 * MirrorFrame is the source row: 0 when facing right, 16 when facing left, 96 during
	 * regeneration. FrameStep (+16 or -16) is the running cycle's direction, and FrameDelay counts
	 * down to the next frame.
	 */
	int Frame;
	int MirrorFrame;
	int FrameStep;
	int FrameDelay;

	boolean hasSlowmo;

	/**
	 * weaponHand alternates between 0 and 1 for the DUOGUN. myDirection is +1 when facing right
	 * and -1 when facing left.
	 */
	int weaponHand;
	int weapon;
	int myDirection;

	int noMoveCount;

	/**
	 * Input state written by outside code and read by update. actionReleased and jumpReleased
	 * record that the button is up, which the gun-smoke step relies on.
	 */
	boolean leftPressed;
	boolean rightPressed;
	boolean actionPressed;
	boolean actionReleased;
	boolean jumpPressed;
	boolean jumpReleased;

	boolean Died;
	int diedCounter;

	int lives;

	int hitCounter;
	boolean doHitSound;
	boolean doDieSound;
	boolean doGrabSound;
	boolean doLandSound;
	boolean doShootSound;
	boolean doJumpSound;

	/**
	 * actionHeatCount rises by one per shot, up to 48, and falls by one per tick after the trigger
	 * is released, spawning a smoke puff each time. actionDelay is the fire cooldown. wasHit
	 * counts the ticks of the hit pose and is set to 3 by every hit.
	 */
	int actionHeatCount;
	int actionDelay;
	int actionBlocked;
	int wasHit;

	/**
	 * While invincableCounter is above zero, die does nothing. During regenCounter ticks, every
	 * fourth tick adds 16 lives.
	 */
	int invincableCounter;
	int regenCounter;

	/**
	 * Ticks during which update ignores input. Some monster hits set it to 16 so their knockback
	 * speed is not replaced at once by the held direction.
	 */
	int blockPlayerMovement;
	boolean transport;
	int shield;
	boolean isActive;

	/**
	 * Counts down by one per living tick. At 32 or more, die skips the fall animation and update
	 * keeps the body at y -32.
	 */
	int onTransporter;
	boolean Dropped;
	int score;
	int coins;

	boolean weaponVertical;
	boolean hasJetpack;
	boolean onElevator;

	/**
	 * New players start active. Position, health and weapon stay zero until gameReset and gameInit
	 * run.
	 */
	public Player(int id) {
		this.id = id;
		isActive = true;
	}

	/**
	 * Copies identity, position, speed, score and inventory from rhs. Animation counters, timers,
	 * input flags, shield, slow motion and jetpack state keep this player's own values.
	 */
	public void copy(Player rhs) {
		this.id = rhs.id;
		this.openMouth = rhs.openMouth;
		this.weaponVertical = rhs.weaponVertical;
		this.isActive = rhs.isActive;
		this.Died = rhs.Died;
		this.floatX = rhs.floatX;
		this.floatY = rhs.floatY;
		this.x = rhs.x;
		this.y = rhs.y;
		this.xSpeed = rhs.xSpeed;
		this.ySpeed = rhs.ySpeed;
		this.maxSpeed = rhs.maxSpeed;
		this.yIncrease = rhs.yIncrease;
		this.score = rhs.score;
		this.coins = rhs.coins;
		this.ammo = rhs.ammo;
		this.lives = rhs.lives;
		this.maxLives = rhs.maxLives;
		this.maxAmmo = rhs.maxAmmo;
		this.hasContinue = rhs.hasContinue;
		this.SpriteSet = rhs.SpriteSet;
		this.level = rhs.level;
		this.weapon = rhs.weapon;
	}

	/**
	 * Restores full health and the default weapon and clears power-ups for a new game. Position is
	 * left for gameInit.
	 */
	public void gameReset() {
		maxLives = 12 * 12;
		maxAmmo = 16 * 8;
		coins = 0;

		maxSpeed = 32;

		lives = maxLives;
		ammo = maxAmmo;

		onMovingOffscreen = false;

		Died = false;
		diedCounter = 0;
		// Runs after the ammo fill above, so its PLOPPER magazine of 256 replaces both maxAmmo and
		// ammo of 128.
		setWeapon(Player.i_PLOPPER);

		onTransporter = 0;
		hasSlowmo = false;
		shield = 0;

		// Gives the speed-flag animation a random starting frame and delay.
		flagFrame = myCanvas.getRandom(6);
		flagFrameDelay = myCanvas.getRandom(4);
		isActive = true;
		hasJetpack = false;
	}

	/**
	 * Places the player at a level start and clears motion, animation, cooldowns and sound
	 * requests. Health and weapon are left as they are.
	 */
	public void gameInit(int startX, int startY) {

		x = startX;
		// startX is used as a pixel column, while startY is multiplied by 16, the tile size. For
		// example, startY 5 gives y 80 and floatY 1280.
		y = (startY << 4);

		isActive = true;

		floatX = (x << 4);
		floatY = (y << 4);
		xSpeed = 1;
		ySpeed = 0;
		yIncrease = 0;
		onGround = true;
		onElevator = false;
		onGroundCountdown = 0;

		// Any multiple of 16 lands on a cell boundary in the sprite sheet.
		Frame = myCanvas.getRandom(3) * 16;
		FrameDelay = 0;
		// Players starting right of pixel 120 face left (MirrorFrame 16, direction -1). All others
		// face right.
		if (x > 120) {
			MirrorFrame = 16;
			myDirection = -1;
		} else {
			MirrorFrame = 0;
			myDirection = 1;
		}
		FrameStep = 16;

		invincableCounter = 0;
		hitCounter = 0;
		resetMovement();
		// Counts as released with no heat, so no smoke puffs appear at the start.
		actionReleased = true;
		actionBlocked = 0;
		actionDelay = 0;
		actionHeatCount = 0;
		doHitSound = false;
		doDieSound = false;
		doLandSound = false;
		doShootSound = false;
		doJumpSound = false;
		doGrabSound = false;

		blockPlayerMovement = 0;
		transport = false;
		noMoveCount = 8;
		actionDelay = 0;
		Dropped = false;
		Died = false;
		onTransporter = 0;
		onMovingOffscreen = false;

		wasHit = 0;

		weaponVertical = false;
	}

	/**
	 * Takes one life from a level hazard. Nothing happens while a shield is up, at zero lives, or
	 * after death. At zero, die is called, and the same hit sound, three-tick hit pose and four
	 * blood effects follow either way.
	 */
	public void hitDanger(TileMap myWorld) {
		if (shield <= 0 && lives > 0 && !Died) {
			lives--;
			if (lives <= 0) {
				lives = 0;
				die(myWorld);
			}
			doHitSound = true;
			wasHit = 3;
			int linkLoop = 4;
			while (--linkLoop >= 0) {
				myCanvas.fxAdd(x + myCanvas.getRandom(16), y + myCanvas.getRandom(4), FX.fBLOODDEBRI, 0);
			}
		}
	}

	/**
	 * Applies a monster hit. One life is taken first, and then each monster type can add knockback
	 * and an extra lost life. The death check comes only after the switch, so with one life left a
	 * double hit drops lives to -1 before it is clamped to 0.
	 */
	public void hit(Monster myMonster, TileMap myWorld) {
		if (shield <= 0 && lives > 0 && !Died) {
			lives--;
			switch (myMonster.myType) {
				// Places the player just outside the jumper on the side it was on, launches up and
				// away at 32, and locks input for 16 ticks.
				case Monster.mFLOORJUMPER:
					if (myMonster.x > x) {
						x = (myMonster.x - 10);
						floatX = (x << 4);
						xSpeed = -32;
						ySpeed = -32;
					} else {
						xSpeed = 32;
						ySpeed = -32;
						x = (myMonster.x + myMonster.w - 4);
						floatX = (x << 4);
					}
					blockPlayerMovement = 16;

					break;

				// Pushes the player to a fixed side of the spike depending on whether x is left of
				// the monster's x plus 32. The reversed speed is 64, and there is a small hop only
				// when grounded. Together with the life taken above, this hit costs two lives.
				case Monster.mTOPSPIKE:
					if (x < (myMonster.x + 32)) {
						x = (myMonster.x + 13);
						floatX = (x << 4);
						if (xSpeed >= 0) {
							xSpeed = -64;
						}
						if (onGround) {
							ySpeed = -32;
						}
					} else {
						if (xSpeed <= 0) {
							xSpeed = 64;
						}
						if (onGround) {
							ySpeed = -32;
						}
						x = (myMonster.x + 56);
						floatX = (x << 4);
					}
					lives--;
					break;
					
				// Pushes in the monster's own direction at 32 and locks input for 16 ticks. It
				// costs two lives in total.
				case Monster.mTOPSPIKE2:
					xSpeed = (myMonster.myDirection * 32);
					blockPlayerMovement = 16;
					lives--;
					break;

				// Takes the monster's vertical speed. It costs two lives in total.
				case Monster.mDRAGONTALE:
					ySpeed = myMonster.ySpeed;
					lives--;
					break;

			}

			if (lives <= 0) {
				lives = 0;
				die(myWorld);
			}
			doHitSound = true;
			wasHit = 3;
			// Runs after the switch, so it replaces any xSpeed set there. The player is pushed
			// right when the monster lies wholly left of the player's centre (x + 8), and left
			// when the monster starts right of it. An overlapping monster leaves xSpeed unchanged.
			if ((myMonster.x + myMonster.w) < (x + 8)) {
				xSpeed = 32;
			} else if (myMonster.x > (x + 8)) {
				xSpeed = -32;
			}
			int linkLoop = 4;
			while (--linkLoop >= 0) {
				myCanvas.fxAdd(x + myCanvas.getRandom(16), y + myCanvas.getRandom(4), FX.fBLOODDEBRI, 0);
			}
		}
	}

	/**
	 * Subtracts the bullet's energy instead of one life. For example, 5 lives hit with energy 8
	 * gives -3, which is clamped to 0 and triggers die.
	 */
	public void hitByBullet(Bullets myBullet, TileMap myWorld) {
		if (shield <= 0 && lives > 0 && !Died) {
			lives = lives - (myBullet.energy);
			if (lives <= 0) {
				lives = 0;
				die(myWorld);
			}
			doHitSound = true;
			wasHit = 3;
			int linkLoop = 4;
			while (--linkLoop >= 0) {
				myCanvas.fxAdd(x + myCanvas.getRandom(16), y + myCanvas.getRandom(4), FX.fBLOODDEBRI, 0);
			}
		}
	}

	/**
	 * Adds 8 lives, capped at maxLives. For example, 140 of 144 becomes 144.
	 */
	public void addLife(Monster myMonster) {
		lives = lives + 8;
		if (lives > maxLives) {
			lives = maxLives;
		}
	}

	/**
	 * Adds 24 ammo, capped at the current weapon's maxAmmo.
	 */
	public void addAmmo(Monster myMonster) {
		ammo = ammo + 24;
		if (ammo > maxAmmo) {
			ammo = maxAmmo;
		}
	}

	/**
	 * Starts the death sequence once. It does nothing while invincableCounter is positive or after
	 * Died is already set. update then runs the fall animation each tick while Died holds.
	 */
	public void die(TileMap myWorld) {

		if (invincableCounter <= 0) {
			if (!Died) {
				// When the player has at least the world's continueCount coins, 16 beam-in effects
				// are spawned with indexes 15 down to 0.
				if (coins >= myWorld.continueCount) {
					int loopLoop = 16;
					while (--loopLoop >= 0) {
						myCanvas.fxAdd(x, y, FX.fBEAMIN, loopLoop);
					}
				}

				Died = true;
				diedCounter = 64;
				hasJetpack = false;
				// Slows the whole world with factor 2 for 80 countdown ticks. hasSlowmo is cleared
				// so update's full-speed override stops.
				myWorld.SlowMotion = true;
				myWorld.slowMoFactor = 2;
				myWorld.slowMoCountdown = 80;
				hasSlowmo = false;
				// Below 32 transporter ticks, the body is flung up at -48 and backwards against
				// its facing, and the hit frame 128 is shown. Clearing ammo also hides the weapon,
				// because paint draws it only when ammo is positive.
				if (onTransporter < 32) {
					ammo = 0;
					// display die animation
					Frame = 128;
					FrameDelay = 12;

					ySpeed = -48;
					yIncrease = -32;
					if (myDirection > 0) {
						xSpeed = -32;
					} else {
						xSpeed = 32;
					}
				}
			}
		}
	}

	/**
	 * Clears all held inputs and marks jump as released.
	 */
	public void resetMovement() {
		this.leftPressed = false;
		this.rightPressed = false;
		this.jumpPressed = false;
		actionPressed = false;
		jumpReleased = true;
	}

	public final void addScore(int value) {
		score = score + value;
	}

	public final void addCoin(int value, TileMap myWorld) {
		int oldCoins = coins;
		coins = coins + value;
	}

	/**
	 * Sets the magazine size and refills it: PLOPPER 256, TRIPLOPPER 180, LASERCUT and DUOGUN 64,
	 * ROCKETLAUNCHER and JETPACK 16, ELECTRIFIER 4. An id with no case, such as i_NONE, keeps the
	 * old ammo and maxAmmo but is still stored in weapon.
	 */
	public final void setWeapon(int newWeapon) {
		switch (newWeapon) {
			case i_PLOPPER:
				maxAmmo = 256;
				ammo = maxAmmo;
				break;

			case i_TRIPLOPPER:
				maxAmmo = 180;
				ammo = maxAmmo;
				break;

			case i_LASERCUT:
				maxAmmo = 64;
				ammo = maxAmmo;
				break;

			case i_DUOGUN:
				maxAmmo = 64;
				ammo = maxAmmo;
				break;

			case i_ROCKETLAUNCHER:
				maxAmmo = 16;
				ammo = maxAmmo;
				break;

			case i_ELECTRIFIER:
				maxAmmo = 4;
				ammo = maxAmmo;
				break;

			case i_JETPACK:
				maxAmmo = 16;
				ammo = maxAmmo;
				hasJetpack = true;
				break;
		}

		weapon = newWeapon;
	}

	/**
	 * Fires the current weapon once. update calls it only when actionDelay is zero. Each branch
	 * spawns bullets at a muzzle point, pushes the player with recoil and sets the next cooldown.
	 * Afterwards an empty special weapon falls back to the PLOPPER, and the heat count feeds the
	 * smoke puffs in update.
	 */
	public final void shoot(TileMap myWorld) {
		int tx;
		int ty;

		// update counts this down. During ticks 8 to 4 the mouth is shown closed, and during ticks
		// 3 to 0 it is shown open.
		openMouth = 8;
		isMouthOpen = true;
		switch (weapon) {
			case i_PLOPPER:
				if (ammo > 0) {
					if (myDirection < 0) {
						tx = x;
						ty = y + 6 + myCanvas.getRandom(3);
						// Frame 112 is the pose against a wall, in which paint draws the weapon 14
						// pixels higher, so the muzzle is raised 12 pixels to match.
						if (Frame == 112) {
							ty = ty - 12;
						}
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLASERORANGE, tx, ty, myDirection);
						myCanvas.fxAdd(tx - 15, ty - 6, FX.fSHOOTFLASH, 0);
						// Recoil pushes against the shot direction. For example, facing left with
						// xSpeed -32 gives -16.
						xSpeed = xSpeed + 16;

						// A grounded shot adds a small hop and clears onGround, so the next floor
						// contact in update sets it again.
						if (onGround) {
							ySpeed = -4;
						}
						onGround = false;
					} else {
						tx = x + 16;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLASERORANGE, tx, ty, myDirection);
						myCanvas.fxAdd(tx - 1, ty - 6, FX.fSHOOTFLASH, 0);
						xSpeed = xSpeed - 16;

						if (onGround) {
							ySpeed = -4;
						}
						onGround = false;
					}

					doShootSound = true;
					if (ammo < 0) {
						ammo = 0;
					}
				}
				actionDelay = 96;
				break;

			case i_TRIPLOPPER:
				if (ammo > 0) {
					// Together with the decrement after the shots, each triple shot costs 3 ammo.
					ammo = ammo - 2;
					if (myDirection < 0) {
						tx = x;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLASERORANGE, tx, ty, myDirection);
						// All three bullets start at the same point. Only the last argument
						// differs: myDirection times 1, 10 and 20.
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLASERORANGE, tx, ty, myDirection * 10);
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLASERORANGE, tx, ty, myDirection * 20);

						myCanvas.fxAdd(tx - 15, ty - 6, FX.fSHOOTFLASH, 0);
						xSpeed = xSpeed + 48;

						if (onGround) {
							ySpeed = -4;
						}
						onGround = false;
					} else {
						tx = x + 16;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLASERORANGE, tx, ty, myDirection);
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLASERORANGE, tx, ty, myDirection * 10);
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLASERORANGE, tx, ty, myDirection * 20);

						myCanvas.fxAdd(tx - 1, ty - 6, FX.fSHOOTFLASH, 0);
						xSpeed = xSpeed - 48;

						if (onGround) {
							ySpeed = -4;
						}
						onGround = false;
					}
					doShootSound = true;
					--ammo;
					if (ammo < 0) {
						ammo = 0;
					}
				}
				actionDelay = 96;
				break;

			case i_LASERCUT:
				if (ammo > 0) {
					if (myDirection < 0) {
						tx = x;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLASERCUT, tx, ty, myDirection);
						xSpeed = xSpeed + 16;
					} else {
						tx = x + 16;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLASERCUT, tx, ty, myDirection);
						xSpeed = xSpeed - 16;
					}
					doShootSound = true;
					--ammo;
					if (ammo < 0) {
						ammo = 0;
					}
				}
				actionDelay = 32;
				break;

			case i_DUOGUN:
				if (ammo > 0) {
					if (myDirection < 0) {
						tx = x;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}

						// Shots alternate hands. The two hands' bullets differ by a pixel or a few
						// pixels in start position.
						if (weaponHand == 0) {
							myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bBULLET, tx, ty - 1, myDirection);
						} else {
							myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bBULLET, tx - 3, ty, myDirection);
						}
						// The DUOGUN sets the recoil speed outright instead of adding to it.
						xSpeed = 32;
					} else {
						tx = x + 14;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}

						if (weaponHand == 0) {
							myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bBULLET, tx + 2, ty, myDirection);
						} else {
							myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bBULLET, tx, ty - 1, myDirection);
						}
						xSpeed = -32;
					}

					// Toggles between 0 and 1. paint forces it back to 0 while Frame is 112.
					weaponHand = 1 - weaponHand;

					doShootSound = true;
					ammo = ammo - 2;
					if (ammo < 0) {
						ammo = 0;
					}
				}
				actionDelay = 128;
				break;

			case i_ROCKETLAUNCHER:
				if (ammo > 0) {
					if (myDirection < 0) {
						tx = x;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bROCKET, tx, ty, myDirection);
						xSpeed = 48;
						if (onGround) {
							ySpeed = -4;
						}
						onGround = false;
					} else {
						tx = x + 14;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bROCKET, tx, ty, myDirection);
						xSpeed = xSpeed - 48;
						if (onGround) {
							ySpeed = -4;
						}
						onGround = false;
					}

					doShootSound = true;
					--ammo;
					if (ammo < 0) {
						ammo = 0;
					}
				}
				actionDelay = 128;
				break;

			case i_ELECTRIFIER:
				if (ammo > 0) {
					if (myDirection < 0) {
						tx = x;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bENERGYBURST, tx - 16, ty - 6, myDirection);

						xSpeed = xSpeed + 64;
						if (onGround) {
							ySpeed = -24;
						}
						onGround = false;
					} else {
						tx = x + 16;
						ty = y + 6 + myCanvas.getRandom(3);
						if (Frame == 112) {
							ty = ty - 12;
						}
						myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bENERGYBURST, tx, ty - 6, myDirection);

						xSpeed = xSpeed - 64;
						if (onGround) {
							ySpeed = -24;
						}
						onGround = false;
					}

					doShootSound = true;
					--ammo;
					if (ammo < 0) {
						ammo = 0;
						hasJetpack = false;
					}
				}
				actionDelay = 224;
				break;

			case i_JETPACK:
				if (ammo > 0) {
					tx = x + 6;
					ty = y + 12;
					// Fires a rocket from under the body, with last argument 10, and lifts the
					// player at -32. Emptying it also ends hasJetpack.
					myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bROCKET, tx, ty, 10);
					ySpeed = -32;

					doShootSound = true;
					--ammo;
					if (ammo <= 0) {
						ammo = 0;
						hasJetpack = false;
					}
				}
				actionDelay = 224;
				break;

		}

		// Any weapon above PLOPPER that is out of ammo is replaced by the PLOPPER, which setWeapon
		// refills to 256.
		if (ammo <= 0 && weapon > 1) {
			setWeapon(Player.i_PLOPPER);
		}

		// Capped at 48, so at most 48 smoke puffs follow a burst.
		if (actionHeatCount < 48) {
			actionHeatCount++;
		}
	}

	/**
	 * Advances the player one tick. Dead players run the fall or hide. Living players apply input,
	 * jump or jetpack, animation, vertical motion, ground and ceiling collision, firing,
	 * horizontal motion, wall and screen clamps, then the smoke puffs. Speeds and cooldowns are
	 * divided by 2 to the power of the world's slowMoFactor.
	 */
	public void update(TileMap myWorld) {
		int actionx;
		int actiony;
		actionx = 0;
		actiony = 0;

		// Saved because hasSlowmo overwrites the world factor during this tick, and it is restored
		// at the end of the living branch.
		int oldSlowFactor = myWorld.slowMoFactor;
		isMouthOpen = false;
		// For example, openMouth 2 becomes 1, and 1 % 8 is below 4, so the mouth shows open.
		if (openMouth > 0) {
			openMouth--;
			if (openMouth % 8 < 4) {
				isMouthOpen = true;
			} else {
				isMouthOpen = false;
			}
		}

		inCover = false;

		// When the shield runs out, four debris effects are spawned, with the sign of the last
		// argument following the facing.
		if (shield > 0) {
			shield--;
			if (shield == 0) {
				if (myDirection < 0) {
					int linkLoop = 4;
					while (--linkLoop >= 0) {
						myCanvas.fxAdd(x, y, FX.fDEBRIMONSTER, -901);
					}
				} else {
					int linkLoop = 4;
					while (--linkLoop >= 0) {
						myCanvas.fxAdd(x, y, FX.fDEBRIMONSTER, 901);
					}
				}
			}
		}
		// Death fall: full-speed movement with gravity of 8 up to 64, and bounces on solid tiles
		// under the body's centre.
		if (Died) {
			// death sequence

			if (diedCounter > 0) {
				diedCounter--;
			}
			if (onTransporter < 32) {
				ammo = 0;

				floatX = (floatX + xSpeed);
				floatY = (floatY + ySpeed);
				x = (floatX >> 4);
				y = (floatY >> 4);

				if (ySpeed < 64) {
					ySpeed = ySpeed + 8;
				}

				// Each floor contact uses yIncrease as the bounce speed and halves it, and it
				// becomes 0 once it rises above -4. From die's -32, the bounces are -32, -16, -8,
				// -4 and then 0, while xSpeed also halves toward 0.
				if (ySpeed >= 0) {
					int ty = (y + (16)) >> 4;
					int tx = (x + (8)) >> 4;
					if (myWorld.isSolid(tx, ty)) {
						y = (ty << 4) - 16;
						floatY = (y << 4);
						ySpeed = yIncrease;
						yIncrease = yIncrease >> 1;
						if (yIncrease > -4) {
							yIncrease = 0;
						}

						xSpeed = xSpeed >> 1;
						if (xSpeed > -2 && xSpeed < 2) {
							xSpeed = 0;
						}
					}
				}

				// Moves one cell every 5 ticks after the first 12-tick wait: 128, 144, then it
				// stays at 160.
				if (FrameDelay > 0) {
					FrameDelay--;
				} else {
					FrameDelay = 4;
					Frame = Frame + 16;
					if (Frame >= 160) {
						Frame = 160;
					}
				}
			} else {
				// A transporter death keeps the body above the top of the screen.
				y = -32;
			}
		} else {

			// normal gameplay

			if (regenCounter > 0) {
				// Every fourth tick adds 16 lives, capped at maxLives. Regeneration also forces
				// the regeneration sprite row.
				if (regenCounter % 4 == 0) {
					lives = lives + 16;
					if (lives > maxLives) {
						lives = maxLives;
					}
					doGrabSound = true;
				}
				regenCounter--;
				if (myDirection > 0) {
					Frame = 112;
					MirrorFrame = 96;
				} else {
					Frame = 128;
					MirrorFrame = 96;
				}
			}
			// Factor 0 lets this player move at full speed while the rest of the world stays
			// slowed.
			if (hasSlowmo) {
				myWorld.slowMoFactor = 0;
			}
			if (blockPlayerMovement > 0) {
				blockPlayerMovement--;
			} else {
				// Left wins over right. With no direction held, speed halves each tick until it is
				// within ±2, then stops: 32, 16, 8, 4, 2, 0.
				if (leftPressed) {
					xSpeed = -maxSpeed;
					myDirection = -1;
				} else if (rightPressed) {
					xSpeed = maxSpeed;
					myDirection = 1;
				} else {
					if (xSpeed < -2 || xSpeed > 2) {
						xSpeed = xSpeed >> 1;
					} else {
						xSpeed = 0;
					}
				}

				// A normal jump needs ground and starts at -48. With the jetpack, holding jump
				// adds -8 per tick while ySpeed is above -32. Otherwise the jetpack sinks by
				// adding 4 per tick while ySpeed is below 32, instead of the normal gravity below.
				if (jumpPressed && (onGround || hasJetpack)) {
					jumpReleased = false;

					if (hasJetpack) {
						if (ySpeed > -32) {
							ySpeed = ySpeed - 8;
						}
					} else {
						ySpeed = -48;
						myCanvas.fxAdd(x + 4, y + 8, FX.fJUMPTWIRL, 0);
						doJumpSound = true;
					}
					onGround = false;
				} else if (hasJetpack) {
					if (ySpeed < 32) {
						ySpeed = ySpeed + 4;
					}
				}
			}

			// With the jetpack, the airborne cell is always shown, and exhaust smoke appears
			// behind the player while rising.
			if (hasJetpack) {
				Frame = 48;
				if (myDirection > 0) {
					MirrorFrame = 0;
				} else {
					MirrorFrame = 16;
				}

				if (wasHit > 0) {
					wasHit--;
				}
				if (ySpeed < 0) {
					if (myDirection < 0) {
						myCanvas.fxAdd(x + 15, y + 14, FX.fGUNSMOKE, 0);
					} else {
						myCanvas.fxAdd(x - 4, y + 14, FX.fGUNSMOKE, 0);
					}
				}
			} else {
				if (myDirection > 0) {
					MirrorFrame = 0;
				} else {
					MirrorFrame = 16;
				}
				// Pose priority: hit, then airborne, then running, then idle.
				if (wasHit > 0) {
					wasHit--;
					Frame = 128;
				} else if (!onGround) {
					Frame = 48;
				} else if (xSpeed != 0) {
					// The running cycle bounces between 64 and 96 (64, 80, 96, 80, 64). Coming
					// from idle frame 0, the first step clamps to 64. Frame delays drop by 16 per
					// tick at factor 0, so 96 lasts 6 ticks, and at factor 2 it lasts 24 ticks.
					if (FrameDelay > 0) {
						FrameDelay = FrameDelay - (16 >> myWorld.slowMoFactor);
					} else {
						FrameDelay = 96;
						Frame = Frame + FrameStep;
						if (Frame <= 64) {
							Frame = 64;
							FrameStep = 16;
						} else if (Frame >= 96) {
							Frame = 96;
							FrameStep = -16;
						}
					}
				} else {
					// The idle cycle is 0, 16, 32 and repeats, changing every 10 ticks at factor
					// 0.
					if (FrameDelay > 0) {
						FrameDelay = FrameDelay - (16 >> myWorld.slowMoFactor);
					} else {
						FrameDelay = 160;
						Frame = Frame + 16;
						if (Frame > 32) {
							Frame = 0;
						}
					}
				}
			}

			// The vertical move is applied before gravity. The horizontal move waits until after
			// firing, so the two axes are resolved in separate collision passes.
			floatY = ((floatY) + (ySpeed >> myWorld.slowMoFactor));
			if (ySpeed < 96) {
				if (!hasJetpack) {
					ySpeed = ySpeed + (4 >> myWorld.slowMoFactor);
				}
			}
			x = (floatX >> 4);
			y = (floatY >> 4);

			/* touching ground */
			if (ySpeed >= 0) {
				// Foot probes sit at columns x+2 and x+14, in the row under the feet. A hit snaps
				// the body onto the top of the tile. For example, y 65 has its feet in row 5
				// (pixel 81), so y becomes 64.
				int ty = (y + (16)) >> 4;
				int tx = (x + (2)) >> 4;
				int tx2 = (x + (14)) >> 4;
				if (myWorld.isSolid(tx, ty)) {
					y = (ty << 4) - 16;
					floatY = (y << 4);
					// Must come before onGround is set true and ySpeed is zeroed, because
					// setOnGround reads both to decide on the landing sound.
					setOnGround(myWorld);
					ySpeed = 0;
					onGround = true;
				} else if (myWorld.isSolid(tx2, ty)) {
					y = (ty << 4) - 16;
					floatY = (y << 4);
					setOnGround(myWorld);
					ySpeed = 0;
					onGround = true;
				}
			} else if (ySpeed < 0) {
				/* touching ceiling */
				int ty = (y + (0)) >> 4;
				// The ceiling probe uses the head row. A hit places the body just below that tile
				// and stops the rise. For example, y 47 is in row 2, so y becomes 48.
				int tx = (x + (2)) >> 4;
				int tx2 = (x + (14)) >> 4;
				if (myWorld.isSolid(tx, ty)) {
					y = (ty << 4) + 16;
					floatY = (y << 4);
					ySpeed = 0;
				} else if (myWorld.isSolid(tx2, ty)) {
					y = (ty << 4) + 16;
					floatY = (y << 4);
					ySpeed = 0;
				}
			}

			// The cooldown falls by 16 >> slowMoFactor per tick. Every delay set in shoot is a
			// multiple of 16, so for factors 0 to 4 it lands on exactly 0, as the == 0 checks here
			// and in paint require. While it cools, xSpeed moves 8 toward zero each tick.
			if (actionDelay > 0) {
				actionDelay = actionDelay - (16 >> myWorld.slowMoFactor);
				if (xSpeed > 0) {
					xSpeed -= 8;
				} else if (xSpeed < 0) {
					xSpeed += 8;
				}
			} else {
				// The world shake goes opposite to the facing, along with the recoil.
				if (actionPressed) {
					actionReleased = false;

					shoot(myWorld);

					if (myDirection > 0) {
						myWorld.worldShakeX = -1;
					} else {
						myWorld.worldShakeX = 1;
					}
				} else if (!actionPressed) {
					actionReleased = true;
				}
			}

			// Horizontal motion uses the same fixed-point scaling and slow-motion shift as the
			// vertical move.
			floatX = (floatX + (xSpeed >> myWorld.slowMoFactor));
			x = (floatX >> 4);

			// Wall probes sit at mid-height (y + 8), at the left edge or at x+14. Moving left from
			// x 47 into solid column 2 snaps x to 48. Moving right with x 35 probes column 3 and
			// snaps x to 32. Pushing into the wall shows the cover cell 112.
			if (!onMovingOffscreen) {
				if (xSpeed < 0) {
					int ty = (y + (8)) >> 4;
					int tx = (x) >> 4;
					if (myWorld.isSolid(tx, ty)) {
						x = (tx << 4) + 16;
						floatX = (x << 4);
						xSpeed = 0;
						if (leftPressed) {
							Frame = 112;
							inCover = true;
						}
					}
				} else if (xSpeed > 0) {
					int ty = (y + (8)) >> 4;
					int tx = (x + (14)) >> 4;

					if (myWorld.isSolid(tx, ty)) {
						x = (tx << 4) - 16;
						floatX = (x << 4);
						xSpeed = 0;
						if (rightPressed) {
							Frame = 112;
							inCover = true;
						}
					}
				}
			}

			// The player is kept between pixel 0 and the right edge of the visible area. Pushing
			// against either edge with no cooldown shows the cover cell.
			if (x < 0) {
				x = 0;
				floatX = (x << 4);
				if (leftPressed && actionDelay == 0) {
					Frame = 112;
					FrameDelay = 0;
				}
			}
			if (x > myWorld.worldOffsetX + myWorld.displayW - 16) {
				x = myWorld.worldOffsetX + myWorld.displayW - 16;
				floatX = (x << 4);
				if (rightPressed && actionDelay == 0) {
					Frame = 112;
					FrameDelay = 0;
				}
			}

			// The flag frame counts down from 6 to 0 and repeats, changing every 5 ticks. paint
			// uses it to pick the flag row.
			if (flagFrameDelay > 0) {
				flagFrameDelay--;
			} else {
				flagFrame--;
				if (flagFrame < 0) {
					flagFrame = 6;
				}
				flagFrameDelay = 4;
			}

			int mx = ((x + 8)) >> 4;

			/* action */
			if (actionReleased && actionHeatCount > 0) {
				// After the trigger is released, each tick spends one heat point on a smoke puff
				// at the muzzle position that paint uses for the current pose.
				actionHeatCount--;
				actionx = x;
				actiony = y;
				// The airborne pose puts the muzzle above the head. Otherwise the muzzle is on the
				// facing side, except that the cover cell 112 with no cooldown swaps sides. Facing
				// right in cover puts it on the left, and facing left in cover puts it on the
				// right.
				if (actionDelay == 0 && !onGround) {
					// throwing aerial
					if (myDirection > 0) {
						actionx = actionx - 2;
						actiony = actiony - 6;
					} else {
						actionx = actionx + 12;
						actiony = actiony - 6;
					}
				} else if ((myDirection > 0 && (Frame != 112 || actionDelay > 0))
						|| (myDirection < 0 && Frame == 112 && actionDelay == 0)) {
					actionx = actionx + 19;
					actiony = actiony + 4;
				} else {
					actionx = actionx - 4;
					actiony = actiony + 4;
					if (Frame == 96 && FrameStep < 0) {
						actiony++;
					} else if (Frame == 0) {
						if ((myWorld.worldAge % 32) < 8) {
							actiony++;
						}
					}
				}
				myCanvas.fxAdd(actionx, actiony, FX.fGUNSMOKE, myDirection);
			}
			// Restores the world factor changed by hasSlowmo, so only this player's tick runs at
			// full speed.
			myWorld.slowMoFactor = oldSlowFactor;
			if (!Died && onTransporter > 0) {
				onTransporter--;
			}
		}
	}

	/**
	 * Requests the landing sound only for a real fall: the player was airborne, not on an
	 * elevator, and falling faster than 16.
	 */
	public void setOnGround(TileMap myWorld) {
		if (onGround == false && !onElevator && ySpeed > 16) {
			doLandSound = true;
		}
		onGround = true;
		onGroundCountdown = 2;
	}

	/**
	 * Draws the player into bufferCanvas at world position minus the world offset. The layers are,
	 * in order: jetpack, body, mouth, speed flag, weapon. paint reads the state left by update and
	 * shoot, and for the DUOGUN it also resets weaponHand.
	 */
	public void paint(Bitmap sprites, Bitmap spriteWeapon, TileMap myWorld, Canvas bufferCanvas, Paint myPaint) {
		
		int drawHeight = 16;

		int tx = x - (myWorld.worldOffsetX);
		int ty = y - (myWorld.worldOffsetY);
		// Cells 16, 32, 64 and 96 draw the open mouth one pixel higher.
		int mouthOffset = 10;

		// change mouth offset for idle
		if (Frame == 16 || Frame == 32 || Frame == 64 || Frame == 96) {
			mouthOffset--;
		}

		// MirrorFrame+64 for shield
		// MirrorFrame+32 for weapon
		int oFrame = MirrorFrame;
		// The shield row (+64) takes precedence over the armed row (+32). The jetpack does not
		// count as an armed weapon, and a dead player uses the plain row.
		if (shield > 0 && !Died) {
			oFrame = oFrame + 64;
		} else if (weapon > 0 && ammo > 0 && !Died && weapon != i_JETPACK) {
			oFrame = oFrame + 32;
		}

		// The hit pose uses the fixed row 145 and shifts 2 pixels back against the facing. The
		// weapon section shifts it forward again.
		if (wasHit > 0 && !Died) {
			oFrame = 96 + 17 + 32;
			tx -= (myDirection * 2);
		}

		// draw jetpack unders
		if (hasJetpack) {
			// Drawn before the body so the body covers it, on the back side: left of the body when
			// facing right, right of it when facing left.
			if (myDirection > 0) {
				dest.set(tx - 4, ty + 6, tx + 2, (ty + 6) + 9);
				src.set(72, 96, 72 + 6, 96 + 9);
				bufferCanvas.drawBitmap(sprites, src, dest, myPaint);
			} else {
				dest.set(tx + 15, ty + 6, tx + 15 + 6, (ty + 6) + 9);
				src.set(72 + 6, 96, 72 + 6 + 6, 96 + 9);
				bufferCanvas.drawBitmap(sprites, src, dest, myPaint);
			}
		}

		// main player sprite, idle, running, jumping..
		dest.set(tx, ty, tx + 16, (ty + drawHeight));
		// The source cell is 16 by 16 at column Frame and row oFrame. For example, Frame 64 with
		// the armed, right-facing row 32 reads pixels 64 to 80 by 32 to 48.
		src.set(Frame, oFrame, Frame + 16, (oFrame + 16));
		bufferCanvas.drawBitmap(sprites, src, dest, myPaint);

		// mouth open
		if (isMouthOpen) {
			// A 2 by 2 patch from a fixed spot in the sheet.
			dest.set(tx + 7, ty + mouthOffset, tx + 9, ty + mouthOffset + 2);
			src.set(134, 9, 136, 11);
			bufferCanvas.drawBitmap(sprites, src, dest, myPaint);
		}

		// speed flag
		if (!Died && xSpeed != 0) {
			// An 18 by 7 flag behind the player while moving. Each flag frame is 7 pixels lower in
			// the sheet, so flagFrame 3 reads rows 117 to 124. The hit variants use other columns.
			if (myDirection > 0) {
				if (wasHit > 0) {
					dest.set(tx - 13, ty + 1, tx + 18 - 13, (ty + 8));
					src.set(35, 96 + (flagFrame * 7), 53, 96 + (flagFrame * 7) + 7);
					bufferCanvas.drawBitmap(sprites, src, dest, myPaint);
				} else {
					dest.set(tx - 13, ty + 1, tx + 18 - 13, (ty + 8));
					src.set(0, 96 + (flagFrame * 7), 18, 96 + (flagFrame * 7) + 7);
					bufferCanvas.drawBitmap(sprites, src, dest, myPaint);
				}
			} else {
				if (wasHit > 0) {
					dest.set(tx + 12, ty + 1, tx + 18 + 12, (ty + 8));
					src.set(53, 96 + (flagFrame * 7), 71, 96 + (flagFrame * 7) + 7);
					bufferCanvas.drawBitmap(sprites, src, dest, myPaint);
				} else {
					dest.set(tx + 12, ty + 1, tx + 18 + 12, (ty + 8));
					src.set(18, 96 + (flagFrame * 7), 36, 96 + (flagFrame * 7) + 7);
					bufferCanvas.drawBitmap(sprites, src, dest, myPaint);
				}
			}
		}

		if (ammo > 0) {
			// draw weapon
			if (wasHit > 0) {
				// Undoes the hit pose's body shift so the weapon stays in place.
				tx += (myDirection * 2);
			}
			// While the mouth timer runs after a shot, the weapon is drawn one pixel back as
			// recoil.
			if (openMouth > 0) {
				if (myDirection > 0) {
					tx--;
				} else {
					tx++;
				}
			}

			// The JETPACK has no case here, so no weapon is drawn for it.
			switch (weapon) {

				// Each weapon picks one of four poses: dead, vertical (airborne or weaponVertical
				// with no cooldown), right-side or left-side. The side test matches the muzzle
				// choice in update. A cooldown selects the firing image 19 pixels further right,
				// and raises it 14 pixels in cover.
				case i_PLOPPER:
					if (Died) {
						if (myDirection > 0) {
							tx += 2;
							ty += 5;
							dest.set(tx, ty, tx + 19, (ty + 11));
							src.set(0, 0, 19, 11);
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						} else {
							tx -= 2;
							ty += 5;
							dest.set(tx, ty, tx + 19, (ty + 11));
							src.set(0, 11, 19, 22);
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						}
					} else {
						if (actionDelay == 0 && (onGround == false || weaponVertical == true)) {
							// throwing aerial
							if (myDirection > 0) {
								tx = tx - 2;
								ty = ty - 6;
								dest.set(tx, ty, tx + 7, (ty + 19));
								src.set(44, 0, 51, 19);
								bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
							} else {
								tx = tx + 12;
								ty = ty - 6;
								dest.set(tx, ty, tx + 7, (ty + 19));
								src.set(38, 0, 45, 19);
								bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
							}
						} else if ((myDirection > 0 && (Frame != 112 || actionDelay > 0)) || (myDirection < 0 && Frame == 112 && actionDelay == 0)) {
							tx++;
							ty += 4;
							// Frame 16 is drawn one pixel lower, and so is Frame 96 while the
							// running cycle is moving back down, so the weapon follows the body.
							if (Frame == 16) {
								ty++;
							}

							if (actionDelay > 0) {
								if (Frame == 112) {
									ty = ty - 14;
								}
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(19, 0, 19 + 19, 11);
							} else {
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(0, 0, 19, 11);
							}
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						} else {
							tx = tx - 4;
							ty += 4;
							if (Frame == 96 && FrameStep < 0) {
								ty++;
							} else if (Frame == 16) {
								ty++;
							}

							if (actionDelay > 0) {
								if (Frame == 112) {
									ty = ty - 14;
								}
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(19, 11, 19 + 19, 11 + 11);

							} else {
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(0, 11, 19, 22);
							}
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						}
					}
					break;

				// The same poses as the PLOPPER, read from rows 22 (right) and 33 (left) of the
				// weapon sheet.
				case i_TRIPLOPPER:
					if (Died) {
						if (myDirection > 0) {
							tx += 2;
							ty += 5;
							dest.set(tx, ty, tx + 19, (ty + 11));
							src.set(0, 22, 19, 33);
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						} else {
							tx -= 2;
							ty += 5;
							dest.set(tx, ty, tx + 19, (ty + 11));
							src.set(0, 33, 19, 44);
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						}
					} else {
						if (actionDelay == 0 && (onGround == false || weaponVertical == true)) {
							// throwing aerial
							if (myDirection > 0) {
								tx = tx - 2;
								ty = ty - 6;

								dest.set(tx, ty, tx + 8, (ty + 19));
								src.set(46, 22, 46 + 7, 22 + 19);
								bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
							} else {
								tx = tx + 12;
								ty = ty - 6;

								dest.set(tx, ty, tx + 8, (ty + 19));
								src.set(38, 22, 38 + 8, 22 + 19);
								bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
							}
						} else if ((myDirection > 0 && (Frame != 112 || actionDelay > 0)) || (myDirection < 0 && Frame == 112 && actionDelay == 0)) {
							tx++;
							ty += 4;
							if (Frame == 16) {
								ty++;
							}

							if (actionDelay > 0) {
								if (Frame == 112) {
									ty -= 14;
								}
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(19, 22, 19 + 19, 22 + 11);
							} else {
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(0, 22, 19, 22 + 11);
							}
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						} else {
							tx -= 4;
							ty += 4;
							if (Frame == 96 && FrameStep < 0) {
								ty++;
							} else if (Frame == 16) {
								ty++;
							}

							if (actionDelay > 0) {
								if (Frame == 112) {
									ty -= 14;
								}
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(19, 33, 19 + 19, 33 + 11);
							} else {
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(0, 33, 19, 33 + 11);
							}
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						}
					}
					break;

				// The same poses, read from rows 44 (right) and 55 (left).
				case i_LASERCUT:
					if (Died) {
						if (myDirection > 0) {
							tx += 2;
							ty += 5;
							dest.set(tx, ty, tx + 19, (ty + 11));
							src.set(0, 44, 19, 55);
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						} else {
							tx -= 2;
							ty += 5;
							dest.set(tx, ty, tx + 19, (ty + 11));
							src.set(0, 55, 19, 66);
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						}
					} else {
						if (actionDelay == 0 && (onGround == false || weaponVertical == true)) {
							// throwing aerial
							if (myDirection > 0) {
								tx = tx - 2;
								ty = ty - 6;

								dest.set(tx, ty, tx + 7, (ty + 19));
								src.set(45, 44, 45 + 7, 44 + 19);
								bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);

							} else {
								tx = tx + 12;
								ty = ty - 6;

								dest.set(tx, ty, tx + 7, (ty + 19));
								src.set(38, 44, 38 + 7, 44 + 19);
								bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
							}
						} else if ((myDirection > 0 && (Frame != 112 || actionDelay > 0)) || (myDirection < 0 && Frame == 112 && actionDelay == 0)) {
							tx++;
							ty += 4;
							if (Frame == 96 && FrameStep < 0) {
								ty++;
							}
							if (Frame == 16) {
								ty++;
							}

							if (actionDelay > 0) {
								if (Frame == 112) {
									ty = ty - 14;
								}
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(19, 44, 19 + 19, 44 + 11);
							} else {
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(0, 44, 19, 44 + 11);
							}
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);

						} else {
							tx = tx - 4;
							ty += 4;
							if (Frame == 96 && FrameStep < 0) {
								ty++;
							}
							if (Frame == 16) {
								ty++;
							}

							if (actionDelay > 0) {
								if (Frame == 112) {
									ty = ty - 14;
								}
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(19, 55, 19 + 19, 55 + 11);
							} else {
								dest.set(tx, ty, tx + 19, (ty + 11));
								src.set(0, 55, 19, 55 + 11);
							}
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						}
					}
					break;

				// Has no dead or vertical pose. It writes weaponHand = 0 in cover, so drawing
				// changes which hand shoot fires next. Hand 1 uses a smaller 13 by 7 image placed
				// further in and lower when not in cover.
				case i_DUOGUN:
					if ((myDirection > 0 && (Frame != 112 || actionDelay > 0)) || (myDirection < 0 && Frame == 112 && actionDelay == 0)) {
						if (Frame == 96 && FrameStep < 0) {
							ty++;
						}
						if (Frame == 112) {
							weaponHand = 0;
						}

						if (weaponHand == 1) {
							tx += 7;
							ty += 4;
							if (Frame != 112) {
								ty += 3;
							}
							dest.set(tx, ty, tx + 13, (ty + 7));
							src.set(19, 70, 19 + 13, 70 + 7);
						} else {
							tx++;
							ty += 4;
							if (myDirection < 0) {
								tx -= 3;
							}
							dest.set(tx, ty, tx + 18, (ty + 10));
							src.set(0, 66, 18, 66 + 10);
						}
						bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
					} else {
						tx -= 3;
						ty += 4;
						if (Frame == 96 && FrameStep < 0) {
							ty++;
						}
						if (Frame == 112) {
							weaponHand = 0;
						}

						if (weaponHand == 1) {
							if (Frame != 112) {
								ty += 3;
							}

							dest.set(tx, ty, tx + 13, (ty + 7));
							src.set(19, 80, 19 + 13, 80 + 7);
						} else {

							if (myDirection > 0) {
								tx += 3;
							}
							dest.set(tx, ty, tx + 18, (ty + 10));
							src.set(0, 76, 18, 76 + 10);
						}
						bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
					}
					break;

				// Has no dead pose. The vertical image is 6 by 18, and the side images are 18 by 8
				// from rows 87 (right) and 95 (left).
				case i_ROCKETLAUNCHER:
					if (actionDelay == 0 && (onGround == false || weaponVertical == true)) {
						if (myDirection > 0) {
							ty = ty - 3;

							dest.set(tx, ty, tx + 6, (ty + 18));
							src.set(37, 67, 37 + 6, 67 + 18);
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);

						} else {
							tx = tx + 10;
							ty = ty - 3;

							dest.set(tx, ty, tx + 6, (ty + 18));
							src.set(43, 67, 43 + 6, 67 + 18);
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						}
					} else if ((myDirection > 0 && (Frame != 112 || actionDelay > 0)) || (myDirection < 0 && Frame == 112 && actionDelay == 0)) {
						tx--;
						ty += 6;
						if (Frame == 96 && FrameStep < 0) {
							ty++;
						}
						if (Frame == 16) {
							ty++;
						}

						if (actionDelay > 0) {
							if (Frame == 112) {
								ty = ty - 14;
							}
							dest.set(tx, ty, tx + 18, (ty + 8));
							src.set(18, 87, 18 + 18, 87 + 8);
						} else {
							dest.set(tx, ty, tx + 18, (ty + 8));
							src.set(0, 87, 18, 87 + 8);
						}
						bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
					} else {
						tx -= 4;
						ty += 6;
						if (Frame == 96 && FrameStep < 0) {
							ty++;
						}
						if (Frame == 16) {
							ty++;
						}

						if (actionDelay > 0) {
							if (Frame == 112) {
								ty = ty - 14;
							}

							dest.set(tx, ty, tx + 18, (ty + 8));
							src.set(18, 95, 18 + 18, 95 + 8);
						} else {
							dest.set(tx, ty, tx + 18, (ty + 8));
							src.set(0, 95, 18, 95 + 8);
						}
						bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
					}
					break;

				case i_ELECTRIFIER:
					// The dead pose reuses the PLOPPER's images from rows 0 and 11.
					if (Died) {
						if (myDirection > 0) {
							tx += 2;
							ty += 5;
							dest.set(tx, ty, tx + 19, (ty + 11));
							src.set(0, 0, 19, 11);
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						} else {
							tx -= 2;
							ty += 5;
							dest.set(tx, ty, tx + 19, (ty + 11));
							src.set(0, 11, 19, 22);
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						}
					} else {
						if (actionDelay == 0 && (onGround == false || weaponVertical == true)) {
							// throwing aerial
							if (myDirection > 0) {
								tx = tx - 2;
								ty = ty - 6;
								dest.set(tx, ty, tx + 9, (ty + 16));
								src.set(36, 103, 36 + 9, 103 + 16);
								bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
							} else {
								tx = tx + 12;
								ty = ty - 6;
								dest.set(tx, ty, tx + 9, (ty + 16));
								src.set(45, 103, 45 + 9, 103 + 16);
								bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
							}
						} else if ((myDirection > 0 && (Frame != 112 || actionDelay > 0)) || (myDirection < 0 && Frame == 112 && actionDelay == 0)) {
							tx++;
							ty += 4;
							if (Frame == 16) {
								ty++;
							}

							if (actionDelay > 0) {
								if (Frame == 112) {
									ty = ty - 14;
								}
								dest.set(tx, ty, tx + 16, (ty + 12));
								src.set(19, 103, 19 + 16, 103 + 12);
							} else {
								// The idle side image is only 9 pixels tall, so it is drawn 4
								// pixels lower than the 12-pixel firing image.
								ty += 4;
								dest.set(tx, ty, tx + 16, (ty + 9));
								src.set(0, 102, 16, 102 + 9);
							}
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						} else {
							tx -= 4;
							ty += 4;
							if (Frame == 96 && FrameStep < 0) {
								ty++;
							}
							if (Frame == 16) {
								ty++;
							}

							if (actionDelay > 0) {
								if (Frame == 112) {
									ty = ty - 14;
								}
								dest.set(tx, ty, tx + 16, (ty + 12));
								src.set(19, 115, 19 + 16, 115 + 12);
							} else {
								ty += 4;
								dest.set(tx, ty, tx + 16, (ty + 9));
								src.set(0, 111, 16, 111 + 9);
							}
							bufferCanvas.drawBitmap(spriteWeapon, src, dest, myPaint);
						}
					}
					break;

			}
		}
	}
}
