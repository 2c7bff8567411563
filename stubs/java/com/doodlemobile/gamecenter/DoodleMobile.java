// Stand-in for the publisher's game-center SDK session calls (com.doodlemobile.gamecenter.DoodleMobile).
// Analytics: records nothing and returns at once.
package com.doodlemobile.gamecenter;

import android.content.Context;

public class DoodleMobile {
	public static void onStartSession(Context context, String appId) {
	}

	public static void onEndSession(Context context) {
	}
}
