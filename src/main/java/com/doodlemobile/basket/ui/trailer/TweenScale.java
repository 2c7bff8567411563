/*
 * Tween that moves a view's layout scale factors sx and sy from start values to end values read
 * from XML attributes. specflag records which of the four values were given. prepare resolves the
 * target view, onBegin fills any start value that was not given from the view's current layout
 * params, update blends linearly by abstime over duration, and onEnd snaps to the given end
 * values. An axis with no end value is never touched.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.UIView;

public class TweenScale extends Tween {
	int viewId;
	int movementType;
	UIView target;
	private static final int STARTX_SPECIED = 1;
	private static final int STARTY_SPECIED = 2;
	private static final int ENDX_SPECIED = 4;
	private static final int ENDY_SPECIED = 8;
	float startx,starty,endx,endy;
	/**
	 * Bit set of the *_SPECIED flags; a set bit means that value came from an attribute rather
	 * than from the view.
	 */
	int specflag = 0;
	public TweenScale(IContext mContext, AttributeSet attrs) {
		super(mContext, attrs);
		initWithAttributes(attrs);
	}
	
	private void initWithAttributes(AttributeSet attrs) {
		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		movementType = attrs.getAttributeIntValue(null, "type", 0);
		int c = attrs.getAttributeCount();
		for(int i=0;i<c;++i) {
			String atn = attrs.getAttributeName(i);
			// ss and es set both axes at once; a later ssx, ssy, esx or esy overrides one axis
			// because attributes are processed in index order.
			if(atn.equals("ss")) {
				specflag|=STARTX_SPECIED | STARTY_SPECIED ;
				startx = starty = attrs.getAttributeFloatValue(i, 0);				
			}else if(atn.equals("es")) {
				specflag|=ENDX_SPECIED | ENDY_SPECIED;
				endx = endy = attrs.getAttributeFloatValue(i, 0);
			}else if(atn.equals("ssx")) {
				specflag|=STARTX_SPECIED;
				startx = attrs.getAttributeFloatValue(i, 0);				
			}else if(atn.equals("ssy")) {
				specflag|=STARTY_SPECIED;
				starty = attrs.getAttributeFloatValue(i, 0);				
			}else if(atn.equals("esx")) {
				specflag|=ENDX_SPECIED;
				endx = attrs.getAttributeFloatValue(i, 0);
			}else if(atn.equals("esy")) {
				specflag|=ENDY_SPECIED;
				endy = attrs.getAttributeFloatValue(i, 0);
			}
		}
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
		// Only missing starts are read from the view, so this needs target set by prepare.
		if((specflag&STARTX_SPECIED) == 0) startx = l.sx;
		if((specflag&STARTY_SPECIED) == 0) starty = l.sy;
	}

	@Override
	public void onEnd() {
		LayoutParams l = target.getLayoutParams();
		boolean bDirty = false;
		if((specflag&ENDX_SPECIED) != 0) {
			l.sx = endx;
			bDirty = true;
		}
		if((specflag&ENDY_SPECIED) != 0) {
			l.sy = endy;
			bDirty = true;
		}
		// Layout is requested only when an end value was given and sx or sy actually changed.
		if(bDirty) target.requestLayout();
	}
	
	@Override
	public void update(long timespan, long abstime) {
		if(duration!=0) {
			LayoutParams l = target.getLayoutParams();
			boolean bDirty = false;
			if((specflag&ENDX_SPECIED) != 0) {
				// Linear blend: with startx 1, endx 2, duration 400 and abstime 100, sx = (2*100 +
				// 1*300)/400 = 1.25.
				l.sx = (endx * abstime + startx * (duration-abstime))/duration;
				bDirty = true;
			}
			if((specflag&ENDY_SPECIED) != 0) {
				l.sy = (endy * abstime + starty * (duration-abstime))/duration;
				bDirty = true;
			}
			if(bDirty) target.requestLayout();
		}
	}

}
