package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

/**
 * Base class of a scene. Subclasses override the update, render,
 * resource and touch hooks; the defaults do nothing.
 */

public class GameScene {
	public GameScene(IContext context) {
		mContext = context;
	}
	
	public void commit(RenderQueue render_queue) {
		
	}
	
	public void update(long timeSpan) {
		
	}
	
	public void loadNeededResource(GLCommon gl) {
		
	}

	public void activeResources() {
		
	}
	
	//new touch event listener
	public boolean dispatchTouchEvent(MotionHelper helper) {
		// Subclasses can override this to intercept touches before onTouchEvent; by default it
		// just forwards.
		return onTouchEvent(helper);
	}
	
	//base touch event listener
	public boolean onTouchEvent(MotionHelper helper) {
		// False means the touch was not consumed.
		return false;
	}
	
	public void onSurfaceChanged(int w, int h) {
		
	}
	
	
	protected IContext mContext;
}
