/*
 * Passes each call unchanged to the GL10 it was built with.
 */
package com.doodlemobile.basket.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL interface handed to resources and snapshots in render thread.
 */
public class GLCommon {
	/**
	 * Public, so GL10 calls that have no wrapper here can use it directly.
	 */
	public final GL10 gl;

	public GLCommon(GL10 gl) {
		this.gl = gl;
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		gl.glClearColor(red, green, blue, alpha);
	}

	public void glClear(int mask) {
		gl.glClear(mask);
	}

	public void glViewport(int x, int y, int width, int height) {
		gl.glViewport(x, y, width, height);
	}

	public void glTexParameterf(int target, int pname, float param) {
		gl.glTexParameterf(target, pname, param);
	}
}
