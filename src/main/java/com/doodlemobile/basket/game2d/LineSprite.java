/*
 * Draws a single colored line segment through a shared DrawLine. The constructor sets both
 * endpoints directly. Later endpoint changes are posted as messages and applied on the render side
 * in handleRenderMessage. Each commit fills a pooled snapshot with the position, color, angle and
 * line width.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.geometry.DrawLine;
import com.doodlemobile.basket.interfaces.IContext;
import com.badlogic.gdx.math.Vector2;

public class LineSprite extends Sprite implements RenderQueue.RenderMessageHandler {
	
	public float red = 1.0f;
	public float green = 1.0f;
	public float blue = 1.0f;
	public float alpha = 1.0f;
	public float line_width = 1.0f;
	
	DrawLine line_render;

	public LineSprite(IContext context, Vector2 a, Vector2 b) {
		super(context);
		line_render = new DrawLine();
		line_render.setVetexBuffer(a, b);
	}

	/**
	 * Message id 0 moves the start point and id 1 the end point, and handleRenderMessage turns
	 * them into the DrawLine setters.
	 */
	public void setPointA(Vector2 a) {
		context.postMessage(this, 0, 0, a);
	}

	public void setPointB(Vector2 b) {
		context.postMessage(this, 1, 0, b);
	}

	@Override
	public void commit(RenderQueue rqm) {
		if (line_render != null) {
			SnapshotImpl s = allocSnapshot();
			s.drawable = line_render;
			s.x = x;
			s.y = y;
			s.red = red;
			s.green = green;
			s.blue = blue;
			s.alpha = alpha;
			s.a = a;
			// The snapshot has no float slot for this value, so the line width travels as raw IEEE
			// bits in the int extData field.
			s.extData = Float.floatToIntBits(line_width);
			rqm.add(s);
		}
	}

	/**
	 * Subtracting the camera center puts the line in camera-relative coordinates. A sprite at x =
	 * 100 with cix = 40 is queued at 60.
	 */
	@Override
	public void commit(RenderQueue rqm, float cix, float ciy) {
		if (line_render != null) {
			SnapshotImpl s = allocSnapshot();
			s.drawable = line_render;
			s.x = x - cix;
			s.y = y - ciy;
			s.red = red;
			s.green = green;
			s.blue = blue;
			s.alpha = alpha;
			s.extData = Float.floatToIntBits(line_width);
			s.a = a;
			rqm.add(s);
		}
	}

	@Override
	public void handleRenderMessage(int msgId, int arg, Object data) {
		switch (msgId) {
		case 0:
			line_render.setStartPoint((Vector2) data);
			break;
		case 1:
			line_render.setEndPoint((Vector2) data);
			break;
		}
	}
}
