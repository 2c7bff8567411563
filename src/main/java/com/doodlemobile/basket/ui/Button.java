/*
 * Routes each touch on the view to the handler's down, move or up callback, and falls back to
 * AnimationView's own handling while no handler is set.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;
import android.view.MotionEvent;

import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.util.MotionHelper;

/**
 * An animation view that hands its touches to a handler.
 */
public class Button extends AnimationView {
	public interface IButtonTouchEventHandler {
		void onButtonTouchDown(Button button);

		void onButtonTouchMove(Button button);

		void onButtonTouchUp(Button button);
	}

	protected IButtonTouchEventHandler mTouchHandler;

	public Button(IContext context, AttributeSet attrs) {
		super(context, attrs);
	}

	// the last three arguments are -1 at the only caller and unused
	public Button(IContext context, Animation animation, int action, int arg1, int arg2, int arg3) {
		super(context, animation);
		changeAction(action);
	}

	/**
	 * Passing null removes the handler and restores the inherited touch handling.
	 */
	public void setTouchHandler(IButtonTouchEventHandler handler) {
		mTouchHandler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionHelper event) {
		if (mTouchHandler == null)
			return super.onTouchEvent(event);
		// Other actions, such as ACTION_CANCEL, reach no callback.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchHandler.onButtonTouchDown(this);
			break;
		case MotionEvent.ACTION_MOVE:
			mTouchHandler.onButtonTouchMove(this);
			break;
		case MotionEvent.ACTION_UP:
			mTouchHandler.onButtonTouchUp(this);
			break;
		}
		// While a handler is set, every touch is consumed, whether or not it was forwarded.
		return true;
	}
}
