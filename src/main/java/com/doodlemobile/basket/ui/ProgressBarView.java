/*
 * Draws up to three textures, named by resource attributes, centred on the current transform
 * inside its own render scope. Layers one and two are each drawn at their own size. The third is
 * stretched from the second's left edge and uses the second's height. now and target hold a
 * progress pair set through the setters, starting at 50 and 100.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.Util;

public class ProgressBarView extends UIView implements Snapshot {
	protected Texture background_three,background_two,background_one;//由三部分组成
	protected IContext mContext;
	
	public int now=50;
	public int target=100;

	public ProgressBarView(IContext context) {
		super(context);
		mContext = context;
	}
	
	public ProgressBarView(IContext context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initFromAttributeSet(context, attrs);
	}
	
	/**
	 * A missing attribute yields -1 and leaves that texture null, and render then skips it.
	 */
	private void initFromAttributeSet(IContext context, AttributeSet attrs) {
		int texture_id = attrs.getAttributeResourceValue(null, "background_one", -1);
		if(texture_id != -1) {
			background_one = Texture.loadResource(context, texture_id);
		}	
		int texture_id1 = attrs.getAttributeResourceValue(null, "background_two", -1);
		if(texture_id1 != -1) {
			background_two = Texture.loadResource(context, texture_id1);
		}		
		int texture_id2 = attrs.getAttributeResourceValue(null, "background_three", -1);
		if(texture_id2 != -1) {
			background_three = Texture.loadResource(context, texture_id2);
		}
	}
	public void setTarget(int target){
		this.target=target;
	}
	public void setNow(int now){
		this.now=now;
	}
	public void setXP(int now,int target){
		this.now=now;
		this.target=target;
	}

	
	/**
	 * When hidden, nothing is queued, not even super's commands. When visible, the view's own draw
	 * follows super.commit inside the enter/leave scope pair.
	 */
	public void commit(RenderQueue rqm){
		if(mVisible) {
			RenderCommands.commitEnterScope(rqm, this);
			super.commit(rqm);
			rqm.add(this);
			RenderCommands.commitLeaveScope(rqm, this);
		}
	}
	
	@Override
	public void render(GLCommon gl, MatrixStack ms) {
		// Each image is centred on the origin: a 200 by 40 texture starts at (-100, -20) and spans
		// 200 by 40.
		if(background_one!=null)Util.nativeRenderRect1(ms.getNativeObj(), background_one.getTextureId(),
				1, 1, 1, 1, -0.5f * background_one.getImageWidth(), -0.5f * background_one.getImageHeight(),background_one.getImageWidth(),
				background_one.getImageHeight(), background_one.getTexcoordXAdjustor(),
				background_one.getTexcoordYAdjustor(),background_one.getImageWidthProportion(),background_one.getImageHeightProportion());
		
		if(background_two!=null)Util.nativeRenderRect1(ms.getNativeObj(), background_two.getTextureId(),
				1, 1, 1, 1, -0.5f * background_two.getImageWidth(), -0.5f * background_two.getImageHeight(), background_two.getImageWidth(),
				background_two.getImageHeight(), background_two.getTexcoordXAdjustor(),
				background_two.getTexcoordYAdjustor(),background_two.getImageWidthProportion(),background_two.getImageHeightProportion());
		
		// The third layer borrows the second's origin and height and is drawn ten times its own
		// width, so a 12-pixel-wide third texture covers 120 across from the second's left edge.
		// It is drawn only when both textures are loaded.
		if(background_two!=null && background_three!=null)Util.nativeRenderRect1(ms.getNativeObj(), background_three.getTextureId(),
				1, 1, 1, 1,-0.5f * background_two.getImageWidth(), -0.5f * background_two.getImageHeight(), background_three.getImageWidth()*10, 
				background_two.getImageHeight(), background_three.getTexcoordXAdjustor(),
				background_three.getTexcoordYAdjustor(),background_three.getImageWidthProportion(),background_three.getImageHeightProportion());
		
	}

	@Override
	public void release() {
		
	}
	
	

}
