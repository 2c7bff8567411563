/*
 * Holds a two-point line mesh whose endpoints can be set together or one at a time, pooled through
 * a static free list.
 */
package com.doodlemobile.basket.geometry;

import com.doodlemobile.basket.opengl.NativeBuffer;
import com.badlogic.gdx.math.Vector2;

public class DrawLine extends DrawMesh {
	public DrawLine() {
		super();
		
		count = 2;
		// 16 fits two points at 8 each, matching count 2.
		vertexBuffer = NativeBuffer.alloc(16);
	}
	
	public void setVetexBuffer(Vector2 aa, Vector2 bb) {
		// Slots 0 and 1 hold the start x and y, and slots 2 and 3 hold the end.
		vertexBuffer.setFloat(0, aa.x);
		vertexBuffer.setFloat(1, aa.y);
		vertexBuffer.setFloat(2, bb.x);
		vertexBuffer.setFloat(3, bb.y);
	}
	
	public void setStartPoint(Vector2 aa) {
		vertexBuffer.setFloat(0, aa.x);
		vertexBuffer.setFloat(1, aa.y);
	}
	
	public void setEndPoint(Vector2 aa) {
		vertexBuffer.setFloat(2, aa.x);
		vertexBuffer.setFloat(3, aa.y);
	}
	
	public static DrawLine alloc() {
		DrawLine ret;
		// An empty pool yields a new line; otherwise the head is unlinked and returned.
		if(pool == null) {
			ret = new DrawLine();
		} else {
			ret = pool;
			pool = ret.next;
			ret.next = null;
		}
		return ret;
	}
	
	// The vertex buffer is kept so a pooled line can be reused.
	public static void release(DrawLine ss) {
		ss.next = pool;
		pool = ss;
	}
	
	DrawLine next;
	static DrawLine pool = null;
}
