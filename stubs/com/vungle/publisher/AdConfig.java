// Stand-in for the Vungle video-ad SDK's ad settings: it keeps what the game sets.
package com.vungle.publisher;

public class AdConfig {
	boolean soundEnabled, backButtonImmediatelyEnabled, immersiveMode;
	Orientation orientation;

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public void setBackButtonImmediatelyEnabled(boolean enabled) {
		this.backButtonImmediatelyEnabled = enabled;
	}

	public void setImmersiveMode(boolean immersiveMode) {
		this.immersiveMode = immersiveMode;
	}
}
