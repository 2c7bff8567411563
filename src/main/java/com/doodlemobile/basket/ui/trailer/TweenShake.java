/*
 * Tween that jitters a view's rx/ry offset around the position saved at onBegin. Each update draws
 * a random offset whose amplitude goes geometrically from str toward endstr over the duration and
 * smooths it with factor k. onEnd puts the saved offset back.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.UIView;

import java.util.Random;

public class TweenShake extends Tween {
	int viewId;
	int movementType;
	UIView target;
	float startx,starty,k,lx,ly,strength,endstr;
	public TweenShake(IContext mContext, AttributeSet attrs) {
		super(mContext, attrs);
		initWithAttributes(attrs);
	}
	
	private void initWithAttributes(AttributeSet attrs) {
		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		k = attrs.getAttributeFloatValue(null, "k", 0);
		strength = attrs.getAttributeFloatValue(null, "str", 20);
		endstr = attrs.getAttributeFloatValue(null, "endstr", 20);
	}
	
	@Override
	public void prepare(UIView root) {
		
		if(viewId != -1) target = root.findViewById(viewId);
		else target = null;
		if(target == null) throw new RuntimeException("");
	}
	
	@Override
	public void onBegin() {
		LayoutParams l = target.getLayoutParams();
		// Saving the starting offset lets each jitter be relative to it and lets onEnd restore it.
		startx = l.rx; starty = l.ry;
		lx = ly = 0;
	}
	
	@Override
	public void onEnd() {
		LayoutParams l = target.getLayoutParams();
		l.rx = startx; l.ry = starty;
		target.requestLayout();
	}
	
	/**
	 * One generator shared by every shake instance.
	 */
	static Random rand = new Random();
	@Override
	public void update(long timespan, long abstime) {
		if(duration!=0) {
			LayoutParams l = target.getLayoutParams();
			// Amplitude falls geometrically: with str 20 and endstr 5, halfway gives 20 * 0.25^0.5
			// = 10.
			float str = (float) Math.pow(endstr/strength, (float)abstime/duration) * strength;
			float nx = (rand.nextFloat()*2-1) * str;
			float ny = (rand.nextFloat()*2-1) * str;
			// Low-pass filter: k 1 uses each new random value directly, while k 0, the default,
			// keeps lx at 0 so the view stays still.
			lx = nx * k + lx * (1-k);
			ly = ny * k + ly * (1-k);
			l.rx = startx + lx;
			l.ry = starty + ly;
			target.requestLayout();
		}
	}

}
