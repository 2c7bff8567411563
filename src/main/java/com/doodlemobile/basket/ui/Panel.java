package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;

/**
 * A group of views drawn in its own scope. It hands every touch to its
 * children, which hit-test themselves.
 */
public class Panel extends UIViewGroup {
	protected boolean bTouchMask = false;

	public Panel(IContext context) {
		super(context);
	}

	public Panel(IContext context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void commit(RenderQueue rqm) {
		if (!mVisible)
			return;
		RenderCommands.commitEnterScope(rqm, this);
		super.commit(rqm);
		RenderCommands.commitLeaveScope(rqm, this);
	}

	@Override
	public boolean isInside(float xf, float yf) {
		return mVisible;
	}
}
