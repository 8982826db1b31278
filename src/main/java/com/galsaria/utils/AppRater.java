/*
 * Decides when to ask the player for a rating. app_launched counts launches in a private
 * preference file and stamps the first launch time. Once both the launch count and the elapsed
 * days reach their limits, it shows a three-button dialog. Rate and No, thanks stop the prompts
 * for good, and Remind me later restarts both the count and the clock.
 */
package com.galsaria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, once enough launches and days have passed since the first one, asks the
 * player to rate the game. The answer is kept in its own preference file.
 */
public class AppRater {
	final static String PREFS = "apprater";
	final static int DAYS_UNTIL_PROMPT = 3;
	final static int LAUNCHES_UNTIL_PROMPT = 7;

	/**
	 * The raised count is committed before the check, so each call counts even when the dialog
	 * opens. Showing the dialog resets nothing, so every later launch prompts again until one of
	 * its buttons is pressed.
	 */
	public static void app_launched(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);

		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero is read as never stamped, so the first launch time is written only once.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		editor.commit();

		// The 24L keeps the product in long, so three days is 259,200,000 ms. For example, a
		// seventh launch only two days after the first does not prompt.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, prefs);
		}
	}

	static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
			.setTitle("Rate this game")
			.setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// count again from here
					prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
				}
			})
			.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					prefs.edit().putBoolean("dontshowagain", true).commit();
				}
			})
			.show();
	}
}
