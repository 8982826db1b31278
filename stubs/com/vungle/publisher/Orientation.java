// Stand-in for the Vungle video-ad SDK's orientation setting.
package com.vungle.publisher;

public enum Orientation {
	matchVideo
}
