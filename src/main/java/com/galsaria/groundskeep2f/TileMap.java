/*
 * Holds a level's collision grid as a flat int array of MAXWIDTH×MAPHEIGHT cells indexed
 * y*MAXWIDTH+x, along with a per-column height map, camera offsets, screen shake, slow-motion
 * state and level-progress counters. The solidity queries compare cell values against the cTILE
 * and cDOWNTILE thresholds, and each one treats off-map coordinates in its own way. update()
 * advances the per-frame counters, applies shake, and clamps the camera to the map using displayW,
 * which must be set beforehand. reinit clears the grid and timers, while copyWorld copies the grid
 * and a few level fields from another map.
 */
package com.galsaria.groundskeep2f;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class TileMap {
	// map dimensions in tiles
	public final static int MAXWIDTH = 360;
	/**
	 * Static and shared by every instance; reinit resets it to 360. It is used only to clamp the
	 * camera, while the arrays are sized with MAXWIDTH.
	 */
	public static int MAPWIDTH = 360;
	public final static int MAPHEIGHT = 30;

	// collision data
	public final static int cEMPTY = 0;
	/**
	 * Cell values are ordered: isSolid treats cTILE and above as solid, while isSolidBelow and
	 * isDoubleSolid exclude cDOWNTILE and above.
	 */
	public final static int cMARKER = 1;
	public final static int cTILE = 2;
	public final static int cNOBULLETBLOCK = 3;

	public final static int cDOWNTILE = 4;

	public final static int TOPMAPHEIGHT = 10;



	// map data
	int [] map = new int [MAXWIDTH * MAPHEIGHT];
	/**
	 * Has 361 entries, but resetHeightMap clears only 0 to 359, and getHeight clamps reads to 359.
	 */
	int [] heightMap = new int [MAXWIDTH+1];
	int sourceX = 0;
	int sourceY = 0;
	int displayW, displayH;

	// pre-rendered map image (16 pixels per tile)
	Bitmap imgPreRender = Bitmap.createBitmap(MAXWIDTH*16, MAPHEIGHT*16, Bitmap.Config.ARGB_4444);
	Canvas prerenderCanvas = new Canvas(imgPreRender);

	public final static int SPAWN_NES = 0;

	// world info
	int world, level;
	boolean isCOOP;
	int liveMonsters, continueCount;
	
	// offsets to display being slow motion
	int slowMoCountdown, timeDoneAge;
	boolean SlowMotion;
	int slowMoFactor = 0;
	int slowMonsterFactor = 0;
	boolean SlowMonsterMotion;
	int slowMonsterCountdown;

	// drill range offset
	int drillOffset;

	// island levels
	int world2StatueEnergy1;
	int world2StatueEnergy2;
	// how much energy iinserted into statue head
	int world2StatueEnergy3;
	int worldNextStone;

	// world 3 and 4 levels
	int world3StoneEnergy;

	// world guide offsets
	int worldOffsetY, worldOffsetX;
	int worldShake, shakeR, worldAge;
	int worldShakeX, worldShakeY;
	int worldRandomValue;

	// level design info
	int worldNextspawn;
	boolean[] spawnedGameItem = new boolean[16];

	int worldNextpowerup;
	int worldNextweapon;
	int worldNextBigTurret;
	int worldLastBig;
	int worldNextSkullbat=0;


	int firstSpawnPoint;

	int worldTimerAge;
	int time;
	int lastPlayerAlive;
	int playersAliveCount;

	// copied from the profile by initNewGame
	int tutorialStep;
	// set to play the system sound on the next game frame
	boolean doSystemSound;

	// to copy current state to a new proble
	public final void copyWorld(TileMap source) {
		// Copies only the grid; the height map, timers and shake state are not copied.
		for(int i=MAXWIDTH*MAPHEIGHT;--i>=0;) {
			map[i] = source.map[i];
		}
		
		worldOffsetX = source.worldOffsetX;
		worldOffsetY = source.worldOffsetY;

		// level information
		isCOOP = source.isCOOP;		
		playersAliveCount = source.playersAliveCount;
	}
	
	// reset all th elevels solid data from scratch
	public final void reinit() {
		for(int i=MAXWIDTH*MAPHEIGHT;--i>=0;) {
			map[i] = cEMPTY;
		}
		
		worldOffsetX = 0;
		// MAPWIDTH is static, so this resets it for every instance.
		MAPWIDTH = 360;
		worldOffsetY = 0;
		worldShake = 0;
		shakeR = 0;
		worldTimerAge = 0;
		worldNextpowerup = 480;
		worldNextweapon = 320;
		worldLastBig = 0;
		timeDoneAge = 0;
		
		SlowMotion = false;
		slowMoFactor = 0;
		slowMoCountdown = 0;
		SlowMonsterMotion = false;
		slowMonsterCountdown = 0;
		slowMonsterFactor = 0;
		
		firstSpawnPoint = 0;
	}

	// inserts/sets some data, stops at the first position outside the map
	public final void put(int x, int y, int w, int h, int t) {
		// The loop conditions stop at the first out-of-range cell instead of skipping it: with
		// x=-1 nothing is written, and with y=-2 each column's inner loop ends at once.
		for(int xx = x; xx < x+w && xx>=0 && xx<MAXWIDTH; xx ++) {
			for(int yy = y; yy < y + h && yy >= 0 && yy<MAPHEIGHT; yy ++) {
				map[(yy * MAXWIDTH) + xx] = t;
			}
		}
	}

	// grabs some data
	public final int get(int x, int y) {
		// No bounds check: an x past the row end reads the next row, and an index outside the
		// array throws.
		return map[(y * MAXWIDTH) + x];
	}
	
	// checks to see if nothing around (marker)
	public final boolean markerFree(int x, int w) {
		// Tests the raw flat indices x to x+w-1, which for indices below MAXWIDTH lie in the top
		// row.
		boolean freeSpace = true;
		for (int t=x;t<x+w;t++) {
			if (map[t]==cMARKER) {
				freeSpace = false;
			}
		}
		return freeSpace;
	}

	public final boolean isSolid(int x, int y) {
		// Here off-map counts as solid, so movement cannot leave the grid.
		if (x<0 || y<0 || x > MAXWIDTH-1 || y>MAPHEIGHT-1) return true;
		return (map[(y * MAXWIDTH) + x] >= cTILE);
	}

	public final boolean isSolidBullet(int x, int y) {
		// Off-map counts as open for bullets and for the checks below; these bounds let y =
		// MAPHEIGHT through.
		if (x<0 || y<0 || x > MAXWIDTH-1 || y>MAPHEIGHT) return false;
		// Above row MAPHEIGHT-2, only a cell exactly equal to cTILE stops a bullet. Rows 28 to 30
		// always count as solid within the x range, and row 30 is never read from the array
		// because of the y<MAPHEIGHT-2 short-circuit.
		if (y<MAPHEIGHT-2 && (map[(y * MAXWIDTH) + x] != cTILE || map[(y * MAXWIDTH) + x] == cNOBULLETBLOCK)) return false;
		return true;
	}	

	public final boolean isSolidBelow(int x, int y) {
		if (x<0 || y<0 || x > MAXWIDTH-1 || y>MAPHEIGHT-1) return false;
		// Off-map is not solid here, and cells of cDOWNTILE and above do not count.
		return (map[(y * MAXWIDTH) + x] >= cTILE && map[(y * MAXWIDTH) + x] < cDOWNTILE);
	}

	public final boolean isSolidShown(int x, int y) {
		// No bounds check; any non-zero value, cMARKER included, counts as shown.
		return (map[(y * MAXWIDTH) + x] >0);
	}

	public final boolean isDoubleSolid(int x, int y) {
		// y is capped at MAPHEIGHT-2 so that the y+1 row stays in range.
		if (x<0 || y<0 || x > MAXWIDTH-1 || y>MAPHEIGHT-2) return false;
		return ((map[(y * MAXWIDTH) + x] >= cTILE && map[(y * MAXWIDTH) + x] < cDOWNTILE)
				&& (map[((y+1) * MAXWIDTH) + x] >= cTILE && map[((y+1) * MAXWIDTH) + x] < cDOWNTILE));
	}	

	public final void clean(int TileType) {
		for(int x=MAXWIDTH;--x>=0;) {
			for(int y=MAPHEIGHT;--y>=0;) {
				if (map[(y * MAXWIDTH) + x]==TileType) {
					map[(y * MAXWIDTH) + x]=cEMPTY;
				}
			}
		}
	}
	
	public final boolean isAreaEmpty(int x, int y, int w, int h) {
		// Returns true when empty. It scans columns x to x+w-1 and rows y up to y-h+1; for
		// example, (10,5,2,3) checks columns 10 and 11 in rows 5, 4 and 3. Off-map counts as
		// solid.
		boolean foundTile = true;
		for (int xx = w; --xx>=0;) {
			for (int yy = h; --yy>=0;) {
				if (isSolid(x+xx,y-yy)) {
					foundTile = false;
				}
			}
		}
		return foundTile;
	}


	public final void resetHeightMap() {
		// Index 360 is not cleared.
		for(int i=0;i<MAXWIDTH;i++) {
			heightMap[i] = 0;	
		}	
	}

	// raises the height map around area, sloping off to both sides
	public final void bumpUp(int area) {
		// Adds 4 at area and 3, 2, 1 on each side. The left guard --ix>0 never touches index 0
		// (for area=2 only index 1 gets +3), and area itself is not bounds-checked.
		int ix = area;
		heightMap[ix]+=4;
		if (--ix >0) heightMap[ix]+=3;
		if (--ix >0) heightMap[ix]+=2;		
		if (--ix >0) heightMap[ix]+=1;
		ix = area;
		if (++ix < MAXWIDTH) heightMap[ix]+=3;
		if (++ix < MAXWIDTH) heightMap[ix]+=2;
		if (++ix < MAXWIDTH) heightMap[ix]+=1;
	}

	public final void bumpDown(int area) {
		// Mirrors bumpUp with the same guards, so equal numbers of bumpUp and bumpDown calls on
		// the same area cancel out.
		int ix = area;
		heightMap[ix]-=4;
		if (--ix >0) heightMap[ix]-=3;
		if (--ix >0) heightMap[ix]-=2;
		if (--ix >0) heightMap[ix]-=1;
		ix = area;
		if (++ix < MAXWIDTH) heightMap[ix]-=3;
		if (++ix < MAXWIDTH) heightMap[ix]-=2;
		if (++ix < MAXWIDTH) heightMap[ix]-=1;
	}	

	/**
	 * Out-of-range areas read the nearest edge column.
	 */
	public final int getHeight(int area) {
		if (area<0) {
			area = 0;
		}

		if (area>MAXWIDTH-1) {
			area = MAXWIDTH-1;
		}

		return heightMap[area];
	}	

	public final boolean isSolidY(int area, int testy) {
		if (area<0) {
			area = 0;
		}

		if (area>MAXWIDTH-1) {
			area = MAXWIDTH-1;
		}	
		// Example: displayH=480 and a height of 8 give a solid line at 440, so any testy of 440 or
		// more counts as solid.
		return testy >= (displayH-32) - heightMap[area];
	}

	public final void update() {
		worldAge ++;
		worldTimerAge++;
		
		// The decrement happens before the tier is chosen, so a shake of 7 becomes 6 and uses the
		// middle tier.
		if (worldShake>0) {
			worldShake--;
		}		
		
		// Drawn every frame regardless of shake.
		worldRandomValue = myCanvas.getRandom(100);
		shakeR = 0;
		if (worldShake >0) {
			if (worldShake >6) {
				shakeR = myCanvas.getRandom(8)-4;
			} else {
				if (worldShake>2) {
					shakeR = myCanvas.getRandom(4)-2;
				} else {
					shakeR = myCanvas.getRandom(2)-1;
				}
			}
		}
		
		// The shake velocity is added, then moves one step toward zero; a worldShakeX of 3 adds 3,
		// 2 and 1 over three frames.
		worldOffsetX += worldShakeX;
		worldOffsetY += worldShakeY;

		if (worldShakeX<0) {
			worldShakeX++;
		} else if (worldShakeX>0){
			worldShakeX--;
		}
		
		if (worldShakeY<0) {
			worldShakeY++;
		} else if (worldShakeY>0){
			worldShakeY--;
		}
		
		// The vertical offset can go negative but never above 0.
		if (worldOffsetY>0) {
			worldOffsetY =0;
		}
		// With MAPWIDTH=360 (5760 px) and displayW=800, the maximum is 4960. If the display is
		// wider than the map, the bound goes negative and the next check sets the offset to 0.
		if (worldOffsetX > (MAPWIDTH<<4)-displayW) {
			worldOffsetX = (MAPWIDTH<<4)-displayW;
		}
		if (worldOffsetX<0) {
			worldOffsetX = 0;
		}		
	}	
}
