/*
 * Runs a loading screen with a chosen background and a claw animation. Three claws creep inward
 * after a short wait, and once the left claw reaches its mark, scratch marks appear with a sound.
 * The claws then slide back out, and the scratches hide after a frame countdown. The constructor
 * finds the views and caches their layout params, and updateClaw mutates those params in place on
 * each update. Motion is counted in updates, not elapsed time, so its speed follows the frame
 * rate. reInit resets the flags and counters but leaves the claw positions where they are.
 */
package com.aldetec.cheesetower;

import javax.microedition.khronos.opengles.GL10;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.ImageView;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.UIView;
import com.aldetec.cheesetower.level.TextureResource;
import com.aldetec.cheesetower.other.GamePreference;
import com.aldetec.cheesetower.sound.AudioController;

public class Loading implements com.doodlemobile.basket.interfaces.Loading, Snapshot {
	private final float PI = 3.1415925f;
	/**
	 * Count of updates the scratches stay visible. It starts at 10, but reInit sets it to 20.
	 */
	private int showscratchtime = 10;
	private float scratchalpha = 1;
	UIView loading_view;
	private boolean bFirstPlaySound = true;
	private MainActivity main;
	ImageView loadingbg;
	AnimationView leftclaw;
	AnimationView rightclaw;
	AnimationView topclaw;
	AnimationView scratchtop;
	AnimationView scratchbottom;
	AnimationView scratchmiddletop;
	AnimationView scratchmiddlebottom;

	public Loading() {

	}

	public Loading(UIView loadingView, MainActivity main) {
		loading_view = loadingView;
		this.main = main;
		
		loadingbg = (ImageView)loading_view.findViewById(R.id.id_loading_bg);
		
		leftclaw = (AnimationView) loading_view.findViewById(R.id.clawleft);
		rightclaw = (AnimationView) loading_view.findViewById(R.id.clawright);
		topclaw = (AnimationView) loading_view.findViewById(R.id.clawtop);

		scratchtop = (AnimationView) loading_view.findViewById(R.id.scratchtop);
		scratchbottom = (AnimationView) loading_view
				.findViewById(R.id.scratchbottom);

		scratchmiddletop = (AnimationView) loading_view
				.findViewById(R.id.scratchmiddletop);
		scratchmiddlebottom = (AnimationView) loading_view
				.findViewById(R.id.scratchmiddlebottom);
		
		// Must run after the lookups above, since it rotates these views and caches their layout
		// params.
		initLp();
	}

	public void setLoading1Bg ()
	{
		// The five setLoadingNBg methods differ only in which background texture they pick.
		loadingbg.setTexture(TextureResource.getInstance(MainActivity.context).getBackground1());
	}
	
	public void setLoading2Bg ()
	{
		loadingbg.setTexture(TextureResource.getInstance(MainActivity.context).getBackground2());
	}
	
	public void setLoading3Bg ()
	{
		loadingbg.setTexture(TextureResource.getInstance(MainActivity.context).getBackground3());
	}
	
	public void setLoading4Bg ()
	{
		loadingbg.setTexture(TextureResource.getInstance(MainActivity.context).getBackground4());
	}
	
	public void setLoading5Bg ()
	{
		loadingbg.setTexture(TextureResource.getInstance(MainActivity.context).getBackground5());
	}
	
	public void reInit ()
	{
		bFirstPlaySound = true;
		blefttouch = false;
		bhavesetvisible = false;
		scratchtop.setVisible(false);
		scratchmiddlebottom.setVisible(false);
		scratchmiddletop.setVisible(false);
		scratchbottom.setVisible(false);
		// Claw positions are not reset here, so a repeat run starts the claws from where the last
		// run left them.
		showscratchtime = 20;
		mWaitTime = 8;
	}
	
	boolean blefttouch = false;
	boolean bhavesetvisible = false;
	LayoutParams leftlp;
	LayoutParams rightlp;
	LayoutParams toplp;

	/**
	 * Number of updates to skip before the claws start moving in.
	 */
	private int mWaitTime = 8;
	// claws close in after a short wait, then the scratches appear and the claws retreat
	private void updateClaw() {
		if (leftlp != null && rightlp != null && toplp != null)
		{
			if(bhavesetvisible)
			{
				// Retreat phase: each update moves the left claw 12 units left until it passes
				// -340, while the right and top claws mirror it.
				if (leftlp.rx > -340)
				{
					leftlp.rx -= 12;
					leftclaw.setLayoutParams(leftlp);
					rightlp.rx += 12;
					rightclaw.setLayoutParams(rightlp);
					toplp.ry -= 12;
					topclaw.setLayoutParams(toplp);
				}
			}
			else
			{
				// The post-decrement means a value of 8 skips eight updates, and the ninth
				// continues with the counter at -1.
				if((mWaitTime--)>0)
					return;

				// Moves inward by 2 units per update until the left claw reaches -180. For
				// example, starting from -200 it takes 10 updates.
				if (leftlp.rx < -180)
				{
					leftlp.rx += 2;
					leftclaw.setLayoutParams(leftlp);
					rightlp.rx -= 2;
					rightclaw.setLayoutParams(rightlp);
					toplp.ry += 2;
					topclaw.setLayoutParams(toplp);
				}
				else
				{
					if(blefttouch==false)
					{
						blefttouch = true;
					}
				}
			}
		}

		if (blefttouch) {

			// Runs in the same update in which the claws meet. It plays sound 111 once per reInit
			// if sound is enabled, and shows the scratches; setting bhavesetvisible switches the
			// next update into the retreat branch.
			if (bhavesetvisible == false) 
			{
				if(bFirstPlaySound)
				{
					bFirstPlaySound = false;
					if(GamePreference.getInstance(main).getSoundOn())
					{
						AudioController.getInstance(main).playSound(111, false);
					}
				}
				bhavesetvisible = true;
				scratchtop.setVisible(true);
				scratchmiddletop.setVisible(true);
				scratchmiddlebottom.setVisible(true);
				scratchbottom.setVisible(true);
			}
			else
			{

				// The post-decrement checks 20, 19, down to -1, so the scratches hide on the 22nd
				// update after they appear and stay hidden.
				if(showscratchtime--<0)
				{
					scratchtop.setVisible(false);
					scratchbottom.setVisible(false);
					scratchmiddlebottom.setVisible(false);
					scratchmiddletop.setVisible(false);
				}
			}
		}

		
	}

	
	
	

	private void initLp() {

		// PI turns the right claw half a turn to face the left one, PI/2 turns the top claw, and
		// the scratches tilt by -PI/20.
		rightclaw.setRotation(PI);

		topclaw.setRotation(PI / 2);
		scratchtop.setRotation(-PI / 20);
		scratchbottom.setRotation(-PI / 20);
		scratchmiddletop.setRotation(-PI / 20);
		scratchmiddletop.setVisible(false);
		scratchmiddlebottom.setRotation(-PI / 20);
		scratchmiddlebottom.setVisible(false);
		scratchbottom.setVisible(false);
		scratchtop.setVisible(false);

		// Cached references that updateClaw edits and writes back with setLayoutParams.
		leftlp = leftclaw.getLayoutParams();
		rightlp = rightclaw.getLayoutParams();
		toplp = topclaw.getLayoutParams();
	}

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
