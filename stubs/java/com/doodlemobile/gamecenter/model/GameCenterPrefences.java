// Stand-in for the publisher's game-center preferences (com.doodlemobile.gamecenter.model.GameCenterPrefences).
// Offline no game-center profile is ever registered, so the game center is always opened for the first time.
package com.doodlemobile.gamecenter.model;

public class GameCenterPrefences {
	public static boolean getIsFirstOpen() {
		return true;
	}
}
