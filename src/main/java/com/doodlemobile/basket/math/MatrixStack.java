package com.doodlemobile.basket.math;

import com.doodlemobile.basket.util.Util;

/**
 * A stack of 4x4 matrices kept in native memory. push() duplicates the top;
 * the push_* methods multiply the top in place, so one pop() undoes a push()
 * and every push_* that followed it.
 */
public class MatrixStack {
	static {
		Util.EnsureJNI();
	}

	private final long nativeObj;

	public MatrixStack() {
		nativeObj = nativeCreate();
	}

	public long getNativeObj() {
		return nativeObj;
	}

	public void push() {
		nativePush(nativeObj);
	}

	public void pop() {
		nativePop(nativeObj);
	}

	public void push_translate(float x, float y) {
		nativeTranslate(nativeObj, x, y);
	}

	public void push_rotation(float radians) {
		nativeRotate(nativeObj, radians);
	}

	public void push_scale(float sx, float sy) {
		nativeScale(nativeObj, sx, sy);
	}

	public void push_scale(float s) {
		nativeScale(nativeObj, s, s);
	}

	/**
	 * Replaces the top with an orthographic projection of a w x h box centred on (x, y), y pointing down.
	 */
	public void load_ortho2d(float x, float y, float w, float h) {
		nativeOrtho2d(nativeObj, x, y, w, h);
	}

	private static native long nativeCreate();

	private static native void nativePush(long obj);

	private static native void nativePop(long obj);

	private static native void nativeTranslate(long obj, float x, float y);

	private static native void nativeRotate(long obj, float radians);

	private static native void nativeScale(long obj, float sx, float sy);

	private static native void nativeOrtho2d(long obj, float x, float y, float w, float h);
}
