/*
 * Base mesh that passes its native vertex buffer and vertex count to a native polygon renderer
 * along with a color.
 */
package com.doodlemobile.basket.geometry;

import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.util.Util;

public class DrawMesh implements Drawable {
	@Override
	public void render(GLCommon gl, MatrixStack ms, Object snapshotImpl) {
		if(snapshotImpl instanceof Sprite.SnapshotImpl) {
			Sprite.SnapshotImpl s = (Sprite.SnapshotImpl) snapshotImpl;
			// A Sprite snapshot supplies its color, and its extData bits are reinterpreted as a
			// float; any other snapshot, including DebugDraw's, renders opaque white with a final
			// value of 1.
			Util.nativeRenderPolygon(ms.getNativeObj(), vertexBuffer.getNativePointer(), count, s.red, s.green, s.blue, s.alpha, Float.intBitsToFloat(s.extData));
		} else {
			Util.nativeRenderPolygon(ms.getNativeObj(), vertexBuffer.getNativePointer(), count, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
		}
	}
	
	protected NativeBuffer vertexBuffer;
	/**
	 * Number of vertices, each stored as two floats in vertexBuffer.
	 */
	protected int count;
}
