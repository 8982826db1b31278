/*
 * Holds the state of one object of any of the types listed below: init fills it for a type code,
 * update advances it one frame, hitByBullet applies a bullet, and copy takes over the scalar
 * fields of another instance. Positions are kept twice, as x and y in pixels and as floatX and
 * floatY with four fractional bits. A speed of 16 therefore moves one pixel per frame, and moves
 * go through the float fields before x and y are refreshed from them with >> 4. Behaviour is a
 * switch on myType and then on aiState, and update reads and writes the shared TileMap and the
 * Player objects it receives. Sound, shot and end-of-life requests are left in the do* flags and
 * died, which only init and copy reset.
 */
package com.galsaria.groundskeep2f;

import android.graphics.Paint;
import android.graphics.Rect;

public class Monster {
	/**
	 * Type codes passed to init and switched on in update and hitByBullet. The numbers are not
	 * contiguous.
	 */
	public static final int mGHOUL = 0, mSTONE = 1, mSKULLS = 2, mGHOST = 3, mENERGYORB = 4, mSMALLTURRET = 9, mSKULLBAT = 10, mBEEZ = 11, mDEBRIPARTICLE = 12, mSCENERY = 13, mCRIT = 14, mTURRITHING = 15, mFLOORJUMPER = 16, mSPIDER = 17, mBITS = 19, mTOPSPIKE = 21, mTOPSPIKE2=22, mDRAGONTALE=23, mDROPSHIP = 24, mBIGTURRET=25, mPLATFORM=32, mPICKUP = 35, mPOWERUP = 36;
	/**
	 * Pickup subtypes for mPICKUP, read from subType, which init fills from the aSubType
	 * argument.
	 */
	public static final int PICKUP_HEART = 0, PICKUP_AMMO = 1;

	
	/**
	 * doGravity recomputes onGround, and doHorizontal recomputes hitWall and atEdge, at the start
	 * of each call, so these flags describe only the latest move. The do* request flags are raised
	 * by update and hitByBullet and are cleared only by init, or overwritten by copy.
	 */
	boolean allowJump, onGround, hitWall, atEdge, isDangerous, visible, died, doHitSound, doExplodeSound, doFallSound, doLandSound;
	/**
	 * deleted is true on a new instance until init sets it false.
	 */
	boolean deleted = true, doShoot, doMoveSound, hasPlayer, inJump;
	/**
	 * aiState is the state number inside each type's behaviour switch: 999 and 998 are dying
	 * states entered from hitByBullet, and 200 is mCRIT's knocked-back state. fireDelay and
	 * animDelay are countdowns that update often lowers by 16 >> slowMoFactor per frame, so a
	 * delay of 64 runs out after four frames at full speed.
	 */
	int aiState, xOffset, xIncrease, yOffset, xSpeed, ySpeed, fireDelay, targetX, targetY, alpha;
	/**
	 * energy is hit points for most types and is lowered by the bullet's energy in hitByBullet.
	 * mDEBRIPARTICLE uses it as remaining frames, and the statue scenery uses it as a drain
	 * counter. myDirection is 1 when facing right and -1 when facing left.
	 */
	int animDelay, w, h, animIncrease, myType, energy, yIncrease, maxSpeed, myDirection, aiCountDown;
	/**
	 * In update, rotation only changes for mCRIT while it spins and for mSCENERY subtype 1 as it
	 * tips over. gotPlayerId picks the coop target in update, and -1 means the nearer player.
	 */
	int rotation, SpriteSet, wasHit, x, y, subType, maxEnergy, xOffsetAdd, animSpeed, gotPlayerId, renderPass;
	/**
	 * Anchor points: mSMALLTURRET wobbles around startX, mFLOORJUMPER relaunches from startY, and
	 * shaking scenery is offset from both.
	 */
	int startX, startY, floatX, floatY;
	Paint myPaint = new Paint();
	Rect dest = new Rect(); 
	Rect src = new Rect();
	/**
	 * Per-instance history. mSMALLTURRET keeps its current wobble offset in slot 0 and older
	 * values in slots 1 to 39. mDRAGONTALE uses slots 0 to 3 for its wobble.
	 */
	int[] myParts = new int[40];
	int bossHitCountdown;
	
	/**
	 * Copies every scalar field from what except bossHitCountdown. myParts, myPaint, dest and src
	 * stay this instance's own objects, so wobble history is not carried over.
	 */
	public void copy(Monster what) {
		floatX = what.floatX;
		floatY = what.floatY;
		w = what.w;
		h = what.h;
		x = what.x; 
		y = what.y; 
		targetX = what.targetX; 
		targetY = what.targetY; 
		startX = what.startX;
		startY = what.startY;
		rotation = what.rotation; 
		onGround = what.onGround; 
		hitWall = what.hitWall; 
		atEdge = what.atEdge; 
		inJump = what.inJump;
		allowJump = what.allowJump; 
		ySpeed = what.ySpeed; 
		xSpeed = what.xSpeed; 
		xIncrease = what.xIncrease; 
		yIncrease = what.yIncrease; 
		maxSpeed = what.maxSpeed; 
		myDirection = what.myDirection; 
		fireDelay = what.fireDelay; 
		SpriteSet = what.SpriteSet; 
		xOffset = what.xOffset; 
		yOffset = what.yOffset; 
		xOffsetAdd = what.xOffsetAdd; 
		animDelay = what.animDelay; 
		animIncrease = what.animIncrease; 
		animSpeed = what.animSpeed; 
		visible = what.visible; 
		isDangerous = what.isDangerous; 
		wasHit = what.wasHit; 
		alpha = what.alpha; 
		renderPass = what.renderPass; 
		myType = what.myType; 
		subType = what.subType; 
		energy = what.energy; 
		maxEnergy = what.maxEnergy; 
		aiState = what.aiState; 
		aiCountDown = what.aiCountDown; 
		died = what.died; 
		hasPlayer = what.hasPlayer; 
		doShoot = what.doShoot; 
		doHitSound = what.doHitSound; 
		doMoveSound = what.doMoveSound; 
		doExplodeSound = what.doExplodeSound; 
		doFallSound = what.doFallSound; 
		doLandSound = what.doLandSound; 
		gotPlayerId = what.gotPlayerId; 
		deleted = what.deleted;
	}
	
	/**
	 * Resets shared state, then applies per-type setup. For most types ax and ay are tile
	 * coordinates and are shifted to pixels (ax 3 gives x 48). Several types overwrite x and y
	 * with the raw ax and ay as pixels instead. aSubType is stored as subType. floatX and
	 * floatY are derived from x and y only at the end, so every case must finish placing x and y
	 * before the switch ends.
	 */
	public void init(int type, int ax, int ay, int aSpriteSet, int aSubType, TileMap myWorld) {
		// Only the fields reset here are reset for every type. Others, such as aiCountDown,
		// animSpeed, xOffsetAdd, yIncrease, onGround and myParts, keep values from earlier use
		// unless the type's case sets them.
		deleted = false;
		// -1 matches no case in update's coop switch, so the default branch picks the nearer
		// player.
		gotPlayerId = -1;
		isDangerous = true;
		renderPass = 1;
		myType = type;
		subType = aSubType;
		x = ax << 4;
		y = ay << 4;

		startX = x;
		startY = y;
		targetX = x;
		targetY = y;

		rotation = 0;
		
		xSpeed = 0;
		ySpeed = 0;
		SpriteSet = aSpriteSet;
		visible = true;
		alpha = 255;

		aiState = 0;
		wasHit = 0;
		died = false;
		hasPlayer = false;
		doHitSound = false;
		doShoot = false;
		doMoveSound = false;
		doExplodeSound = false;
		doFallSound = false;
		doLandSound = false;
		energy = 0;
		maxEnergy = 0;

		fireDelay = 0;
		
		switch (type) {
			case mGHOUL:
				w = 16;
				h = 16;
				// Starts on a random walking frame; update then cycles xOffset through 48, 64 and
				// 80, wrapping past 80 back to 48.
				xOffset = (myCanvas.getRandom(3) << 4) + 48;
				yOffset = 0;
				energy = 4;
				ySpeed = 0;
				// ySpeed 0 with yIncrease -2 starts the bob that update keeps between -18 and 18.
				yIncrease = -2;
				
				break;
	
			case mPLATFORM:
				renderPass = 3;
				w = 29; h = 7;
				// x takes ax as a raw pixel value while y keeps the tile conversion. Subtracting
				// 15 puts ax near the middle of the 29-pixel width, and y -= 4 lifts the platform
				// 4 pixels. renderPass 3 is the only value above 1 set in this method.
				x = ax - 15;
				y -= 4;
				xOffset = 116;
				yOffset = 144;
				aiState = 0;
				isDangerous = false;
				break;
			
			case mFLOORJUMPER:
				w = 16; h = 14;
				xOffset = 60+(myCanvas.getRandom(2)*16);
				yOffset = 177;
				
				aiState = 0;
				// The height is fixed at pixel row 112 whatever ay is; update copies this y into
				// startY when the jump begins.
				y = 112;
				energy = 6;
				break;
			
			case mSPIDER:
				w = 16; h = 16;
				xOffset = 92+(myCanvas.getRandom(3)*16);
				yOffset = 177;
				xOffsetAdd = 16;
				// Frames run 92, 108 and 124, so a spider starting on 124 must step backwards,
				// matching the bounce update uses between 92 and 124.
				if (xOffset == 124) xOffsetAdd = -16;
			
				energy = 6;
				aiState = 0;
				animSpeed = 2;
				// 18 << 2 is 72 sixteenths, so the spider drops 4.5 pixels per frame at full
				// speed.
				ySpeed = 18 << 2;
				break;
				
			case mPICKUP:
				renderPass = 1;
				// Pickups take ax and ay as pixels, not tiles.
				x = ax; 
				y = ay;
				
				animDelay = 16;
				// aiCountDown 128 is a lifetime that update counts down in every state of the
				// pickup.
				aiCountDown = 128;
				
				switch (subType) {
					case PICKUP_HEART:
						w = 8; h = 8;
						xOffset = 96 + (myCanvas.getRandom(4) << 3);
						yOffset = 0;
						break;
						
					case PICKUP_AMMO:
						w = 11; h = 9;
						xOffset = 96;
						yOffset = 8;
						break;
				}
				
				// A small upward hop: doGravity adds 4 per frame, so ySpeed goes -6, -2, then 2,
				// and the pickup starts falling on the third update.
				ySpeed = -6;
				
				aiState = 0;
				isDangerous = false;
				break;
				
			case mGHOST:
				w = 16;
				h = 16;
				
				// worldOffsetX plus half of displayW is the middle of the view in world pixels.
				// With worldOffsetX 320 and displayW 240, a ghost spawned at any x below 440 gets
				// myDirection 1 and faces right.
				if (x < myWorld.worldOffsetX + (myWorld.displayW >> 1)) {
					myDirection = 1;
					xOffset = 0;
					yOffset = 48;
				} else {
					myDirection = -1;
					xOffset = 16;
					yOffset = 48;
				}
				animDelay = 16;
				
				aiState = 0;
				energy = 2;
				break;
	
			case mSTONE:
				w = 16;
				h = 16;
				
				xOffset = 166;
				yOffset = 126;
				
				energy = 3;
				
				// Subtype 1 sets startX and startY to the raw ax and ay, and aiCountDown 32 is the
				// number of frames of contact with the player in cover before update slides it.
				// Subtype 2 writes cTILE into the map at tile (ax, ay).
				if (subType == 1) {
					startX = ax;
					startY = ay;
					aiCountDown = (2 << 4);
				} else if (subType == 2) {
					myWorld.put(ax, ay, 1, 1, TileMap.cTILE);					
				}
				
				isDangerous = false;
				break;
	
			case mENERGYORB:
				w = 8;
				h = 8;

				// y += 8 moves the orb half a tile down; subtype 1 instead uses the raw pixel ax
				// and ay, which drops that shift.
				y += 8;
				
				if (subType == 1) {
					x = ax;
					y = ay;
				}
				
				xOffset = 118;
				yOffset = 8;
				
				aiState = 0;
				ySpeed = 0;
				// ySpeed 0 with yIncrease -4 starts the bob that update keeps between -28 and 28.
				yIncrease = -4;
				isDangerous = false;
				break;
			
			case mSKULLS:
				w = 16;
				h = 16;
				
				// Subtype 1 uses the frame row at yOffset 128 and starts with energy 4 instead of
				// 2. Any other subType leaves myDirection and the offsets as the instance last had
				// them.
				if (subType == 0) {
					// Faces toward the middle of the visible screen, as the ghost case above.
					if (x < myWorld.worldOffsetX + (myWorld.displayW >> 1)) {
						myDirection = 1;
						xOffset = 0;
						yOffset = 32;
					} else {
						myDirection = -1;
						xOffset = 64;
						yOffset = 32;
					}
					energy = 2;	
				} else if (subType == 1) {
					if (x < myWorld.worldOffsetX + (myWorld.displayW >> 1)) {
						myDirection = 1;
						xOffset = 0;
						yOffset = 128;
					} else {
						myDirection = -1;
						xOffset = 64;
						yOffset = 128;
					}
					energy = 4;	
				}
					
				
				animDelay = 16;
				aiState = 0;
				doMoveSound = true;
				break;
				
			case mSMALLTURRET:
				x = ax;
				y = ay;
				// startX must follow the raw x set just above, because update centres the wobble
				// on startX.
				startX = x;
				w = 31;
				h = 17;
				
				// face towards the middle of the screen
				if (x < 120) {
					xOffset = 92; yOffset = 194;
					myDirection = 1;
				} else {
					xOffset = 60; yOffset = 194;
					myDirection = -1;
				}

				aiState = 0;
				yIncrease = 1;
				energy=10;
				
				// Seeds the wobble offset, which update drifts by getRandom(3) - 1 and keeps near
				// the range -4 to 4.
				myParts[0] = (myCanvas.getRandom(3)-1);
				
				break;
			
			case mSKULLBAT:
				w = 24;
				h = 17;
				
				xOffset = 132;
				yOffset = 193;
				
				energy=6;
				
				y = ay; 
				x = ax;
				
				// fly up from below the screen to the target height
				targetY = y;
				// 200 is below the 160-pixel line that update treats as off screen, so the bat
				// starts out of view.
				y = 200;
				aiState = 0;
				
				doMoveSound = true;
				break;
				
			case mBEEZ:
				w = 16;
				h = 16;
				
				xOffset = myCanvas.getRandom(3) * 16;
				yOffset = 144;

				// Frames bounce between xOffset 0 and 32, so a start on 32 must step backwards
				// first.
				if (xOffset == 32) xOffsetAdd = -16; else xOffsetAdd = 16;
				
				// A positive subType starts on the yOffset 160 row, though update then picks the
				// row from the player's side on every frame.
				if (subType > 0) yOffset = 160;
				
				xSpeed = 0;
				ySpeed = 0;
				
				energy = 4;
				break;
			
			case mDEBRIPARTICLE:
				x = ax;
				y = ay;
				w = 8;
				h = 8;
				visible = false;
	
				// getRandom(8) - 4 scaled by 8 gives a sideways speed in half-pixel steps. -(r +
				// 1) << 3 is -(r + 1) times 8, so r 0 gives -8, half a pixel upward per frame.
				xSpeed = (myCanvas.getRandom(8) -4) << 3;
				ySpeed = -(myCanvas.getRandom(16)+1) << 3;
			
				// aiCountDown 1 makes the first fEXPLODESMALL effect appear on the second update
				// and then every fourth, since update reloads it with 3. energy counts frames: (16
				// + r) << 4 is 256 frames when r is 0.
				aiCountDown = 1;
				energy = (16 + myCanvas.getRandom(32)) << 4; // lifetime
			
				isDangerous = false;
				break;
			
			case mSCENERY:
				switch (subType) {
					case 0:
						w = 30;
						h = 25;
	
						yOffset = 0;
						// One of two frames is chosen at random, and y is raised 8 pixels and then
						// lowered by getRandom(16).
						if (myCanvas.getRandom(64) > 32) {
							xOffset = 98;
						} else {
							xOffset = 128;
						}
						y -= 8;
						y += myCanvas.getRandom(16);
						
						break;
					
					case 1:
						x = ax;
						y = ay;
						
						w = 31;
						h = 45;
						yOffset = 0;
						xOffset = 128;
						renderPass = 1;
						
						aiState = 0;
						// Energy is read from the world, and update writes it back, so shake
						// damage carries over between inits of this scenery.
						energy = myWorld.world3StoneEnergy;
						
						startX = x;
						startY = y;
						
						break;
					
					case 2:
						x = ax;
						y = ay;
						
						w = 31;
						h = 48;
						xOffset = 128;
						yOffset = 0;
						rotation = 310;
						renderPass = 1;
						
						startX = x;
						startY = y;
						energy = 0;
						break;
					
					case 3:
						w = 61;
						h = 48;
						xOffset = 0;
						yOffset = 48;
						renderPass = 1;
						y += 8;
						break;
					
					case 4:
						w = 8;
						h = 24;
						xOffset = 96;
						yOffset = 0;
						renderPass = 1;
						y += 8;
						break;
					
					case 5: // Statue / Turret
						// Subtypes 5 to 7 are invisible and each read their own energy field from
						// the world. One that is already drained starts in aiState 1, where update
						// fires bENERGYBALL bullets.
						visible = false;
						aiState = 0;
						x = ax;
						y = ay;
						energy = myWorld.world2StatueEnergy1;
						if (energy <= 0) aiState = 1;
						break;
						
					case 6: // Statue / Turret
						visible = false;
						aiState = 0;
						x = ax;
						y = ay;
						energy = myWorld.world2StatueEnergy2;
						if (energy <= 0) aiState = 1;
						break;
						
					case 7: // Statue / Turret
						visible = false;
						aiState = 0;
						x = ax;
						y = ay;
						energy = myWorld.world2StatueEnergy3;
						if (energy <= 0) aiState = 1;
						break;
						
				}
				
				// Every scenery subtype ends up with isDangerous false.
				isDangerous = false;
				break;
	
			case mCRIT:
				w = 12;
				h = 12;
				
				// Starts on a random 12-pixel frame from xOffset 50; update then alternates only
				// between 50 and 74.
				xOffset = 50+(myCanvas.getRandom(3) * 12);
				yOffset = 146;
	
				xOffsetAdd = 12;
				animSpeed = 2;
				
				
				xSpeed = 0;
				ySpeed = 0;
				aiState = 0;
				
				onGround = false;
				energy = 4;
				break;
			
			case mTURRITHING:
				w = 16;
				h = 16;

				xOffset = 48;
				yOffset = 160;
				
				aiState = 0;
				myDirection = -1;
				energy = 4;
				
				// find the first solid tile in this column and sit on top of it
				y = 0;
				while (!myWorld.isSolid(ax, y) && y < 7) y++;
				// The loop stops on the first solid row or at row 7, and y-- steps back to the row
				// above. With row 5 solid, y ends at 4 << 4 = 64; with no solid row from 0 to 6 it
				// ends at 96; with row 0 solid it ends at -16.
				y--;
				y = y << 4;
				
				break;
			
			case mBIGTURRET:
				// x is a raw pixel value while y stays in tiles. targetY is 5 pixels below the
				// spawn row and y starts 48 pixels lower, so state 1 in update raises the turret
				// 43 pixels, its full height, at one pixel per frame.
				x = ax;
				w = 53;
				h = 43;

				aiState = 0;
				energy = 24;
				animDelay = 2;
				targetY = y+5;
				y += 48;
				
				// xIncrease 106 selects a second frame column for a turret left of pixel 140, and
				// update reuses it when it sets xOffset = xIncrease + 53.
				xOffset = xIncrease = 0;
				
				if (x < 140) xIncrease = 106;
				xOffset += xIncrease;				
				yOffset = 0;
				
				// Writes cMARKER into a 2 by 1 area on row 0 at the turret's tile column.
				myWorld.put(ax >> 4, 0, 2, 1, TileMap.cMARKER);
				break;
	
			case mDROPSHIP:
				w = 268;
				h = 28;
				xOffset = 0;
				yOffset = 0;
				aiState = 0;
				visible = false;
				break;
				
			case mDRAGONTALE:
				w = 39;
				h = 25;
				xOffset = 159;
				yOffset = 80;
				aiState = 0;
				// aiCountDown 64 is how long update's state 0 waits before the rise, and the loop
				// clears myParts slots 5 down to 0.
				aiCountDown = (1 << 6);
				energy = 256;
				y = 160;
				
				for (int c = 6; --c >= 0;) myParts[c] = 0;

				break;
	
			case mTOPSPIKE:
				w = 72;
				h = 169;
	
				xOffset = 0; yOffset = 0;

				aiState = 0;
				 
				// y -= h puts the bottom edge at the spawn row, so with ay 0 the spike starts at y
				// -169, fully above the view.
				y -= h; 
				// aiCountDown 64 is how long update's state 0 lowers and holds the spike before
				// the slam.
				aiCountDown = (1 << 6);
	
				energy = 256;
				 
				myWorld.put(ax, 0, 4, 1, TileMap.cMARKER);
				break;
				
			case mTOPSPIKE2:
				x = ax; y = ay;
				w = 110;
				h = 160;
				// Facing and frame depend on the raw pixel x: left of 160 it faces right.
				if (x < 160) {
					xOffset = 182;
					yOffset = 0;
					myDirection = 1;
				} else {
					xOffset = 72;
					yOffset = 0;
					myDirection = -1;
				}
				energy = 256;
				break;
	
			case mBITS:
				// ax is relative to the view, so worldOffsetX is added to get a world x. yIncrease
				// is half the launch speed and becomes the rebound speed on the first landing.
				x = ax + myWorld.worldOffsetX;
				y = ay;
				w = 8;
				h = 8;
				xOffset = 141 + (myCanvas.getRandom(3) * 8);
				yOffset = 128;
				
				ySpeed = -(4+myCanvas.getRandom(6)) << 3;
				xSpeed = (myCanvas.getRandom(12) -6) << 3;
				yIncrease = ySpeed>>1;
				aiState = 0;
				
				// aiCountDown 256 is a lifetime that update counts down every frame.
				aiCountDown = 256;
				break;
	
			case mPOWERUP:
				// ax is relative to the view here too, while y keeps the tile conversion. Both
				// ends of the centre test are strict: with displayW 240, only ax from 97 to 135
				// raises the powerup by 2 pixels.
				x = myWorld.worldOffsetX + ax;
				if ((ax > (myWorld.displayW >> 1) - 24) && (ax < (myWorld.displayW >> 1) + 16)) {
					// auto adjust a powerup in direct center of screen above player
					y-=2;
				}

				// A subType without a case keeps w, h and the offsets from earlier use.
				switch (subType) {
					case 0:
						w = 19; h = 8;
						xOffset = 48;
						yOffset = 48;
						break;
						
					case 1:
						w = 17; h = 10;
						xOffset = 97;
						yOffset = 17;
						break;

					case 2:
						w = 16; h = 9;
						xOffset = 32;
						yOffset = 48;
						break;
						
					case 3:
						w = 18; h = 10;
						xOffset = 67;
						yOffset = 48;
						break;
						
					case 4:
						w = 18; h = 7;
						xOffset = 85;
						yOffset = 48;
						break;
						
					case 5:
						w = 16; h = 9;
						xOffset = 100;
						yOffset = 145;
						break;
						
					case 6:
						w = 10; h = 11;
						xOffset = 116;
						yOffset = 17;
						break;
						
					case 10:
						// slow monsters
						w = 12; h = 12;
						xOffset = 128;
						yOffset = 112;
						break;
						
					case 11:
						// shield
						w = 12; h = 12;
						xOffset = 116;
						yOffset = 112;
						break;
						
					case 12:
						// double blades
						w = 12; h = 12;
						xOffset = 152;
						yOffset = 112;
						break;
						
					case 13:
						// slow motion
						w = 12; h = 12;
						xOffset = 164;
						yOffset = 112;
						break;
				}
				
				// 216 frames of lifetime, which update counts down only while the powerup is in
				// aiState 1.
				aiCountDown = 256 - 40;
				ySpeed = 0;
				yIncrease = -2;
				
				isDangerous = false;
				break;
		}
		
		// During the first two tutorial steps every type except mSTONE gets 2 extra energy, so a
		// ghoul starts with 6 instead of 4.
		if (myWorld.tutorialStep < 2) {
			if (type != mSTONE) energy += 2;
		}
	
		// init common values
		floatX = x << 4;
		floatY = y << 4;
		
		// Any animDelay set in the cases above is replaced here by animSpeed. Only mSPIDER and
		// mCRIT set animSpeed in this method, so other types start with whatever animSpeed the
		// instance already held.
		animDelay = animSpeed;
	}

	/**
	 * Runs one frame. It works out the slow-down shift, an off-screen flag, which Player to test
	 * and whether that player overlaps this monster, then runs the branch for myType. Moves are
	 * added to floatX and floatY as speed >> slowMoFactor, so factor 3 slows a ySpeed of 64 from
	 * four pixels to half a pixel per frame. Sound, shot and death requests are left in the flag
	 * fields.
	 */
	public void update(TileMap myWorld, Player myPlayer, Player myPlayer2, int displayW) {
		int slowMoFactor = 0;
		int tx, ty;
		Player tmpPlayer;
		
		// The shift is the larger of the world's slow-motion and slow-monster factors, and never
		// below 0.
		if (myWorld.slowMoFactor > slowMoFactor) slowMoFactor = myWorld.slowMoFactor;
		if (myWorld.slowMonsterFactor > slowMoFactor) slowMoFactor = myWorld.slowMonsterFactor;

		boolean offScreen = false;
		// offScreen is true when the monster is more than w pixels left of the view, more than w
		// past its right edge, or below y 160. It is used below to skip some sounds, effects and
		// screen shakes.
		if (x <= myWorld.worldOffsetX - w) offScreen = true;
		if (x > myWorld.worldOffsetX + myWorld.displayW + w) offScreen = true;
		if (y > 160) offScreen = true;

		// get closest player for check and collisions
		if (!myWorld.isCOOP) {
			// single player
			tmpPlayer = myPlayer;
			
		} else {
			// coop
			switch (gotPlayerId) {
				case 1:
					// always targets player 1
					tmpPlayer = myPlayer;
					break;
				case 2:
					// always targets player 2
					tmpPlayer = myPlayer2;
					break;
					
				default:
					// no specific target, pick the closest player or the one we collide with
					int p1x = Math.abs(myPlayer.x - x);
					int p1y = Math.abs(myPlayer.y - y);
					
					int p2x = Math.abs(myPlayer2.x - x);
					int p2y = Math.abs(myPlayer2.y - y);

					if (((p2x << 1) + p2y) < ((p1x << 1) + p1y)) {
						tmpPlayer = myPlayer2;
					} else {
						tmpPlayer = myPlayer;
					}
					
					// A living player that already overlaps the monster overrides the distance
					// choice, player 1 first when both overlap.
					if (checkHitPlayer(myPlayer.x, myPlayer.y) && !myPlayer.Died) {
						tmpPlayer = myPlayer;
					} else if (checkHitPlayer(myPlayer2.x, myPlayer2.y) && !myPlayer2.Died) {
						tmpPlayer = myPlayer2;
					}

					break;
			}
		}
		
		boolean hitPlayer = false;
		// A dead player, or one with onMovingOffscreen set, never counts as touched.
		if (!tmpPlayer.Died && !tmpPlayer.onMovingOffscreen) hitPlayer = checkHitPlayer(tmpPlayer.x, tmpPlayer.y);
		
		// hitByBullet sets wasHit to 2, so the hit state lasts two updates.
		if (wasHit > 0) wasHit--;
		
		switch (myType) {
			case mGHOUL:
				// follows the player horizontally while bobbing up and down

				switch (aiState) {
					case 0:
					
						// Moves toward player 1 at one pixel per frame. It goes right when the
						// player is past x + w - 2, goes left when the player's x + 14 is still
						// short of x, and stops in between.
						if (myPlayer.x > (x + w)-2) { 
							xSpeed = 16;
							myDirection = 1;
						} else if (myPlayer.x + 14 < x) {
							xSpeed = -16;
							myDirection = -1;
						} else {
							xSpeed = 0;
						}

						if (myDirection > 0) {
							yOffset = 0;
						} else {
							yOffset = 16;
						}
						
						doHorizontal(myWorld, tmpPlayer);
						if (hitPlayer) tmpPlayer.hit(this, myWorld);

						// With a reset value of 64 and steps of 16 >> slowMoFactor, the frame
						// advances on every fifth update at full speed and every 33rd at factor 3.
						// From factor 5 the step is 0 and the animation stops.
						if (animDelay > 0) {
							animDelay -= 16 >> slowMoFactor;
						} else {
							animDelay = 64;
							
							xOffset += 16;
							if (xOffset > 80) xOffset = 48;
						}
						
						// Alternates between chasing until aiCountDown runs out and a pause in
						// state 1 that counts down from 16, after which the next chase counts down
						// from 32.
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							aiState = 1;
							aiCountDown = (1 << 4);
						}
						
						break;
						
					case 1:
						// wait a bit
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							aiState = 0;
							aiCountDown = (2 << 4);
						}
						break;
				}
				
				// The bob runs in every state and ignores slowMoFactor: ySpeed swings by 2 per
				// frame between -18 and 18.
				ySpeed += yIncrease;
				if (ySpeed < -16) {
					yIncrease = 2;
				} else if (ySpeed > 16) {
					yIncrease = -2;
				}
				floatY += ySpeed;
				y = floatY >> 4;
				
				tx = (x + (w >> 1)) >> 4;
				
				if (x + w < myWorld.worldOffsetX) died = true;
				
				break;
	
			case mPLATFORM:
				// The platform switches on once player 1 holds at least myWorld.continueCount
				// coins. yOffset 151 selects the active frame, and aiCountDown then climbs by 2 up
				// to 16.
				if (aiState == 0 && myPlayer.coins >= myWorld.continueCount) {
					aiState = 1;
					yOffset = 151;
					aiCountDown=2;
				} else if (aiState == 1) {
					if (aiCountDown < 16) aiCountDown+=2;
				}
				
				// Carries player 1 only. The player must overlap horizontally, have feet (y + 16)
				// no lower than 8 pixels below the top, be no more than 17 pixels above it, and
				// not be moving up. The player is then snapped so the feet rest on y.
				if (myPlayer.x + 12 > x && myPlayer.x < x + w - 4) {
					if (myPlayer.y+(16) <= y+8 && (myPlayer.y >= y-17)) {
						if (myPlayer.ySpeed >= 0) {
							myPlayer.onGround = true;
							
							myPlayer.y = y - 16;
							myPlayer.floatY = myPlayer.y << 4;
							
							myPlayer.ySpeed = 0;
							
							// onTransporter grows by 2 per frame, up to 32, while the standing
							// player is alive and nearly still, with xSpeed strictly between -16
							// and 16.
							if (myPlayer.xSpeed > -16 && myPlayer.xSpeed < 16 && !myPlayer.Died && myPlayer.onTransporter < 32) {
								myPlayer.onTransporter+=2;
							}
						}
					}
				}
				break;
				
			case mSPIDER:
				switch (aiState) {
					case 0:
						// dropping down
						if (animDelay > 0) {
							animDelay--;
						} else {
							animDelay = 2;
							xOffset += xOffsetAdd;
							if (xOffset >= 124) {
								xOffsetAdd = -16;
							} else if (xOffset <= 92) {
								xOffsetAdd = 16;
							}
						}
						
						floatY += ySpeed >> slowMoFactor;
						
						y = floatY >> 4;
		
						tx = (x + 8) >> 4;
						ty = (y + h) >> 4;
		
				        // Lands when the tile under the spider's middle and bottom edge is solid.
				        // y snaps to the top of that tile less the new height 12, so a bottom edge
				        // at 100 gives ty 6 and y 84.
				        if (myWorld.isSolid(tx, ty)) {
				        	int c = 3; while(--c >= 0) {
				        		myCanvas.fxAdd(x + (myCanvas.getRandom(16) - 4), y + (myCanvas.getRandom(8) - 4), FX.fEXPLODESMOKE, 0);
				        	}
				        	doLandSound = true;
				        	
							w = 16;
							h = 12;
							y = (ty << 4)-h;
							aiState = 1;
							

							xOffset = 156;
							yOffset = 177;
							animDelay = 0;
							// Whether worldAge is a multiple of 16 decides which way the turning
							// frames start.
							if (myWorld.worldAge % 16 == 0) xOffsetAdd = 16; else xOffsetAdd = -16;
				        }
				        if (y > 160) died = true;
						break;
						
					case 1:
						// landed, turn around and shoot
						doGravity(myWorld);
						if (animDelay > 0) {
							animDelay -= 16 >> slowMoFactor;
						} else {
							// With 128 and steps of 16, a step comes every ninth update at full
							// speed. Each step lands on 140, 156 or 172 and fires one bSMALLBALL
							// with direction -1, 0 or 1 to match, bouncing between 140 and 172.
							animDelay = 128;
							xOffset += xOffsetAdd;
							switch (xOffset) {
								case 140:
									myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bSMALLBALL, x, y + 1, -1);
									break;
								case 156:
									myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bSMALLBALL, x, y + 1, 0);
									break;
								case 172:
									myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bSMALLBALL, x, y + 1, 1);
									break;
							}
							
							if (xOffset >= 172) {
								xOffset = 172;
								xOffsetAdd = -16;
							} else if (xOffset <= 140) {
								xOffset = 140;
								xOffsetAdd = 16;
							}
						}
						break;
				}

				break;
				
			case mPICKUP:
				switch(subType) {
					case PICKUP_HEART:
						// The heart's frame steps by 8 from 96 to 120 and wraps, one step every
						// third update at full speed.
						if (animDelay > 0) {
							animDelay -= 16 >> slowMoFactor;
						} else {
							animDelay = 32;
							
							xOffset += 8;
							if (xOffset > 120) xOffset = 96;
						}

						// Falls with doGravity until touched, then gives its reward once, jumps to
						// player 1's height and floats up. A ySpeed of -64 shrinking by 8 per
						// frame moves 64 + 56 + ... + 8 = 288 sixteenths, 18 pixels, over 8 frames
						// before the 48-frame hold in state 2.
						if (aiState == 0) {
							doGravity(myWorld);
							if (hitPlayer) {
								tmpPlayer.addLife(this);
								
								y = myPlayer.y;
								floatY = y << 4;
								ySpeed = -64;
								aiState = 1;
							}
						} else if (aiState == 1) {
							floatY += ySpeed;
							y = floatY >> 4;
							
							if (ySpeed < 0) {
								ySpeed += 8;
							} else {
								doMoveSound = true;
								
								aiCountDown = 48;
								aiState = 2;
							}
							
						} else {
							// stays there
							if (aiCountDown > 0) {
								aiCountDown--;
							} else {
								died = true;
							}
						}
						break;
						
					case PICKUP_AMMO:
						if (animDelay > 0) {
							animDelay -= 16 >> slowMoFactor;
						} else {
							// The ammo frame blinks: at full speed xOffset 107 shows for 2 updates
							// and 96 for 4.
							if (xOffset == 96) {
								xOffset = 107;
								animDelay = 16;
							} else {
								xOffset = 96;
								animDelay = 48;								
							}
						}

						if (aiState == 0) {
							doGravity(myWorld);
							if (hitPlayer) {
								tmpPlayer.addAmmo(this);
								
								y = myPlayer.y;
								floatY = y << 4;
								ySpeed = -64;
								aiState = 1;
							}
						} else if (aiState == 1) {
							floatY += ySpeed;
							y = floatY >> 4;
							
							if (ySpeed < 0) {
								ySpeed += 8;
							} else {
								doMoveSound = true;
								
								aiCountDown = 48;
								aiState = 2;
							}
							
						} else {
							// stays there
							if (aiCountDown > 0) {
								aiCountDown--;
							} else {
								died = true;
							}
						}
						break;
				}
				// This countdown runs every frame in all three states, on top of the state 2
				// countdown, and ends the pickup when it reaches 0.
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					died = true;
				}				
				break;
				
			case mGHOST:
	
				switch (aiState) {
					case 0:
						// State 0 moves up one pixel per frame (16 sixteenths) until y reaches 96.
						// y is read before floatY changes, so it trails floatY by one frame.
						y = floatY >> 4;
						if (y > 96) {
							floatY -= 16;
						} else {
							aiState = 1;
							ySpeed = -16;
							if (myPlayer.x < x) {
								myDirection = -1;
								xSpeed = 0;
								xOffset = 0;
							} else {
								myDirection = 1;
								xSpeed = 0;
								xOffset = 16;
							}
						}	
						
						break;
						
					case 1:
						if (hitPlayer) myPlayer.hit(this, myWorld);
						
						// Bounces: ySpeed grows by 8 per frame up to 48, and when y passes 96 the
						// ghost is put back at 96 with ySpeed -48. Meanwhile xSpeed builds by 4 up
						// to 32 toward myDirection, two pixels per frame.
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
						
						if (ySpeed < 48) ySpeed += 8;
						
						if (y > 96) {
							y = 96;
							floatY = y << 4;
							
							ySpeed = -48;
						}
						
						if (myDirection > 0) {
							if (xSpeed < 32) xSpeed += 4;
						} else {
							if (xSpeed > -32) xSpeed -= 4;
						}
						
						floatX += xSpeed >> slowMoFactor;
						x = floatX >> 4;
						
						// if it left the screen, kill it
						if (x < myWorld.worldOffsetX - w || x > myWorld.worldOffsetX + myWorld.displayW) died = true;
						
						break;
						
					case 2:
						// died
						xOffset += 6;
						if (xOffset > 30) died = true;
						y--;
						break;
				}
	
				tx = (x + (w >> 1)) >> 4;

				if (x + w < myWorld.worldOffsetX) died = true;
				
				break;
	
			case mSTONE:
				// The stone removes its own cTILE before moving and writes it again after landing,
				// so the map cell follows it. It only hurts player 1 while falling faster than 20.
				if (subType == 0) {
					if (wasHit > 0) {
						yOffset = 142;
					} else {
						yOffset = 126;					
					}
					
					if (onGround) myWorld.put(x >> 4, y >> 4, 1, 1, TileMap.cEMPTY);
	
					doGravity(myWorld);
					if (ySpeed > 20 && hitPlayer) myPlayer.hit(this, myWorld);
	
					if (onGround) myWorld.put(x >> 4, y >> 4, 1, 1, TileMap.cTILE);
					
				} else if (subType == 1) {
					// pushed away once the player stands against it in cover
					switch (aiState) {
						case 0:
							if (onGround) myWorld.put(x >> 4, y >> 4, 1, 1, TileMap.cEMPTY);
							
							doGravity(myWorld);

							// aiCountDown is lowered only on frames where player 1 touches the
							// stone while in cover. At 0 the stone slides with xSpeed 64 in the
							// player's facing direction.
							if (hitPlayer && myPlayer.inCover) {
								if (aiCountDown > 0) {
									aiCountDown--;
								} else {
									aiState = 1;
									if (myPlayer.myDirection > 0) {
										xSpeed = 64;
									} else {
										xSpeed = -64;										
									}
								}
							}
							
							// Once the slide has started the cell is not rewritten, so the old
							// cell stays empty.
							if (aiState != 1) {
								if (onGround) myWorld.put(x >> 4, y >> 4, 1, 1, TileMap.cTILE);
							}
							break;
	
						case 1:
							// The slide ignores slowMoFactor and loses 4 per frame: 64 + 60 + ...
							// + 4 is 544 sixteenths, 34 pixels over 16 frames. The tile is then
							// written at the column under the stone's middle.
							floatX += xSpeed;
							x = floatX >> 4;
							
							if (xSpeed > 0) {
								xSpeed -= 4;
							} else if (xSpeed < 0) {
								xSpeed += 4;
							} else {
								aiState = 2;
								doShoot = true;
								
								myWorld.put(((x + 8) >> 4), y >> 4, 1, 1, TileMap.cTILE);							
							}
							break;
					}
					
				}
	
				if (subType != 2) {
					tx = (x + (w >> 1)) >> 4;
				}
				
				if (x + w < myWorld.worldOffsetX) died = true;
				
	
				break;
				
			case mSKULLS:
				switch (aiState) {
					case 0:
						// rise up
						if (animDelay > 0) {
							animDelay -= 16 >> slowMoFactor;
						} else {
							animDelay = 148;
							xOffset += 16;
							if (myDirection > 0) {
								if (xOffset > 48) {
									if (subType == 0) {
										xOffset = 0;
										yOffset = 0;
									} else {
										xOffset = 112;
										yOffset = 80;
									}
									aiState = 1;
								}
							} else if (xOffset > 112) {
								if (subType == 0) {
									xOffset = 0;
									yOffset = 16;
								} else {
									xOffset = 112;
									yOffset = 96;
								}
								aiState = 1;
							}
						}
						
						if (aiState == 1) {
							xOffset = myCanvas.getRandom(3) << 4;
							if (xOffset == 32) xOffsetAdd = -16; else xOffsetAdd = 16;
							if (subType == 1) xOffset += 112;
						}
						
						tx = (x + (w >> 1)) >> 4;
						break;
						
					case 1:
						// walk towards the player
						if (myWorld.worldAge % 16 == 0) {
							if (myPlayer.x > x) {
								xSpeed = 8;
								myDirection = 1;
							} else if (myPlayer.x < x) {
								xSpeed = -8;
								myDirection = -1;
							}
						}
						
						if (animDelay > 0) {
							animDelay -= 16 >> slowMoFactor;
						} else {
							animDelay = 96;
							// Walk frames bounce between 0 and 32, or between 112 and 144 for
							// subtype 1. This relies on xOffset landing exactly on those values,
							// as it does from the start frames set when state 1 began.
							xOffset += xOffsetAdd;
							if (subType == 0) {
								if (xOffset == 32) {
									xOffsetAdd = -16;
								} else if (xOffset == 0) {
									xOffsetAdd = 16;
								}
							} else if (xOffset == 144) {
								xOffsetAdd = -16;
							} else if (xOffset == 112) {
								xOffsetAdd = 16;
							}
						}
						
						if (subType == 0) {
							if (myDirection > 0) {
								yOffset = 0;
							} else {
								yOffset = 16;
							}
						} else if (myDirection > 0) {
							yOffset = 80;
						} else {
							yOffset = 96;
						}
						
						doGravity(myWorld);
						doHorizontal(myWorld, tmpPlayer);
						if (hitPlayer) tmpPlayer.hit(this, myWorld);
						break;
				}
				
				if (x + w < myWorld.worldOffsetX) died = true;
				break;
				
		case mSKULLBAT:
				switch (aiState) {
					case 0: // fly up to the target height
						// While below targetY the bat gains 8 upward per frame, up to 64 (four
						// pixels per frame). Once at or above it, an upward speed bleeds off by 8,
						// and when it reaches 0 the bat switches to the 32-frame hover.
						if (y > targetY) {
							if (ySpeed > -64) ySpeed -= 8;
						} else {
							if (ySpeed < 0) {
								ySpeed += 8;
								if (ySpeed >= 0) {
									ySpeed = 0;
									yIncrease = 2;
									aiCountDown = (2 << 4);
									aiState = 1;
								}
							}
						}
						
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
						
						if (ySpeed < -32) {
							xOffset = 132;
						} else if (ySpeed > 16) {
							xOffset = 180;
						} else {
							xOffset = 156;
						}
						break;
						
					case 1: // wait a bit
						// The same bob as the ghoul, between -18 and 18, but here the move is
						// slowed by slowMoFactor.
						ySpeed += yIncrease;
						if (ySpeed < -16) {
							yIncrease = 2;
						} else if (ySpeed > 16) {
							yIncrease = -2;
						}
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
	
						if (ySpeed < -8) { 
							xOffset = 132;
						} else if (ySpeed > 8) { 
							xOffset = 180;
						} else { 
							xOffset = 156;
						}

						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							aiState = 2;
							// fireDelay 4 puts the first bROCKET on the second update of state 2.
							fireDelay = 4;

							aiCountDown = 4;
						}
						break;
						
					case 2: // shoot, alternating sides
						// Fires five bROCKET bullets. aiCountDown runs 4, 3, 2, 1, 0: even counts
						// fire from x and odd ones from x + 17, five updates apart at full speed
						// (64 in steps of 16). After the fifth shot it drops to -1 and the bat
						// leaves.
						if (fireDelay > 0) {
							fireDelay -= 16 >> slowMoFactor;
						} else {
							if (aiCountDown % 2 == 0) {
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bROCKET, x, y+13, 10);
								xOffset = 156;
								yOffset = 210;								
							} else {
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bROCKET, x+17, y+13, 10);
								xOffset = 132;
								yOffset = 210;
							}
							
							fireDelay = (1 << 6);
	
							aiCountDown--;
							if (aiCountDown < 0) {
								aiState = 3;
								// ySpeed 24 makes it dip briefly before state 3 turns it upward by
								// 8 per frame, up to -96.
								ySpeed = 24;
							}
						}
						break;
						
					case 3: // flies off screen
						if (ySpeed > -96) ySpeed -= 8;
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
						if (ySpeed < -32) { 
							xOffset = 132;
						} else if (ySpeed > 8) { 
							xOffset = 180;
						} else { 
							xOffset = 156;
						}
						
						if (y < -h) died = true;
						break;
						
					default:
						break;
				}
				
				// Both fGUNSMOKE effects are added on any frame the bat moves up.
				if (ySpeed < 0) {
					myCanvas.fxAdd(x, y+17, FX.fGUNSMOKE, 0);
					myCanvas.fxAdd(x+18, y+17, FX.fGUNSMOKE, 0);					
				}
				
				break;
				
			case mSMALLTURRET:
				// wobble sideways around the start position
				if (myWorld.worldAge % 4 < 2) {
					// Shifts the history one slot every other pair of frames. myParts[1..39] hold
					// older offsets for drawing. The loop starts at 39 so that index 39 is the
					// highest written.
					int c = 39;
					while (--c >= 0) myParts[c + 1] = myParts[c];
					
					// The offset drifts by getRandom(3) - 1 and is pulled back to -2 when below
					// -4, or to 2 when above 4. x adds one more jitter of the same size around
					// startX.
					myParts[0] = myParts[0] + (myCanvas.getRandom(3) - 1);
					if (myParts[0] < -4) {
						myParts[0] = -2;
					} else if (myParts[0] > 4) {
						myParts[0] = 2;
					}
					
					x = startX + (myParts[0] + myCanvas.getRandom(3) - 1);
					floatX = x << 4;
				}
				
				switch (aiState) {
					case 0:
						// Eases toward pixel row 102: the speed is half the remaining pixels, in
						// sixteenths, capped at 64. From y -20 it moves 4 pixels per frame; from y
						// 96 the speed is 48, so y reaches 99 and is clamped to 98.
						ySpeed = ((102 - y) >> 1) << 4;
						if (ySpeed > 64) ySpeed = 64;
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
						
						if (y >= 98) {
							y = 98;
							floatY = y << 4;
							
							aiState = 1;
							ySpeed = 0;
							yIncrease = -2;
							
							aiCountDown = 2;
							// fireDelay 608 puts the first bROCKET on the 39th update at full
							// speed, then 512 spaces the next one 33 updates later. aiCountDown 2
							// means two shots before state 2.
							fireDelay = (608);
						}
						break;
						
					case 1:
						// This bob ignores slowMoFactor.
						ySpeed += yIncrease;
						if (ySpeed < -16) {
							yIncrease = 2;
						} else if (ySpeed > 16) {
							yIncrease = -2;
						}
						floatY += ySpeed;
						y = floatY >> 4;

						if (fireDelay > 0) {
							fireDelay -= 16 >> slowMoFactor;
						} else {
							myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bROCKET, x + 8, y + 5, myDirection);
							doShoot = true;
							
							fireDelay = 512;
							
							aiCountDown--;
							if (aiCountDown <= 0) {
								// After a 32-frame wait in state 2, state 3 gains 8 upward per
								// frame up to 128 and dies once the turret is fully above the top.
								ySpeed = -4;
								aiState = 2;
								aiCountDown = 32;
							}
						}
						break;
						
					case 2:
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							aiState = 3;
						}
						break;
						
					case 3:
						// exits stage
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
						if (ySpeed > -128) ySpeed -= 8;
						
						if (y < -h) died = true;
						
						break;
						
					case 999:
						// Reached through hitByBullet; the turret adds four fDEBRIMONSTER effects,
						// shakes the world and dies on this update.
						int c = 4;	
						while(--c >= 0) myCanvas.fxAdd(x, y, FX.fDEBRIMONSTER, 9);
						
						myWorld.worldShake = 16;
						died = true;
						break;
				}
				
				break;
				
			case mBEEZ:
				// The frame row follows which side player 1 is on, and frames step every third
				// update between 0 and 32.
				if (myPlayer.x >= x) {
					yOffset = 160;
				} else if (myPlayer.x < x) {
					yOffset = 144;
				}

				if (animDelay > 0) {
					animDelay--;
				} else {
					animDelay = 2;
					xOffset += xOffsetAdd;
					if (xOffset == 32) {
						xOffsetAdd = -16;
					} else if (xOffset == 0) {
						xOffsetAdd = 16;
					}
				}
				
				// aiState 2 skips the vertical chase.
				if (aiState != 2) {
					if (myPlayer.y > y) {
						if (ySpeed < 16) ySpeed += 8;
					} else {
						if (myPlayer.y < y+24) {
							if (ySpeed > -16) ySpeed -= 8;
						}
					}
					floatY += ySpeed >> slowMoFactor;
					y = floatY >> 4;
				}
				
				// Moving up, the bee tests the tile at its top edge and is pushed just below it;
				// otherwise it tests the tile at its bottom and is placed on top. Either way
				// ySpeed is reversed, so the bee bounces. Rising at y 37 with row 2 solid puts it
				// at y 48.
				targetX = (x + 8) >> 4;
						
				if (ySpeed < 0) {
					targetY = y >> 4;
					if (myWorld.isSolid(targetX, targetY)) {
						y = (targetY << 4) + 16;
						floatY = y << 4;
						
						ySpeed = -ySpeed;
					} 
				} else  {
					targetY = (y + h) >> 4;
					if (myWorld.isSolid(targetX, targetY)) {
						y = (targetY << 4) - h;
						floatY = y << 4;
						
						ySpeed = -ySpeed;
					}
				}

				switch (aiState) {
					case 0:
						// wait until the player gets near
						if (myPlayer.x > x - 160 && myPlayer.x < x + 160) {
							aiState = 1;
							animDelay = 2;
							doMoveSound = true;
						}
						break;
						
					case 1:
						if (myPlayer.myDirection <= 0 && myPlayer.x >= (x - 48)) {
							if (myPlayer.myDirection < 0 || myPlayer.x > (x + 48)) {
								myDirection = 1;
							}
						} else { 
							myDirection = -1;
						}
						
						// Keeps ahead of where player 1 faces. When the player faces right, the
						// bee accelerates right unless it is already more than 64 pixels to the
						// right, and the reverse when the player faces left. Speed is capped at
						// 16, one pixel per frame.
						if (myPlayer.myDirection > 0) {
							if (myPlayer.x < x - 64) {
								if (xSpeed > -16) xSpeed -= 8;
							} else {
								if (xSpeed < 16) xSpeed += 8;
							}
						} else {
							if (myPlayer.x > x + 64) {
								if (xSpeed < 16) xSpeed += 8;
							} else {
								if (xSpeed > -16) xSpeed -= 8;
							}
						}
						
						floatX = floatX + (xSpeed >> slowMoFactor);
						x = floatX >> 4;
						
						// Horizontal collision mirrors the vertical one, testing the tile row 8
						// pixels below the bee's top.
						targetY = (y + 8) >> 4;
						if (xSpeed < 0) {
							targetX = x >> 4;
							if (myWorld.isSolid(targetX, targetY)) {
								x = (targetX << 4) + 16;
								floatX = x << 4;
								
								xSpeed = -xSpeed;
							} 
						} else  {
							targetX = (x + w) >> 4;
							if (myWorld.isSolid(targetX, targetY)) {
								x = (targetX << 4) - w;
								floatX = x << 4;
								
								xSpeed = -xSpeed;
							}
						}
						
						// A bBEEBALL comes every 49 updates (768) in worlds below 4 and every 25
						// (384) after. It is fired in myDirection even off screen, but doShoot is
						// only raised on screen.
						if (fireDelay > 0) {
							fireDelay -= 16 >> slowMoFactor;
						} else {
							if (myWorld.world < 4) {
								fireDelay = 768;
							} else {
								fireDelay = 384;
							}
							if (myDirection > 0) {
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bBEEBALL, x + 8, y + 11, 1);
							} else {
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bBEEBALL, x, y + 11, -1);
							}

							if (!offScreen) doShoot=true;
						}
						
						break;
						
					case 2:
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							if (myDirection > 0) {
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bBEEBALL, x+8, y+12, 1);
							} else {
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bBEEBALL, x, y+12, -1);
							}
							aiState = 1;
							
							doMoveSound = true;
						}
						break;
						
					default:
						break;
				}
				
				if (x+w < myWorld.worldOffsetX) died = true;

				break;
				
			case mDEBRIPARTICLE:
				// Dies once its top-left point is inside a solid tile. Gravity adds 8 per frame up
				// to 96, six pixels per frame.
				floatY += ySpeed >> slowMoFactor;
				y = floatY >> 4;
				
				tx = x >> 4;
				ty = y >> 4;
		        if (myWorld.isSolid(tx, ty)) died = true;       	
		        
				if (ySpeed < 96) ySpeed += 8;
				floatX += xSpeed >> slowMoFactor;
				x = floatX >> 4;
				
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					aiCountDown = 3;
					myCanvas.fxAdd(x, y, FX.fEXPLODESMALL, 0);
				}
				
				// Here energy is the remaining lifetime in frames.
				if (energy > 0) {
					energy--;
				} else {
					died = true;
				}
				break;
				
			case mSCENERY:
				switch (subType) {
					// for shaking scenery
					case 1:
						switch (aiState) {
							case 0:
								// Loses one energy on each frame the world shakes and stores it in
								// world3StoneEnergy, so the value survives re-init. Below 8 it
								// adds fEXPLODESMOKE effects; at 0 it starts to tip over in state
								// 2.
								if (myWorld.worldShake > 0) {
									energy--;
									if (energy <= 0) {
										aiState = 2;
										aiCountDown = 0;
										animDelay = 4;
										doExplodeSound = true;
										xIncrease = 1;
										w = 31;
										h = 48;
									}
									if (energy < (8)) {
										myCanvas.fxAdd(x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), FX.fEXPLODESMOKE, 0);
									}
									
									myWorld.world3StoneEnergy = energy;
								}
								break;
								
							case 2:
								myWorld.world3StoneEnergy = 0;
								
								myWorld.worldShake = 16;
								
								// The tilt steps every fifth update and speeds up: rotation falls
								// by 1, then 2, then 3, and so on. It passes -50 on the tenth step
								// (total 55), is clamped there, and ends in state 3.
								if (animDelay > 0) {
									animDelay--;
								} else {
									myCanvas.fxAdd(x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), FX.fEXPLODESMOKE, 0);
													
									rotation-=xIncrease;
									if (xIncrease < 16) xIncrease++;
									
									
									animDelay = (1 << 2);
									if (rotation <= -50) {
										rotation = -50;
										aiState = 3;
										doLandSound = true;
									}
								}
								break;
						}
							
						// Follows the world's shake offset on both axes from its start point.
						x = startX + myWorld.shakeR;
						y = startY + myWorld.shakeR;
						break;
						
					case 4:
						if (!offScreen) {
							myCanvas.fxAdd(x + 1 + myCanvas.getRandom(3), y, FX.fTORCHSMOKE, 0);
						}
						break;
						
					case 5:
						switch (aiState) {
							case 0:

								// On every 64th world frame, if worldRandomValue is above 76, the
								// statue loses one energy and stores it back. At 0 it moves to
								// state 1 and fires a bENERGYBALL on every update from then on.
								// Subtypes 6 and 7 work the same on their own fields, but without
								// doExplodeSound.
								if (myWorld.worldAge % 64 == 0) {
									if (myWorld.worldRandomValue > 76) {
										energy--;
										if (energy <= 0) {
											aiState = 1;
											aiCountDown = 0;
											doExplodeSound = true;
										}
										
										myWorld.world2StatueEnergy1 = energy;
									}
								}
								break;
								
							case 1:
								myCanvas.fxAdd(x + 2, y-80, FX.fENERGYLIGHT, 0);
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bENERGYBALL, x, y - 17, 0);
								break;
						}
						break;
						
					case 6:
						switch (aiState) {
							case 0:

								if (myWorld.worldAge % 64 == 0) {
									if (myWorld.worldRandomValue > 76) {
										energy--;
										if (energy <= 0) {
											aiState = 1;
											aiCountDown = 0;
										}
										
										myWorld.world2StatueEnergy2 = energy;
									}
								}
								break;
								
							case 1:
								myCanvas.fxAdd(x + 2, y-80, FX.fENERGYLIGHT, 0);
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bENERGYBALL, x, y - 17, 0);
								break;
						}
						break;
						
					case 7:
						switch (aiState) {
							case 0:

								if (myWorld.worldAge % 64 == 0) {
									if (myWorld.worldRandomValue > 76) {
										energy--;
										if (energy <= 0) {
											aiState = 1;
											aiCountDown = 0;
										}
										
										myWorld.world2StatueEnergy3 = energy;
									}
								}
								break;
								
							case 1:
								myCanvas.fxAdd(x + 2, y-80, FX.fENERGYLIGHT, 0);
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bENERGYBALL, x, y - 17, 0);
								break;
						}
						break;
				}
				
				break;

			case mCRIT:
				switch (aiState) {
					case 0:
						// Re-aims toward player 1 on every 16th world frame at one pixel per
						// frame, and on the ground it hops with ySpeed -16 when getRandom(128) is
						// above 120.
						if (myWorld.worldAge % 16 == 0) {
							if (myPlayer.x > x) { 
								xSpeed = 16;
								myDirection = 1;
							} else if (myPlayer.x < x) {
								xSpeed = -16;
								myDirection = -1;
							}
						}
				
						doGravity(myWorld);
						doHorizontal(myWorld, myPlayer);
						
						if (onGround) {
							if (myCanvas.getRandom(128) > 120) ySpeed = -16;
						}
						
						if (animDelay > 0) {
							animDelay--;
						} else {
							animDelay = (2);
							
							if (xOffset == 50) {
								xOffset = 74;
							} else {
								xOffset = 50;
							}
						}
						
						// x is clamped inside the map: MAPWIDTH tiles of 16 pixels, minus its own
						// width.
						if (x < 0) x = 0;
						if (x > ((TileMap.MAPWIDTH << 4) - w)) x = ((TileMap.MAPWIDTH << 4) - w);
						
						// A touch only hurts on frames where getRandom(64) is above 48.
						if (hitPlayer) {
							if (myCanvas.getRandom(64) > 48) myPlayer.hit(this, myWorld);
						}
						
						break;
						
					case 200:
						// knocked back by a bullet, spin until landing
						rotation += xSpeed;
		
						doGravity(myWorld);
						doHorizontal(myWorld, myPlayer);
						
						if (onGround) {
							rotation = 0;
							aiState = 0;
						}
						
						break;
				}
	
				if (x + w < myWorld.worldOffsetX) died = true;
	
				break;
	
			case mTURRITHING:
				switch (aiState) {
					case 0:
						// Wakes once player 1's x is past the point 96 pixels to its left.
						if (myPlayer.x > x - 96) {
							aiState = 1;
							animDelay = (2);
							doMoveSound = true;
							xSpeed = 0;
						}
						break;
					case 1: // pop up
						if (animDelay > 0) {
							animDelay--;
						} else {
							animDelay = (2);
							// The pop-up frames run from 48 to 128 in steps of 16, one every third
							// update, and passing 112 starts the pulse.
							xOffset += 16;
							if (xOffset > 112) {
								aiState = 2;
								aiCountDown = (2);
							}
						}
						break;
					case 2: // pulse for a bit
						if (animDelay > 0) {
							animDelay--;
						} else {
							animDelay = (2);
							// Pulses between 112 and 128 until aiCountDown 2 reaches 0, which
							// takes four steps.
							if (xOffset == 128) {
								xOffset = 112;
							} else {
								xOffset = 128;
								
								aiCountDown--;
								if (aiCountDown == 0) aiState = 3;
							}
						}
						break;
						
					case 3: // spin around
						doGravity(myWorld);
						
						// If it already faces the player it goes straight to tracking. Otherwise
						// it shows turning frame 160 once, then faces the player's side.
						if ((myPlayer.x < x && myDirection < 0) || (myPlayer.x > x+16 && myDirection > 0)) {
							aiState = 4;
						} else {
							if (animDelay > 0) {
								animDelay--;
							} else {
								animDelay = (2);
								if (xOffset != 160) {
									xOffset = 160;
								} else {
									if (myPlayer.x < x) {
										xOffset = 128;
										aiState = 4;
										myDirection = -1;
									} else {
										xOffset = 176;
										aiState = 4;
										myDirection = 1;
									}
								}
							}
						}
						break;
						
					case 4: // tracking
						doGravity(myWorld);
						// Fires a bBEEBALL every 25 updates (384) at full speed and shows xOffset
						// + 16 for three updates before returning to the facing frame.
						if (fireDelay > 0) {
							fireDelay -= 16 >> slowMoFactor;
						} else {
							fireDelay = 384;
							xOffset += 16;
							animDelay = 2;
							
							if (!offScreen) doShoot = true;
							
							myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bBEEBALL, x, y+4, myDirection);
						}

						if (animDelay > 0) {
							animDelay--;
						} else {
							if (myDirection < 0) {
								xOffset = 128;
							} else {
								xOffset = 176;
							}
						}
						
						// If the player gets behind it, it turns again through state 3.
						if ((myPlayer.x < x && myDirection > 0) || (myPlayer.x > x+16 && myDirection < 0)) {
							aiState = 3;
							animDelay = 2;
						}
						break;
						
					case 5: // reset
						xOffset = 48;
						yOffset = 160;
						aiState = 1;
						animDelay = 2;
						xSpeed = 0;
						break;
				}
	
				if (x + w < myWorld.worldOffsetX) died = true;
	
				break;
	
			case mFLOORJUMPER:
				switch (aiState) {
					case 0:
						// Triggers when player 1 comes within 64 pixels to its left, less
						// getRandom(16). The launch speed is -(32 + getRandom(32)), and targetY is
						// 16 plus getRandom(24) pixels above the start.
						if (myPlayer.x > x - (64) + myCanvas.getRandom(16)) {
							aiState = 1;
							ySpeed = -(32 + myCanvas.getRandom(32));
							yIncrease = 8;
							startY = y;
							
							targetY = y - (16 + myCanvas.getRandom(24));
	
							if (!offScreen) doMoveSound = true;
							myWorld.worldShake = 2;
							myCanvas.fxAdd(x, y, FX.fEXPLODE, 0);
							myCanvas.fxAdd(x, y, FX.fEXPLODESMOKE,0);
						}
						break;
						
					case 1:
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
						
						// Acts like a spring around targetY: yIncrease is 8 downward while above
						// it and 8 upward while below.
						ySpeed += yIncrease;
						if (y < targetY) {
							yIncrease = 8;
						} else if (y > targetY) {
							yIncrease = -8;
						}
						
						// Coming back down to startY relaunches it with a new random speed.
						if (y >= startY && ySpeed > 0) {
							y = startY;
							ySpeed = -(32 + myCanvas.getRandom(32));
							yIncrease = 8;
							if (!offScreen) doMoveSound = true;

						}
						
						if (animDelay > 0 ) {
							animDelay--;
						} else {
							// Frames alternate between 60 and 76 every ninth update.
							animDelay = 8;
							xOffset += 16;
							if (xOffset > 76) {
								xOffset =60; 
							}
						}
						
						if (hitPlayer) myPlayer.hit(this, myWorld);
						break;
				}
			
				if (x + w < myWorld.worldOffsetX) died = true;
	
				break;
	
			case mBITS:
				switch (aiState) {
					case 0:

						doGravity(myWorld);
						doHorizontal(myWorld, myPlayer);
						// Each landing sends the bit back up at yIncrease, which then halves along
						// with xSpeed: a launch at -32 rebounds at -16, then -8, then -4.
						if (onGround) { 
							if (ySpeed > 24) doLandSound = true;
							ySpeed = yIncrease;
							yIncrease >>= 1;
							xSpeed >>= 1;
						}
						
						// A touch gives player 1 one addCoin and ends the bit.
						if (hitPlayer) {
							doHitSound = true;
							myPlayer.addCoin(1, myWorld);
							aiState = 999;
							died = true;
						}
						
						break;
				}
				
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					died = true;
				}
				
				break;
	
			case mTOPSPIKE:
				// move down, then slam into the ground
				h = 169;
				if (y + h > 116) h = (116 - y);
				
				// Narrows the hit zone to the pixels strictly between x + 8 and x + 56.
				if (hitPlayer) {
					hitPlayer = false;
					if (myPlayer.x > x + 8 && myPlayer.x < x + (64-8))  hitPlayer = true;

					if (hitPlayer) {
						myPlayer.hit(this, myWorld);
					}
						
				}
					
				
				switch (aiState) {
					case 0: // move into ready position
						// Moves down one pixel per frame until its bottom is at 16, and slams once
						// the aiCountDown from init runs out.
						if (y + h < 16) {
							y++;
						}
						
						floatY = y << 4;
						
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							aiState = 1;
							doMoveSound = true;
							ySpeed = 0;
						}
						
						break;
						
					case 1: // slam down
						// Accelerates by 16 per frame up to 256, sixteen pixels per frame, and
						// stops at y 0, where h clips to 116. fEXPLODESMOKE effects at row 112 and
						// shaking start once the bottom reaches 100.
						floatY += ySpeed >> slowMoFactor;
						
						if (ySpeed < 256) ySpeed +=16;
	
						y = floatY >> 4;
						
						if (y >= 0) {
							y = 0;
							floatY = y << 4;
							
							ySpeed = 0;
							aiState = 2;
							aiCountDown = 64;
							
							if (!offScreen) doShoot = true;
						}

						if (y + h >= 100) {
							if (!offScreen) myCanvas.fxAdd(x + myCanvas.getRandom(w), 112, FX.fEXPLODESMOKE, 0);
							if (!offScreen)	myWorld.worldShake = 16;
						}

						break;
						
					case 2: // stay down for 64 frames
						// Stays down for 64 frames, then state 3 climbs at two pixels per frame
						// until y reaches -h.
						myCanvas.fxAdd(x + myCanvas.getRandom(w), 112, FX.fEXPLODESMOKE, 0);
						if (!offScreen) myWorld.worldShake = 16;
						
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							aiState = 3;
							ySpeed = -32;
						}

						break;
						
					case 3: // exit screen
						floatY += ySpeed >> slowMoFactor;
						
						y = floatY >> 4;
						
						if (y <= -h) { 
							// exited screen
							died = true;
						}
						break;
						
					case 4: // wait, then slam again
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							if (!offScreen) doMoveSound = true;
							aiState = 1;
							ySpeed = 0;
						}
						break;
						
					case 999:
						// Entered from hitByBullet with aiCountDown 32. For 32 frames it shakes
						// the world and adds fEXPLODE or fEXPLODESMOKE effects, spawning an mBITS
						// on each even count, 16 in all.
						if (aiCountDown > 0) {
							aiCountDown--;
							myWorld.worldShake = 16;

							if (aiCountDown % 6 > 3) {
								myCanvas.fxAdd(x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), FX.fEXPLODE, 0);
							} else {
								myCanvas.fxAdd(x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), FX.fEXPLODESMOKE, 0);
							}
							
							if (aiCountDown % 2 == 0) {
								myCanvas.monsterAdd(Monster.mBITS, x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), 6, 0);
							}
						} else {
							died = true;
						}
						break;
				}
				
				if (x+w < myWorld.worldOffsetX) died = true;

				break;
	
			case mBIGTURRET:
				switch (aiState) { 
					case 0: // waits to see the player
						// Wakes once player 1 is within 80 pixels to its left.
						if (myPlayer.x > x - 80) {
							aiState = 1;
							doMoveSound = true;
							doShoot = true;
							
							fireDelay = 0;
							ySpeed = -16;
						}						
						break;
						
					case 1: // rises up
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
						
						myCanvas.fxAdd(x + myCanvas.getRandom(w), 112, FX.fEXPLODESMOKE, 0);
						myWorld.worldShake = 16;
						
						// Clamps at targetY; at ySpeed -16 the 43-pixel rise takes 43 frames at
						// full speed.
						if (y <= targetY) {
							y = targetY;
							floatY = y << 4;
							
							ySpeed = 0;
							aiState = 2;
						}
						
						break;
						
					case 2: // opens up
						if (animDelay > 0) {
							animDelay--;
						} else {
							animDelay = (2);
							// yOffset steps by 43 every third update: 0, 43, 86, 129, 172. Passing
							// 129 ends the opening.
							yOffset += 43;
							
							int c = 3;
							while(--c >= 0) {
								myCanvas.fxAdd(x + myCanvas.getRandom(w)-8, y + myCanvas.getRandom(h), FX.fTWIRL, 0);
							}
							
							if (yOffset > 129) {
								aiState = 3;
								yOffset = 0;
								xOffset = xIncrease + 53;
								fireDelay = 8; // how long before you shoot a first bullet
								
							}
						}
						break;
						
					case 3: // fire some bullets at player

						// The first bBOUNCEBALL comes on the second update (fireDelay 8), then
						// every 17 updates (256). The frame at yOffset 43 shows while fireDelay is
						// 8 or less. The side of pixel 140 picks the direction.
						if (fireDelay > 0) {
							fireDelay -= 16 >> slowMoFactor;
						} else {
							fireDelay = 256;
							if (x > 140) {
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bBOUNCEBALL, x, y + 25, -1);
							} else {
								myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bBOUNCEBALL, x + 48, y + 25, 1);
							}
							
							doShoot = true;
						}
						
						if (fireDelay > 8) {
							yOffset = 0;
						} else {
							yOffset = 43;
						}
						break;
					
					case 998:
						// die
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							aiState = 999;
							died = true;
						}
						
						if (aiCountDown % 4 == 0) {
							doExplodeSound = true;
						}
						
						myCanvas.fxAdd(x + myCanvas.getRandom(16)-8, y + myCanvas.getRandom(16)-8, FX.fEXPLODE, myCanvas.getRandom(3));
						
						myWorld.worldShake = 16;
						break;
				}
				
				// the turret blocks the player
				if (hitPlayer) {
					// A turret left of pixel 120 holds a player moving left at its right edge less
					// 16. One right of 120 stops a player moving right at its x. At exactly 120
					// neither applies.
					if (x < 120) {
						if (myPlayer.x < (x + w - 16) && myPlayer.xSpeed <= 0) {
							myPlayer.x = x + w - 16;
							myPlayer.floatX = myPlayer.x << 4;
							
							myPlayer.xSpeed = 0;
							myPlayer.Frame = 112;
						}
					} else if (x > 120) {
						if (myPlayer.xSpeed >= 0 && myPlayer.x > x) {
							myPlayer.x = x;
							myPlayer.floatX = myPlayer.x << 4;
							
							myPlayer.xSpeed = 0;
							myPlayer.Frame = 112;
						}
					}
				}
				
				break;
				
			case mTOPSPIKE2:
				if (hitPlayer) {
					hitPlayer = false;
					// Facing left, the hit zone is x + 16 to x + 84; facing right, it is x + 40 to
					// x + 84, both exclusive.
					if (myDirection < 0 && myPlayer.x > x + 16 && myPlayer.x < x + 84) hitPlayer = true;
					if (myDirection > 0 && myPlayer.x > x + 40 && myPlayer.x < x + 84) hitPlayer = true;
					
					if (hitPlayer) {
						myPlayer.hit(this, myWorld);
					}
				}
				
				switch (aiState) {
					case 0:
						doMoveSound = true;
						ySpeed = 0;
						xSpeed = 0;
						aiCountDown = 24;
						aiState = 1;
						break;
						
					case 1: // rumble before moving
						// 24 frames of shaking before it rises; hitByBullet refuses bullets until
						// state 2.
						myWorld.worldShake = 32;
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							doShoot = true;
							aiState = 2;
						}
						myCanvas.fxAdd(x + myCanvas.getRandom(w), y + 124 + myCanvas.getRandom(32), FX.fEXPLODESMOKE, 0);
						break;
						
					case 2: // rise up and move off screen
						myWorld.worldShake = 32;
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
						// Gains 2 upward per frame up to 24. Once above y -96 that speed decays
						// back to 0, while the sideways speed grows by 2 per frame up to 48 in
						// myDirection.
						if (ySpeed > -24) ySpeed -= 2;
						
						if (y < -96) {
							if (ySpeed < -1) {
								ySpeed++;
							} else {
								ySpeed = 0;
							}
						} else {
							myCanvas.fxAdd(x + myCanvas.getRandom(w), y + 124 + myCanvas.getRandom(32), FX.fEXPLODESMOKE, 0);
						}
						
						floatX += xSpeed >> slowMoFactor;
						if (myDirection > 0) {
							if (xSpeed < 48) xSpeed += 2;
						} else {
							if (xSpeed > -48) xSpeed -= 2;
						}
						x = floatX >> 4;
						
						if ((myDirection < 0 && x + w + 32 < myWorld.worldOffsetX) || (myDirection > 0 && x > myWorld.displayW)) {
							died = true;
						}
						break;
						
					case 999:
						// The same 32-frame ending as mTOPSPIKE's state 999.
						if (aiCountDown > 0) {
							aiCountDown--;
							myWorld.worldShake = 16;

							if (aiCountDown % 6 > 3) {
								myCanvas.fxAdd(x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), FX.fEXPLODE, 0);
							} else {
								myCanvas.fxAdd(x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), FX.fEXPLODESMOKE, 0);
							}
							
							if (aiCountDown % 2 == 0) {
								myCanvas.monsterAdd(Monster.mBITS, x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), 6, 0);
							}
						} else {
							died = true;
						}
						break;
				}
				
				break;
				
			case mDRAGONTALE:
				switch (aiState) {
					case 0:
						// Adds fEXPLODESMOKE effects on every other world frame for 64 frames,
						// then rises.
						if (myWorld.worldAge % 2 == 0) {
							myCanvas.fxAdd(x + myCanvas.getRandom(w), 112, FX.fEXPLODESMOKE, 0);
						}
						
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							aiState = 1;
							doMoveSound = true;
							doShoot = true;
							ySpeed = -64;
							fireDelay = 0;
						}
						break;
						
					case 1:
						// Rises at a steady four pixels per frame, since ySpeed is not changed
						// here, and dies at y -100, four times its height above the top.
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
						
						if (!offScreen) myWorld.worldShake = 16;
						
						// shift the wobble offsets along the tail
						int c = 4;
						while (--c > 0) myParts[c] = myParts[c - 1];
						// Slots 3 to 1 take the older offsets, and slot 0 gets a new random one.
						myParts[0] = myCanvas.getRandom(8) - 4;
						
						if (y <= -(h * 4)) died = true;
						
						if (fireDelay > 0) {
							fireDelay -= 16 >> slowMoFactor;
						} else {
							// A bMISSILE comes every fifth update at a random height within 80
							// pixels of y. Heights outside 1 to 129 are skipped, but fireDelay
							// still reloads. The side depends on whether getRandom(64) is above
							// 32.
							ty = y + myCanvas.getRandom(80);
							if (ty > 0 && ty < 130) {
								tx = myCanvas.getRandom(64);
								if (tx > 32) {
									myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bMISSILE, x + 26, ty, 1);
								} else {
									myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bMISSILE, x + 3, ty, -1);
								}
							}
							fireDelay = 64;
						}
						
						if (hitPlayer) myPlayer.hit(this, myWorld);
						break;
						
					case 999:
						if (aiCountDown > 0) {
							aiCountDown--;
							myWorld.worldShake = 16;

							if (aiCountDown % 6 > 3) {
								myCanvas.fxAdd(x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), FX.fEXPLODE, 0);
							} else {
								myCanvas.fxAdd(x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), FX.fEXPLODESMOKE, 0);
							}
							
							if (aiCountDown % 2 == 0) {
								myCanvas.monsterAdd(Monster.mBITS, x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), 6, 0);
							}
						} else {
							died = true;
						}
						break;
				}
				
				break;
				
			case mDROPSHIP:
				switch (aiState) {
					case 0:
						// Wakes once player 1 passes its x, then shakes for 16 frames.
						if (myPlayer.x > x) {
							aiState = 1;
							aiCountDown = 16;
							doMoveSound = true;
						}
						break;
						
					case 1:
						myWorld.worldShake = 16;
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							aiState = 2;
							fireDelay = 0;
							visible = true;
							
							// enter from the left edge of the screen
							x = myWorld.worldOffsetX - (w + 16);
							floatX = x << 4;
							// 128 is eight pixels per frame.
							xSpeed = 128;
						}
						break;
						
					case 2:
						myWorld.worldShake = 32;
						floatX += xSpeed >> slowMoFactor;
						x = floatX >> 4;
						
						if (x > myWorld.displayW + myWorld.worldOffsetX + 16) died = true;
						
						if (fireDelay > 0) {
							fireDelay -= 16 >> slowMoFactor;
						}
						
						// A bMISSILE leaves from a random point along the ship on the first update
						// and every second update after. The equality test hits 0 exactly because
						// 32 is a multiple of each step 16 >> slowMoFactor for factors 0 to 4.
						if (fireDelay == 0) {
							myCanvas.getRandom(64);
							myCanvas.bulletAdd(Bullets.OWNER_MONSTER, Bullets.bMISSILE, x + myCanvas.getRandom(w) - 24, y, 1);
							fireDelay = 32;
						}
						break;
				}
				
				break;
				
			case mENERGYORB:

				switch (aiState) {
					case 0:
						// do nothing off screen
						if (x < myWorld.worldOffsetX + myWorld.displayW) aiState = 1;
						break;
						
					case 1:
						
						// Bobs between -28 and 28, and when touched it ends with doMoveSound; no
						// reward is given here.
						ySpeed += yIncrease;
						if (ySpeed < -24) {
							yIncrease = 4;
						} else if (ySpeed > 24) {
							yIncrease = -4;
						}
						
						floatY += ySpeed >> slowMoFactor;
						y = floatY >> 4;
						
						if (hitPlayer) {
							died = true;
							doMoveSound = true;
						}
						
						break;
				}
				
				tx = (x + (w >> 1)) >> 4;

				break;
				
			case mPOWERUP:

				switch (aiState) {
					case 0:
						// do nothing off screen
						if (x < myWorld.worldOffsetX + myWorld.displayW) aiState = 1;
						break;
						
					case 1:
						
						// Bobs like the ghoul, between -18 and 18, but ignores slowMoFactor.
						ySpeed += yIncrease;
						if (ySpeed < -16) {
							yIncrease = 2;
						} else if (ySpeed > 16) {
							yIncrease = -2;
						}
						
						floatY += ySpeed;
						y = floatY >> 4;
						
						if (hitPlayer) {
							died = true;
							doMoveSound = true;
							
							// The effect depends on subType. 0 to 6 set a weapon; 10 sets
							// slowMonsterFactor 3 with a world countdown of 240; 11 sets shield to
							// 512; 12 fires two bLIGHTBEAM bullets from the player; 13 sets
							// slowMoFactor 3 with a countdown of 44.
							switch (subType) {
								case 0:
									myPlayer.setWeapon(Player.i_PLOPPER);
									break;
								case 1:
									myPlayer.setWeapon(Player.i_TRIPLOPPER);
									break;
								case 2:
									myPlayer.setWeapon(Player.i_LASERCUT);
									break;
								case 3:
									myPlayer.setWeapon(Player.i_DUOGUN);
									break;
								case 4:
									myPlayer.setWeapon(Player.i_ROCKETLAUNCHER);
									break;
								case 5:
									myPlayer.setWeapon(Player.i_ELECTRIFIER);
									break;		
								case 6:
									aiState = 999;
									myPlayer.setWeapon(Player.i_JETPACK);
									break;
									
								case 10:
									// slow down monsters
									myWorld.SlowMonsterMotion = true;
									myWorld.slowMonsterFactor = 3;
									myWorld.slowMonsterCountdown = (240);
									myPlayer.hasSlowmo = true;
									doShoot = true;
									break;
									
								case 11:
									myPlayer.shield = (8 << 6);
									break;
									
								case 12:
									// spawn two blades, one to each side of the player
									myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLIGHTBEAM, myPlayer.x + 12, myPlayer.y, 1);
									myCanvas.bulletAdd(Bullets.OWNER_PLAYER, Bullets.bLIGHTBEAM, myPlayer.x - 5, myPlayer.y, -1);
									doShoot = true;
									break;
									
								case 13:
									myWorld.SlowMotion = true;
									myWorld.slowMoFactor = 3;
									myWorld.slowMoCountdown = 44;
									myPlayer.regenCounter = 36;
									break;
									
								case 20:
									aiState = 999;
									break;
							}
						}
						
						// Counted only in state 1, so the 216-frame lifetime starts when the
						// powerup comes into view.
						if (aiCountDown > 0) {
							aiCountDown--;
						} else {
							died = true;
						}
						
						break;
				}
				
				tx = (x + (w >> 1)) >> 4;

				break;
		}
	}

	/**
	 * Marks the monster died once it is more than 64 pixels outside the view horizontally, using
	 * the displayW argument rather than the world's.
	 */
	public void checkOffWorld (TileMap myWorld, int displayW) {
		if (x < myWorld.worldOffsetX - 64 || x > myWorld.worldOffsetX + displayW + 64) {
			died = true;
		}
	}
	
	/**
	 * Applies vertical motion and floor and ceiling tests. Speed is added shifted by slowMoFactor,
	 * then grows by 4 per frame up to 128, eight pixels per frame. Tile tests run only when some
	 * part is at or below y 0, and they check just the column under the middle of the body. Below
	 * y 160 the monster is pinned at 176 and marked died.
	 */
	public void doGravity(TileMap myWorld) {
		int tx=0, ty=0;
		onGround = false;
		
		int slowMoFactor = 0;
		if (myWorld.slowMoFactor > slowMoFactor) slowMoFactor = myWorld.slowMoFactor;
		if (myWorld.slowMonsterFactor > slowMoFactor) slowMoFactor = myWorld.slowMonsterFactor;

		floatY += ySpeed >> slowMoFactor;
		if(ySpeed < 128) ySpeed+=4;
		y = floatY >> 4;
		
		
		if (y+h >= 0) {
			if (y > 160) {
				y = 176;
				floatY = y << 4;
				died = true;
			}
			
			// Rising: if the tile at the top edge is solid from below, the monster is placed just
			// under it.
			if(ySpeed < 0) {
				tx = (x + (w >> 1)) >> 4;
				ty = y >> 4;
				
		        if (myWorld.isSolidBelow(tx, ty)) {
		        	y = (ty << 4)+16;
		        	floatY = y << 4;
		    	}
			} else {
				tx = (x + (w >> 1)) >> 4;
				ty = (y+h) >> 4;
				
		        // Falling: a solid tile under the bottom edge puts the monster on top of it. For
		        // example, x 40, w 16 and y + h = 97 give column 3, row 6 and y = 96 - h. A
		        // landing faster than 8 raises doLandSound.
		        if (myWorld.isSolid(tx, ty)) {
		        	y = (ty << 4) - h;
		        	floatY = y << 4;
		        	
		        	if(ySpeed > 8) {
		        		doLandSound = true;
		        	}
		        	ySpeed = 0;

		        	onGround = true;
		        }
			}
			
			
			tx = (x + (w >> 1)) >> 4;
		}
	}

	/**
	 * Moves by xSpeed shifted by slowMoFactor, takes myDirection from the sign of xSpeed, then
	 * tests for walls and missing ground on the side of motion. An xSpeed of 0 keeps myDirection
	 * and runs the right-hand tests.
	 */
	public final void doHorizontal(TileMap myWorld, Player myPlayer) {
		int tx, ty, ty2;
		int slowMoFactor = 0;
		if (myWorld.slowMoFactor > slowMoFactor) slowMoFactor = myWorld.slowMoFactor;
		if (myWorld.slowMonsterFactor > slowMoFactor) slowMoFactor = myWorld.slowMonsterFactor;

		hitWall = false;
		atEdge = false;
		
		floatX += xSpeed >> slowMoFactor;
		if (xSpeed > 0) {
			myDirection = 1;
		}else if (xSpeed < 0) {
			myDirection = -1;
		}
		
		x = floatX >> 4;
		
		if(xSpeed < 0) {
			// Moving left, it tests the column at the left edge on rows 2 pixels inside the top
			// and bottom, and the view's left column also counts as a wall. A wall puts x just
			// right of that tile: x 47 gives column 2 and x 48.
			tx = x >> 4;
			ty = (y+2) >> 4;
			ty2 = (y+h-2) >> 4;
			
			// atEdge means that, while standing, the tile beside the body and the one below-left
			// of it are both open.
			if (onGround && !myWorld.isSolid(tx, ty) && !myWorld.isSolid(tx-1, ty+1)) {
				// standing at an edge
				atEdge = true;
			}
			if (tx == myWorld.worldOffsetX >> 4 || myWorld.isSolidBelow(tx, ty) || myWorld.isSolidBelow(tx, ty2)) {
				hitWall = true;
				
				x = (tx << 4) + 16;
				floatX = x << 4;
			}
		} else {
			// tx is the column 16 pixels right of x, and tx2 the column at the right edge less 2.
			// A wall snaps x to 16 pixels left of tx's start, so x 33 gives tx 3 and x 32.
			int tx2 = (x+w-2) >> 4;
			tx = (x+16) >> 4;
			ty = (y+2) >> 4;
			ty2 = (y+h-2) >> 4;
			
			if (onGround && !myWorld.isSolid(tx2, ty) && !myWorld.isSolid(tx2+1, ty+1)) {
				atEdge = true;				
			}
			
			// The right edge of the scrolled view counts as a wall.
			if (tx == ((myWorld.worldOffsetX + myWorld.displayW) >> 4) || myWorld.isSolidBelow(tx, ty) || myWorld.isSolidBelow(tx, ty2) || myWorld.isSolidBelow(tx2, ty) || myWorld.isSolidBelow(tx2, ty2)) {
				hitWall = true;
				
				x = (tx << 4) - 16;
				floatX = x << 4;
			}
		}
	}

	/**
	 * Treats the player as a box reaching 12 pixels right of px and below py, and reports overlap
	 * with this monster's w by h box, edges included. With x 100 and w 16, px from 88 to 116
	 * overlaps horizontally.
	 */
	public boolean checkHitPlayer(int px, int py) {		
		if (px+12 >= x) {
			if (px <= x + w) {
				if (py+12 >= y) {
					if ( py <= y + h) {
						return true;
					}
				}
			}
		}
	
	return false;
	}

	/**
	 * Applies one bullet and returns whether this monster takes it. Raindrops always return true
	 * and change nothing, most types refuse bTRIGGER bullets, and types without a case return
	 * false. Damage lowers energy by the bullet's energy and clamps it at 0, then either sets died
	 * at once or, for some types, enters a dying state that update plays out.
	 */
	public final boolean hitByBullet(Bullets myBullet, TileMap myWorld, Player myPlayer) {
		int c;
		
		if (myBullet.myType != Bullets.bRAINDROP) {
			switch (myType) {
				case mGHOUL:
					
					// wasHit 2 drives the two-update hit state in update. The ghoul's fGHOULDIED
					// effect follows the bullet's direction, and the kill scores 15.
					wasHit = 2;
					energy -= myBullet.energy;
					if (energy <= 0) {
						energy = 0;
						died = true;
						aiState = 999;
						
						myCanvas.fxAdd(x, y-4, FX.fEXPLODE, 0);

						if (myBullet.xSpeed > 0) {
							myCanvas.fxAdd(x, y, FX.fGHOULDIED, 1);
						} else {
							myCanvas.fxAdd(x, y, FX.fGHOULDIED, -1);
						}
						
						myPlayer.addScore(15);
					}
					
					return true;
					
				case mSTONE: 

					if (myBullet.xSpeed < 0) {
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRI, 1);
					} else {
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRI, -1);
					}
							
					energy -= myBullet.energy;
					wasHit = 2;
					
					if (energy <= 0) {
						energy = 0;
						died = true;
						aiState = 999;
						doExplodeSound = true;
						
						// The dead stone clears its map cell so no solid tile stays behind, and
						// three mDEBRIPARTICLE pieces are spawned below.
						myWorld.put(x>>4, y>>4, 1, 1, TileMap.cEMPTY);
						
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRISTONE, 0);
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRISTONE, 1);
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRISTONE, 2);
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRISTONE, 3);
						
						c = 3;
						while(--c >= 0) {
							myCanvas.fxAdd(x + (myCanvas.getRandom(16) - 8), y + (myCanvas.getRandom(16) - 8), FX.fEXPLODE,myCanvas.getRandom(3));
							myCanvas.monsterAdd(Monster.mDEBRIPARTICLE, x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), 1,0);
						}
						
						myWorld.worldShake = 16;
						
					}

					return true;
					
				case mSKULLBAT:
					
					if (myBullet.myType == Bullets.bTRIGGER || aiState == 200) return false;
					
					energy -= myBullet.energy;
					wasHit = 2;
					doMoveSound = true;
					
					if (energy <= 0) {
						energy = 0;
						died = true;
						aiState = 999;
						
						c = 4;
						while(--c >= 0) {
							myCanvas.fxAdd(x, y, FX.fDEBRIMONSTER, 10);
						}
						doExplodeSound = true;
						myCanvas.fxAdd(x, y-4, FX.fEXPLODESMALL, 0);
					}
					
					return true;
					
				
				case mTOPSPIKE:
					
					// died is not set here: state 999 with aiCountDown 32 lets update play the
					// ending first, and aiState above 900 refuses further bullets in the meantime.
					if (myBullet.myType == Bullets.bTRIGGER || aiState > 900) return false;

					energy -= myBullet.energy;
					
					if (energy <= 0) {
						energy = 0;
						aiState = 999;
						aiCountDown = (32);
					}
					
					return true;
					
				case mTOPSPIKE2:
					// mTOPSPIKE2 also refuses bullets before it starts rising in state 2.
					if (myBullet.myType == Bullets.bTRIGGER || aiState > 900 || aiState < 2) return false;
	
					energy -= myBullet.energy;
					
					if (energy <= 0) {
						energy = 0;
						aiState = 999;
						aiCountDown = (32);
					}
					
					return true;
					
				case mDRAGONTALE:
					
					if (myBullet.myType == Bullets.bTRIGGER || aiState > 900) return false;

					energy -= myBullet.energy;
					
					if (energy <= 0) {
						energy = 0;
						aiState = 999;
						aiCountDown = (32);
					}
					
					return true;
					
				case mSKULLS:
					
					wasHit = 2;
					energy -= myBullet.energy;
					
					if (energy <= 0) {
						energy = 0;
						died = true;
						aiState = 999;
						doExplodeSound = true;
						
						if (subType == 0) {
							// c starts at 3 and the loop runs for 2 and 1, adding two fDEBRISKULL
							// effects whose sign follows the bullet.
							c = 3;
							while(--c > 0) {
								if (myBullet.xSpeed < 0) {
									myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRISKULL, c * -1);
								} else {
									myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRISKULL, c * 1);
								}
							}
						} else {
							if (myBullet.xSpeed < 0) {
								myCanvas.fxAdd(x, y + 1, FX.fDEBRISKULL, -4);
								myCanvas.fxAdd(x, y + 11, FX.fDEBRIZOMBIE, -5);
							} else {
								myCanvas.fxAdd(x, y + 1, FX.fDEBRISKULL, 4);
								myCanvas.fxAdd(x, y + 11, FX.fDEBRIZOMBIE, 5);
							}
							
							c = 4;
							while(--c >= 0) {
								myCanvas.fxAdd(x + myCanvas.getRandom(16), y + myCanvas.getRandom(4), FX.fBLOODDEBRI, 0);
							}
						}

						
						myCanvas.fxAdd(x, y - 4, FX.fEXPLODE, 0);
						
						myPlayer.addScore(10);
					}

					return true;
					
				case mGHOST:
					
					wasHit = 2;
					energy -= myBullet.energy;
					
					if (energy <= 0) {
						energy = 0;
						died = true;
						aiState = 999;
						
						myCanvas.fxAdd(x, y - 4, FX.fEXPLODE, 0);
						
						myPlayer.addScore(10);
					}

					return true;
					
				case mTURRITHING:
					
					if (myBullet.myType == Bullets.bTRIGGER || aiState == 200) return false;
					
					wasHit = 2;
					energy -= myBullet.energy;
					
					myCanvas.fxAdd(x, y, FX.fEXPLODE, 0);
					
					if (energy <= 0) {
						energy = 0;
						died = true;
						aiState = 999;
						doExplodeSound = true;
						
						myCanvas.fxAdd(x, y - 4, FX.fEXPLODE, 0);
						
						myPlayer.addScore(5);
					}
					
					return true;
					
				case mFLOORJUMPER:
					
					if (myBullet.myType == Bullets.bTRIGGER || aiState == 200) return false;

					energy -= myBullet.energy;

					wasHit = 2;
					
					myCanvas.fxAdd(x + myCanvas.getRandom(8) - 4, y + myCanvas.getRandom(8) - 4, FX.fEXPLODE, 0);
					myCanvas.fxAdd(x + myCanvas.getRandom(8) - 4, y + myCanvas.getRandom(8) - 4, FX.fEXPLODESMOKE, 0);
					
					if (energy <= 0) {
						energy = 0;
						died = true;
						aiState = 999;
						doExplodeSound = true;

						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRISTONE, 0);
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRISTONE, 1);
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRISTONE, 2);
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRISTONE, 3);
						
						c = 3;
						while(--c >= 0) {
							myCanvas.fxAdd(x + (myCanvas.getRandom(16) - 8), y + (myCanvas.getRandom(16) - 8), FX.fEXPLODE,myCanvas.getRandom(3));
							myCanvas.monsterAdd(Monster.mDEBRIPARTICLE, x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), 1,0);
						}
						
						myWorld.worldShake = 16;
						
						myPlayer.addScore(5);
					}
					
					return true;
					
				case mSPIDER:
					
					if (myBullet.myType == Bullets.bTRIGGER || aiState == 200) return false;

					energy -= myBullet.energy;

					wasHit = 2;

					myCanvas.fxAdd(x + myCanvas.getRandom(8) - 4, y + myCanvas.getRandom(8) - 4, FX.fEXPLODE, 0);
					if (myBullet.xSpeed < 0) {
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRI, 1);
					} else {
						myCanvas.fxAdd(myBullet.x, myBullet.y, FX.fDEBRI, -1);
					}
					
					
					if (energy <= 0) {
						energy = 0;
						died = true;
						aiState = 999;
						doExplodeSound = true;

						c = 3;
						while(--c >= 0) {
							myCanvas.fxAdd(x + (myCanvas.getRandom(16) - 8), y + (myCanvas.getRandom(16) - 8), FX.fEXPLODE,myCanvas.getRandom(3));
							myCanvas.monsterAdd(Monster.mDEBRIPARTICLE, x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), 1,0);
						}
						
						myWorld.worldShake = 16;
						
						myPlayer.addScore(5);
					}
					
					return true;
							
				case mCRIT:
					
					if (myBullet.myType == Bullets.bTRIGGER || aiState == 200) return false;
					
					energy -= myBullet.energy;

					wasHit = 2;

					// knocked back away from the bullet
					aiState = 200;
					
					// A bullet with xSpeed 0 leaves xSpeed as it was. aiState 200 lets later
					// bullets pass until update sees the landing.
					if (myBullet.xSpeed > 0) {
						xSpeed = 32;
					} else if (myBullet.xSpeed < 0) {
						xSpeed = -32;					
					} 
					ySpeed = -32;
					
					myCanvas.fxAdd(x, y, FX.fEXPLODE, 0);
					doMoveSound = true;
					
					if (energy <= 0) {
						energy = 0;
						died = true;
						aiState = 999;
						doExplodeSound = true;

						myCanvas.fxAdd(x, y - 4, FX.fEXPLODE, 0);

						myPlayer.addScore(15);
					}
					return true;
					
				case mBIGTURRET: 
					
					if (myBullet.myType == Bullets.bTRIGGER || aiState > 900) return false;

					energy -= myBullet.energy;
					
					myCanvas.fxAdd(x + myCanvas.getRandom(8) - 4, y + myCanvas.getRandom(8) - 4, FX.fEXPLODE, 0);
					myCanvas.fxAdd(x + myCanvas.getRandom(8) - 4, y + myCanvas.getRandom(8) - 4, FX.fEXPLODESMOKE, 0);
					
					// The turret is not marked died here; state 998 in update counts 24 frames
					// first.
					if (energy <= 0) {
						energy = 0;
						aiState = 998; // go into a slight explode and expand
						aiCountDown = (24);
						
						doExplodeSound = true;
						
						c = 3;
						while(--c >= 0) {
							myCanvas.monsterAdd(Monster.mDEBRIPARTICLE, x + myCanvas.getRandom(w), y + myCanvas.getRandom(h), 1,0);
						}
						
						myPlayer.addScore(20);
					}
					
					return true;
					
				case mBEEZ:
					
					
					if (myBullet.myType == Bullets.bTRIGGER) return false;
					
					energy -= myBullet.energy;
					wasHit = 2;
					
					if (energy <= 0) {
						energy = 0;
						died = true;
						aiState = 999;
						
						doExplodeSound = true;
						myCanvas.fxAdd(x, y - 4, FX.fEXPLODE, 0);
						
						myPlayer.addScore(10);
					}
					
					return true;
					
				case mSMALLTURRET:
					
					if (myBullet.myType == Bullets.bTRIGGER || aiState == 200) return false;
					
					energy -= myBullet.energy;
					wasHit = 2;
					
					doMoveSound = true;
					
					// Sets 999 without died; update finishes the turret on its next call.
					if (energy <= 0) {
						energy = 0;
						aiState = 999;
						
						doExplodeSound = true;
						myCanvas.fxAdd(x, y - 4, FX.fEXPLODESMALL, 0);
					}
					
					return true;
					
				case mPLATFORM:
					// Platforms react only to bTRIGGER bullets and return false even then; subtype
					// 2 is switched to aiState 1.
					if (myBullet.myType != Bullets.bTRIGGER) return false;
					
					if (subType == 2) {
						aiState = 1;
						doMoveSound = true;
					}
					
					return false;
					
				case mENERGYORB:

					// Energy orbs let every bullet pass.
					return false;
			}
		} else {
			return true;
		}
		
		return false;
	}

}
