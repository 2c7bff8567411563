// Stand-in for the publisher's game-center SDK settings (com.doodlemobile.gamecenter.DoodleMobileSettings).
// Holds no settings: the game only asks for the instance at start-up.
package com.doodlemobile.gamecenter;

import android.content.Context;

public class DoodleMobileSettings {
	private static final DoodleMobileSettings instance = new DoodleMobileSettings();

	public static DoodleMobileSettings getInstance(Context context) {
		return instance;
	}
}
