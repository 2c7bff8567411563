/*
 * At its time, shows or hides the view named by attribute viewid, using attribute v, which
 * defaults to true.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;

public class TriggerSetVisible extends Trigger {

	int viewId;
	boolean visibility;
	UIView target;

	/**
	 * 构造函数
	 */
	public TriggerSetVisible(IContext mContext) {
		super(mContext);
	}

	public TriggerSetVisible(IContext mContext, AttributeSet attrs) {
		super(mContext, attrs);
		initWithAttributes(attrs);
	}

	private void initWithAttributes(AttributeSet attrs) {

		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		visibility = attrs.getAttributeBooleanValue(null, "v", true);

	}

	/**
	 * Throws when viewid is absent or no view with that id is found under root, so execute can use
	 * target directly.
	 */
	@Override
	public void prepare(UIView root) {

		if (viewId != -1) {
			target = root.findViewById(viewId);
		} else {
			target = null;
		}

		if (target == null)
			throw new RuntimeException("");
	}

	@Override
	public void execute() {
		target.setVisible(visibility);
	}
}
