/*
 * A single projectile or short-lived effect, driven by `init` and then by one `update` call per
 * frame. `init` reads `myType` and `subType` to pick a sprite rectangle (`xOffset`, `yOffset`,
 * `w`, `h`), a speed, an `energy` value and a sprite set. It finishes by seeding the 1/16-pixel
 * positions `floatX` and `floatY` from `x` and `y`, so it must run before `update`. `update`
 * integrates the speeds, probes tiles through `World.isSolidBullet`, damages Player1 through
 * `hitByBullet`, and sets `died` when the projectile hits something, expires or leaves the view.
 * `collidesWith` and `hitMonster` do the same job for monsters.
 */
package com.galsaria.groundskeep2f;

public class Bullets {
	/**
	 * Owner codes. `update` only tests monster- and anyone-owned shots (values above 1) against
	 * Player1, and `collidesWith` only lets player- and anyone-owned shots hit monsters.
	 */
	public static final int OWNER_PLAYER = 0;
	public static final int OWNER_PLAYER2 = 1;
	public static final int OWNER_MONSTER = 2;
	public static final int OWNER_ANYONE = 3;
	
	/**
	 * Type ids; each one selects a case in both `init` and `update`.
	 */
	public static final int bLASERORANGE = 1;
	public static final int bRAINDROP = 2;
	public static final int bENERGYBALL = 3;
	public static final int bGHOULBALL = 4;
	public static final int bTRIGGER = 6;
	public static final int bBEEBALL = 7;
	public static final int bMISSILE = 8;
	public static final int bBOUNCEBALL = 9;
	public static final int bSMALLBALL = 10;
	public static final int bLASERCUT = 11;
	public static final int bBULLET = 12;
	public static final int bROCKET = 13;
	public static final int bNOTE = 14;
	public static final int bENERGYBURST = 15;
	public static final int bTURTLEBOMB = 16;
	public static final int bLIGHTBEAM = 17;
	
	int x,y,w,h;
	int xOffset,yOffset;
	boolean visible;
	boolean died;
	/**
	 * Starts true, and only `init` clears it.
	 */
	boolean deleted = true;
	
	int killCount;
	
	int startX, startY;
	
	int alpha;

	int myType, subType;
	
	/**
	 * Set to 4 by `init`; `collideCheck` skips the tile test while this is nonzero and the owning
	 * player is in cover.
	 */
	int coverCountdown;
	
	int animDelay;
	
	int bOwner;
	
	// positions in 1/16th pixels
	int floatX,floatY;
	/**
	 * Speeds are in 1/16 pixel per update, shifted right by the slow-motion factor. An `xSpeed` of
	 * 32 moves 2 pixels at factor 0, or 1 pixel at factor 1.
	 */
	int xSpeed,ySpeed;
	int xSpeedInc,ySpeedInc;
	
	int SpriteSet;
	
	int aiCountDown;
	
	boolean doMoveSound;
	
	int energy;
	int aiState;
	
	/**
	 * Every bullet gets the defaults set first, and then the type switch overrides them. A type
	 * with no case keeps the defaults, zero speed and whatever rectangle the fields held before.
	 */
	public final void init(int sOwner, int sx, int sy, int sType, int sSubType, TileMap myWorld) {
		int tmp;
		
		deleted = false;
		died = false;
		SpriteSet = 4;
		
		bOwner = sOwner;
		x = sx;
		y = sy;
		
		xSpeed = 0;
		ySpeed = 0;
		
		energy = 1;
		
		myType = sType;
		subType = sSubType;
		visible = true;
		
		alpha = 255;
		coverCountdown = 4;
		
		killCount = 0;
		doMoveSound = false;
		
		switch (myType) {
		case bTURTLEBOMB:
			w = 12;
			h = 10;
			
			xOffset = 82;
			yOffset = 83;
			
			animDelay = 16;
			break;			
		case bLIGHTBEAM:
			w = 9;
			h = 31;
			yOffset = 66;
			// A positive `subType` fires right with the right-facing frame; anything else fires
			// left.
			if (subType > 0) {
				xOffset = 131;
				xSpeed = 32;
			} else {
				xOffset = 122;
				xSpeed = -32;
			}
			animDelay = 999;
			energy = 128;
			break;
		case bENERGYBURST:
			w = 25;
			h = 16;
			
			startX = x;
			startY = y;
			
			// `startX` is shifted 9 pixels against the direction of travel.
			if (subType > 0) {
				xOffset = 183;
				yOffset = 0;
				xSpeed = 128;
				startX -= 9;
			} else {
				xOffset = 159;
				yOffset = 0;
				xSpeed = -128;
				startX += 9;
			}
			aiState = 0;
			animDelay = 4;
			SpriteSet = 6;
			break;
		case bNOTE:
			// subtype is the direction of the x speed
			tmp = myCanvas.getRandom(3);
			switch (tmp) {
			case 1:
				w = 7;
				h = 9;
				xOffset = 68;
				yOffset = 24;
				break;
			case 2:
				w = 5;
				h = 9;
				xOffset = 76;
				yOffset = 24;
				break;
			default:
				w = 5;
				h = 8;
				xOffset = 82;
				yOffset = 24;
				break;
			}
			// `subType` 1 gives an `xSpeed` of 64 (4 pixels per update) and -1 gives -64. `update`
			// then bleeds this off by 2 each frame.
			xSpeed = subType << 6;
			energy = 8;
			ySpeed = 0;
			// Sets which way the vertical wobble starts; `update` reverses it past ±16.
			if (myCanvas.getRandom(40) < 20) {
				ySpeedInc = -8;
			} else {
				ySpeedInc = 8;
			}
			break;
		case bBEEBALL:
			w = 7;
			h = 5;
			energy = 4;
			// Equal to `subType` × 64, so ±1 moves 4 pixels per update.
			xSpeed = ((subType << 2) << 4);
			ySpeed = 0;
			if (subType > 0) {
				xOffset = 30;
			} else {
				xOffset = 23;
			}
			yOffset = 59;
			break;
		case bMISSILE:
			w = 12;
			h = 12;
			energy = 4;
			// From level 5 up, the damage equals the level number; level 7, for example, gives
			// energy 7.
			if (myWorld.level > 4) {
				energy = myWorld.level;
			}
			
			// The missile leaves near -48 (upward). `update` adds 8 per frame up to 96, so its
			// path arcs back down.
			ySpeed = myCanvas.getRandom(12) - 48;
			
			if (subType < 0) {
				xSpeed = myCanvas.getRandom(12) - 48;
				xOffset = 12;
				yOffset = 176;
			} else if (subType > 0) {
				xSpeed = myCanvas.getRandom(12) + 48;
				xOffset = 12;
				yOffset = 188;
			} else {
				xSpeed = 0;
				xOffset = 12;
				yOffset = 176;
			}
			SpriteSet = 6;
			break;
		case bROCKET:
			// `subType` 10 is a vertical drop that starts at `ySpeed` 1, and `update` accelerates
			// it downward. Values 1 and -1 are horizontal rockets.
			if (subType==10) {
				w = 8;
				h = 16;
				xOffset = 132;
				yOffset = 98;
				ySpeed = 1;
				xSpeed = 0;
			} else {
				w = 16;
				h = 8;
				if (subType==1) {
					xOffset = 81;
					yOffset = 51;
					xSpeed = 1;
					ySpeed = myCanvas.getRandom(16) - 8;
				} else if (subType== -1) {
					xOffset = 97;
					yOffset = 51;
					xSpeed = -1;
					ySpeed = myCanvas.getRandom(16) - 8;
				}
			}
			
			if (bOwner == OWNER_PLAYER) {
				energy = 8;
			} else {
				energy = 4;
				if (subType==10) {
					energy = 8;
				}
			}
			break;
		case bBULLET:
			w = 7;
			h = 4;
			
			xOffset = 0;
			yOffset = 57;
			
			ySpeed = myCanvas.getRandom(6) - 3;
			
			// `subType` packs a vertical nudge as well as the horizontal speed. Beyond ±20 it adds
			// 16 upward, and beyond ±10 it adds 16 downward; the offset is then removed. For
			// example, 22 becomes `ySpeed` -16 plus jitter with `xSpeed` 32, and -13 becomes +16
			// with `xSpeed` -48.
			if (subType < -20) {
				ySpeed -= 16;
				subType += 20;
			} else if (subType < -10) {
				ySpeed += 16;
				subType += 10;
			} else if (subType > 20) {
				ySpeed -= 16;
				subType -= 20;
			} else if (subType > 10) {
				ySpeed += 16;
				subType -= 10;
			}
			xSpeed = subType << 4;
			
			energy = 3;
			
			aiState = 0;
			break;
		case bSMALLBALL:
			w = 4;
			h = 4;
			xOffset = 55;
			yOffset = 51;
			ySpeed = -64;
			
			xSpeed = subType << 6;
			
			energy = 3;
			break;
		case bBOUNCEBALL:
			xOffset = 0;
			yOffset = 16;
			
			xSpeed = subType << 6;
			ySpeed = 32;
						
			w = 8;
			h = 8;

			energy = 6;
			break;			
		case bGHOULBALL:
			w = 9;
			h = 6;
			if (subType > 0) {
				xOffset = 0;
				yOffset = 51;
			} else {
				xOffset = 9;
				yOffset = 51;
			}
			
			xSpeed = (subType << 2);
			ySpeed = 0;
			
			energy = 2;
			
			break;
		case bLASERCUT:
			// A random width varies the length of each cut.
			w = myCanvas.getRandom(6) + 4;
			h = 3;
			xOffset = 96;
			yOffset = 10;
			
			energy = 4;
			
			ySpeed = myCanvas.getRandom(16) - 8;
			
			xSpeed = subType << 4;
			
			aiState = 0;
			break;
		case bENERGYBALL:
			xOffset = 49;
			yOffset = 139;
			w = 16;
			h = 16;
			// The ball is removed on the third update: two decrements, then `died`.
			aiCountDown = 2;
			SpriteSet = 4;
			break;
		case bTRIGGER:
			// An invisible 64×64 damage area. It lasts 2 updates, or 16 when `subType` is 1.
			w = 64;
			h = 64;
			visible = false;
			energy = 16;
			aiCountDown = 2;
			if (subType==1) {
				aiCountDown = 16;
			}
			break;
		case bLASERORANGE:
			w = 9;
			h = 4;
			
			xOffset = 4;
			yOffset = 0;

			// Uses the same `subType` packing as `bBULLET` above.
			ySpeed = myCanvas.getRandom(16) - 8;
			
			if (subType < -20) {
				ySpeed -= 16;
				subType += 20;
			} else if (subType < -10) {
				ySpeed += 16;
				subType += 10;
			} else if (subType > 20) {
				ySpeed -= 16;
				subType -= 20;
			} else if (subType > 10) {
				ySpeed += 16;
				subType -= 10;
			}
			xSpeed = subType << 4;
			
			energy = 1;
			
			aiState = 0;	// pick up cover
			
			break;
		case bRAINDROP:
			switch(subType) {
			case 0:
				w = 4;
				h = myCanvas.getRandom(4) + 2;
				xOffset = 0;
				yOffset = myCanvas.getRandom(8);
				
				// Keeps the source rectangle inside the first 11 rows. For example, `yOffset` 7
				// with `h` 5 would reach 12, so `h` is clipped to 4.
				if (yOffset + h > 11) {
					h = 11 - yOffset;
				}
				// speed depends on a random subtype
				subType = myCanvas.getRandom(3);
				// A temporary `subType` of 2 gives `xSpeed` -24 and `ySpeed` 96. `subType` is then
				// reset to 0 so that `update` takes the raindrop-0 path.
				xSpeed = (subType << 2) - 32;
				ySpeed = 64 + (subType << 4);
				subType = 0;
				
				alpha = 190;
				
				// Seeded here because this case returns before the shared seeding at the end.
				floatX = (x<<4);
				floatY = (y<<4);
				
				return;
			case 1:
				w = 1 + myCanvas.getRandom(2);
				h = w;
				xOffset = 1;
				yOffset = 18;
				
				xSpeed = ((myCanvas.getRandom(3)) << 4);
				ySpeed = (1 + myCanvas.getRandom(3)) << 4;

				// `xSpeedInc` always starts opposite to the drift so the drop sways; `update`
				// keeps it swinging.
				if (xSpeed>0) {
					xSpeedInc = -16;
				} else {
					xSpeedInc = 16;
				}
			}
			break;
		}
		
		floatX = (x<<4);
		floatY = (y<<4);
		
	
	}

	/**
	 * Each case moves the object, checks tiles and players, and may set `died`. Nothing is moved
	 * or drawn once the object is off the visible range.
	 */
	public void update(Player Player1, Player Player2, TileMap World, int viewWidth) {
		int tx=0,ty=0;
		int tmp;
		boolean hit = false;
		Player hitPlayer = Player1;
		int slowMo;
		
		int oldFactor = World.slowMoFactor;
		
		// Monster shots use the separate monster slow-down, so slowing monsters also slows their
		// fire.
		if (bOwner == OWNER_MONSTER) {
			slowMo = World.slowMonsterFactor;
		} else {
			slowMo = World.slowMoFactor;
		}
		
		// Only Player1 is tested, as a 16×16 box against this object's `w` × `h` box. The test is
		// skipped while that player is dead, invincible or being transported.
		if (bOwner > 1) {
			if (!Player1.Died) {
				if (Player1.invincableCounter == 0) {
					if (!Player1.transport) {
						if ((Player1.x + 16 >= x) && (Player1.x < x+w)) {
							if ((Player1.y + 16 > y) && (Player1.y < y+h)) {
								hit = true;
								hitPlayer = Player1;
							}
						}
					}
				}
			}
		}
		
		// Outside the horizontal view plus a margin of `w`, or below y 240, the object dies at
		// once.
		if (x >= World.worldOffsetX - w && x <= World.worldOffsetX + World.displayW + w && y <= 240) {
			switch (myType) {
			case bTURTLEBOMB:
				// The frame steps back 12 pixels every 17 updates: 82, then 70, then 58. The next
				// step reaches 46, which is under 58, so the bomb dies there.
				if (animDelay > 0) {
					animDelay--;
				} else {
					animDelay = 16;
					xOffset -= 12;
					if (xOffset < 58) {
						died = true;
					}
				}
				break;			
			case bLIGHTBEAM:
				floatX += (xSpeed >> slowMo);
				x = (floatX >> 4);
				// Accelerates by 8 each update until the speed magnitude reaches 128.
				if (xSpeed>0 && xSpeed<128) {
					xSpeed += 8;
				} else if (xSpeed<0 && xSpeed>-128) {
					xSpeed -= 8;
				}
				
				if ((x < World.worldOffsetX - 16) || (x > World.worldOffsetX + World.displayW + 8)) {
					died = true;
				}
				break;
			case bENERGYBURST:
				switch (aiState) {
				// First plays a charge-up animation by stepping `yOffset` 0, 16, 32, 48. Only
				// after that does it fly at 128 (8 pixels per update).
				case 0:
					if (animDelay > 0) {
						animDelay--;
					} else {
						yOffset += 16;
						animDelay = 2;
						if (yOffset >= 48) {
							yOffset = 48;
							aiState = 1;
						}
					}
					break;
				case 1:
					floatX += (xSpeed >> slowMo);
					x = (floatX >> 4);
					if ((x > World.worldOffsetX + World.displayW) || (x + w < World.worldOffsetX)) {
						aiState = 2;
						died = true;
					}
					break;
				}				
				break;
				
			case bNOTE:
				floatX += (xSpeed >> slowMo);
				x = (floatX >> 4);
				
				// Horizontal speed decays by 2 toward zero, and the note dies on reaching it; a
				// start of 64 lasts 32 updates.
				if (xSpeed < 0) {
					xSpeed += 2;
					if (xSpeed >= 0) {
						died = true;
					}
				} else if (xSpeed > 0) {
					xSpeed -= 2;
					if (xSpeed <= 0) {
						died = true;
					}
				}
				floatY += (ySpeed >> slowMo);
				y = (floatY >> 4);
				ySpeed += ySpeedInc;
				
				// Reversing the increment once `ySpeed` passes ±16 makes the note bob up and down.
				if (ySpeed> 16 && ySpeedInc > 0) {
					ySpeedInc = -ySpeedInc; 
				} else if (ySpeed < -16 && ySpeedInc < 0) {
					ySpeedInc = -ySpeedInc;
				}
				break;
			case bTRIGGER:
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					died = true;
				}
				
				// A long-lived trigger scatters smoke within ±32 pixels on every fourth world
				// tick.
				if (subType == 1 && World.worldAge % 4 == 0) {
					myCanvas.fxAdd(x + myCanvas.getRandom(64) - 32, y + myCanvas.getRandom(64) - 32, FX.fEXPLODESMOKE, 0);
				}
				
				// A trigger does not die on contact, so it can hit the player on each update until
				// its countdown runs out.
				if (hit && (bOwner == OWNER_MONSTER || bOwner == OWNER_ANYONE)) {
					hitPlayer.hitByBullet(this,World);
				}
				break;
			case bBEEBALL:
				floatY += (ySpeed >> slowMo);
				y = floatY>>4;
				
				floatX += (xSpeed >> slowMo);
				x = floatX>>4;
				
				// Tile coordinates are pixels >> 4 (16-pixel tiles), probed at the horizontal
				// centre and the top edge.
				tx = (x + (w>>1)) >> 4;
				ty = y>>4;
				
				if (World.isSolidBullet(tx,ty)) {
					myCanvas.fxAdd(x, y, FX.fTWIRL, 0);
					died = true;
				}
				
				if (hit) {
					hitPlayer.hitByBullet(this,World);
					died = true;
				}
				
				break;
			case bROCKET:
				switch(subType) {
				case 10:
					floatY += (ySpeed >> slowMo);
					y = floatY>>4;
					
					if (ySpeed > 0 && ySpeed<96) {
						ySpeed += 4;
					} else if (ySpeed < 0 && ySpeed > -96) {
						ySpeed -= 4;
					}
					
					myCanvas.fxAdd(x + myCanvas.getRandom(8) - 4, y, FX.fDARKEXPLODE, 0);
					tx = (x + (w>>1)) >> 4;
					
					// The `tx` bound keeps the tile probe inside the map width.
					if (tx>0 && tx<TileMap.MAPWIDTH) {
						ty = (y) >> 4;
						
						if (World.isSolidBullet(tx,ty)) {
							myCanvas.fxAdd(x, y, FX.fTWIRL, 0);
							myCanvas.fxAdd(x, y, FX.fEXPLODESMOKE, 0);
							myCanvas.fxAdd(x, y, FX.fEXPLODE, 0);
							died = true;
						}
					}
					break;
				default:
					floatX += (xSpeed >> slowMo);
					x = floatX>>4;
					
					// Monster rockets accelerate more gently (2 up to 72) than others (4 up to
					// 96).
					if (bOwner==OWNER_MONSTER) {
						if (xSpeed>0 && xSpeed<72) {
							xSpeed += 2;
						} else if (xSpeed<0 && xSpeed>-72) {
							xSpeed -= 2;
						}
					} else {
						if (xSpeed>0 && xSpeed<96) {
							xSpeed += 4;
						} else if (xSpeed<0 && xSpeed>-96) {
							xSpeed -= 4;
						}
					}
					
					myCanvas.fxAdd(x, y + myCanvas.getRandom(8) - 4, FX.fDARKEXPLODE, 0);
					tx = (x + (w>>1)) >> 4;
					
					if (tx>0 && tx<TileMap.MAPWIDTH) {
						// Horizontal rockets subtract the terrain offset `heightMap` at that
						// column before turning y into a tile row. The vertical rocket above does
						// not.
						ty = (y - World.heightMap[tx]) >> 4;
						
						if (World.isSolidBullet(tx,ty)) {
							myCanvas.fxAdd(x, y, FX.fTWIRL, 0);
							myCanvas.fxAdd(x, y, FX.fEXPLODESMOKE, 0);
							myCanvas.fxAdd(x, y, FX.fEXPLODE, 0);
							died = true;
						}
					}
					break;
				}
				
				if (bOwner == OWNER_MONSTER) {
					if (hit) {
						Player1.hitByBullet(this,World);
						died = true;
					}
				}
				break;
			case bBULLET:
			case bLASERCUT:
				// Runs only on the first update. If Player1 is in cover, the shot is angled 8
				// lower.
				if (aiState == 0) {
					if (hitPlayer.inCover) {
						ySpeed += 8;
					}
					aiState = 1;
				}
				
				if (xSpeed>0 && xSpeed<48) {
					xSpeed += 8;
				} else if (xSpeed<0 && xSpeed>-48) {
					xSpeed -= 8;
				}
					
				floatX += (xSpeed >> slowMo);
				floatY += (ySpeed >> slowMo);
				
				x = floatX>>4; 
				y = floatY>>4;
				
				xSpeed += 4;

				tx = (x + (w>>1)) >> 4;
				
				// The bound also keeps the `heightMap` index valid.
				if (tx>0 && tx<TileMap.MAPWIDTH) {
					ty = (y - World.heightMap[tx]) >> 4;
					
					if (World.isSolidBullet(tx,ty)) {
						myCanvas.fxAdd(x, y, FX.fTWIRL, 0);
						died = true;
					}
				}
				
				break;
			case bRAINDROP:
				switch(subType) {
				case 0:
					floatX += (xSpeed >> slowMo);
					floatY += (ySpeed >> slowMo);
					x = floatX>>4;
					y = floatY>>4;
					// The drop lands at a slightly random height just above y 112 and leaves
					// splash effects.
					if (y>112-myCanvas.getRandom(16)) {
						died = true;
						myCanvas.fxAdd(x,y,FX.fRAINDEBRI,-1);
						myCanvas.fxAdd(x,y,FX.fRAINDEBRI,1);
						myCanvas.fxAdd(x-5,y-3,FX.fTWIRL,10);
					}				
					if (hit) {
						died = true;
					}
					break;
				case 1:
					floatX += (xSpeed >> slowMo);
					floatY += (ySpeed >> slowMo);
					x = floatX>>4;
					y = floatY>>4;

					// May set `died` when the drop meets a solid tile or leaves the map
					// horizontally.
					collideCheck(World, Player1, Player2);
					

					if (hit) {
						died = true;
					}
					
					xSpeed += xSpeedInc;
					// Flipping `xSpeedInc` past ±32 makes the speck sway from side to side.
					if (xSpeed>32) {
						xSpeedInc = -16;
					} else if (xSpeed<-32) {
						xSpeedInc = 16;
					}
					break;
				}
				break;
			case bLASERORANGE:
				if (aiState == 0) {
					if (hitPlayer.inCover) {
						ySpeed += 8;
					}
					aiState = 1;
				}
				
				if (xSpeed>0 && xSpeed<48) {
					xSpeed += 8;
				} else if (xSpeed<0 && xSpeed>-48) {
					xSpeed -= 8;
				}
					
				floatX += (xSpeed >> slowMo);
				floatY += (ySpeed >> slowMo);
				
				x = floatX>>4; 
				y = floatY>>4;
				
				xSpeed += 4;

				tx = (x + (w>>1)) >> 4;
				
				if (tx>0 && tx<TileMap.MAPWIDTH) {
					ty = (y - World.heightMap[tx]) >> 4;
					
					if (World.isSolidBullet(tx,ty)) {
						myCanvas.fxAdd(x, y, FX.fTWIRL, 0);
						died = true;
					}
				}
				
				break;
			// A stationary flash that expires after `aiCountDown` updates.
			case bENERGYBALL:
				if (aiCountDown > 0) {
					aiCountDown--;
				} else {
					died = true;
				}
				break;
			case bGHOULBALL:
				if (xSpeed>0 && xSpeed<48) {
					xSpeed += 8;
				} else if (xSpeed<0 && xSpeed>-48) {
					xSpeed -= 8;
				}
				
				floatX += (xSpeed >> slowMo);
				floatY += (ySpeed >> slowMo);
				
				x = floatX>>4; 
				y = floatY>>4;
				
				xSpeed += 4;
				
				tx = (x + (w>>1)) >> 4;
				ty = y>>4;
				
				if (World.isSolidBullet(tx,ty)) {
					myCanvas.fxAdd(x, y, FX.fTWIRL, 0);
					died = true;
				}
				
				if (hit) {
					hitPlayer.hitByBullet(this,World);
					died = true;
				}								
				break;
			case bMISSILE:
				floatY += (ySpeed >> slowMo);
				y = floatY>>4;

				if (ySpeed < 96) {
					ySpeed += 8;
				}
				
				floatX += (xSpeed >> slowMo);
				x = floatX>>4;

				// Once falling, horizontal speed decays by 4 toward zero so the drop steepens.
				if (ySpeed>0) {
					if (xSpeed<0) {
						xSpeed += 4;
					} else if (xSpeed>0) {
						xSpeed -= 4;
					}
				}
				
				// Chooses the sprite frame from the flight angle: 12 when rising, 24 near the
				// apex, 48 for a near-vertical fall and 36 for a slanted fall.
				if (ySpeed < -16) {
					xOffset = 12;
				} else if (ySpeed < 16) {
					xOffset = 24;
				} else {
					if (xSpeed > -24 && xSpeed < 24) {
						xOffset = 48;
					} else {
						xOffset = 36;
					}
				}
				
				if (hit) {
					hitPlayer.hitByBullet(this,World);
					died = true;
				}
				tx = (x + (w>>1)) >> 4;
				ty = y>>4;
				
				if (World.isSolidBullet(tx,ty)) {
					// The explosion is drawn 16 pixels higher. The blast also shakes the screen
					// and sets `doMoveSound`.
					y -= 16;
					myCanvas.fxAdd(x, y, FX.fEXPLODE, 0);
					World.worldShake = 8;
					doMoveSound = true;
					// Runs twice (with `tmp` at 1 and then 0), so two smoke puffs appear.
					for (tmp = 2; --tmp >= 0;) {
						myCanvas.fxAdd(x + myCanvas.getRandom(16) - 8, y, FX.fEXPLODESMOKE, 0);
					}
					died = true;
				}
				
				break;
			case bSMALLBALL:
				floatY += (ySpeed >> slowMo);
				y = floatY>>4;

				if (ySpeed < 96) {
					ySpeed += 8;
				}
				
				floatX += (xSpeed >> slowMo);
				x = floatX>>4;
				
				tx = (x + (w>>1)) >> 4;
				ty = y>>4;
				
				// Only a falling ball can land, so a rising ball passes through tiles.
				if (ySpeed>0 && World.isSolidBullet(tx,ty)) {
					y -= 16;
					myCanvas.fxAdd(x, y, FX.fEXPLODE, 0);
					died = true;
				}
				
				if (hit && bOwner==OWNER_MONSTER) {
					hitPlayer.hitByBullet(this,World);
					died = true;
				}
				break;
			case bBOUNCEBALL:
				floatY += ySpeed >> slowMo;
				y = floatY>>4;
				
				// Gravity adds 1 per update up to 32, which matches the bounce speed.
				if (ySpeed < 32) {
					ySpeed += 1;
				}
				
				if (ySpeed>0) {
					tx = (x + (w>>1)) >> 4;
					ty = (y+(h)) >> 4;
					
					if (World.isSolidBullet(tx,ty)) {
						// Snaps the bottom edge to the top of the tile that was hit. For example,
						// with `h` 8, a bottom edge at 100 is tile row 6, so y becomes 88. The
						// ball then bounces back up at a fixed 32.
						y = (ty<<4)-h;
						floatY = (y<<4);
						ySpeed = -32;
					}
				} else if (ySpeed<0) {
					tx = (x + (w>>1)) >> 4;
					ty = y>>4;
					if (World.isSolidBullet(tx,ty)) {
						y = (ty<<4);
						floatY = (y<<4);
						ySpeed = -ySpeed;
					}
				}
				
				floatX += xSpeed >> slowMo;
				x = floatX>>4;

				if (xSpeed>0) {
					tx = (x + (w)) >> 4;
					ty = (y+(h>>1)) >> 4;
					
					// A wall probe at mid-height reverses `xSpeed` and places the ball against the
					// tile edge.
					if (World.isSolidBullet(tx,ty)) {
						x = (tx<<4)-w;
						floatX = (x<<4);
						xSpeed = -xSpeed;
					}
				} else if (xSpeed<0) {
					tx = (x) >> 4;
					ty = (y+(h>>1)) >> 4;
					
					if (World.isSolidBullet(tx,ty)) {
						x = (tx<<4);
						floatX = (x<<4);
						xSpeed = -xSpeed;
					}
				}
				
				if (hit && bOwner==OWNER_MONSTER) {
					hitPlayer.hitByBullet(this,World);
					died = true;
				}
				
				
				// The bounce ball also dies above the top, below y 160, or past either view edge.
				if (y<-h || y>160 || x<World.worldOffsetX-w || x>World.worldOffsetX+World.displayW) {
					died = true;
				}
				break;
			}
			World.slowMoFactor = oldFactor;
		} else {
			died = true;
		}
	}
	
	/**
	 * The tile check used by the sideways-drifting raindrop.
	 */
	public final void collideCheck(TileMap World, Player Player1, Player Player2) {
		int tx,ty;
		
		if (y<0 || y>480) {
			died = false;
			return;
		}

		// Removes the object once it is outside the map width in pixels.
		if (x>(TileMap.MAPWIDTH<<4) || x<0) {
			died = true;
			return;
		}
		
		// the owner's own shots pass through while it is still in cover
		if (bOwner==OWNER_PLAYER) {
			if ((Player1.inCover) && (coverCountdown != 0)) {
				return;
			}	
		} else if (bOwner==OWNER_PLAYER2) {
			if ((Player2.inCover) && (coverCountdown != 0)) {
				return;
			}
		}
		
		// Probes the tile under the top-centre point. On a hit, the object is placed so its bottom
		// edge sits at the top of that tile row.
		tx = (x + ((w>>1))) >> 4;
		ty = (y) >> 4;
		
		if (World.isSolidBullet(tx,ty)) {
			died = true;
			y = (ty<<4)-h;
			
			floatY = (y<<4);
		}		
	}
	
	/**
	 * Only marks this object as dead; the monster argument is not used.
	 */
	public final void hitMonster(Monster myMonster) {
		died = true;
	}
	
	/**
	 * Axis-aligned overlap in which touching edges count as a hit. Monster-owned shots always
	 * return false.
	 */
	public final boolean collidesWith(Monster myMonster) {
		int cw,ch;
		
		if (bOwner==OWNER_ANYONE || bOwner<=1) {
			cw = x + (w);
			ch = y + (h);
					
			if ((myMonster.x <= cw) && ((myMonster.x + (myMonster.w)) >= x)) {
				if ((myMonster.y <= ch) && ((myMonster.y + (myMonster.h)) >= y)) {
					return (true);
				} else {
					return (false);
				}
			} else {
				return (false);
			}
		}
		return (false);
	}
}
