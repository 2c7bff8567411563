package com.doodlemobile.basket.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Util {
	private static boolean bJNILoaded = false;

	static {
		EnsureJNI();
	}

	/**
	 * Loads the engine's native library once.
	 */
	public static synchronized void EnsureJNI() {
		if (!bJNILoaded) {
			System.loadLibrary("basket");
			bJNILoaded = true;
		}
	}

	public static <T> T[] copyOf(T[] original, int newLength) {
		return Arrays.copyOf(original, newLength);
	}

	public static int[] copyOf(int[] original, int newLength) {
		return Arrays.copyOf(original, newLength);
	}

	public static byte[] InputStreamToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			os.write(buffer, 0, n);
		}
		return os.toByteArray();
	}

	/**
	 * Fills the rectangle (left, top, right, bottom) with a colour; matrixObj 0 means identity.
	 */
	public static native void nativeRenderRect(long matrixObj, float left, float top, float right, float bottom,
			float red, float green, float blue, float alpha);

	/**
	 * Draws the part (u, v, uw, vh) of a texture into the rectangle (x, y, w, h).
	 */
	public static native void nativeRenderRect1(long matrixObj, int textureId, float red, float green, float blue,
			float alpha, float x, float y, float w, float h, float u, float v, float uw, float vh);

	/**
	 * Draws count textured quads, eight floats each in the vertex and texcoord buffers.
	 */
	public static native void nativeRenderRects(long matrixObj, long vertexPointer, long texcoordPointer,
			int textureId, int count, float red, float green, float blue, float alpha);

	public static native void nativeRenderPolygon(long matrixObj, long vertexPointer, int count, float red,
			float green, float blue, float alpha, float lineWidth);

	public static native void nativeRenderVertices(int mode, long matrixObj, long vertexPointer, float lineWidth,
			int count, float red, float green, float blue, float alpha);
}
