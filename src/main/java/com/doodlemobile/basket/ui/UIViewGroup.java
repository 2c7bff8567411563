/*
 * Keeps an ordered, growable array of child views and forwards each lifecycle call to every child
 * after running it on itself: update, commit, measure, layout, resource loading and surface
 * changes. Layout places each child from anchor fractions of this group's size plus offsets. Touch
 * handling works in two stages. On ACTION_DOWN it hit-tests the children from last to first, in
 * local coordinates, and remembers the first one that consumes the event as the motion target.
 * Later events in the gesture go to that target until up or cancel, unless onInterceptTouchEvent
 * steals them.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

public class UIViewGroup extends UIView {
	/**
	 * When true, onInterceptTouchEvent returns true, so no child receives a down event and any
	 * current target gets a CANCEL instead.
	 */
	public boolean interceptAllTouchEvent = false;
	
	public UIViewGroup(IContext context) {
		super(context);
		initViewGroup();
	}

	public UIViewGroup(IContext context, AttributeSet attrs) {
		super(context,attrs);
		initViewGroup();
		initFromAttributes(context, attrs);
	}

	private void initFromAttributes(IContext context, AttributeSet attrs) {
		
	}
	
	private void initViewGroup() {
		mChildren = new UIView[ARRAY_INITIAL_CAPACITY];
		mChildrenCount = 0;
	}

	/**
	 * Detaches each child and nulls its slot but keeps the array capacity.
	 */
	public void clearChildren() {
		UIView[] children = mChildren;
		int count = mChildrenCount;
		for (int i=0; i<count; i++) {
			children[i].assignParent(null);
			
			children[i] = null;
		}
		mChildrenCount = 0;
	}

	public void addView(UIView child) {
		addView(child,-1);
	}

	public void addView(UIView child, int index) {
		addInArray(child,index);
		
		child.assignParent(this);
	}

	/**
	 * Matches by reference and removes only the first match, shifting later children left by one.
	 * An absent child only logs a warning.
	 */
	public void removeView(UIView child) {
		UIView[] children = mChildren;
		int count = mChildrenCount;
		int i;
		for (i=0; i<count; i++) {
			if (children[i] == child) {
				children[i].assignParent(null);
				break;
			}
		}
		if (i<count) {
			mChildrenCount--;
			count--;
			for (;i<count;i++) {
				children[i] = children[i+1];
			}
		} else {
			Log.w("Basket","remove warning, no such child ");
		}
	}

	/**
	 * Removes only the first child whose id matches. Nested descendants are not searched.
	 */
	public void removeViewById(int child_resid) {
		UIView[] children = mChildren;
		int count = mChildrenCount;
		int i;
		for (i=0; i<count; i++) {
			if (children[i].getId() == child_resid) break;
		}
		if (i<count) {
			children[i].assignParent(null);
			mChildrenCount--;
			count--;
			for (;i<count;i++) {
				children[i] = children[i+1];
			}
		} else {
			Log.w("Basket","remove warning, no such child ");
		}

	}
	
	/**
	 * A negative index means append. Index == count appends. Index < count shifts the tail right.
	 * Anything larger throws. A full array grows by 12: with 12 slots filled, inserting at 3
	 * copies [0..2] and then [3..11] into [4..12] of a 24-slot array.
	 */
	private void addInArray(UIView child, int index) {
		if (index < 0) index = mChildrenCount;
		
		UIView[] children = mChildren;
		int count = mChildrenCount;
		int size = children.length;
		if (index == count) {
			if (size == count) {
				mChildren = new UIView[size+ARRAY_CAPACITY_INCREMENT];
				System.arraycopy(children, 0, mChildren, 0, size);
				
				children = mChildren;
			}
			children[mChildrenCount++] = child;
		} else if (index < count) {
			if (size == count) {
				mChildren = new UIView[size+ARRAY_CAPACITY_INCREMENT];
				System.arraycopy(children, 0, mChildren, 0, index);
				System.arraycopy(children, index, mChildren, index + 1, count - index);

				children = mChildren;
			} else {
				System.arraycopy(children, index, children, index + 1, count - index);
			}
			
			children[index] = child;
			mChildrenCount++;
		} else {
			throw new IndexOutOfBoundsException("index="+ index + " count="+count);
		}
	}
	
	private static final int ARRAY_INITIAL_CAPACITY = 12;
	private static final int ARRAY_CAPACITY_INCREMENT = 12;

	protected UIView[] mChildren;
	protected int mChildrenCount = 0;
	
	/**
	 * Only grows the array and never shrinks it. Just the live children are copied.
	 */
	public void preserve(int capacity) {
		if (capacity() < capacity) {
			UIView[] backup = mChildren;
			
			mChildren = new UIView[capacity];
			System.arraycopy(backup, 0, mChildren, 0, mChildrenCount);
		}
	}
	
	protected int capacity() {
		return mChildren == null? 0: mChildren.length;
	}
	
	public int getChildCount() {
		return mChildrenCount;
	}
	
	public UIView getChildAt(int index) {
		return mChildren[index];
	}
	
	/**
	 * Checks every direct child's id before descending into any subtree, so a shallow match wins
	 * over a deeper one.
	 */
	@Override
	protected UIView findViewTraversal(int id) {
		UIView v;
		UIView where[] = mChildren;
		int len = mChildrenCount;
		for (int i=0;i<len;i++) {
			v = where[i];
			if (v.getId() == id) return v;
		}
		for (int i=0;i<len;i++) {
			v = where[i].findViewTraversal(id);
			if (v != null) return v;
		}
		return null;
	}
	@Override
	public void commit(RenderQueue rqm) {
		super.commit(rqm);
		
		// super.commit still runs for a hidden group, but no children are submitted.
		if (!mVisible) return;
		
		UIView[] where = mChildren;
		int len = mChildrenCount;
		for (int i=0; i<len; i++) {
			UIView uiview = where[i];
			if (!uiview.mVisible) continue;
			
			// Children that are hidden or that visibleByParent rejects for the current relative
			// offset are skipped.
			if (uiview.visibleByParent(l_relativex, l_relativey))
				uiview.commit(rqm);
		}
	}
	
	@Override
	public void update(long timeSpan) {
		super.update(timeSpan);
		
		// Children of a hidden group stop updating. Resource, surface and measure passes below run
		// regardless of visibility.
		if (!mVisible) return;
		
		UIView[] where = mChildren;
		int len = mChildrenCount;
		for (int i=0; i<len; i++) {
			where[i].update(timeSpan);
		}
	}

	@Override
	public void activeResources() {
		super.activeResources();
		
		UIView[] where = mChildren;
		int len = mChildrenCount;
		for (int i=0; i<len; i++) {
			where[i].activeResources();
		}
	}
	
	@Override
	public void loadNeededResource(GLCommon gl) {
		super.loadNeededResource(gl);
		
		UIView[] where = mChildren;
		int len = mChildrenCount;
		for (int i=0; i<len; i++) {
			where[i].loadNeededResource(gl);
		}
	}
	
	@Override
	public void onSurfaceChanged(int w, int h) {
		super.onSurfaceChanged(w, h);
		
		UIView[] where = mChildren;
		int len = mChildrenCount;
		for (int i=0; i<len; i++) {
			where[i].onSurfaceChanged(w, h);
		}
	}

	
	@Override
	public void measure() {
		super.measure();
		
		UIView[] where = mChildren;
		int len = mChildrenCount;
		for (int i=0; i<len; i++) {
			where[i].measure();
		}
	}
	
	@Override
	protected void onLayout(boolean changed,float l,float t,float r,float b) {
		super.onLayout(changed,l,t, r, b);
		// Children are repositioned only when the bounds changed or bForceLayout is set. Example:
		// width 100, parentanchorx 0.5, rx 0, child width 20, anchorx 0 gives x=50 and
		// cl=50-10=40, so anchor 0 centres the child on x.
		if (changed || this.bForceLayout) {
			UIView[] where = mChildren;
			int len = mChildrenCount;
			float width = r - l;
			float height = b - t;
			for (int i=0; i<len; i++) {
				UIView child = where[i];
				
				LayoutParams lp = child.mLayoutParams;
				float x = lp.parentanchorx*width + lp.rx;
				float y = lp.parentanchory*height + lp.ry;
				float w = child.getMeasuredWidth();
				float h = child.getMeasuredHeight();
				float cl = x + (-0.5f-lp.anchorx)*w;
				float cr = cl + w;
				float ct = y + (-0.5f-lp.anchory)*h;
				float cb = ct + h;
				child.layout(cl, ct, cr, cb);
				
			}
		}
	}
	
	protected UIView mMotionTarget;
	
	@Override
	public boolean dispatchTouchEvent(MotionHelper ev) {
		int action = ev.getAction();
		float xf = ev.getX(), yf= ev.getY();
		float localxf = calcLocalXf(xf, yf),localyf = calcLocalYf(xf, yf);
		
		if (action == MotionEvent.ACTION_DOWN) {
			if (!mVisible) return false;
			
			// A new down always starts a fresh gesture, whatever target was left from the last
			// one.
			if (mMotionTarget != null) {
				// drop former target 
				mMotionTarget = null;
			}
			if (!onInterceptTouchEvent(ev)) {
				ev.setLocation(localxf, localyf);
				final UIView[] children = mChildren;
				final int count = mChildrenCount;
				// Children are tested in reverse, so the one committed last, which is drawn on
				// top, gets the first chance.
				for (int i= count-1;i>=0;i--) {
					final UIView child = children[i];
					if (child.isInside(localxf, localyf)) {
						if (child.dispatchTouchEvent(ev)) {
							mMotionTarget = child;
							return true;
						}
					}
				}
			}
		}
		
		boolean isUpOrCancel = (action == MotionEvent.ACTION_UP) ||
				(action == MotionEvent.ACTION_CANCEL);
		
		// Restores parent coordinates, because the hit test may have replaced them with local
		// ones.
		ev.setLocation(xf, yf);
		UIView target = mMotionTarget;
		boolean selfConsume;
		if (target == null) {
			if (!mVisible) {
				selfConsume = false;
			} else {
				selfConsume = super.dispatchTouchEvent(ev);
			}
		} else {
			// Up or cancel ends the gesture after this event is forwarded.
			if (isUpOrCancel) mMotionTarget = null;
			
			// intercept here is like 'steal'
			// 'cause this is a cancel event to the child
			if (onInterceptTouchEvent(ev)) {
				mMotionTarget = null;
				selfConsume = true;
				// The stolen child gets a CANCEL in its own coordinates, and this group reports
				// the event consumed.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				translateLocalEvent(ev);
				target.dispatchTouchEvent(ev);
			} else {
				translateLocalEvent(ev);
				selfConsume = target.dispatchTouchEvent(ev);
			}
		}
		
		return selfConsume;
	}

	protected boolean onInterceptTouchEvent(MotionHelper ev) {
		return interceptAllTouchEvent;
	}

}
