/*
 * Fills a rectangle with one colour through the native renderer: setBound stores the edges, and
 * render, on the render thread, draws them with the stack's top matrix and the snapshot's colour,
 * or the shared WHITE's when no snapshot is given.
 */
package com.doodlemobile.basket.graphics;

import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.Util;

/**
 * A rectangle filled with the snapshot's colour, white with no snapshot.
 */
public class Rect implements Drawable {
	/** The colour drawn with no snapshot. */
	static final Sprite.SnapshotImpl WHITE = new Sprite.SnapshotImpl();
	static {
		WHITE.init();
	}

	float left, right, top, bottom;

	public void setBound(float left, float right, float top, float bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	@Override
	public void render(GLCommon gl, MatrixStack ms, Object snapshot) {
		Sprite.SnapshotImpl s = snapshot != null ? (Sprite.SnapshotImpl) snapshot : WHITE;
		// The edges are passed as left, top, right, bottom, not in the left, right, top, bottom
		// order that setBound takes.
		Util.nativeRenderRect(ms.getNativeObj(), left, top, right, bottom,
				s.red, s.green, s.blue, s.alpha);
	}
}
