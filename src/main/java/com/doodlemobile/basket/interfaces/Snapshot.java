package com.doodlemobile.basket.interfaces;

import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * One entry of a frame in the RenderQueue: rendered in render thread,
 * released in update thread once the frame is done.
 */
public interface Snapshot {
	void render(GLCommon gl, MatrixStack ms);

	void release();
}
