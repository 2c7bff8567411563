/*
 * Polygon mesh built from an array of vertices, pooled through a static free list.
 */
package com.doodlemobile.basket.geometry;

import com.doodlemobile.basket.opengl.NativeBuffer;
import com.badlogic.gdx.math.Vector2;

public class DrawPolygon extends DrawMesh {
	public DrawPolygon() {
	}
	
	public DrawPolygon(Vector2[] vertices) {
		setVetexBuffer(vertices, vertices.length);
	}
	
	public void setVetexBuffer(Vector2[] vertices, int count) {
		this.count = count;
		// A new buffer of 8 per vertex is allocated on every call, so a count of 3 gives 24 and
		// the x, y values fill slots 0 through 5.
		vertexBuffer = NativeBuffer.alloc(8 * count);
		for(int i = 0; i < count; i++) {
			vertexBuffer.setFloat(i * 2 + 0, vertices[i].x);
			vertexBuffer.setFloat(i * 2 + 1, vertices[i].y);
		}
	}
	
	public static DrawPolygon alloc() {
		DrawPolygon ret;
		if(pool == null) {
			ret = new DrawPolygon();
		} else {
			ret = pool;
			pool = ret.next;
			ret.next = null;
		}
		return ret;
	}
	
	public static void release(DrawPolygon ss) {
		// The buffer reference is dropped because setVetexBuffer allocates a new one when the
		// polygon is reused.
		ss.vertexBuffer = null;
		
		ss.next = pool;
		pool = ss;
	}
	
	DrawPolygon next;
	static DrawPolygon pool = null;
}
