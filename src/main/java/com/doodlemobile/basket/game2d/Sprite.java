/*
 * Base state and behavior for a 2D game object: position, rotation `a`, scale, visibility, owning
 * layer, a dead flag and an optional array of effects run by `update`. Subclasses draw by copying
 * their state into a `SnapshotImpl` and adding it to a `RenderQueue` in `commit`. Snapshots come
 * from one static free list (`pool`) shared by all sprites: `allocSnapshot` takes one from it and
 * `SnapshotImpl.release` gives it back.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

public class Sprite {
	
	/**
	 * Per-frame copy of what a sprite draws (drawable, transform, color). While it sits in the
	 * free list, `next` links it to the following free snapshot.
	 */
	public static class SnapshotImpl implements Snapshot {
		/**
		 * Null while the snapshot is in use, because `allocSnapshot` clears it when taking a
		 * snapshot from the list.
		 */
		SnapshotImpl next;
		public Drawable drawable;
		public float x, y;
		public float a;
		public float sx, sy;
		public float red, green, blue;
		public float alpha;
		public int extData;
		
		/**
		 * Resets the snapshot to the identity transform and opaque white. `allocSnapshot` calls it
		 * on every snapshot it returns, so a reused snapshot carries no values from a previous
		 * frame.
		 */
		public void init() {
			x = y = 0;
			a = 0;
			sx = sy = 1.0f;
			red = green = blue = alpha = 1.0f;
		}
        /**
         * The fast path skips push/pop when the transform is the identity. Otherwise only the
         * non-identity parts are pushed, in the order translate, rotate, scale; for example x=5,
         * a=0, sx=2 pushes a translation and a scale. `pop` then restores the stack so this
         * transform does not affect later snapshots.
         */
        public void render(GLCommon gl, MatrixStack ms) {
        	if (x == 0 && y == 0 && a == 0 && sx == 1 && sy == 1)
        		 drawable.render(gl, ms, this);
        	else {
        		ms.push();
        		if (x != 0 || y != 0)
        		    ms.push_translate(x, y);
        		if (a != 0)
        		    ms.push_rotation(a);
        		if (sx != 1 || sy != 1)
        			ms.push_scale(sx, sy);
        		drawable.render(gl, ms, this);
        		ms.pop();
        	}
        }
        /**
         * After this call the caller must not touch the snapshot, since the next `allocSnapshot`
         * may hand it out again.
         */
        public void release() {
        	releaseSnapshot(this);
        }
	}
	
	/**
	 * Head of the free list of snapshots; null when the list is empty.
	 */
	static SnapshotImpl pool = null;
	
	protected final IContext context;
	/**
	 * Optional array of effects; null entries are allowed and skipped by `update`.
	 */
	protected Effect effects[] = null;

	protected float x = 0, y = 0;
	protected boolean visible = true;
	protected Layer layer;
	public float a = 0;
	public float sx = 1, sy = 1;
	protected boolean bDead = false;
	
	protected Sprite(IContext context) {
		this.context = context;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public void setVisible(boolean bVisible) {
		visible = bVisible;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public void setX(float x) {
		this.x = x;
	}
	
	public void setY(float y) {
		this.y = y;
	}
	
	public void setLayer(Layer layer) {
		this.layer = layer;
	}
	
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public void moveX(float dx) {
		this.x += dx;
	}
	
	public void moveY(float dy) {
		this.y += dy;
	}
	
	public void move(float dx, float dy) {
		this.x += dx;
		this.y += dy;
	}
	
	public float diffX(Sprite s) {
		return x - s.x;
	}
	
	public float diffY(Sprite s) {
		return y - s.y;
	}
	
	/**
	 * Gives the offset from the camera position as computed with this sprite's layer factor and
	 * base. With a null camera it returns `x` unchanged. A non-null camera requires the layer to
	 * be set.
	 */
	public float diffX(Camera s) {
		return s != null ? x - s.getX(getLayer().camera_factoryx, getLayer().camera_basex) : x;
	}
	
	public float diffY(Camera s) {
		return s != null ? y - s.getY(getLayer().camera_factoryy, getLayer().camera_basey) : y;
	}

	
	/**
	 * Pops the head of the free list, or allocates a new snapshot when the list is empty. In both
	 * cases it unlinks the snapshot and resets it.
	 */
	public static SnapshotImpl allocSnapshot() {
		SnapshotImpl ret;
		if (pool == null)
			ret = new SnapshotImpl();
		else {
			ret = pool;
			pool = pool.next;
			ret.next = null;
		}
		ret.init();
		return ret;
	}
	
	/**
	 * Drops the drawable reference and pushes the snapshot onto the head of the free list. Each
	 * snapshot must be released only once, or the list would hold it twice.
	 */
	protected static void releaseSnapshot(SnapshotImpl ss) {
		ss.drawable = null;
		ss.next = pool;
		pool = ss;
	}
	
	

	/**
	 * Calls `update(this, timeSpan)` on each non-null effect in array order. With no effects array
	 * it does nothing.
	 */
	public void update(long timeSpan) {
		if (effects == null)
			return;
		for (int i = 0; i < effects.length; i++) {
			if (effects[i] == null)
				continue;
			effects[i].update(this, timeSpan);
		}
		return;
	}

	/**
	 * Stores the caller's array itself, replacing any earlier effects.
	 */
	public void attachEffect(Effect[] effect) {
		this.effects = effect;
	}

	/**
	 * Only sets the dead flag, which callers read through `isDead`.
	 */
	public void remove() {
		bDead = true;
	}

	public boolean isDead() {
		return bDead;
	}

	public void release() {
	}

	public Layer getLayer() {
		return layer;
	}
	
	/**
	 * The default queues nothing; subclasses add snapshots here.
	 */
	public void commit(RenderQueue rqm) {
		
	}
	
    /**
     * `cix` and `ciy` are camera-center offsets that subclasses subtract from the position.
     */
    public void commit(RenderQueue rqm, float cix, float ciy) {
		
	}
    
    /**
     * Forwards to `onTouchEvent`, whose default of false reports the event as not handled.
     */
    public boolean dispatchTouchEvent(MotionHelper helper) {
    	return onTouchEvent(helper);
    }
    
    public boolean onTouchEvent(MotionHelper helper) {
    	return false;
    }
    
    public boolean hitTest(MotionHelper ev, Camera camera) {
    	return false;
    }
    
    public void activeResources() {
    	
    }

	/**
	 * Delegates to the layer, so the layer must be set first.
	 */
	public float getScreenX() {
		return layer.translateToScreenX(this.x, this.y);
	}
	
	public float getScreenY() {
		return layer.translateToScreenY(this.x, this.y);
	}

	protected void assignLayer(DynamicLayer layer) {
		this.layer = layer;
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setScale(float sx, float sy) {
        this.sx = sx;
        this.sy = sy;
    }
	
}
