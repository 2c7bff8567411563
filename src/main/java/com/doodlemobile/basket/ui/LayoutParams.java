/*
 * Holds a view's layout values as public floats that callers read and write directly: size, the
 * rx/ry pair, scale, its own anchor and the parent anchor. It is built either empty, keeping the
 * field defaults, or from an AttributeSet whose layout_* attributes override them.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;

public final class LayoutParams {
	public LayoutParams() {
		
	}
	
	public LayoutParams(IContext context, AttributeSet attrs) {
		initFromAttributes(context, attrs);
	}
	
	/**
	 * Each attribute falls back to the field's current value, so an absent attribute keeps its
	 * initializer (0, or 1 for sx and sy). This works because field initializers run before the
	 * constructor body calls here.
	 */
	private void initFromAttributes(IContext context, AttributeSet attrs) {
		width = attrs.getAttributeFloatValue(null, "layout_width", width);
		height = attrs.getAttributeFloatValue(null, "layout_height", height);
		rx = attrs.getAttributeFloatValue(null, "layout_rx", rx);
		ry = attrs.getAttributeFloatValue(null, "layout_ry", ry);
		sx = attrs.getAttributeFloatValue(null, "layout_sx", sx);
		sy = attrs.getAttributeFloatValue(null, "layout_sy", sy);
		anchorx = attrs.getAttributeFloatValue(null, "layout_anchorx", anchorx);
		anchory = attrs.getAttributeFloatValue(null, "layout_anchory", anchory);
		parentanchorx = attrs.getAttributeFloatValue(null, "layout_parentanchorx", parentanchorx);
		parentanchory = attrs.getAttributeFloatValue(null, "layout_parentanchory", parentanchory);
	}
	
	public float width = 0, height = 0;
	
	public float rx = 0;
	public float ry = 0;
	
	// scale
	public float sx = 1;
	public float sy = 1;
	
	// anchor
	public float anchorx = 0;
	public float anchory = 0;
	
	// parent anchor
	public float parentanchorx = 0;
	public float parentanchory = 0;
}
