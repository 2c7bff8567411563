// Stand-in for the publisher's game-center Base64 codec (com.doodlemobile.gamecenter.utils.Base64),
// handed on to java.util.Base64.
package com.doodlemobile.gamecenter.utils;

public class Base64 {
	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getDecoder().decode(data);
	}
}
