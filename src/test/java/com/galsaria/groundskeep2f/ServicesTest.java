/*
 * Tests the banner and full-screen ad rules and the app rater prompt. The banner shows in the menu
 * and pause menu and hides in play. On pause the game plays a video if the last one was over 2
 * minutes ago, and otherwise shows the interstitial, stamping lastVideo or lastBoost. The rater
 * tests write the launch count and first-launch time into the "apprater" preferences and call
 * AppRater.app_launched directly.
 */
package com.galsaria.groundskeep2f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.galsaria.utils.AppRater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * One day in milliseconds, used to backdate the first launch.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;

	GameHost host;

	@After
	public void stop() {
		host.hideSurface();
	}

	@Test
	public void bannerShowsOutsidePlayAndFullScreenAdsKeepTheirIntervals() {
		GameHost.returningPlayer();
		host = new GameHost().toMenu();
		myCanvas game = host.game;
		assertEquals(View.VISIBLE, game.advert.getVisibility());
		// in the menu the full-screen ads wait for the second game session
		assertEquals(0, game.lastVideo);
		host.toPlay();
		assertEquals(View.GONE, game.advert.getVisibility());

		game.InitPauseMenu();
		host.idle();
		assertEquals(View.VISIBLE, game.advert.getVisibility());
		// The first pause plays a video: lastVideo gets a time stamp while lastBoost stays 0.
		assertTrue(game.lastVideo > 0);
		assertEquals(0, game.lastBoost);
		// This tap resumes play from the pause menu, which hides the banner again.
		host.tap(20, myCanvas.lowDisplayH - 38);
		assertEquals(View.GONE, game.advert.getVisibility());

		// a video less than 2 minutes ago: the interstitial instead, once loaded
		game.InitPauseMenu();
		host.idle();
		// The interstitial was shown, so lastBoost is set and the ad's loaded flag has been
		// cleared by show.
		assertTrue(game.lastBoost > 0);
		assertFalse(game.fullAdvert.isLoaded());

		// over 2 minutes later the next video plays
		long longAgo = game.lastVideo - (2 * 60 * 1000 + 1);
		game.lastVideo = longAgo;
		game.InitPauseMenu();
		host.idle();
		assertTrue(game.lastVideo > longAgo);
	}

	/**
	 * These are the same preferences AppRater reads and writes, so a test can set the counters
	 * before a launch and check them after.
	 */
	SharedPreferences rater() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	@Test
	public void appRaterAsksAfterEnoughLaunchesAndDaysAndOpensTheStorePage() {
		// Opening the menu counts one more launch, making 7, and with first launch 4 days ago the
		// prompt shows.
		rater().edit().putLong("launch_count", 6).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
		host = new GameHost().toMenu();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The positive button opens this package's store page and sets dontshowagain, so the
		// prompt is not asked for again.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		Intent store = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("market://details?id=com.galsaria.groundskeep2f", store.getDataString());
		assertTrue(rater().getBoolean("dontshowagain", false));
	}

	@Test
	public void appRaterWaitsForLaunchesAndDaysAndKeepsTheAnswer() {
		// The host is not taken to the menu here, so no prompt has been posted and each launch is
		// counted only by the direct calls below.
		host = new GameHost();
		rater().edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
		AppRater.app_launched(host.activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
		AppRater.app_launched(host.activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A count of 6 with 4 days and a count of 7 with 1 day are both too early; each call still
		// adds one launch.
		assertEquals(7, rater().getLong("launch_count", 0));

		rater().edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
		AppRater.app_launched(host.activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		host.idle();
		// The neutral button sets the launch count back to 0, so the wait starts over.
		assertEquals(0, rater().getLong("launch_count", -1));

		rater().edit().putLong("launch_count", 9).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
		AppRater.app_launched(host.activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		// reset clears the last dialog, so the null check sees only a dialog from the next launch.
		ShadowAlertDialog.reset();
		AppRater.app_launched(host.activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// After the negative answer, the prompt stays hidden even at 10 launches and 4 days, while
		// launches are still counted.
		assertEquals(10, rater().getLong("launch_count", 0));
	}
}
