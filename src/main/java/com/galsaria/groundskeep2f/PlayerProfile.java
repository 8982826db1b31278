/*
 * Keeps one player's sound options, control positions, unlock flags, achievement flags and
 * counters in memory, and moves them to and from a private SharedPreferences file. The constructor
 * sizes the arrays and seeds defaults. loadSettings then overwrites every stored field from the
 * named file, and saveSettings clears that file and writes the same keys back, so both methods
 * must agree on key names and array sizes. resetSettings empties the file without touching the
 * fields, and resetControls places the first four stick positions from the screen size.
 */
package com.galsaria.groundskeep2f;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerProfile {
	// screen and sound options
	boolean useMusic;
	boolean useSFX;
	boolean useArcadeMode;
	int lastWhatsNew;
	
	// controller and position data
	int controlScheme;
	/**
	 * TOTAL_POWERUPS sizes stickX and stickY; TOTAL_WORLDS*4+1 (25 entries, indices 0 to 24) sizes
	 * each per-level flag array.
	 */
	final static int TOTAL_POWERUPS = 6;
	final static int TOTAL_WORLDS = 6;
	int [] stickX, stickY;
	/**
	 * Indexed by the A_ constants 0 to 7; the constructor gives each a value of 0, 1 or 2.
	 */
	int [] trophy;
	public final static int A_EVENTHEODDS = 0;
	public final static int A_CRUSHSCENERY = 1;
	public final static int A_ELECTRIFY = 2;
	public final static int A_BITRAIN = 3;
	public final static int A_SLAYADRAGON = 4;
	public final static int A_JETPACK = 5;	
	public final static int A_TRUEHERO = 6;
	public final static int A_BREACH1000 = 7;	

	// Google Play Games achievement ids
	public final static String googleplusAchievements[] = {"ACHIEVEMENT_ID_0","ACHIEVEMENT_ID_1","ACHIEVEMENT_ID_2", "ACHIEVEMENT_ID_3","ACHIEVEMENT_ID_4","ACHIEVEMENT_ID_5","ACHIEVEMENT_ID_6","ACHIEVEMENT_ID_7"};
	
	// which levels are unlocked and what level are we on
	boolean[] unlockedGuns;
	/**
	 * loadSettings forces index 1 of unlockedLevels and playedWorldBefore to true.
	 */
	boolean[] unlockedLevels;
	boolean[] newUnlockedGuns;
	boolean[] newUnlockedLevels;	
	boolean[] playedWorldBefore;
	/**
	 * Holds 64 flags, persisted under keys "unlockAchievements0" to "unlockAchievements63".
	 */
	boolean[] unlockedAchievements;
	
	int highScore;
	int gamesessions;
	int tutorialStep;
	
	// in app purchase stuff
	boolean isPurchased;	

	public PlayerProfile() {
		
		// Sized 8 so every A_ index from 0 to 7 fits.
		trophy = new int[8];
		trophy[A_EVENTHEODDS] = 0;
		trophy[A_CRUSHSCENERY] = 0;
		trophy[A_ELECTRIFY] = 0;		
		trophy[A_BITRAIN] = 1;
		trophy[A_SLAYADRAGON] = 1;
		trophy[A_JETPACK] = 1;
		trophy[A_TRUEHERO] = 2;
		trophy[A_BREACH1000] = 2;		
		
		stickX = new int[TOTAL_POWERUPS];
		stickY = new int[TOTAL_POWERUPS];
		unlockedGuns = new boolean[TOTAL_WORLDS*4+1];
		unlockedLevels = new boolean[TOTAL_WORLDS*4+1];
		newUnlockedGuns = new boolean[TOTAL_WORLDS*4+1];
		newUnlockedLevels = new boolean[TOTAL_WORLDS*4+1];
		playedWorldBefore = new boolean[TOTAL_WORLDS*4+1];
		unlockedAchievements = new boolean[64];			

		// -999 matches the default loadSettings uses when a stick key is absent; only slot 0 is
		// set here, so the other slots start at 0.
		stickX[0] = -999;
		stickY[0] = -999;
		
		highScore = 0;
		gamesessions = 0;
		tutorialStep = 0;
	}

	public final void loadSettings(Context context, String mFileName) {
		SharedPreferences prefs = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		
		useMusic = prefs.getBoolean("usemusic",true);
		useSFX = prefs.getBoolean("usesfx",true);
		useArcadeMode = prefs.getBoolean("useArcadeMode",false);	
		lastWhatsNew = prefs.getInt("whatsnew", 0);
		
		controlScheme = prefs.getInt("controlScheme", 0);
		
		highScore = prefs.getInt("highScore", 0);
		gamesessions = prefs.getInt("gamesessions", 0);
		tutorialStep = prefs.getInt("tutorialStep", 0);		
		
		// The stored key is "ouyab" rather than the field name, and saveSettings must write the
		// same key.
		isPurchased = prefs.getBoolean("ouyab", false);
		
		// Counts down from 5 to 0, reading "stickx0" to "stickx5"; a missing key yields -999.
		for(int i=TOTAL_POWERUPS;--i>=0;) {
			stickX[i] = prefs.getInt("stickx"+i, -999);
			stickY[i] = prefs.getInt("sticky"+i, -999);
		}
		
		// Counts down from 24 to 0, reading three flags per index with false as the default.
		for(int i=TOTAL_WORLDS*4+1;--i>=0;) {
			playedWorldBefore[i] = prefs.getBoolean("playedWorldBefore"+i, false);		
			unlockedGuns[i] = prefs.getBoolean("unlockedGuns"+i, false);	
			unlockedLevels[i] = prefs.getBoolean("unlockedLevels"+i, false);
		}
		
		// Applied after the loop, so index 1 is unlocked and played even when the file is new or
		// was cleared.
		unlockedLevels[1] = true;
		playedWorldBefore[1] = true;				
		
		for(int i=0;i<64;i++) {
			unlockedAchievements[i] = prefs.getBoolean("unlockAchievements"+i, false);
		}		
	}

	public final void saveSettings(Context context, String mFileName) {
		SharedPreferences prefs = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// The clear is applied before the puts when the edit is committed, so any key not written
		// below disappears from the file.
		prefsEditor.clear();		
		
		prefsEditor.putBoolean("usemusic", useMusic);
		prefsEditor.putBoolean("usesfx", useSFX);
		prefsEditor.putBoolean("useArcadeMode", useArcadeMode);
		prefsEditor.putInt("whatsnew", lastWhatsNew);
		prefsEditor.putInt("controlScheme", controlScheme);
		prefsEditor.putInt("highScore", highScore);
		prefsEditor.putInt("gamesessions", gamesessions);
		prefsEditor.putInt("tutorialStep", tutorialStep);
		
		prefsEditor.putBoolean("ouyab", isPurchased);
		
		for(int i=TOTAL_POWERUPS;--i>=0;) {
			prefsEditor.putInt("stickx"+i, stickX[i]);
			prefsEditor.putInt("sticky"+i, stickY[i]);			
		}
		
		for(int i=TOTAL_WORLDS*4+1;--i>=0;) {
			prefsEditor.putBoolean("playedWorldBefore"+i, playedWorldBefore[i]);
			prefsEditor.putBoolean("unlockedGuns"+i, unlockedGuns[i]);
			prefsEditor.putBoolean("unlockedLevels"+i, unlockedLevels[i]);
		}
		
		for(int i=0;i<64;++i) {
			prefsEditor.putBoolean("unlockAchievements"+i, unlockedAchievements[i]);
		}

		// commit writes synchronously on the calling thread.
		prefsEditor.commit();
	}
	
	/**
	 * Only the file is emptied; the in-memory fields keep their values, so a later saveSettings
	 * writes them straight back.
	 */
	public final void resetSettings(Context context, String mFileName) {
		SharedPreferences prefs = context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		prefsEditor.clear();
		prefsEditor.commit();
	}	

	/**
	 * Example for an 800×480 screen: all four y values become 444, and x becomes 4, 44, 760 and
	 * 716. Slots 4 and 5 are left unchanged.
	 */
	public final void resetControls(int screenWidth, int screenHeight) {
		stickX[0] = 4;
		stickY[0] = screenHeight-36;
		stickX[1] = 4+16+24;
		stickY[1] = screenHeight-36;
		stickX[2] = screenWidth-40;
		stickY[2] = screenHeight-36;
		stickX[3] = screenWidth-40-44;
		stickY[3] = screenHeight-36;			
		
	}
	
}
