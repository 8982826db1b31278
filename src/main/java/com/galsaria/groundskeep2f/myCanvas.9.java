package com.galsaria.groundskeep2f;
import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;

public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {


	static Player myPlayer = new Player(1);
	static TileMap myWorld = new TileMap();


	PlayerProfile activePlayer;


	/**
	 * Active-enemy counters that gate turret, weapon and bigger-monster spawns. This method only
	 * reads them.
	 */
	static int myWorldActiveTurret;
	static int myWorldActiveTurretLeft;
	static int myWorldActiveTurretRight;
	static int myWorldActiveWeapons;

	static int myWorldActiveBiggerMonster;
	static int lowDisplayW;

	/**
	 * Scratch value shared across calls. It holds a pixel position first and a tile column after
	 * >>4.
	 */
	static int tx;



	/**
	 * Rolls one random spawn option for the current world and pushes worldNextspawn forward. The
	 * two early returns leave worldNextspawn untouched.
	 */
	public final void monsterSpawning() {

		// Player x is in pixels and >>4 turns it into a 16-pixel tile column. No spawns happen
		// within the last 6 columns of the map.
		if ((myPlayer.x >> 4) > (TileMap.MAPWIDTH-6))
			return;

		// Caps spawning at 12 live monsters. This return also skips the delay update at the end.
		if (myWorld.liveMonsters > 12)
			return;

		// Records whether a branch counted as a spawn. This selects the long or short delay at the
		// end.
		boolean mg1=false;
		int msubtype;
		int maxMonsters;

		switch (myWorld.world) {
			case 1:

				// A returning player who hasn't unlocked level 2 only rolls the first three
				// options.
				if (activePlayer.gamesessions > 0 && !activePlayer.unlockedLevels[2] )
					maxMonsters=3;
				else
					maxMonsters=7;
				
				switch (getRandom(maxMonsters)) {
					case 0:
						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == 1) {
							spawnPowerup();
							mg1=true;
						}
						break;


					case 1:
						// The pixel spot on screen becomes a tile column by >>4, e.g. offset 320
						// plus 100 is 420, and 420>>4 is 26.
						tx = myWorld.worldOffsetX + getRandom( myWorld.displayW);
						msubtype=0;

						tx = tx >>4;
						monsterAdd( 14, tx,-12, 6, msubtype);
						mg1=true;

						break;

					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;

							// check for space around
							if (tx >0 && myWorld.get(tx-1,0)==0 &&  myWorld.get(tx+1,0)==0 && myWorld.get(tx,0)==0 && myWorld.get(tx,6)==0) {

								monsterAdd(1,  tx, -1, 6, 0);
								mg1=true;
								// The stone cooldown grows with level; at level 3 the next stone
								// waits 300 ticks.
								myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
							}
						}

						break;

					case 3:
						if (myWorldActiveBiggerMonster < 3) {
							if (myWorld.worldAge > 2000 || activePlayer.unlockedLevels[3]) {

								tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW));
								tx = tx >>4;

								if (tx >0 && myWorld.get(tx-1,0)==0 &&  myWorld.get(tx+1,0)==0 && myWorld.get(tx,0)==0 && myWorld.get(tx,6)==0) {

									monsterAdd(17, tx, -1, 6, 0);
									// Drawing this monster also delays the next spawn by 8.
									myWorld.worldNextspawn += 8;
									mg1=true;
								}
							}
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

								tx = tx>>4;
								monsterAdd(0, tx, 6, 6, msubtype);
								mg1=true;
							}
						}
						break;

					case 5:
						if ((myWorld.worldAge > 2400) && (myWorld.worldAge>myWorld.worldLastBig)) {

							monsterAdd(24, 0, 0, 9, 0);
							// Big monsters share worldLastBig, which allows at most one every 480
							// ticks.
							myWorld.worldLastBig = myWorld.worldAge + 480;
							mg1=true;
						}
						break;

					case 6:
						if ((myWorld.worldAge > (5400)) && (myWorldActiveTurret==0)) {
							if (myWorld.worldAge>=myWorld.worldNextBigTurret) {


								msubtype = 0;
								tx = getRandom(48);
								// if random comes in the right half of the screen, and no turret on the right anyway..
								if (tx > 24 && myWorldActiveTurretRight == 0) {
									// Unlike the other spawns, this turret x is not shifted to a
									// tile column. It is placed 53 pixels in from the right edge
									// of lowDisplayW.
									tx = myWorld.worldOffsetX + lowDisplayW - 53;

									monsterAdd(25, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(25, tx, 4, 14, msubtype);
									}
								}
								mg1=true;
							}
						}
						break;
				}
				break;
			case 2:

				// In world 2 the range of options grows with age: 6, then 7 past age 2400 from
				// level 4 up, then one more past 4800.
				maxMonsters=6;
				if (myWorld.worldAge > 2400 && myWorld.level>3)
					maxMonsters++;
				
				if (myWorld.worldAge > 2400*2)
					maxMonsters++;
	
				switch (getRandom(maxMonsters)) {
					case 0:

						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == 1) {
							spawnPowerup();
							mg1=true;
						}
						break;

					case 1:
						tx =  (myWorld.worldOffsetX + 4 + getRandom(lowDisplayW));
						tx = tx >>4;

						// Spawns only where row 6 is open and row 7 below it is solid.
						if (myWorld.isSolid( tx,6)==false && myWorld.isSolid(tx,7)) {

							monsterAdd( 2,  tx, 6, 6, 0);
							mg1=true;
						}
						break;


					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;
							monsterAdd( 1,  tx, -1, 6, 0);
							myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
							mg1=true;
						}

						break;

					case 3:

						tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW));
						tx = tx >>4;

						if (myWorldActiveBiggerMonster < 3) {
							monsterAdd(17, tx, -1, 6, 0);
							myWorld.worldNextspawn += 24;
							mg1=true;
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
								monsterAdd(3, tx, 6, 6, msubtype);
								mg1=true;
							}
						}
						break;

					case 5:
						if ((myWorld.worldAge > 2400) && (myWorld.worldAge>myWorld.worldLastBig)) {

							// Spawns one tile column left of the player.
							monsterAdd(21, (myPlayer.x>>4)-1, 0, 8, 0);
							myWorld.worldLastBig = myWorld.worldAge + 480;
							mg1=true;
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
									monsterAdd(25, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(25, tx, 4, 14, msubtype);
									}
								}
								mg1=true;
							}
						}
						break;

					case 7:

						if ((myWorld.worldAge > (2400*2)) && (myWorld.worldAge>myWorld.worldNextSkullbat)) {
							msubtype = 0;
							// Skullbat x is a pixel value within 16 of the player. It is clamped
							// so its 24-pixel width stays inside 0..lowDisplayW, e.g. player x 8
							// with roll 2 gives -6, clamped to 0.
							tx = myPlayer.x + getRandom(32) - 16;
							if (tx < 0)
								tx = 0;
							else if (tx + 24 > lowDisplayW)
								tx = lowDisplayW-24;

							monsterAdd(10, tx, 40, 6, msubtype);

							// At most one skullbat per 512 ticks.
							myWorld.worldNextSkullbat = myWorld.worldAge + 512;
							mg1=true;
						}
						break;

				}
				break;

			case 3:

				maxMonsters=6;

				if (myWorld.worldAge > 6600)
					maxMonsters++;

				switch (getRandom(maxMonsters)) {

					case 0:
						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == 1) {
							spawnPowerup();
							mg1=true;
						}
						break;

					case 1:
						msubtype=0;
						tx = myWorld.worldOffsetX + getRandom( myWorld.displayW);

						tx = tx >>4;
						monsterAdd( 14, tx,-12, 6, msubtype);
						mg1=true;
						break;

					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;

							// In this world mg1 is set even when the space check fails and no
							// stone is added.
							if (tx >0 && myWorld.get(tx-1,0)==0 &&  myWorld.get(tx+1,0)==0 && myWorld.get(tx,0)==0 && myWorld.get(tx,6)==0) {
								monsterAdd( 1,  tx, -1, 6, 0);
								myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
							}
							mg1=true;
						}

						break;

					case 3:
						if (myWorld.worldAge > 1600) {
							// Only spawns during the first 48 ticks of every 128-tick cycle.
							if ((myWorld.worldAge % 128)<48){

								tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW-16));
								tx = tx >>4;
								monsterAdd( 15, tx, 6, 6, 0);
								mg1=true;
							}
						}
						break;

					case 4:
						// Only spawns during the first 32 ticks of every 128-tick cycle. World 4
						// uses a 16-tick window.
						if ((myWorld.worldAge % 128)<32){
							tx = getRandom(48);
							if (tx > 24) {
								tx = myWorld.worldOffsetX + lowDisplayW;
							} else
								tx = myWorld.worldOffsetX;

							tx = tx>>4;
							// A random 0..2 value goes in the third argument, where other spawns
							// pass a row.
							msubtype = getRandom(3);

							monsterAdd( 11, tx, msubtype, 6, 0);
							mg1=true;
						}
						break;

					case 5:
						if ((myWorld.worldAge > 2200) && (myWorld.worldAge>myWorld.worldLastBig)) {

							monsterAdd(23, (myPlayer.x>>4)-1, 0, 6, 0);
							myWorld.worldLastBig = myWorld.worldAge + 480;
							mg1=true;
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
									monsterAdd(25, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(25, tx, 4, 14, msubtype);
									}
								}
								mg1=true;
							}
						}
						break;
				}
				break;

			case 4:

				// World 4 widens its options in three age steps, at 2200, 2400 and 4800.
				maxMonsters=6;
				if (myWorld.worldAge > 2200)
					maxMonsters++;

				if (myWorld.worldAge > 2400)
					maxMonsters++;

				if (myWorld.worldAge > (2400*2))
					maxMonsters++;


				switch (getRandom(maxMonsters)) {
					case 0:
						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == 1) {
							spawnPowerup();
							mg1=true;
						}
						break;

					case 1:
						msubtype=0;
						tx = myWorld.worldOffsetX + getRandom( myWorld.displayW);

						tx = tx >>4;
						monsterAdd( 14, tx,-12, 6, msubtype);
						mg1=true;

						break;

					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;
							monsterAdd( 1,  tx, -1, 6, 0);
							myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
							mg1=true;
						}

						break;

					case 3:
						// Two chances: a rare roll at any age, or a common one while worldAge is
						// under 2400.
						if (getRandom( 80 ) > 64 || (myWorld.worldAge<2400 && getRandom( 80 ) > 20)) {
							tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW-16));
							tx = tx >>4;
							monsterAdd( 15, tx, 6, 6, 0);
							mg1=true;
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

							monsterAdd( 11, tx, msubtype, 6, 0);
							mg1=true;
						}
						break;

					case 5:

						tx = getRandom(48);
						if (tx > 24) {
							tx = myWorld.worldOffsetX + lowDisplayW;
						} else
							tx = myWorld.worldOffsetX;
						tx = tx>>4;

						monsterAdd( 3, tx, 6, 6, 0);
						mg1=true;

						break;

					case 6:
						if ((myWorld.worldAge > (2400)) && (myWorld.worldAge>myWorld.worldLastBig)) {

							switch (getRandom( 3 )) {
								case 0:
									monsterAdd( 21, (myPlayer.x>>4)-1, 0, 8, 0);
									myWorld.worldLastBig = myWorld.worldAge + 480;
									break;

								case 1:
									monsterAdd(23, (myPlayer.x>>4)-1, 0, 6, 0);
									myWorld.worldLastBig = myWorld.worldAge + 480;
									break;

								case 2:
									monsterAdd( 24, 0, 0, 9, 0);
									myWorld.worldLastBig = myWorld.worldAge + 480;
									break;

							}
							mg1=true;
						}
						break;

					case 7:	// big turret

						// An extra random gate on top of the age and cooldown checks makes this
						// turret rarer.
						if ((myWorld.worldAge > (2200)) && getRandom(64) > 52) {
							if ((myWorldActiveTurret==0) && (myWorld.worldAge>=myWorld.worldNextBigTurret)) {
								msubtype = 0;
								tx = getRandom(48);
								// if random comes in the right half of the screen, and no turret on the right anyway..
								if (tx > 24 && myWorldActiveTurretRight == 0) {
									tx = myWorld.worldOffsetX + lowDisplayW - 53;
									monsterAdd(25, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(25, tx, 4, 14, msubtype);
									}
								}
								mg1=true;
							}
						}
						break;

					case 8:
						if (myWorldActiveBiggerMonster < 1 && (myWorld.worldAge > (2400*2))) {
							if (getRandom( 80 )>40) {
								// Uses raw pixel positions, one near the right screen edge and one
								// just past the left edge.
								monsterAdd( 9, myWorld.worldOffsetX + myWorld.displayW-38, -32, 6, 0);
							} else {
								monsterAdd( 9, -4, -32, 6, 0);
							}
							mg1=true;
						}
						break;
				}
				break;

			case 5:

				// World 5 adds an option past age 4800 and another 600 ticks later.
				maxMonsters=6;
				if (myWorld.worldAge > 2400*2)
					maxMonsters++;

				if (myWorld.worldAge > 2400*2+600)
					maxMonsters++;

				switch (getRandom(maxMonsters)) {

					case 0:
						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == 1) {
							spawnPowerup();
							mg1=true;
						}
						break;

					case 1:
						msubtype=0;
						tx = myWorld.worldOffsetX + getRandom( myWorld.displayW);

						tx = tx >>4;


						monsterAdd( 14, tx,-12, 6, msubtype);
						mg1=true;

						break;

					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;

							// check for space around
							if (tx >0 && myWorld.get(tx-1,0)==0 &&  myWorld.get(tx+1,0)==0 && myWorld.get(tx,0)==0 && myWorld.get(tx,6)==0) {
								monsterAdd( 1,  tx, -1, 6, 0);
								myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
								mg1=true;
							}
						}

						break;

					case 3:
						tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW));
						tx = tx >>4;

						if (tx >0 && myWorld.get(tx-1,0)==0 &&  myWorld.get(tx+1,0)==0 && myWorld.get(tx,0)==0 && myWorld.get(tx,6)==0) {
							// Unlike world 1, this spawn has no limit on active bigger monsters;
							// only the space check gates it.
							monsterAdd( 17, tx, -1, 6, 0);
							myWorld.worldNextspawn += 8;
							mg1=true;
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
								monsterAdd( 0, tx, 6, 6, msubtype);
								mg1=true;
							}
						}
						break;

					case 5:
						if ((myWorld.worldAge > 2400) && (myWorld.worldAge>myWorld.worldLastBig)) {

							monsterAdd(24, 0, 0, 9, 0);
							myWorld.worldLastBig = myWorld.worldAge + 480;
							mg1=true;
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
									monsterAdd(25, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(25, tx, 4, 14, msubtype);
									}
								}
								mg1=true;

							}
						}

						break;

					case 7:

						if ((myWorld.worldAge > (4800)) && (myWorld.worldAge>myWorld.worldNextSkullbat)) {
							msubtype = 0;
							tx = myPlayer.x + getRandom(32) - 16;
							if (tx < 0)
								tx = 0;
							else if (tx + 24 > lowDisplayW)
								tx = lowDisplayW-24;

							monsterAdd(10, tx, 40, 6, msubtype);

							myWorld.worldNextSkullbat = myWorld.worldAge + 512;
							mg1=true;
						}
						break;

				}
				break;

			case 6:
				// World 6 starts with 5 options, jumps to 7 past age 2400 and 8 past 4800.
				maxMonsters=5;
				if (myWorld.worldAge > (2400))
					maxMonsters=maxMonsters+2;

				if (myWorld.worldAge > 2400*2)
					maxMonsters++;

				switch (getRandom(maxMonsters)) {
					case 0:
						if (myWorldActiveWeapons==0 && myWorld.worldNextweapon <= myWorld.worldAge && myPlayer.weapon == 1) {
							spawnPowerup();
							mg1=true;
						}
						break;

					case 1:
						msubtype=0;
						tx = myWorld.worldOffsetX + getRandom( myWorld.displayW);

						tx = tx >>4;
						monsterAdd( 14, tx,-12, 6, msubtype);
						mg1=true;

						break;

					case 2:
						if ((myWorld.worldAge>320) && (myWorld.worldNextStone < myWorld.worldAge)) {

							tx =  (myWorld.worldOffsetX + 1 + getRandom(lowDisplayW));
							tx = tx >>4;
							monsterAdd( 1,  tx, -1, 6, 0);
							myWorld.worldNextStone = myWorld.worldAge + myWorld.level*100;
							mg1=true;
						}

						break;

					case 3:
						tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW));
						tx = tx >>4;
						if (myWorldActiveBiggerMonster < 3) {
							monsterAdd( 17, tx, -1, 6, 0);
							myWorld.worldNextspawn += 24;
							mg1=true;
						}
						break;

					case 4:
						// Roughly even split between the two ground monsters. Either way mg1 is
						// set.
						if (getRandom( 64 ) > 32) {
							msubtype = 0;
							tx = getRandom(48);
							if (tx>24)
								tx = myWorld.worldOffsetX + lowDisplayW;
							else
								tx = myWorld.worldOffsetX;

							tx=tx>>4;
							monsterAdd( 3, tx, 6, 6, msubtype);
						} else {
							tx =  (myWorld.worldOffsetX + getRandom(lowDisplayW-16));
							tx = tx >>4;
							monsterAdd( 15, tx, 6, 6, 0);
						}
						mg1=true;
						break;

					case 5:
						if ((myWorld.worldAge > (2400)) && (myWorld.worldAge>myWorld.worldLastBig)) {

							// Enters from the left at -110 or from the right at displayW.
							tx = getRandom(128);

							if (tx<64)
								monsterAdd( 22, -110, 0, 8, 0);
							else
								monsterAdd( 22, myWorld.displayW, 0, 8, 0);

							// Cooldown is 400 plus a random extra.
							myWorld.worldLastBig = myWorld.worldAge + 400+getRandom(120);
							mg1=true;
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
									monsterAdd(25, tx, 4, 14, msubtype);
								} else {
									if (myWorldActiveTurretLeft == 0) {
										tx = myWorld.worldOffsetX;
										monsterAdd(25, tx, 4, 14, msubtype);
									}
								}
								mg1=true;

							}
						}
						break;

					case 7:

						if ((myWorld.worldAge > (4800)) && (myWorld.worldAge>myWorld.worldNextSkullbat)) {
							msubtype = 0;
							tx = myPlayer.x + getRandom(32) - 16;
							if (tx < 0)
								tx = 0;
							else if (tx + 24 > lowDisplayW)
								tx = lowDisplayW-24;

							monsterAdd(10, tx, 40, 6, msubtype);

							myWorld.worldNextSkullbat = myWorld.worldAge + 512;
							mg1=true;
						}
						break;

				}
				break;

		}


		// Spawn pacing differs on these two devices. In a demo past level 4 the delay is reset to
		// 3 on every call, so spawns keep coming fast; otherwise a hit adds 24 and a miss only 6.
		if (isNvidiaShield == true || isXperiaPlay == true) {

			if (isDemo && myWorld.level>4)
				myWorld.worldNextspawn = 3;
			else if (mg1 == true)
				myWorld.worldNextspawn += 24;
			else
				myWorld.worldNextspawn += 6;
		} else {

			// On other devices the short 6-step retry after a miss applies only once level 4 is
			// unlocked; a successful spawn, or a miss without that unlock, adds 24.
			if (mg1 != true && activePlayer.unlockedLevels[4])
				myWorld.worldNextspawn += 6;
			else
				myWorld.worldNextspawn += 24;

		}

		// Adds a small random jitter so spawns don't fall into a fixed rhythm.
		myWorld.worldNextspawn += getRandom(3);
	}

}
