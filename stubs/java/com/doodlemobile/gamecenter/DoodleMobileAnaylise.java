// Stand-in for the publisher's game-center SDK analytics (com.doodlemobile.gamecenter.DoodleMobileAnaylise).
// Records nothing and returns at once.
package com.doodlemobile.gamecenter;

import android.content.Context;

public class DoodleMobileAnaylise {
	public static void onCreate(Context context) {
	}

	public static void onStop(Context context) {
	}

	public static void logEvent(int type, String name, String event, String place, boolean timed) {
	}
}
