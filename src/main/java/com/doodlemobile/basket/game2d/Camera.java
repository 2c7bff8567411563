/*
 * Keeps a camera position on the logic side (lx, ly) and mirrors it to a render-side copy (x, y)
 * through messages posted to the context, each carrying one coordinate's float bits packed into
 * the int argument. Layers call enterLayer before drawing, which pushes the matrix stack and
 * translates by the negated render-side position scaled and offset per layer, and must call
 * leaveLayer afterwards to pop it.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

public class Camera implements RenderQueue.RenderMessageHandler {

	protected static final int MSG_SET_X = 0;
	protected static final int MSG_SET_Y = 1;
	
 	protected float lx = 0, ly = 0;
	
	IContext context;
	
	public Camera(IContext context)
	{
		this.context = context;
		
	}
	
	public Camera(IContext context, AttributeSet attrs)
	{
		this(context);
		
	}
	
	public void update(long timeSpan)
	{
	}
	
	public void lookAt(float x, float y) {
		lx = x;
		ly = y;
		commitCameraChange();
	}
	
	protected void commitCameraChange()
	{
		context.postMessage(this, MSG_SET_X, Float.floatToRawIntBits(lx), null);
		context.postMessage(this, MSG_SET_Y, Float.floatToRawIntBits(ly), null);
	}
	
	/**
	 * Posts only the axes that changed, so a zero delta sends nothing.
	 */
	public void moveCamera(float dx, float dy) {
		if (dx != 0)
		{
			lx += dx;
			context.postMessage(this, MSG_SET_X, Float.floatToRawIntBits(lx), null);
		}
		if (dy != 0)
		{
			ly += dy;
			context.postMessage(this, MSG_SET_Y, Float.floatToRawIntBits(ly), null);
		}		
	}
	
	public float getX()
	{
		return lx;
	}
	
	public float getY()
	{
		return ly;
	}
	
	/**
	 * Per-layer view, e.g. lx 100 with factor 0.5 and base 10 gives 60.
	 */
	public float getX(float factory, float base)
	{
		return lx * factory + base;
	}
	
	public float getY(float factory, float base)
	{
		return ly * factory + base;
	}

	/**
	 * Render-side copy, written only by handleRenderMessage and read by enterLayer.
	 */
	private float x=0, y=0;
	
    @Override
	public void handleRenderMessage(int cmd, int value, Object obj) {
		switch(cmd)
		{
		case MSG_SET_X:
			x = Float.intBitsToFloat(value);
			break;
		case MSG_SET_Y:
			y = Float.intBitsToFloat(value);
			break;
		}
	}
	
	public void enterLayer(Layer layer, GLCommon gl, MatrixStack ms, float sxk, float syk, float basex, float basey)
	{
		ms.push();
		
		float x = this.x * sxk + basex;
		float y = this.y * syk + basey;
		
		ms.push_translate(-x, -y);
	}

	public void leaveLayer(Layer layer, GLCommon gl, MatrixStack ms) {
		ms.pop();
	}
}
