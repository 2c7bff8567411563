/*
 * Serves as both a sprite and its own drawable for a line strip or other primitive taken from a
 * native vertex buffer. Commit queues a snapshot that points back to this object. Render then
 * sends the mode, vertex pointer, count, width and colors to a native call, using the current
 * matrix stack. Color and width are fixed at construction, and the sprite's position, angle and
 * scale travel through the snapshot.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.util.Util;

public class LineStripSprite extends Sprite implements RenderQueue.RenderMessageHandler, Drawable {
	int mode;
	/**
	 * Shared with the caller, and count gives how many vertices render reads from it.
	 */
	NativeBuffer vertices;
	int count;
	float red, green, blue, alpha, line_width;
	
	public LineStripSprite(IContext context, int mode, NativeBuffer vertices, 
						int count, float red, float green, float blue, 
						float alpha, float line_width) {
		super(context);
		this.mode = mode;
		this.vertices = vertices;
		this.count = count;
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		this.line_width = line_width;
	}
	
	@Override
	public void commit(RenderQueue rqm) {
		SnapshotImpl s = allocSnapshot();
		s.drawable = this;
		s.x = x;
		s.y = y;
		s.a = a;
		s.sx = sx;
		s.sy = sy;
		s.red = red;
		s.green = green;
		s.blue = blue;
		s.alpha = alpha;
		rqm.add(s);	
	}

	@Override
	public void commit(RenderQueue rqm, float camera_centerx, float camera_centery) {
		SnapshotImpl s = allocSnapshot();
		s.drawable = this;
		// The snapshot position is relative to the camera center. The angle, scale and color are
		// copied unchanged.
		s.x = x-camera_centerx;
		s.y = y-camera_centery;
		s.a = a;
		s.sx = sx;
		s.sy = sy;
		s.red = red;
		s.green = green;
		s.blue = blue;
		s.alpha = alpha;
		rqm.add(s);	
	}
	
	@Override
	public void handleRenderMessage(int msgId, int arg, Object data) {
	}

	@Override
	public void render(GLCommon gl, MatrixStack ms, Object snapshotImpl) {
		// Color channels are premultiplied by alpha, so red 1.0 at alpha 0.5 is sent as 0.5. The
		// values come from the fields, not from the snapshot argument.
		Util.nativeRenderVertices(mode, ms.getNativeObj(), vertices.getNativePointer(), line_width, count, red*alpha, green*alpha, blue*alpha, alpha);
	}

}
