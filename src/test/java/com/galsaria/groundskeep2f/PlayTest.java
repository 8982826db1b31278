/*
 * Runs a returning player's game in play. It checks movement, jumping, shooting, the touch sticks,
 * monster spawning, and coin pickups with the unlocks and world changes they cause. It also covers
 * game over, the pause menu, map edge checks and achievements. Each test starts with the player
 * standing after the drop-in, and coins are made by adding monster 19 on the player.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest extends GameTest {
	Player player = myCanvas.myPlayer;
	TileMap world = myCanvas.myWorld;

	/**
	 * returningPlayer writes the profile before the activity is built, so toPlay goes straight
	 * into a world. The wait to stand is capped at 60 frames and does not fail by itself.
	 */
	@Before
	@Override
	public void start() {
		GameHost.returningPlayer();
		super.start();
		host.toPlay();
		// the player drops in with a jump; wait for it to stand
		for (int i = 0; i < 60 && !player.onGround; i++) {
			host.frame();
		}
	}

	int liveMonsters() {
		int count = 0;
		for (Monster monster : myCanvas.monsterList) {
			if (!monster.deleted) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void newGameBuildsAnUnlockedWorldThatKeysPlayAndMonstersFill() {
		assertTrue(game.activePlayer.unlockedLevels[world.world]);
		assertEquals(1, world.level);
		assertTrue(player.isActive);

		int x = player.x;
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		host.frames(10);
		host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(player.x > x);

		host.frames(10);
		int y = player.y;
		host.push(KeyEvent.KEYCODE_DPAD_CENTER);
		host.frames(3);
		assertTrue(player.y < y);

		host.frames(20);
		host.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_J);
		host.frames(3);
		host.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_J);
		boolean shot = false;
		for (Bullets bullet : myCanvas.bulletList) {
			shot |= !bullet.deleted;
		}
		assertTrue(shot);

		// the on-screen stick for left, held down
		x = player.x;
		PlayerProfile profile = game.activePlayer;
		host.touch(MotionEvent.ACTION_DOWN, profile.stickX[0] + 10, profile.stickY[0] + 10);
		host.frames(10);
		host.touch(MotionEvent.ACTION_UP, profile.stickX[0] + 10, profile.stickY[0] + 10);
		assertTrue(player.x < x);

		int monsters = liveMonsters();
		// Waits up to 600 frames for the live monster count to rise.
		for (int i = 0; i < 600 && liveMonsters() <= monsters; i++) {
			host.frame();
		}
		assertTrue(liveMonsters() > monsters);
	}

	/**
	 * A coin on the player counts as one. Setting coins to continueCount then makes the
	 * transporter take the game to 52 and then 43. The game is then on level 2, in the other of
	 * worlds 1 and 2, with a continueCount more than ten above the current coins.
	 */
	@Test
	public void coinsCountAndEnoughOnTheTransporterLeadToTheNextWorld() {
		myCanvas.monsterAdd(19, player.x + 4, player.y + 4, 6, 0);
		host.frames(3);
		assertEquals(1, player.coins);

		game.activePlayer.unlockedLevels[2] = true;
		int from = world.world;
		player.coins = world.continueCount;
		host.framesUntil(52, 200);
		host.framesUntil(43, 3);
		assertEquals(2, world.level);
		assertEquals(from == 1 ? 2 : 1, world.world);
		assertTrue(world.continueCount > player.coins + 10);
	}

	/**
	 * Signing in first lets the game-over score reach the client. With one life, one hit leads to
	 * state 54 within 100 frames, counts one session and submits 3 coins. The best score then
	 * rolls up to 3, and any tap returns to 42.
	 */
	@Test
	public void dyingEndsInGameOverWhereTheBestScoreRollsUpAndATapReturnsToTheMenu() {
		game.mHelper.beginUserInitiatedSignIn();
		player.coins = 3;
		player.lives = 1;
		player.hitDanger(world);
		host.framesUntil(54, 100);
		assertEquals(1, game.activePlayer.gamesessions);
		assertEquals(Long.valueOf(3), game.mHelper.getApiClient().submittedScores.get("YOUR_LEADERBOARD_ID"));

		host.frames(3);
		assertEquals(3, game.activePlayer.highScore);
		host.tap(100, 100);
		assertEquals(42, game.GameState);
	}

	/**
	 * The bottom-center button pauses and the left one resumes; MENU pauses and DPAD_CENTER
	 * resumes. BACK in play pauses, a second BACK stays in the pause menu, and a third leaves to
	 * 42.
	 */
	@Test
	public void pauseByKeyOrButtonResumesAndQuitsOnTheSecondPress() {
		host.tap(myCanvas.lowDisplayW / 2, myCanvas.lowDisplayH - 28);
		assertEquals(53, game.GameState);
		assertTrue(game.paused);
		host.tap(20, myCanvas.lowDisplayH - 38);
		assertEquals(43, game.GameState);
		assertFalse(game.paused);

		host.push(KeyEvent.KEYCODE_MENU);
		assertEquals(53, game.GameState);
		host.push(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(43, game.GameState);

		host.push(KeyEvent.KEYCODE_BACK);
		assertEquals(53, game.GameState);
		host.push(KeyEvent.KEYCODE_BACK);
		assertEquals(53, game.GameState);
		host.push(KeyEvent.KEYCODE_BACK);
		assertEquals(42, game.GameState);
	}

	/**
	 * The first tap on the quit spot keeps state 53; a second press held through a frame goes to
	 * 42.
	 */
	@Test
	public void quitTapsInThePauseMenuAskOnceThenLeave() {
		game.InitPauseMenu();
		host.tap(myCanvas.lowDisplayW - 30, myCanvas.lowDisplayH - 38);
		assertEquals(53, game.GameState);
		host.touch(MotionEvent.ACTION_DOWN, myCanvas.lowDisplayW - 30, myCanvas.lowDisplayH - 38);
		host.frame();
		assertEquals(42, game.GameState);
	}

	@Test
	public void mapChecksPastTheBottomRowOrTheLastColumnReadOpen() {
		// Fills the two bottom rows across the full width. The double-solid check holds on the
		// upper of the two rows but not on the last row. Solid-below checks beyond the last row or
		// the last column return false.
		world.put(0, TileMap.MAPHEIGHT - 2, TileMap.MAXWIDTH, 2, TileMap.cTILE);
		assertTrue(world.isDoubleSolid(0, TileMap.MAPHEIGHT - 2));
		assertFalse(world.isDoubleSolid(0, TileMap.MAPHEIGHT - 1));
		assertFalse(world.isSolidBelow(0, TileMap.MAPHEIGHT));
		assertFalse(world.isSolidBelow(TileMap.MAXWIDTH, TileMap.MAPHEIGHT - 1));
	}

	/** A coin dropped on the player, collected in the next frames. */
	void collectCoin() {
		myCanvas.monsterAdd(19, player.x + 4, player.y + 4, 6, 0);
		host.frames(3);
	}

	/**
	 * Coins reaching 16 unlock gun 1 and show popup state 56. Gun 11, already flagged as new,
	 * follows in the same state, and play resumes with unlockID -1. Reaching 150 coins unlocks
	 * world 3 and flags it as new, while reaching 301 unlocks no world 4.
	 */
	@Test
	public void coinThresholdsUnlockWeaponsOneAfterAnotherAndWorlds() {
		PlayerProfile profile = game.activePlayer;
		profile.unlockedLevels[2] = true;
		profile.newUnlockedGuns[11] = true;
		player.coins = 15;
		collectCoin();
		assertEquals(56, game.GameState);
		assertEquals(1, myCanvas.unlockID);
		assertTrue(profile.unlockedGuns[1]);

		for (int i = 0; i < 200 && myCanvas.unlockID == 1; i++) {
			host.frame();
		}
		assertEquals(56, game.GameState);
		assertEquals(11, myCanvas.unlockID);
		host.framesUntil(43, 200);
		assertEquals(-1, myCanvas.unlockID);

		player.coins = 149;
		collectCoin();
		assertTrue(profile.unlockedLevels[3] && profile.newUnlockedLevels[3]);
		// a count that passes a threshold without equalling it unlocks nothing
		player.coins = 300;
		collectCoin();
		assertFalse(profile.unlockedLevels[4]);

		// the next game starts in the new world; a later new one waits for the game after
		profile.newUnlockedLevels[6] = true;
		// Of the two flagged worlds, 3 is used and loses its flag, while 6 keeps its flag.
		game.initNewGame();
		assertEquals(3, world.world);
		assertTrue(profile.newUnlockedLevels[6] && !profile.newUnlockedLevels[3]);
	}

	/**
	 * Achievement 0's popup from the new game has its target at -32 after 150 frames. Unlocking 3
	 * aims the popup at 2 and saves the profile at once. Unlocking 5 while 3 shows keeps ID 3. A
	 * repeat of 3 plays no sound. When signed in, 4 reaches the client and plays fxachieve.
	 */
	@Test
	public void achievementsUnlockOnceWithThePopupOrOnPlayGames() {
		// a returning player's new game unlocked achievement 0, which is showing its popup
		PlayerProfile profile = game.activePlayer;
		assertTrue(profile.unlockedAchievements[0]);
		assertEquals(0, game.popAchievementID);
		host.frames(150);
		assertEquals(-32, game.popAchievementYTarget);

		game.unlockAchievement(3);
		assertEquals(2, game.popAchievementYTarget);
		assertEquals(3, game.popAchievementID);
		PlayerProfile saved = new PlayerProfile();
		saved.loadSettings(host.activity, myCanvas.PROFILEID);
		assertTrue(saved.unlockedAchievements[3]);
		// while one shows, the next gets no popup
		game.unlockAchievement(5);
		assertEquals(3, game.popAchievementID);

		host.sounds().clearPlayed();
		game.unlockAchievement(3);
		assertFalse(host.sounds().wasResourcePlayed(R.raw.fxachieve));

		game.mHelper.beginUserInitiatedSignIn();
		game.unlockAchievement(4);
		assertTrue(game.mHelper.getApiClient().unlockedAchievements.contains(PlayerProfile.googleplusAchievements[4]));
		assertTrue(host.sounds().wasResourcePlayed(R.raw.fxachieve));
	}
}
