/*
 * Draws an axis-aligned rectangle. The bounds are kept in a Rect that serves as the drawable, and
 * the sprite's position and angle go into a pooled snapshot on each commit.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Rect;
import com.doodlemobile.basket.interfaces.IContext;

public class RectSprite extends Sprite {
	private Rect rect;
	
	public RectSprite(IContext context) {
		super(context);
		
		rect = new Rect();
	}

	/**
	 * Bounds given in either order are swapped first. For example, left 5 and right 2 become left
	 * 2 and right 5.
	 */
	public void setBound(float left, float right, float top, float bottom) {
		if(left > right) {
			float temp = left;
			left = right;
			right = temp;
		}
		
		if(top > bottom) {
			float temp = top;
			top = bottom;
			bottom = temp;
		}
		
		rect.setBound(left, right, top, bottom);
	}
	
	@Override
	public void commit(RenderQueue rqm) {
		SnapshotImpl s = allocSnapshot();
		s.drawable = rect;
		s.x = x;
		s.y = y;
		s.a = a;
		// The scale is always sent as 1, so the sprite's own sx and sy are ignored.
		s.sx = 1.0f;
		s.sy = 1.0f;
		rqm.add(s);
	}

	@Override
	public void commit(RenderQueue rqm, float camera_centerx, float camera_centery) {
		SnapshotImpl s = allocSnapshot();
		s.drawable = rect;
		s.x = x - camera_centerx;
		s.y = y - camera_centery;
		s.a = a;
		s.sx = 1.0f;
		s.sy = 1.0f;
		rqm.add(s);	
	}

}
