/*
 * Float math helpers: trigonometry and square root are native, with the library set up by the
 * static block, and clamp limits a value to a range.
 */
package com.doodlemobile.basket.math;

import com.doodlemobile.basket.util.Util;

public class MathUtil {
	public static final float PI = 3.141592654f;

	static {
		Util.EnsureJNI();
	}
	
	public static native float sin(float theta);
	public static native float cos(float theta);
	public static native float tan(float theta);
	public static native float asin(float u);
	public static native float acos(float u);
	public static native float atan(float u);
	public static native float atan2(float v, float u);
	public static native float sqrt(float u);
	
	/**
	 * E.g. clamp(5, 0, 3) gives 3; if min > max, the min check wins first.
	 */
	public static float clamp(float v, float min, float max) {
		if (v < min) return min;
		if (v > max) return max;
		return v;
	}

	public static int clamp(int v, int min, int max) {
		if (v < min) return min;
		if (v > max) return max;
		return v;
	}
}
