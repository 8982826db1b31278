/*
 * Activity that starts the game. It goes fullscreen and landscape, loads the player profile from
 * the "groundkeep2" file, finds the myCanvas view in the layout, and attaches banner, interstitial
 * and Vungle ads plus a Google Play games helper to it. Later lifecycle callbacks forward to the
 * canvas, the optional controller, the ad SDK and the helper. On pause, play either opens the
 * pause menu or sets the animation pause flag. The canvas state is saved and restored through the
 * instance Bundle.
 */
package com.galsaria.groundskeep2f;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.galsaria.game.GameHelper;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;

/**
 * The GameHelperListener sign-in callbacks are empty, so sign-in results cause no action in this
 * class.
 */
public class Startup extends Activity implements GameHelper.GameHelperListener {
	public myCanvas myCanvas;
	PlayerProfile activePlayer;

	/**
	 * The default shared preferences, kept statically and separate from the profile file.
	 */
	public static SharedPreferences prefs;
	
	/**
	 * Stays false until the first onPause, so onStart restarts the helper only after the activity
	 * has been paused once; the first start relies on setup() in onCreate.
	 */
	protected boolean mRelogin = false;

	// Google API client
	public final static int CLIENT_GAMES = 1;
	public final static int CLIENT_PLUS = 2;
	public final static int CLIENT_APPSTATE = 4;
	public final static int CLIENT_ALL = 15;
	/**
	 * Bit flags that are ORed together: 1|4 requests games and app state (5). CLIENT_ALL, 15, sets
	 * the low four bits.
	 */
	protected int mRequestedClients = CLIENT_GAMES | CLIENT_APPSTATE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);	
		activePlayer = new PlayerProfile();
		// The profile loads here, before the canvas is looked up.
		activePlayer.loadSettings(this, "groundkeep2");
		
		// Sensor-landscape orientation was added in API 9, so older devices get fixed landscape.
		if (Build.VERSION.SDK_INT>=9) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		}

		// The immersive-mode flags exist only from API 19.
		if (Build.VERSION.SDK_INT>=19) {
	        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener (
	                new View.OnSystemUiVisibilityChangeListener() {
						@Override
	                    public void onSystemUiVisibilityChange(int visibility) {
	                        // went out of full screen, go back into immersive mode
	                        if ((visibility&View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
	                            // When the system drops the fullscreen bit, for example after a
	                            // swipe, the full immersive flag set is reapplied.
	                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                                    |View.SYSTEM_UI_FLAG_FULLSCREEN
	                                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                                    |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	                        }
	                    }
	                });
        }
		
			
		// Everything below dereferences this view, so the layout must contain R.id.graphics.
		myCanvas = (myCanvas) findViewById(R.id.graphics);
		
		

		// add adview
		myCanvas.fullAdvert = new InterstitialAd(this);
		myCanvas.fullAdvert.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		myCanvas.advert = new AdView(this);
		myCanvas.advert.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		myCanvas.advert.setAdSize(AdSize.BANNER);

		// A single request is built and reused for both ads; the emulator is registered as a test
		// device.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		myCanvas.fullAdvert.loadAd(adRequest);
		// The banner is added to the layout already hidden.
		myCanvas.advert.setVisibility(View.GONE);
		
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.mainLayout);
		rl.addView(myCanvas.advert);
		// Sets 320 by 50 raw pixels, anchored bottom-centre in the parent RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(320,50);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);

		myCanvas.advert.setLayoutParams(params);		
		myCanvas.advert.loadAd(adRequest);

		
		// vungle
		myCanvas.vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
		AdConfig globalAdConfig = myCanvas.vunglePub.getGlobalAdConfig();		
		globalAdConfig.setSoundEnabled(true);
		globalAdConfig.setOrientation(Orientation.matchVideo);
		globalAdConfig.setBackButtonImmediatelyEnabled(false);
		globalAdConfig.setImmersiveMode(true);
	
		
		
		// set up the Google Play games helper
		myCanvas.mHelper = new GameHelper(this, mRequestedClients);
		// setup receives this activity as the listener for sign-in callbacks.
		myCanvas.mHelper.enableDebugLog(false);
		myCanvas.mHelper.setup(this);	

		// Only HARDKEYBOARDHIDDEN_NO counts as an exposed keyboard; "yes" and "undefined" both
		// give false.
		if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			myCanvas.keyBoardOut = true;	
		} else {
			myCanvas.keyBoardOut = false;			
		}
		

		
		
		myCanvas.setParentActivity(this);
		myCanvas.setKeepScreenOn (true);
		
		// Yields "v" followed by the versionName, or "v??" when the package lookup fails.
		myCanvas.myVersion = "v"+getSoftwareVersion();

		// The Bundle is non-null only when the activity is being recreated.
		if (savedInstanceState != null) {
			myCanvas.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Reapplies immersive mode each time focus returns, since dialogs or other windows can
		// clear it.
		if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					|View.SYSTEM_UI_FLAG_FULLSCREEN
					|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	@Override
	protected void onDestroy() {
		// The controller may never have been created, so every use of it is null-checked.
		if( myCanvas.mController != null )
		{
			myCanvas.mController.exit();
		}
		
		
		

		// The canvas is torn down before the framework's own destroy step.
		myCanvas.onDestroy();
		super.onDestroy();
	}


	@Override
	protected void onStart() {
		super.onStart();

		if (mRelogin) {
			myCanvas.mHelper.onStart(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		myCanvas.getMusic(false);	
		myCanvas.vunglePub.onResume();
		
		if( myCanvas.mController != null )
		{
			myCanvas.mController.onResume();
		}
		
		myCanvas.onResume();
		
		// Reverses the paused flag that onPause sets for the animation state.
		if (myCanvas.GameState==myCanvas.INANIMATION) {
			myCanvas.paused  = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// In game, the pause menu is opened; during an animation, only the paused flag is set.
		if (myCanvas.GameState==myCanvas.INGAME) {
			myCanvas.InitPauseMenu();
		} else {
			if (myCanvas.GameState==myCanvas.INANIMATION) {
				myCanvas.paused  = true;
			}
		}

		myCanvas.vunglePub.onPause();
		
		myCanvas.stopBackground();	
		myCanvas.onPause();
		// From now on, onStart restarts the games helper.
		mRelogin = true;
		
		if( myCanvas.mController != null )
		{
			myCanvas.mController.onPause();
		}
	}	
	
	@Override
	protected void onStop() {
		super.onStop();

		// Pairs with the helper.onStart call in onStart.
		myCanvas.mHelper.onStop();
		
		// stopBackground runs in onPause as well, so it is called again here.
		myCanvas.stopBackground();		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		myCanvas.saveState(outState);
	}

	/**
	 * Only the framework handling runs; the activity is not recreated for the configuration
	 * changes it receives here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}



	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}
	
	/**
	 * Returns "??" when the package manager cannot find this package.
	 */
	public String getSoftwareVersion() {
		String result = "??";
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			result = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		return result;
	}	
	
	/**
	 * Forwarding lets the helper receive results from the sign-in or resolution screens it
	 * launched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// pass on the activity result to the helper for handling
		myCanvas.mHelper.onActivityResult(requestCode, resultCode, intent);
	}

	protected boolean isSignedIn()
	{
		return myCanvas.mHelper.isSignedIn();
	}

	public void signOut()
	{
		myCanvas.mHelper.signOut();
	}
}
