/*
 * Runs a loading screen whose view holds a cat animation. Each update forwards to the view, then
 * times a one-time switch of the cat's action. On commit it adds itself to the render queue ahead
 * of the view, and its render only clears the color buffer. Calling reInit rewinds the cat and the
 * timer so the screen can be shown again.
 */
package com.aldetec.cheesetower;

import javax.microedition.khronos.opengles.GL10;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.UIView;

public class BeginingLoading implements com.doodlemobile.basket.interfaces.Loading, Snapshot {
	private final float PI = 3.1415925f;
	private int mBeginShowTime = 0;
	UIView loading_view;
	private MainActivity main;
	private float beginy=0;
	LayoutParams lpcat;
	
	public BeginingLoading ()
	{
		
	}

	/**
	 * Keeps the cat view's layout params; reInit changes them in place.
	 */
	public BeginingLoading(UIView loadingView,MainActivity main) {
		loading_view = loadingView;
		this.main = main;
		
		catAniView = (AnimationView)loading_view.findViewById(R.id.id_beginingloading_catlaugh);
		lpcat = catAniView.getLayoutParams();
	}
	
	public void reInit ()
	{
		// Moves the cat back to a vertical offset of -80 and restarts the laugh action. Setting
		// both flags true makes the next updateClaw record a new start time.
		lpcat.ry=-80;
		mBeginShowTime = 0;
		catAniView.changeAction(R.id.catlaugh1);
		bFirstChange = true;
		bFirstCalTime = true;
	}
	
	private void initLp(){

	}
	private boolean bFirstChange = true;
	private boolean bFirstCalTime = true;
	private long mBeginLoadingTime;
	
	// switches the cat to its loading animation 1.5 seconds after the first update
	private void updateClaw(){
		// The first call only stamps the start time and later calls measure from it. For example,
		// a call at start+1400 ms changes nothing, and one at start+1600 ms switches the action.
		// bFirstChange keeps the switch from repeating.
		if(bFirstCalTime)
		{
			bFirstCalTime = false;
			mBeginLoadingTime = System.currentTimeMillis();
		}
		else
		{
			if((System.currentTimeMillis()-mBeginLoadingTime>1500)&&bFirstChange)
			{
				bFirstChange = false;
				catAniView.changeAction(R.id.catlaughloading);	
			}
		}
	}
	AnimationView catAniView;
	@Override
	public void activeResources() {
		if (loading_view != null) {
			loading_view.activeResources();
		}
	}

	@Override
	public void load(GLCommon gl) {
		if (loading_view != null) {
			loading_view.loadNeededResource(gl);
		}
	}

	@Override
	public void update(long timeSpan) {
		
		if (loading_view != null) {
			loading_view.update(timeSpan);
		}

		updateClaw();
	}

	@Override
	public void commit(RenderQueue rqm) {
		rqm.add(this);
		if (loading_view != null) {
			loading_view.commit(rqm); 
		} 
	}

 
	@Override
	public void render(GLCommon gl, MatrixStack ms) {
		// Clears to fully transparent black with no depth clear; the view's queued items draw the
		// visible content.
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
	}
	@Override
	public void release() {

	}

	@Override
	public void onSurfaceChanged(int w, int h) {
		if (loading_view != null) {
			loading_view.onSurfaceChanged(w, h);
		}
		 
	}
}
