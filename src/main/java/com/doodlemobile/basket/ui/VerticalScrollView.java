/*
 * A panel that stacks its children vertically and scrolls them with drags and a decelerating
 * fling, clipping drawing to its own bounds with a GL scissor rectangle. Layout and scroll changes
 * reach the render side as float-bit messages through the context; handleRenderMessage turns
 * messages 3 to 6 into pixel scissor values, which enterScope applies. Touch moves beyond a small
 * threshold take the gesture from a child and turn it into a drag on this view.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.doodlemobile.basket.GLHelper;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MathUtil;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

public class VerticalScrollView extends Panel {
	public VerticalScrollView(IContext context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The x term is measured from the horizontal centre and the y term from the top edge plus the
	 * scroll offset, then rotated by lrotation, so hit tests land on content that has scrolled.
	 */
	@Override
	protected float calcLocalYf(float xf,float yf) {
		float xx = xf-(mLeft+mRight)/2.0f;
		float yy = yf-mTop + scrolly;
		return -xx*MathUtil.sin(lrotation)+yy*MathUtil.cos(lrotation);
	}
	
	@Override
	protected void translateLocalEvent(MotionHelper ev) {
		// Applies the same centre/top/scroll offsets, without rotation, before an event is
		// forwarded to the motion target.
		ev.offsetLocation((mLeft+mRight)/-2.0f, -mTop+scrolly);
	}
	
	protected float downx,downy;

	@Override
	public boolean dispatchTouchEvent(MotionHelper ev) {
		// xf,yf here is related to the left-up corner of the parent
		float xf = ev.getX(), yf= ev.getY();
		boolean selfConsume;
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downx = xf;downy= yf;
		}
		
		// Movement is measured from the down point, so the child keeps the gesture until the
		// pointer strays more than xeps or yeps (2 units) in either axis.
		if (mMotionTarget != null && ev.getAction() == MotionEvent.ACTION_MOVE 
				&& (Math.abs(xf-downx) > xeps || Math.abs(yf-downy)>yeps)) {
			// if it's moving with child consuming pointer, just steal it
			ev.setAction(MotionEvent.ACTION_CANCEL);

			// The base dispatch forwards the CANCEL to the target and clears it. It also shifts
			// the event into local coordinates, which is why the location is reset before the drag
			// starts.
			super.dispatchTouchEvent(ev);
			ev.setLocation(xf, yf);
			ev.setAction(MotionEvent.ACTION_DOWN);
			
			selfConsume = onTouchEvent(ev);
		} else if (mMotionTarget != null && ev.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);

			ev.setAction(MotionEvent.ACTION_DOWN);
			onTouchEvent(ev);
			ev.setAction(MotionEvent.ACTION_POINTER_DOWN);
			onTouchEvent(ev);
			
			selfConsume = true;
		} else {
			selfConsume = super.dispatchTouchEvent(ev);
		}
		return selfConsume;
	}

	@Override
	public boolean onTouchEvent(MotionHelper event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(event);
			break;
		case MotionEvent.ACTION_UP:
			updateDrag(event);
			onDragOver(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateDrag(event);
			break;
		}
		
		return true;
	}

	float scrolly = 0;
	float scrollv = 0;
	float scroll_base = 0;
	
	long lasttimestamp;
	
	boolean running = false;
	public float maxscrolly = 0.0f;	// 最大的SCROLL值 

	protected float xeps = 2, yeps = 2;

	/**
	 * While flinging, the speed falls by 3 units per ms per second against the motion. With a 16
	 * ms frame and scrollv 0.5, newv is 0.452 and scrolly moves by about 7.2. The fling stops once
	 * the sign flips or reaches zero.
	 */
	@Override
	public void update(long timespan) {
		if (running) {
			float t = timespan*0.001f;
			float f = (scrollv<0)?3f:-3f;
			float newv = scrollv+f*t;
			if (scrollv*newv <= 0) {
				running = false;
			}
			scrolly = scrolly + timespan*newv;
			scrollv = newv;
			forceScrollBound();
		}
		
		super.update(timespan);
	}
	
	@Override
	public boolean isInside(float xf,float yf) {
		return mVisible && xf >= mLeft && xf <= mRight && yf >= mTop && yf <= mBottom;
	}
	
	private void startDrag(MotionHelper event) {
		running = false;
		// Stores the pointer y plus the current offset, so scrolly = scroll_base - y keeps the
		// content under the finger.
		scroll_base = event.getY()+scrolly;
		
		lasttimestamp = event.getEventTime();
	}
	
	private void updateDrag(MotionHelper event) {
		float curv = scroll_base-event.getY()-scrolly;
		scrolly = scroll_base-event.getY();
		long timespan = event.getEventTime()-lasttimestamp;
		// Smooths the speed: with scrollv 0 and a 10-unit move over 20 ms, scrollv becomes 0.4 *
		// 0.5 = 0.2. Events with equal timestamps leave the speed unchanged.
		if (timespan != 0)  scrollv = scrollv*0.6f + (curv/timespan)*0.4f;
		lasttimestamp = event.getEventTime();
		forceScrollBound();
	}
	
	private void onDragOver(MotionHelper event) {
		running = true;
	}
	
	@Override
	protected void onLayout(boolean changed, float l, float t, float r, float b) {
		if (changed || this.bForceLayout) {
			float centerx = (r+l)/2.0f;
			float centery = t;
			// message 0: center x, message 1: center y
			mContext.postMessage(this, 0
					, Float.floatToIntBits(centerx), null);
			mContext.postMessage(this, 1
					, Float.floatToIntBits(centery-scrolly), null);

			// Message 4 carries the bottom edge and message 6 carries st - sb as the height,
			// because glScissor takes a lower-left origin.
			float sl = mParent.getScreenX(l, t);
			float st = mParent.getScreenY(l, t);
			float sr = mParent.getScreenX(r, b);
			float sb = mParent.getScreenY(r, b);
			// messages 3..6: scissor x, y, width, height
			mContext.postMessage(this, 3
					, Float.floatToIntBits(sl), null);
			mContext.postMessage(this, 4
					, Float.floatToIntBits(sb), null);
			mContext.postMessage(this, 5
					, Float.floatToIntBits(sr-sl), null);
			mContext.postMessage(this, 6
					, Float.floatToIntBits(st-sb), null);
			Log.w("tag","--------verticalscrollview----------- "+sl+" "+st+" "+(sr - sl)+" "+(st-sb));

			UIView[] where = mChildren;
			int len = mChildrenCount;
			float height=0;
			float width = r - l; 
			
			// Children stack top to bottom, each taking lp.height. They are placed horizontally
			// like the base group but ignore rx.
			for (int i=0; i<len; i++) {
				UIView child = where[i];
				
				LayoutParams lp = child.getLayoutParams();
				float x = lp.parentanchorx*width;
				float w = child.getMeasuredWidth();
				float cl = x + (-0.5f-lp.anchorx)*w;
				float cr = cl + w;
				float ct = height;
				height += lp.height;
				float cb = height;
				child.layout(cl, ct, cr, cb);
			}
			
			// Example: three children 100 high in a 200-high panel give maxscrolly 100. With no
			// children, the old limit is kept.
			if (len > 0)
				maxscrolly = Math.max(height - getLayoutParams().height, 0);
		}
	}

	/**
	 * Clamps to [0, maxscrolly], applying the lower bound last so it wins if maxscrolly is
	 * negative, and republishes the vertical position as message 1.
	 */
	public void forceScrollBound() {
		if (scrolly > maxscrolly) scrolly = maxscrolly;
		if (scrolly < 0) scrolly = 0;
		Log.w("tag","------forceScroolBound------ "+(mTop-scrolly));
		mContext.postMessage(this, 1
				, Float.floatToIntBits(mTop-scrolly), null);
	}
	
	public int sx,sy,sw,sh;
	
	// render
	@Override
	public void handleRenderMessage(int what,int param,Object mParams) {
		switch (what) {
		case 3:
			// Converts the screen-space float into surface pixels, using the surface size divided
			// by globalMotionFactory and shifted by globalMotionAdjust. The other scissor fields
			// are converted the same way.
			sx = (int)((-MotionHelper.globalMotionAdjustX
                    +(0.5f+Float.intBitsToFloat(param))*(mContext.getSurfaceWidth()/MotionHelper.globalMotionFactoryX)));
			break;
		case 4:
			sy = (int)((-MotionHelper.globalMotionAdjustY +
                    (0.5f+Float.intBitsToFloat(param))*(mContext.getSurfaceHeight()/MotionHelper.globalMotionFactoryY)));
			break;
		case 5:
			sw = (int)(Float.intBitsToFloat(param)*mContext.getSurfaceWidth()/MotionHelper.globalMotionFactoryX);
			break;
		case 6:
			sh = (int)(Float.intBitsToFloat(param)*mContext.getSurfaceHeight()/MotionHelper.globalMotionFactoryY);
			break;
		default:
			super.handleRenderMessage(what, param, mParams);
			break;
		}
	}
	@Override
	public void enterScope(GLCommon gl, MatrixStack ms) {
		// The scissor is enabled before the base scope setup, so the panel and its children are
		// clipped.
		pushScissor(sx, sy, sw, sh);
		super.enterScope(gl, ms);
	}
	
	@Override
	public void leaveScope(GLCommon gl,MatrixStack ms) {
		popScissor();
		super.leaveScope(gl, ms);
	}
	
	public void pushScissor(int x,int y,int w,int h) {
		GLHelper.gl.glEnable(GL10.GL_SCISSOR_TEST);
		GLHelper.gl.glScissor(x, y, w, h);
	}
	
	/**
	 * Turns scissor testing off entirely rather than restoring any earlier rectangle.
	 */
	public void popScissor() {
		GLHelper.gl.glDisable(GL10.GL_SCISSOR_TEST);
	}
	
}
