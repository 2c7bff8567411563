/*
 * Tints a view and its visible descendants by interpolating a color mask and alpha. Start values
 * come from attributes, or at onBegin from the view if it implements Target, else 1. Only channels
 * whose end values were given change; each update mixes start and end linearly by elapsed time,
 * and onEnd sets the exact end values.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.ui.UIViewGroup;

public class TweenColor extends Tween {

	/**
	 * Views implementing this can be tinted; other views are skipped, though a group's children
	 * are still visited.
	 */
	public static interface Target {

		void setColorMask(float r, float g, float b);

		void setAlpha(float a);

		float getRed();

		float getGreen();

		float getBlue();

		float getAlpha();
	}

	int viewId;
	int movementType;
	float startr, endr, startg, endg, startb, endb, starta, enda;
	UIView target;

	/**
	 * 构造函数
	 */
	public TweenColor(IContext mContext, AttributeSet attrs) {
		super(mContext, attrs);
		initWithAttributes(attrs);
	}

	private void initWithAttributes(AttributeSet attrs) {

		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		movementType = attrs.getAttributeIntValue(null, "type", 0);

		// Attributes are scanned by name so specflag records which groups were given; any one of
		// sr, sg, sb marks the whole start color as given, so the others stay 0 instead of being
		// read from the view. The same holds for the end color.
		int c = attrs.getAttributeCount();
		for (int i = 0; i < c; i++) {
			String atn = attrs.getAttributeName(i);
			if (atn.equals("sa")) {
				specflag |= START_ALPHA_SPECIED;
				starta = attrs.getAttributeFloatValue(i, 1);
			} else if (atn.equals("ea")) {
				specflag |= END_ALPHA_SPECIED;
				enda = attrs.getAttributeFloatValue(i, 1);
			} else if (atn.equals("sr")) {
				specflag |= START_RGB_SPECIED;
				startr = attrs.getAttributeFloatValue(i, 1);
			} else if (atn.equals("sg")) {
				specflag |= START_RGB_SPECIED;
				startg = attrs.getAttributeFloatValue(i, 1);
			} else if (atn.equals("sb")) {
				specflag |= START_RGB_SPECIED;
				startb = attrs.getAttributeFloatValue(i, 1);
			} else if (atn.equals("er")) {
				specflag |= END_RGB_SPECIED;
				endr = attrs.getAttributeFloatValue(i, 1);
			} else if (atn.equals("eg")) {
				specflag |= END_RGB_SPECIED;
				endg = attrs.getAttributeFloatValue(i, 1);
			} else if (atn.equals("eb")) {
				specflag |= END_RGB_SPECIED;
				endb = attrs.getAttributeFloatValue(i, 1);
			}
		}
	}

	@Override
	public void prepare(UIView root) {

		// Throws when viewid is absent or not found under root.
		if (viewId != -1) {
			target = root.findViewById(viewId);
		} else {
			target = null;
		}

		if (target == null)
			throw new RuntimeException("");
	}

	private static final int START_RGB_SPECIED = 1;
	private static final int START_ALPHA_SPECIED = 2;
	private static final int END_RGB_SPECIED = 4;
	private static final int END_ALPHA_SPECIED = 8;

	int specflag = 0;

	@Override
	public void onBegin() {

		// Start values not given in XML are taken now, so the fade begins from the view's look at
		// that moment.
		if ((specflag & START_RGB_SPECIED) == 0) {

			if (target instanceof Target) {
				Target t = (Target) target;
				startr = t.getRed();
				startg = t.getGreen();
				startb = t.getBlue();
			} else {
				startr = 1;
				startg = 1;
				startb = 1;
			}
		}

		if ((specflag & START_ALPHA_SPECIED) == 0) {
			if (target instanceof Target) {
				Target t = (Target) target;
				starta = t.getAlpha();
			} else {
				starta = 1;
			}
		}

	}

	void setColorMask(UIView target, float red, float green, float blue) {

		// The view itself and each visible child are handled independently, recursing through
		// nested groups; hidden children and their subtrees are left unchanged.
		if (target instanceof Target) {
			Target t = (Target) target;
			t.setColorMask(red, green, blue);
		}

		if (target instanceof UIViewGroup) {
			UIViewGroup vg = (UIViewGroup) target;

			for (int i = 0; i < vg.getChildCount(); i++) {
				UIView child = vg.getChildAt(i);

				if (!child.isVisible()) {
					continue;
				}

				setColorMask(child, red, green, blue);

			}
		}

	}

	void setAlpha(UIView target, float alpha) {

		if (target instanceof Target) {
			Target t = (Target) target;
			t.setAlpha(alpha);
		}

		if (target instanceof UIViewGroup) {
			UIViewGroup vg = (UIViewGroup) target;

			for (int i = 0; i < vg.getChildCount(); i++) {
				UIView child = vg.getChildAt(i);

				if (!child.isVisible()) {
					continue;
				}

				setAlpha(child, alpha);

			}
		}

	}

	@Override
	public void onEnd() {
		// Sets the exact end values, since the last update runs before the end time is reached.
		if ((specflag & END_RGB_SPECIED) != 0) {
			setColorMask(target, endr, endg, endb);
		}

		if ((specflag & END_ALPHA_SPECIED) != 0) {

			setAlpha(target, enda);
		}

	}

	@Override
	public void update(long timespan, long abstime) {
		if (duration != 0) {

			if ((specflag & END_RGB_SPECIED) != 0) {
				// Linear mix by elapsed time: start 1, end 0, duration 400, abstime 100 gives
				// (0*100 + 1*300)/400 = 0.75.
				float r = (endr * abstime + startr
						* (duration - abstime))
						/ duration;
				float g = (endg * abstime + startg
						* (duration - abstime))
						/ duration;
				float b = (endb * abstime + startb
						* (duration - abstime))
						/ duration;

				setColorMask(target, r, g, b);
			}

			if ((specflag & END_ALPHA_SPECIED) != 0) {

				float a = (enda * abstime + starta
						* (duration - abstime))
						/ duration;

				setAlpha(target, a);
			}

		}
	}
}
