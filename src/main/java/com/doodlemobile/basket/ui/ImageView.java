/*
 * Shows a texture as the view's background and lets its scale change. The scale is set on the
 * caller's thread by posting message 8 with the float's bits; the render thread decodes it in
 * handleRenderMessage and pushes it onto the matrix stack in enterScope, after the parent's own
 * scope setup. commit brackets the parent's commands between enter and leave scope commands.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.StaticImageDrawable;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * A view showing its background image in its own scope.
 */
public class ImageView extends UIView {
	float scale = 1.0f;

	public ImageView(IContext context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Texture getTexture() {
		return backgroundTexture;
	}

	public void setTexture(Texture texture) {
		backgroundTexture = texture;
		// a new drawable: the render thread may still draw the former one
		backgroundDrawable = new StaticImageDrawable(texture);
	}

	// message 8: scale
	public void setScale(float scale) {
		// The message carries only an int and an object, so the float travels as its raw int bits
		// and handleRenderMessage turns them back.
		mContext.postMessage(this, 8, Float.floatToIntBits(scale), null);
	}

	@Override
	public void commit(RenderQueue rqm) {
		// A hidden view commits nothing, not even its scope commands.
		if (!mVisible)
			return;
		RenderCommands.commitEnterScope(rqm, this);
		super.commit(rqm);
		RenderCommands.commitLeaveScope(rqm, this);
	}

	@Override
	public void enterScope(GLCommon gl, MatrixStack ms) {
		super.enterScope(gl, ms);
		ms.push_scale(scale);
	}

	@Override
	public void handleRenderMessage(int messageId, int iparam, Object oparam) {
		// Every other id goes to the parent, which handles the messages it knows.
		if (messageId == 8)
			scale = Float.intBitsToFloat(iparam);
		else
			super.handleRenderMessage(messageId, iparam, oparam);
	}
}
