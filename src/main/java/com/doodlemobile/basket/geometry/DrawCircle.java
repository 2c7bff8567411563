/*
 * Builds a circle mesh of 180 points around the origin and keeps a static free list so circles can
 * be reused.
 */
package com.doodlemobile.basket.geometry;

import com.doodlemobile.basket.opengl.NativeBuffer;

public class DrawCircle extends DrawMesh {
	public DrawCircle() {
		// 1440 fits 180 points at 8 per point, the same per-point size DrawPolygon uses for two
		// floats.
		vertexBuffer = NativeBuffer.alloc(1440);
		
		count = 180;
	}
	
	public DrawCircle(float radius) {
		this();
		setVetexBuffer(radius);
	}
	
	public void setRadius(float radius) {
		setVetexBuffer(radius);
	}
	
	public void setVetexBuffer(float radius) {
		this.radius = radius;
		float theta = 0.0f;
		// Writes x then y for each point, starting at (radius, 0) and advancing theta by a fixed
		// step; i moves by 2 across 360 float slots.
		for(int i = 0; i < count * 2; i += 2) {
			vertexBuffer.setFloat(i + 0, (float) Math.cos(theta) * radius);
			vertexBuffer.setFloat(i + 1, (float) Math.sin(theta) * radius);
			theta = (float) (theta + 0.03490658503988659);
		}
	}
	
	public static DrawCircle alloc() {
		DrawCircle ret;
		if(pool == null) {
			ret = new DrawCircle();
		} else {
			ret = pool;
			pool = ret.next;
			ret.next = null;
		}
		return ret;
	}
	
	// The vertex buffer is kept so a pooled circle can be reused.
	public static void release(DrawCircle ss) {
		ss.next = pool;
		pool = ss;
	}
	
	DrawCircle next;
	static DrawCircle pool = null;
	
	public float radius;
}
