/*
 * Draws a sprite from an Animation whose current frame is advanced by an Animation.State on the
 * logic side and drawn later on the render side. update ticks the state. commit copies position,
 * scale, angle, colour and the state's frame id into a pooled snapshot queued for rendering.
 * render draws that frame with colour premultiplied by alpha. Two animation references are kept:
 * lAnimation for logic calls, and animation, which render uses and which changes only when the
 * render queue delivers the message that setAnimation posts.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.trailer.TweenColor;

public class AnimationSprite extends Sprite implements RenderQueue.RenderMessageHandler, Drawable, TweenColor.Target {

	/**
	 * Null when no animation was given or loaded; the accessors then return defaults instead of
	 * failing (-1 for action and frame, 0 for a parameter) and nothing is queued for drawing.
	 */
	protected Animation.State anistate;
	/**
	 * Read only by render; assigned in the constructors and by handleRenderMessage, so a
	 * replacement reaches the render side in queue order.
	 */
	Animation animation;
	Animation lAnimation;
	
	public AnimationSprite(IContext context)
	{
		super(context);
	}
	
	public AnimationSprite(IContext context, Animation anim)
	{
		super(context);
		if(anim != null)
		{
			this.animation = anim;
			this.lAnimation = anim;
			anistate = anim.createState();
		}
	}
	
	public AnimationSprite(IContext context, int resid) {
		super(context);
		// Both references start as the same loaded animation; if loading returns null, anistate
		// stays null and commit queues nothing.
		lAnimation = this.animation = Animation.loadResource(context, resid);
		if(lAnimation != null)
		{
			anistate = lAnimation.createState();
		}
	}
	
	public int getAction()
	{
		return anistate == null? -1 : anistate.getAction();
	}
	
	public void changeAction(int action)
	{
		if(anistate != null)
			anistate.changeAction(action);
	}
	
	public void setParam(int pId, int pVal) {
		if (anistate != null)
			anistate.setParam(pId, pVal);
	}
	
	public int getParam(int pId) {
		return anistate == null? 0 : anistate.getParam(pId);
	}
	
	public void setAnimation(Animation animation)
	{
		// The render-side swap is deferred through the context's message queue so it stays in
		// order with queued snapshots, while the state and lAnimation change at once, so frame ids
		// from later commits already refer to the new animation.
		context.postMessage(this, 0, 0, animation);
		anistate = animation.createState();
		lAnimation = animation;
	}
	
	public Animation getAnimation()
	{
		return lAnimation;
	}
	
	protected void precommit(RenderQueue rqm)
	{
		if(effects != null)
		{
			for(int i=0;i<effects.length;i++)
			{
				if(effects[i] != null)
					effects[i].precommit(rqm, this);
			}
		}
	}
	
	public void activeResources()
	{
		if(lAnimation != null)
		{
			lAnimation.activeResources();
		}
	}
	
	protected void postcommit(RenderQueue rqm, Snapshot s)
	{
		if(effects != null)
		{
			for(int i=0;i<effects.length;i++)
			{
				if(effects[i] != null)
					effects[i].postcommit(rqm, this, s);
			}
		}
	}
	
	@Override
	public void commit(RenderQueue rqm) {
		precommit(rqm);
		// A frame id of -1 means there is nothing to draw; effects still get postcommit, with a
		// null snapshot, so each precommit is matched.
		int frameId = anistate != null? anistate.getFrameId() : -1;
		if(anistate != null && frameId != -1)
		{
			SnapshotImpl s = allocSnapshot();
			s.drawable = this;
			s.x = x;
			s.y = y;
			s.a = a;
			s.sx = sx;
			s.sy = sy;
			s.red = this.red;
			s.green = this.green;
			s.blue = this.blue;
			s.alpha = this.alpha;
			// extData carries the frame id to render, which passes it on to Animation.render.
			s.extData = frameId;
			rqm.add(s);
			postcommit(rqm, s);
		}
		else
		{
			postcommit(rqm, null);
		}
	}

	@Override
	public void commit(RenderQueue rqm, float camera_centerx, float camera_centery) {
		precommit(rqm);
		int frameId = anistate != null? anistate.getFrameId() : -1;
		if(anistate != null  && frameId != -1)
		{
			SnapshotImpl s = allocSnapshot();
			s.drawable = this;
			// Same as commit but relative to the camera centre, e.g. a sprite at x 500 with the
			// camera centred at 300 is queued at x 200.
			s.x = x - camera_centerx;
			s.y = y - camera_centery;
			s.a = a;
			s.sx = sx;
			s.sy = sy;
			s.red = this.red;
			s.green = this.green;
			s.blue = this.blue;
			s.alpha = this.alpha;
			s.extData = frameId;
			rqm.add(s);
			postcommit(rqm, s);
		}
		else
		{
			postcommit(rqm, null);
		}
	}

	/** Target to tweenColor */
	public float red = 1f, green = 1f, blue = 1f, alpha = 1f;
	
	/**
	 * On screen unless the offset from the camera exceeds a full scene width or height in either
	 * direction; with a scene width of 800 an offset of 600 still counts as on screen.
	 */
	public boolean isOnScreen(Camera camera)
	{
		float x = diffX(camera);
		float y = diffY(camera);
		float w = layer.scene.width;
		float h = layer.scene.height;
		
		if(x < -w || x > w 
				|| y < -h || y > h)
			return false;	
		
		return true;
	}
	
	@Override
	public void update(long timeSpan) {
		if(anistate != null)
			anistate.tick(timeSpan);
		
		super.update(timeSpan);
	}

	public int getFrameId() {
		return anistate == null ? -1 : anistate.getFrameId();
	}

	@Override
	public void handleRenderMessage(int cmd, int value, Object obj) {
		animation = (Animation)obj;
	}

	@Override
	public void render(GLCommon gl, MatrixStack ms, Object obj) {
		if(animation != null)
		{
			SnapshotImpl ss = (SnapshotImpl)obj;
			float red = ss.red;
			float green = ss.green;
			float blue = ss.blue;
			float alpha = ss.alpha;
			// Colour is premultiplied by alpha, e.g. red 1 with alpha 0.5 passes red 0.5.
			animation.render(gl, ms, ss.extData, red*alpha, green*alpha, blue*alpha, alpha);
		}
	}

	public void setColorMask(float red, float green, float blue, float alpha)
	{
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
	}

	@Override
    public void setColorMask(float red, float green, float blue)
	{
        this.red = red;
        this.green = green;
        this.blue = blue;
	}
	
	@Override
    public void setAlpha(float alpha)
	{
        this.alpha = alpha;
	}

    @Override
    public float getRed() {
        return red;
    }

    @Override
    public float getGreen() {
        return green;
    }

    @Override
    public float getBlue() {
        return blue;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }
}
