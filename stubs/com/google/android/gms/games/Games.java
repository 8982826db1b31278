// Stand-in for Google Play Games' entry point: the leaderboard and achievement screens are plain
// intents, and what is submitted is kept on the client.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static final class LeaderboardsApi {
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}

		/**
		 * Keeps the last score; Play Games keeps the best.
		 */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			client.submittedScores.put(leaderboardId, score);
		}
	}

	public static final class AchievementsApi {
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}

		public void unlock(GoogleApiClient client, String achievementId) {
			client.unlockedAchievements.add(achievementId);
		}
	}
}
