package com.galsaria.groundskeep2f;

import android.view.SurfaceHolder;
import com.galsaria.game.ArcadeCanvas;

/**
 * Game state here is static, so every instance of this canvas shares the same monsters, players
 * and world.
 */
public class myCanvas extends ArcadeCanvas implements SurfaceHolder.Callback {

	static Monster[] monsterList = new Monster[256];
	
	static Player myPlayer = new Player(1);						//primary player
	static Player myPlayer2 = new Player(2);						//secondary (two player mode)

	static TileMap myWorld = new TileMap();	
	static int myWorldActiveStones;								//number of active stone monsters
	static int myWorldActiveWeapons;
	static int myWorldActiveTurret;
	static int myWorldActiveTurretLeft;
	static int myWorldActiveTurretRight;
	static int myWorldActiveFloatPlatforms;
	static int myWorldActiveBiggerMonster;
	
	static int lowDisplayH;
	static int lowDisplayW;

	static int unlockID;

				
	// SOUNDS
	public static int FX_EXPLODE = 3;
	public static int FX_SHOOT2 = 8;
	public static int FX_SHOOT3 = 9;
	public static int FX_PICKUP = 16;
	public static int FX_BONES = 17;
	public static int FX_HEART = 18;
	public static int FX_STONEMOVE = 19;
	public static int FX_ORB = 25;
	public static int FX_SWORD = 26;
	public static int FX_CRIT = 27;
	public static int FX_DROPSHIP = 29;
	public static int FX_FLOORJUMP = 36;	
	public static int FX_POWERUP = 38;
	public static int FX_BIGSHOOT = 39;	
	public static int FX_TURRETLIFE = 40;
	public static int FX_ROCKETLAUNCH = 43;
	public static int FX_BITBOUNCE = 47;
	public static int FX_COINTING = 48;
	public static int FX_LIGHTBEAM = 50;
	public static int FX_BIGBOOM = 52;
	public static int FX_THINGBLINK = 53;
	public static int FX_SKULLBATUP = 54;
	public static int FX_SLOWMO = 55;
	public static int FX_SPIKE2 = 56;
	
	
	
	PlayerProfile activePlayer;

	public void monsterUpdate() {
		
		// All per-type counters restart at zero each call and are rebuilt only from monsters still
		// alive in this pass. They describe the current frame, and they are refreshed even while
		// paused.
		myWorld.liveMonsters = 0;
		myWorldActiveStones = 0;
		myWorldActiveWeapons = 0;
		myWorldActiveTurret = 0;
		myWorldActiveTurretLeft = 0;
		myWorldActiveTurretRight = 0;
		myWorldActiveFloatPlatforms = 0;
		myWorldActiveBiggerMonster = 0;
		
		// Every one of the 256 slots is read without a null check, so each slot must hold a
		// Monster. Free slots are marked by deleted rather than null.
		for (int b = 0; b < monsterList.length; b++)
		{
			if (!monsterList[b].deleted)
			{
				// Pausing stops movement and sound only. Dead monsters below are still deleted and
				// still drop their loot while paused.
				if (!paused)
				{
					// A dead monster is not updated, but its pending flags below are still
					// consumed this frame.
					if (!monsterList[b].died) monsterList[b].update(myWorld, myPlayer, myPlayer2, lowDisplayW);

					// Each do*Sound and doShoot flag is cleared once read, so it acts on one frame
					// only. The fall flag is consumed with no sound.
					if (monsterList[b].doFallSound)
					{
						monsterList[b].doFallSound = false;
					}

					if (monsterList[b].doLandSound)
					{
						monsterList[b].doLandSound = false;
						if (monsterList[b].myType == 17) playSound(FX_EXPLODE);
						else if (monsterList[b].myType == 19) playSound(FX_BITBOUNCE);
						else if (monsterList[b].myType == 13 && monsterList[b].subType == 1)
						{
							playSound(FX_BIGBOOM);
							unlockAchievement(1);
						}

					}

					if (monsterList[b].doHitSound)
					{
						monsterList[b].doHitSound = false;
						if (monsterList[b].myType == 19) playSound(FX_COINTING);
					}

					if (monsterList[b].doMoveSound)
					{
						monsterList[b].doMoveSound = false;
						if (monsterList[b].myType == 35)
						{
							if (monsterList[b].subType == 0) playSound(FX_HEART);
							else playSound(FX_PICKUP);
						}
						else if (monsterList[b].myType == 4)
						{
							playSound(FX_ORB);
						}
						else if (monsterList[b].myType == 21 || monsterList[b].myType == 23) playSound(FX_SWORD);
						else if (monsterList[b].myType == 14) playSound(FX_CRIT);
						else if (monsterList[b].myType == 32) playSound(FX_STONEMOVE);
						else if (monsterList[b].myType == 24) playSound(FX_DROPSHIP);
						else if (monsterList[b].myType == 16) playSound(FX_FLOORJUMP);
						else if (monsterList[b].myType == 36) playSound(FX_POWERUP);
						else if (monsterList[b].myType == 25) playSound(FX_TURRETLIFE);
						else if (monsterList[b].myType == 15) playSound(FX_THINGBLINK);
						else if (monsterList[b].myType == 10) playSound(FX_SKULLBATUP);
						else if (monsterList[b].myType == 22) playSound(FX_SPIKE2);
					}

					if (monsterList[b].doExplodeSound)
					{
						monsterList[b].doExplodeSound = false;

						if (monsterList[b].myType == 2) playSound(FX_BONES);
						else playSound(FX_EXPLODE);
						

						// Achievement 2 requires all three statue energies at zero or below when a
						// type 13 explodes.
						if (monsterList[b].myType == 13 && (myWorld.world2StatueEnergy1 <= 0 && myWorld.world2StatueEnergy2 <= 0 && myWorld.world2StatueEnergy3 <= 0))
						{
							unlockAchievement(2);
						}
					}

					if (monsterList[b].doShoot == true)
					{
						monsterList[b].doShoot = false;

						if (monsterList[b].myType == 32 && monsterList[b].subType == 2)
						{
							monsterAdd(4, monsterList[b].targetX, monsterList[b].targetY, 6, 1);
							playSound(FX_PICKUP);
						}
						else if (monsterList[b].myType == 21 || monsterList[b].myType == 22 || monsterList[b].myType == 23) playSound(FX_BIGBOOM);
						else if (monsterList[b].myType == 11) playSound(FX_SHOOT3);
						else if (monsterList[b].myType == 15) playSound(FX_SHOOT2);
						else if (monsterList[b].myType == 25) playSound(FX_BIGSHOOT);
						else if (monsterList[b].myType == 36)
						{
							if (monsterList[b].subType == 10) playSound(FX_SLOWMO);
							else if (monsterList[b].subType == 12) playSound(FX_LIGHTBEAM);
							else if (monsterList[b].subType == 13) GameState = 59;
						}
						else if (monsterList[b].myType == 9) playSound(FX_ROCKETLAUNCH);
					}

				}
				
				// A dead monster is freed in the same pass it is seen. It drops loot or grants
				// unlocks only when aiState is 999; any other death removes it silently.
				if (monsterList[b].died)
				{
					monsterList[b].deleted = true;

					if (monsterList[b].aiState == 999)
					{
						switch (monsterList[b].myType) {

							// drop a pickup next to it
							case 1:
							{
								monsterAdd(35, monsterList[b].x - 3, monsterList[b].y, 6, 0);
							}
							break;

							// drop three coins
							case 9:
							{
								// Each coin lands at a random point inside the monster's box,
								// shifted 2 left and 2 up.
								monsterAdd(19, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
								monsterAdd(19, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
								monsterAdd(19, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);							
							}
							break;

							// drop a coin
							case 10:
							{
								//spawn a coin in area
								monsterAdd(19, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);

								// unlock gun 6 once we have 450 coins
								if (activePlayer.unlockedLevels[5] && myPlayer.coins >= 450)
								{
									unlockID = 6;

									// Every coin that dies at 450 or more coins passes the outer
									// test. This inner check keeps the weapon swap and unlock to a
									// single time.
									if (!activePlayer.unlockedGuns[unlockID])
									{
										myPlayer.setWeapon(7);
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
								// Pre-decrement runs the body exactly bigboom times, here 3 (2, 1,
								// 0).
								while (--bigboom >= 0)
								{
									fxAdd(monsterList[b].x, monsterList[b].y, 26, monsterList[b].myType);
								}
								
								//spawn a coin in area
								monsterAdd(19, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
							}
							break;

							//drop a coin and explosion effects
							case 15:
							{
								int bigboom = 4;
								while (--bigboom >= 0)
								{
									fxAdd(monsterList[b].x, monsterList[b].y, 26, monsterList[b].myType);
								}
								
								//spawn a coin in area
								monsterAdd(19, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
							}
							break;

							//drop a coin and explosion effects
							case 17:
							{
								int bigboom = 4;
								while (--bigboom >= 0)
								{
									fxAdd(monsterList[b].x, monsterList[b].y, 26, monsterList[b].myType);
								}
								
								//spawn a coin in area
								monsterAdd(19, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
							}
							break;

							//a coin? do we unlock?
							case 19:
							{

								if (monsterList[b].aiState == 999)
								{

									
									// Rewards match exact coin totals only. If the count passes a
									// threshold without equalling it when a coin dies, that reward
									// is skipped. Cases are keyed by value, so their order here
									// does not matter.
									switch (myPlayer.coins) {

										// 16 coins
										case 16:
										{
											if (!activePlayer.unlockedGuns[1] && activePlayer.unlockedLevels[2] && activePlayer.tutorialStep > 3)
											{
												unlockID = 1;
												myPlayer.setWeapon(2);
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
												// 60*4 = 240 ticks of slowed monsters, divided by
												// slowMonsterFactor 3.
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
												myPlayer.setWeapon(4);
												myWorld.worldNextweapon += 360;
											}
											
											// Level 3 opens at 150 coins whether or not the gun
											// above was granted, except in the demo.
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
												myPlayer.setWeapon(5);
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
												bulletAdd(0, 17, myPlayer.x + 12, myPlayer.y, 1);
												bulletAdd(0, 17, myPlayer.x - 5, myPlayer.y, -1);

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
												myPlayer.setWeapon(3);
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
												myPlayer.setWeapon(6);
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
											// These cases are one past 500 and 1000, so they fire
											// on the coin after the level unlock at 500.
											if (isDemo == false) unlockAchievement(6);
										}
										break;

										// 1000 coins achievement
										case 1001:
										{
											if (isDemo == false) unlockAchievement(7);
										}
										break;
									}
									
									
									//did we alter a weapon anywhere? unlock it
									if (unlockID > 0 && !activePlayer.unlockedGuns[unlockID])
									{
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
								unlockAchievement(3);
							}
							break;

							//boss dies - achievement
							case 23:
							{
								unlockAchievement(4);
							}
							break;

							// six coins and explosion effects
							case 25:
							{
								// Six coins, then twelve effects, by the same countdown pattern.
								int bigboom = 6;
								while (--bigboom >= 0)
								{
									//spawn a coin in area
									monsterAdd(19, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);	
								}
								
								bigboom = 12;
								while (--bigboom >= 0)
								{
									fxAdd(monsterList[b].x, monsterList[b].y, 26, monsterList[b].myType);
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
									if (monsterList[b].subType == 6) unlockAchievement(5);
								}
							}
							break;

							//spawn a coin in area
							default:
							{
								//spawn a coin in area
								monsterAdd(19, (monsterList[b].x + getRandom(monsterList[b].w)) - 2, (monsterList[b].y + getRandom(monsterList[b].h)) - 2, 6, 0);
							}
							break;
						}

					}
				}
				else	//still alive: count active monsters by type
				{
					// liveMonsters counts only monsters flagged dangerous, not every live slot.
					if (monsterList[b].isDangerous) myWorld.liveMonsters++;

					// low on screen: add a floor effect below it
					if (((monsterList[b].y + monsterList[b].h) >= (lowDisplayH - 80)) && monsterList[b].w > 8 && (monsterList[b].y + monsterList[b].h) < (lowDisplayH - 32) && monsterList[b].myType != 13)
					{
						fxAdd(monsterList[b].x + 4, (myWorld.shakeR + 112) - 1, 24, 2);
					}

					if (monsterList[b].myType == 1) myWorldActiveStones++;
					if (monsterList[b].myType == 36) myWorldActiveWeapons++;
					if (monsterList[b].myType == 25)
					{
						myWorldActiveTurret++;
						// Turrets left of x 140 count as left, all others as right.
						if (monsterList[b].x < 140) myWorldActiveTurretLeft++;
						else myWorldActiveTurretRight++;
					}
					if (monsterList[b].myType == 32 && monsterList[b].subType == 3) myWorldActiveFloatPlatforms++;
					
					if (monsterList[b].myType == 9 || monsterList[b].myType == 17) myWorldActiveBiggerMonster++;
				}
			}
		}
		
	}

}
