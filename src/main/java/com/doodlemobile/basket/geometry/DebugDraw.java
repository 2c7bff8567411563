/*
 * Queues debug outlines of circles, polygons and lines as render snapshots. Each call takes a
 * pooled mesh and a pooled snapshot, fills them and adds the snapshot to the queue. Releasing the
 * snapshot returns both to their static free lists for reuse.
 */
package com.doodlemobile.basket.geometry;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.badlogic.gdx.math.Vector2;

public class DebugDraw {
	public static class ShapeSnapShot implements Snapshot {
		public DrawMesh drawable;
		public float x;
		public float y;
		
		ShapeSnapShot next;
		
		@Override
		public void render(GLCommon gl, MatrixStack ms) {
			ms.push();
			ms.push_translate(x, y);
			drawable.render(gl, ms, this);
			ms.pop();
		}
		
		@Override
		public void release() {
			releaseSnapshot(this);
		}
	}
	
	public DebugDraw(IContext context) {
	}
	
	public void DrawCircle(RenderQueue render_queue, Vector2 center, float radius) {
		circle = DrawCircle.alloc();
		circle.setRadius(radius);
		ShapeSnapShot ss = allocSnapshot();
		ss.drawable = circle;
		// Circle vertices sit around the origin, so the center goes into the snapshot's
		// translation.
		ss.x = center.x;
		ss.y = center.y;
		
		render_queue.add(ss);
	}
	
	public void DrawPolygon(RenderQueue render_queue, Vector2[] vertices, int count) {
		polygon = DrawPolygon.alloc();
		polygon.setVetexBuffer(vertices, count);
		ShapeSnapShot ss = allocSnapshot();
		ss.drawable = polygon;
		// Polygon and line points are already in view coordinates, so no offset is applied.
		ss.x = 0;
		ss.y = 0;
		
		render_queue.add(ss);
	}
	
	public void DrawLine(RenderQueue render_queue, Vector2 aa, Vector2 bb) {
		line = DrawLine.alloc();
		line.setVetexBuffer(aa, bb);
		ShapeSnapShot ss = allocSnapshot();
		ss.drawable = line;
		ss.x = 0;
		ss.y = 0;
		
		render_queue.add(ss);
	}
	
	protected static ShapeSnapShot allocSnapshot() {
		ShapeSnapShot ret;
		// Pops the head of the free list, or creates a snapshot when the list is empty.
		if(pool == null) {
			ret = new ShapeSnapShot();
		} else {
			ret = pool;
			pool = ret.next;
			ret.next = null;
		}
		return ret;
	}
	
	protected static void releaseSnapshot(ShapeSnapShot ss) {
		// Each drawable type goes back to its own pool; a drawable of any other type is not
		// pooled.
		if(ss.drawable instanceof DrawPolygon) {
			DrawPolygon.release((DrawPolygon) ss.drawable);
		} else if(ss.drawable instanceof DrawCircle) {
			DrawCircle.release((DrawCircle) ss.drawable);
		}  else if(ss.drawable instanceof DrawLine) {
			DrawLine.release((DrawLine) ss.drawable);
		}
		
		ss.next = pool;
		pool = ss;
	}
	
	static ShapeSnapShot pool = null;
	
	private DrawPolygon polygon = null;
	private DrawCircle circle = null;
	private DrawLine line = null;
}
