// Stand-in for the publisher's game-center featured game record
// (com.doodlemobile.gamecenter.featuregames.DoodlemobileFeatureGame): the fields the game reads.
package com.doodlemobile.gamecenter.featuregames;

public class DoodlemobileFeatureGame {
	public String mGameName;
	public String mMarketUri;
	public byte[] mImage;
	public String mImageuri;
}
