package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;
import android.view.MotionEvent;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.util.MotionHelper;

import java.util.ArrayList;

/**
 * A layer which maintains sprites list.
 *
 */
public class DynamicLayer extends Layer {

	public DynamicLayer(IContext context)
	{
		super(context);
	}
	
	public DynamicLayer(IContext context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public void addSprite(Sprite sprite)
	{
		// A sprite may belong to only one layer, and dead sprites are rejected.
		if (sprite.layer != null)
			throw new RuntimeException("Sprite already added to layer!");
		if (sprite.isDead())
			throw new RuntimeException("Sprite is already dead. It's dangerous.");
		sprites.add(sprite);
		sprite.assignLayer(this);
	}

	@Override
	public void commit(RenderQueue rqm) {
		commitSprites(rqm);
	}
	
	@Override
	public void commitSprites(RenderQueue rqm) {
		// Without a camera, sprites commit in layer coordinates. With one, positions are relative
		// to the camera.
		Camera camera = logic_camera;
		if(camera == null)
		{
			int sprites_size = sprites.size();
			for (int i = 0; i < sprites_size; i++)
			{
				Sprite sprite = sprites.get(i);	
				if (sprite.bDead)
					continue;
				if (!sprite.isVisible())
					continue;
				sprite.commit(rqm);
			}
			return;
		}
		float cix = camera.getX(camera_factoryx, camera_basex);
		float ciy = camera.getY(camera_factoryy, camera_basey);
		int sprites_size = sprites.size();
		for (int i = 0; i < sprites_size; i++)
		{
			Sprite sprite = sprites.get(i);	
			if (sprite.bDead)
				continue;
			if (!sprite.isVisible())
				continue;
			sprite.commit(rqm, cix, ciy);
		}
	}

	@Override
	protected void update(long timeSpan, Camera camera) {
		// Size is re-read on every pass, so sprites added during an update are updated in the same
		// pass.
		for (int i = 0; i < sprites.size(); i++)
			sprites.get(i).update(timeSpan);
		// Dead sprites stay in the list until every sprite has been updated, and sorting runs on
		// the compacted list.
		removeDeadSprites();
		sortSprites();
	}
	
	protected void sortSprites()
	{
	}

	public void removeSprite(Sprite sprite)
	{
		if (sprite.getLayer() != this)
			throw new RuntimeException("Removing sprite that does not belong to this layer!");
		sprite.remove();		
	}
	
	/**
	 * Get sprite count in this layer.
	 * @return sprites count.
	 */
	public int getSpriteCount()
	{
		return sprites.size();
	}
	
	/**
	 * Get sprite at given position
	 * @param i sprite position
	 * @return sprite
	 */
	public Sprite getSprite(int i)
	{
		return sprites.get(i);
	}

	protected ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	
	public void removeDeadSprites() {
		int sprites_size = sprites.size();
		int i, j;
		// Compacts in place and keeps order: live sprites move down to index j, while dead ones
		// are detached and released. Example: [A, dead, B] becomes [A, B] with j = 2 and i = 3.
		for (i = 0, j = 0; i < sprites_size; i++)
		{
			Sprite s = sprites.get(i);
			if (s.bDead)
			{
				sprites.set(i, null);
				s.layer = null;
				s.release();
			}
			else
			{
				if (j != i)
					sprites.set(j, s);
				j++;
			}
		}

		if (j < i)
		{
			// Removes from the tail so that the remaining indexes stay valid.
			for (i--; i >= j; i--)
				sprites.remove(i);
		}

	}
	
	public void clearAll() {
		int sprites_size = sprites.size();
		for (int i = 0; i < sprites_size; i++)
		{
			Sprite s = sprites.get(i);
			s.layer = null;
			s.release();
		}
		sprites.clear();
	}

	protected Sprite mMotionTarget;

	@Override
	public boolean dispatchTouchEvent(MotionHelper ev) {
		boolean handled = false;

		final int action = ev.getAction();
		final float xf = ev.getX();
		final float yf = ev.getY();
		final boolean isDown = (action == MotionEvent.ACTION_DOWN);

		if (isDown)
		{
			if (mMotionTarget != null)
			{
				// this is weird, we got a pen down, but we thought it was
				// already down! We should reset everything.
				// This could happen if a view is reparented, and we missed
				// the pen up.
				mMotionTarget = null;
			}

			if (!this.onInterceptTouchEvent(ev))
			{
				translateLocalEvent(ev);
				
				// Hit testing walks the list from last to first. The first sprite that both passes
				// hitTest and accepts the event becomes the target for the rest of the gesture.
				for(int i=sprites.size()-1;i>=0;i--)
				{
					Sprite sprite = sprites.get(i);	
					if(sprite == null || !sprite.visible)
						continue;
					if(sprite.hitTest(ev, logic_camera) && sprite.dispatchTouchEvent(ev))
					{
						mMotionTarget = sprite;
						return true;
					}
				}
				// No sprite took the event, so its original coordinates are restored before the
				// base handling sees it.
				ev.setLocation(xf, yf);
			}
		}

		boolean isUpOrCancel = (action == MotionEvent.ACTION_UP) ||
			                    (action == MotionEvent.ACTION_CANCEL);

		final Sprite target = mMotionTarget;
		if (target == null)
		{
			// this event was not intercepted by a child; so use base impl
			handled = super.dispatchTouchEvent(ev);
		}
		else
		{
			// we had our pen down on a child. get the event back.
			if (isUpOrCancel)
				mMotionTarget = null;

			// check if this one wants to be intercepted.
			if (onInterceptTouchEvent(ev))
			{
				mMotionTarget = null;
			}
			else
			{
				translateLocalEvent(ev);
				// The target still receives up and cancel events after mMotionTarget is cleared,
				// and it gets later events even outside its bounds.
				handled = target.dispatchTouchEvent(ev);
			}
		}

		return handled;
	}

	/**
	 * Lets the layer take touch events away from its sprites.
	 * @param ev the touch event
	 * @return true to intercept the event
	 */
	protected boolean onInterceptTouchEvent(MotionHelper ev)
	{
		return false;
	}
	
	protected void translateLocalEvent(MotionHelper ev)
	{
		
	}

	@Override
	public void activeResources()
	{
		for(int i=0;i<sprites.size(); i++)
		{
			sprites.get(i).activeResources();
		}
	}
	
	@Override
	public float translateToScreenX(float x, float y)
	{
		// Subtracts the camera position with this layer's factor and base before converting to the
		// scene.
		float xf = logic_camera != null ? x - logic_camera.getX(camera_factoryx, camera_basex) : x;
		float yf = logic_camera != null ? y - logic_camera.getY(camera_factoryy, camera_basey) : y;
		return this.scene.translateToScreenX(xf, yf);
	}
	
	@Override
	public float translateToScreenY(float x, float y)
	{
		float xf = logic_camera != null ? x - logic_camera.getX(camera_factoryx, camera_basex) : x;
		float yf = logic_camera != null ? y - logic_camera.getY(camera_factoryy, camera_basey) : y;
		return this.scene.translateToScreenY(xf, yf);
	}
}
