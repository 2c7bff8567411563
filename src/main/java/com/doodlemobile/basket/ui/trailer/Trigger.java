/*
 * Controller that fires once, at the time given by attribute t (0 when absent); execute does
 * nothing here and subclasses override it.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;

public class Trigger extends TrailerController {

	/**
	 * 构造函数
	 */
	public Trigger(IContext mContext) {
		super(mContext);
	}

	public Trigger(IContext mContext, AttributeSet attrs) {
		super(mContext, attrs);
		initWithAttributes(attrs);
	}

	protected long executetime;

	private void initWithAttributes(AttributeSet attrs) {

		executetime = attrs.getAttributeIntValue(null, "t", 0);

	}

	/**
	 * 获取开始时间
	 */
	public long getTriggerTime() {
		return executetime;
	}

	public void execute() {

	}

}
