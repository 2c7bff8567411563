/*
 * Pages children horizontally by shifting the panel's own rx. During a drag rx follows the finger
 * while a smoothed velocity is tracked. On release, gotoNearest picks a target page, which a fast
 * fling can push one page further, and update then accelerates rx toward that target until it
 * arrives. dispatchTouchEvent lets children see touches first; when the result comes back as
 * ACTION_OUTSIDE, it cancels the children and starts a panel drag at the original point. Each step
 * calls requestLayout so the new rx takes effect.
 */
package com.aldetec.cheesetower;

import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.Panel;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.util.MotionHelper;

public class MapPanel extends Panel {

	boolean running = false;

	public MapPanel(IContext context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, float l, float t, float r, float b) {
		for (int i = 0; i < mChildrenCount; i++) {
			UIView child = mChildren[i];
			LayoutParams lp = child.getLayoutParams();
			// Children sit 480 apart starting at -960: child 0 at -960, child 1 at -480, child 3
			// at 480.
			lp.rx = -960.0f + 480 * i;
		} 
		super.onLayout(changed, l, t, r, b);
	}

	float basex;
	long lasttimestamp;
	float lastrx;
	float lastvx;
	float nearesttarget = 0;

	@Override
	public boolean onTouchEvent(MotionHelper event) {
		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.i("onTouchEvent----------------------------", "ACTION_DOWN");
			startDrag(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateDrag(event);
			break;
		case MotionEvent.ACTION_UP:
			Log.i("onTouchEvent----------------------------", "ACTION_UP");
			updateDrag(event);
			gotoNearest();
			break;
		}
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionHelper ev) {

		float xf = ev.getX(), yf = ev.getY();

		// hit test
		boolean ret = super.dispatchTouchEvent(ev);
		if (ret) {
			// cancel the children's gesture and start dragging the panel itself
			if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				ev.setLocation(xf, yf);
				ev.setAction(MotionEvent.ACTION_DOWN);
				ret = onTouchEvent(ev);
			}
		}
		return ret;
	}

	@Override
	public void update(long timespan) {

		if (running) {
			float ts = timespan * 0.001f;
			float baseacc = 10;
			// Velocity is in units per ms and the acceleration is 10 per second. With a 16 ms
			// frame, lastvx changes by 0.16 and rx moves by lastvx*16.
			float direction = mLayoutParams.rx < nearesttarget ? baseacc : -baseacc;
			lastvx += direction * ts;

			mLayoutParams.rx += lastvx * timespan;

			// A product of zero or less means rx has reached or passed the target, so it snaps to
			// the target and stops.
			if ((nearesttarget - mLayoutParams.rx) * direction <= 0) {
				mLayoutParams.rx = nearesttarget;
				this.running = false;
				lastvx = 0;
			}

			// Animation is limited to ±720, the centers of the outer pages, while a drag may reach
			// ±960.
			if (Math.abs(mLayoutParams.rx) > 720) {
				mLayoutParams.rx = Math.signum(mLayoutParams.rx) * 720;
				running = false;
				lastvx = 0;
			}
			
			this.requestLayout();
		}

		super.update(timespan);
	}

	int lastlvl = 0;

	private void gotoNearest() {
		// For example, rx=-400 gives round(2.33)=2 and a target of -240. The offset of -160 is
		// more than 120, so with a negative lastvx the target moves to -720.
		int lvl = Math.round(1.5f - mLayoutParams.rx / 480.0f);
		if (lvl < 0)
			lvl = 0;
		if (lvl >= 3) 
			lvl = 3;

		nearesttarget = (1.5f - lvl) * 480;
		// a fast enough fling moves on to the next page in its direction
		if (Math.signum(mLayoutParams.rx - nearesttarget) == Math.signum(lastvx) 
				&& Math.abs(mLayoutParams.rx - nearesttarget) > 120) {
			// Never steps past page 0 or page 3.
			if (!(lvl == 0 && lastvx > 0) && !(lvl == 3 && lastvx < 0)) 
				nearesttarget += (Math.signum(lastvx) * 480);
		}
		
		
		running = true;
	}

	private void updateDrag(MotionHelper event) {
		mLayoutParams.rx = basex + event.getX();

		// A zero interval skips the velocity update, which would otherwise divide by zero.
		long timespan = event.getEventTime() - lasttimestamp;
		if (timespan != 0) {
			// Blends 60% of the old velocity with 40% of the latest sample, in units per ms.
			lastvx = lastvx * 0.6f + (mLayoutParams.rx - lastrx)
					/ timespan * 0.4f;
		}
		lastrx = mLayoutParams.rx;
		// Same as setting the timestamp to this event's time.
		lasttimestamp += timespan;

		if (Math.abs(mLayoutParams.rx) > 960) {
			mLayoutParams.rx = Math.signum(mLayoutParams.rx) * 960;
		}
		
		this.requestLayout();
	}

	private void startDrag(MotionHelper event) {
		this.running = false;
		// Keeps the panel's offset from the finger, so the drag does not jump to the touch point.
		basex = mLayoutParams.rx - event.getX();
		lasttimestamp = event.getEventTime();
		lastrx = mLayoutParams.rx;
		lastvx = 0;
	}
	
	@Override
	public boolean isInside(float x, float y) {
		// Hit-tests only the panel's own visible bounds.
		return mVisible && x >= mLeft && x <= mRight && y >= mTop
				&& y <= mBottom; 
	}  
}
