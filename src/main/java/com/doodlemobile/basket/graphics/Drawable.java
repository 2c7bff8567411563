package com.doodlemobile.basket.graphics;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

public interface Drawable {
	/**
	 * Method executing in render thread.
	 * @param snapshot the snapshot being rendered, or null
	 */
	void render(GLCommon gl, MatrixStack ms, Object snapshot);
}
