// Stand-in for Google Play services' API client: it reaches no server and keeps the scores and
// achievements that the game sends.
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {
	public final Map<String, Long> submittedScores = new HashMap<String, Long>();
	public final Set<String> unlockedAchievements = new HashSet<String>();
}
