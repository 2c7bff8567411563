/*
 * Moves a view by changing the rx and ry of its layout params linearly from start to end. Missing
 * start values are read from the view when the tween begins, only axes with an end value move, and
 * each change requests a layout.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.UIView;

public class TweenMovement extends Tween {

	int viewId;
	int movementType;
	float startx, endx;
	float starty, endy;
	UIView target;

	/**
	 * 构造函数
	 */
	public TweenMovement(IContext mContext, AttributeSet attrs) {
		super(mContext, attrs);
		initWithAttributes(attrs);
	}

	private void initWithAttributes(AttributeSet attrs) {

		viewId = attrs.getAttributeResourceValue(null, "viewid", -1);
		movementType = attrs.getAttributeIntValue(null, "type", 0);

		int c = attrs.getAttributeCount();
		for (int i = 0; i < c; i++) {
			String atn = attrs.getAttributeName(i);
			if (atn.equals("startx")) {
				specflag |= STARTX_SPECIED;
				startx = attrs.getAttributeFloatValue(i, 0);
			} else if (atn.equals("starty")) {
				specflag |= STARTY_SPECIED;
				starty = attrs.getAttributeFloatValue(i, 0);
			} else if (atn.equals("endx")) {
				specflag |= ENDX_SPECIED;
				endx = attrs.getAttributeFloatValue(i, 0);
			} else if (atn.equals("endy")) {
				specflag |= ENDY_SPECIED;
				endy = attrs.getAttributeFloatValue(i, 0);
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

	private static final int STARTX_SPECIED = 1;
	private static final int STARTY_SPECIED = 2;
	private static final int ENDX_SPECIED = 4;
	private static final int ENDY_SPECIED = 8;

	int specflag = 0;

	@Override
	public void onBegin() {

		// Snapshot at begin so the move starts from where the view is at that time.
		LayoutParams l = target.getLayoutParams();

		if ((specflag & STARTX_SPECIED) == 0) {
			startx = l.rx;
		}

		if ((specflag & STARTY_SPECIED) == 0) {
			starty = l.ry;

		}

	}

	@Override
	public void onEnd() {

		// Snaps to the exact end values, since updates stop short of the end time.
		LayoutParams l = target.getLayoutParams();
		boolean bDirty = false;

		if ((specflag & ENDX_SPECIED) != 0) {

			l.rx = endx;

			bDirty = true;
		}

		if ((specflag & ENDY_SPECIED) != 0) {

			l.ry = endy;
			bDirty = true;
		}

		if (bDirty)
			target.requestLayout();

	}

	@Override
	public void update(long timespan, long abstime) {
		// With duration 0 no interpolation happens; onEnd moves the view straight to its end
		// values.
		if (duration != 0) {

			LayoutParams l = target.getLayoutParams();
			boolean bDirty = false;

			if ((specflag & ENDX_SPECIED) != 0) {

				// E.g. startx 0, endx 200, duration 1000, abstime 250 gives (200*250 + 0*750)/1000
				// = 50.
				l.rx = (endx * abstime + startx * (duration - abstime))
						/ duration;

				bDirty = true;
			}

			if ((specflag & ENDY_SPECIED) != 0) {

				l.ry = (endy * abstime + starty * (duration - abstime))
						/ duration;
				bDirty = true;
			}

			if (bDirty)
				target.requestLayout();
		}
	}

}
