package com.doodlemobile.basket.math;

import com.doodlemobile.basket.util.Util;

/**
 * A 4x4 matrix kept in native memory.
 */
public class Matrix {
	static {
		Util.EnsureJNI();
	}

	private final long nativeObj = nativeCreate();

	public long getNativeObj() {
		return nativeObj;
	}

	/**
	 * Loads the rotation of the quaternion (c, x, y, z) into m.
	 */
	public static native void nativeloadquat(long m, float c, float x, float y, float z);

	private static native long nativeCreate();
}
