/*
 * Queues raw touch and key events as they are pushed, then delivers them when processEvents drains
 * both queues, merged in event-time order. Each touch is offered to the decor view, then the UI
 * view, then the game scene, and finally to the fallback touch handler, stopping at the first that
 * reports it handled. Key events go only to the key handler. The concurrent queues let pushing and
 * draining happen on different threads.
 */
package com.doodlemobile.basket;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.util.MotionHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Input manager.
 *
 */
public class InputManager {
	public interface IKeydownHandler {
		void onKeyEvent(KeyEvent event);
	}

	public interface ITouchdownHandler {
		void onTouchEvent(MotionHelper event);
	}

	protected UIView mDecorView;
	protected UIView mView;
	protected GameScene mScene;

	protected IKeydownHandler keyHandler;
	protected ITouchdownHandler touchHandler;

	ConcurrentLinkedQueue<MotionHelper> touch_events = new ConcurrentLinkedQueue<MotionHelper>();
	ConcurrentLinkedQueue<KeyEvent> key_events = new ConcurrentLinkedQueue<KeyEvent>();

	IContext mContext;

	public InputManager(IContext context) {
		mContext = context;
	}

	public void setDecorView(UIView v) {
		mDecorView = v;
	}

	public void setUIView(UIView v) {
		mView = v;
	}

	public void setGameScene(GameScene v) {
		mScene = v;
	}

	public void setKeyHandler(IKeydownHandler h) {
		keyHandler = h;
	}

	public void setTouchHandler(ITouchdownHandler h) {
		touchHandler = h;
	}

	public void processTouchEvent(MotionHelper event) {
		boolean bProcessed = false;

		if (mDecorView != null)
			bProcessed = mDecorView.dispatchTouchEvent(event);

		if (!bProcessed && mView != null)
			bProcessed = mView.dispatchTouchEvent(event);

		if (!bProcessed && mScene != null) {
			// Maps pixel coordinates to a range centred on zero, so the scene sees -0.5 to 0.5
			// across the surface: on an 800-wide surface, x=600 becomes 0.75, then 0.25. The event
			// is changed in place, so the fallback handler receives these normalized coordinates
			// if the scene does not take the touch.
			event.scaleLocation(1 / (float) mContext.getSurfaceWidth(),
					1 / (float) mContext.getSurfaceHeight());
			event.offsetLocation(-0.5f, -0.5f);

			bProcessed = mScene.dispatchTouchEvent(event);
		}

		if (!bProcessed && touchHandler != null)
			touchHandler.onTouchEvent(event);
	}

	public void processKeyEvent(KeyEvent ke) {
		if (keyHandler != null)
			keyHandler.onKeyEvent(ke);
	}

	public void processEvents() {
		MotionHelper me = touch_events.poll();
		KeyEvent ke = key_events.poll();

		while (me != null || ke != null) {
			// Merges the two queues by timestamp. On equal times the key event goes first, because
			// the comparison is strict.
			if (me != null
					&& (ke == null || me.getEventTime() < ke.getEventTime())) {
				processTouchEvent(me);
				me = touch_events.poll();
			} else {
				processKeyEvent(ke);
				ke = key_events.poll();
			}
		}
	}

	public void pushTouchEvent(MotionEvent event) {
		// Each MotionEvent is wrapped in a new MotionHelper, so the rest of the dispatch chain
		// only deals with MotionHelper.
		MotionHelper mh = new MotionHelper();
		mh.assign(event);
		touch_events.add(mh);
	}

	public void pushKeyEvent(KeyEvent event) {
		key_events.add(event);
	}

	/**
	 * Only the touch queue is cleared here and in onResume, so pending key events survive a pause.
	 */
	public void onPause() {
		touch_events.clear();
	}

	public void onResume() {
		touch_events.clear();
	}

	/**
	 * Drains both queues without dispatching anything.
	 */
	public void ignoreEvents() {
		while (touch_events.poll() != null)
			;
		while (key_events.poll() != null)
			;
	}
}
