/*
 * Tween that, on each update while its duration is nonzero, adds a fixed rotation to a view found
 * by id; prepare must run first to resolve that view.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;

public class TweenRotation extends Tween {
	int viewId;
	UIView target;
	float rotation;
	public TweenRotation(IContext mContext, AttributeSet attrs) {
		super(mContext, attrs);
		initWithAttributes(attrs);
	}
	
	private void initWithAttributes(AttributeSet attrs) {
		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		rotation = attrs.getAttributeFloatValue(null,"rotation", 0);
	}

	@Override
	public void prepare(UIView root) {
		if(viewId == -1) target = null;
		else target = root.findViewById(viewId);
		// An unset or unmatched viewid fails here at preparation, before update could dereference
		// a null target.
		if(target == null) throw new RuntimeException("");
	}
	
	@Override
	public void update(long timespan, long abstime) {
		if(duration!=0) {
			// The increment is added to the current rotation on every call, so the total turn
			// grows with the number of updates, not with elapsed time.
			target.setRotation(rotation+target.getRotation());
		}
	}
}
