// Stand-in for the publisher's game-center download helper (com.doodlemobile.gamecenter.net.FetchManager).
// A network service: offline no image can be fetched.
package com.doodlemobile.gamecenter.net;

public class FetchManager {
	public static byte[] getImageFromNet(String uri) {
		return null;
	}
}
