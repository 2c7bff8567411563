/*
 * At its time, switches an AnimationView found by the viewid attribute to the action given by the
 * action attribute.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.UIView;

public class TriggerChangeAction extends Trigger {

	int viewId;
	int actionid;
	AnimationView target;

	/**
	 * 构造函数
	 */
	public TriggerChangeAction(IContext mContext) {
		super(mContext);
	}

	public TriggerChangeAction(IContext mContext, AttributeSet attrs) {
		super(mContext, attrs);
		initWithAttributes(attrs);
	}

	private void initWithAttributes(AttributeSet attrs) {

		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		actionid = attrs.getAttributeResourceValue(null, "action", -1);

	}

	/**
	 * Throws when viewid is absent or, on a first prepare, when the view is missing or not an
	 * AnimationView; execute relies on target being set.
	 */
	@Override
	public void prepare(UIView root) {

		if (viewId != -1) {
			UIView t = root.findViewById(viewId);
			if (t instanceof AnimationView)
				target = (AnimationView) t;
		} else {
			target = null;
		}

		if (target == null)
			throw new RuntimeException("");
	}

	@Override
	public void execute() {
		target.changeAction(actionid);
	}

}
