/*
 * Draws a flat coloured rectangle, either over the panel's laid-out bounds or over the whole
 * screen, and reports touches inside that area as hits. Each colour channel is held twice. The l_
 * fields change at once and back the getters. The red, green, blue and alpha fields and the
 * left/top/right/bottom bounds used by render change only when posted messages 16 to 23 reach
 * handleRenderMessage. Every value travels as a float packed into the int parameter with
 * floatToIntBits and unpacked with intBitsToFloat.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.trailer.TweenColor;
import com.doodlemobile.basket.util.Util;

public class MaskPanel extends Panel implements Snapshot, TweenColor.Target {
	/**
	 * These are the bounds used by render; they are set only by messages 16 to 19, which onLayout
	 * posts.
	 */
	float left, top, right, bottom;
	
	protected float l_red = 0, l_blue = 0,
			l_green = 0, l_alpha = 0.5f;
	
	public MaskPanel(IContext context, float red, float green, float blue, float alpha, boolean bTouchMask) {
		super(context);
		this.l_red = this.red = red;
		this.l_green = this.green = green;
		this.l_blue = this.blue = blue;
		this.l_alpha = this.alpha = alpha;
		this.bTouchMask = bTouchMask;
	}

	public MaskPanel(IContext context, AttributeSet attrs) {
		super(context, attrs);
		this.l_red = red = attrs.getAttributeFloatValue(null, "red", 0);
		this.l_green = green = attrs.getAttributeFloatValue(null, "green", 0);
		this.l_blue = blue = attrs.getAttributeFloatValue(null, "blue", 0);
		this.l_alpha = alpha =  attrs.getAttributeFloatValue(null, "alpha", 0.5f);
		this.fillScreen = attrs.getAttributeBooleanValue(null, "fill_screen", false);
	}
	
	@Override
	public void commit(RenderQueue rqm) {
		// The panel queues itself ahead of whatever super.commit adds, and only while visible.
		if (mVisible)
			rqm.add(this);
		
		super.commit(rqm);
	}
	
	@Override
	protected void onLayout(boolean changed, float l, float t, float r, float b) {
		super.onLayout(changed, l, t, r, b);
		
		// Bounds are posted only when layout reports a change; otherwise render keeps drawing the
		// previous rectangle.
		if (changed) {
			mContext.postMessage(this, 16,Float.floatToIntBits(l),null);
			mContext.postMessage(this, 17,Float.floatToIntBits(t),null);
			mContext.postMessage(this, 18,Float.floatToIntBits(r),null);
			mContext.postMessage(this, 19,Float.floatToIntBits(b),null);
		}
	}
	
	/**
	 * This is set only from the fill_screen attribute; the colour constructor leaves it false.
	 */
	protected boolean fillScreen = false;
	
	@Override
	public boolean isInside(float x, float y) {
		if (mVisible) {
			// A full-screen mask accepts any point while visible. Otherwise the edges count as
			// inside, so x equal to mRight passes.
			if(fillScreen) {
				return true;
			}
			if (!(x >= mLeft && x <= mRight))
				return false;
			
			return y >= mTop && y <= mBottom;
		}
		else
			return false;
	}
	
	@Override
	public void setColorMask(float red, float green, float blue) {
		l_red = red;
		l_green = green;
		l_blue = blue;
		
		mContext.postMessage(this, 20, Float.floatToIntBits(red), null);
		mContext.postMessage(this, 21, Float.floatToIntBits(green), null);
		mContext.postMessage(this, 22, Float.floatToIntBits(blue), null);
	}
	
	@Override
	public void setAlpha(float alpha) {
		// For example, setAlpha(0.25f) makes getAlpha return 0.25 at once, but render keeps using
		// the old alpha until message 23 is handled.
		l_alpha = alpha;
		mContext.postMessage(this, 23, Float.floatToIntBits(l_alpha), null);
	}
	
	@Override
	public float getRed() {
		return l_red;
	}

	@Override
	public float getGreen() {
		return l_green;
	}

	@Override
	public float getBlue() {
		return l_blue;
	}

	@Override
	public float getAlpha() {
		return l_alpha;
	}
	
	protected float red = 0, blue = 0,
			green = 0, alpha = 0.5f;
	
	@Override
	public void render(GLCommon gl, MatrixStack ms) {
		// The full-screen case passes 0 instead of the matrix handle, with fixed corners -1,-1 to
		// 1,1, so it ignores the panel's bounds.
		if (fillScreen) {
			Util.nativeRenderRect(0, -1, -1, 1, 1, red, green, blue, alpha);
		} else {
			Util.nativeRenderRect(ms.getNativeObj(), left, top, right, bottom, red, green, blue, alpha);
		}
	}

	@Override
	public void release() {
		
	}

	@Override
	public void handleRenderMessage(int what, int param,
			Object object) {
		switch (what) {
		case 16:
			left = Float.intBitsToFloat(param);
			break;
		case 17:
			top = Float.intBitsToFloat(param);
			break;
		case 18:
			right = Float.intBitsToFloat(param);
			break;
		case 19:
			bottom = Float.intBitsToFloat(param);
			break;
		case 20:
			red = Float.intBitsToFloat(param);
			break;
		case 21:
			green = Float.intBitsToFloat(param);
			break;
		case 22:
			blue = Float.intBitsToFloat(param);
			break;
		case 23:
			alpha = Float.intBitsToFloat(param);
			break;
		// Unknown codes go to the superclass so its own messages still take effect.
		default:
			super.handleRenderMessage(what, param, object);
			break;
		}
	}

}
