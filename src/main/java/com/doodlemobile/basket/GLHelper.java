package com.doodlemobile.basket;

import javax.microedition.khronos.opengles.GL10;

public class GLHelper {
	/**
	 * The render thread's GL, set when its surface is created.
	 */
	public static GL10 gl;
}
