// Stand-in for the Vungle video-ad SDK: no video is fetched or played. Once initialised it
// reports an ad playable.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();

	final AdConfig globalAdConfig = new AdConfig();
	boolean initialised;

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
		initialised = true;
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public boolean isAdPlayable() {
		return initialised;
	}

	public void playAd() {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
