// Stand-in for the publisher's game-center featured-game service
// (com.doodlemobile.gamecenter.featuregames.FeatureGamesFactory).
// A network service: offline it has no game to offer, so the game's featured button opens its own market page.
package com.doodlemobile.gamecenter.featuregames;

import android.content.Context;

public class FeatureGamesFactory {
	public static DoodlemobileFeatureGame getOneGame(Context context) {
		return null;
	}
}
