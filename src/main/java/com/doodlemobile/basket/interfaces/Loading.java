package com.doodlemobile.basket.interfaces;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * A loading screen, shown while HWResourceManager loads resources.
 */
public interface Loading {
	void activeResources();

	/**
	 * Method executing in render thread.
	 */
	void load(GLCommon gl);

	void update(long timeSpan);

	void commit(RenderQueue rqm);

	void onSurfaceChanged(int w, int h);
}
