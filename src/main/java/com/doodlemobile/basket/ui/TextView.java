/*
 * Draws one line of text in a bitmap font, with colour, alpha and scale. Setters run on the
 * caller's thread: colour and alpha are kept in the l-fields that the getters read, and each
 * change is posted as a numbered message. handleRenderMessage, on the render thread, copies values
 * into the render-side fields and rebuilds or updates the Font.State that render draws. commit
 * queues the view itself between its scope commands, so render runs inside that scope.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Font;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.trailer.TweenColor;

/**
 * A line of text in a bitmap font, centred on the view.
 */
public class TextView extends UIView implements Snapshot, TweenColor.Target {
	/**
	 * Caller-side font, used for resource loading; the render thread gets its own font through
	 * message 3.
	 */
	protected Font font;
	/**
	 * Fixed at construction and sizes every Font.State, including those rebuilt when the font
	 * changes.
	 */
	final int maxlen;
	/**
	 * Caller-side colour for the getters; the render thread keeps its own copy below.
	 */
	float lred = 1.0f, lgreen = 1.0f, lblue = 1.0f, lalpha = 1.0f;

	// render thread
	protected Font.State drawable;
	CharSequence text;
	float red = 1.0f, green = 1.0f, blue = 1.0f, alpha = 1.0f;
	float scale = 1.0f;

	public TextView(IContext context, Font font, int maxlen) {
		super(context);
		this.font = font;
		this.maxlen = maxlen;
		drawable = font.createState(maxlen);
	}

	public TextView(IContext context, AttributeSet attrs) {
		super(context, attrs);
		font = Font.loadResource(context, attrs.getAttributeResourceValue(null, "font", 0));
		// Missing attributes fall back to font resource 0 and a maxlen of 16.
		maxlen = attrs.getAttributeIntValue(null, "maxlen", 16);
		drawable = font.createState(maxlen);
		String text = attrs.getAttributeValue(null, "text");
		// Initial text is posted like any later text, so it appears once the render thread handles
		// message 9.
		if (text != null)
			setText(text);
	}

	// messages 3: font, 4 to 7: red, green, blue and alpha, 8: scale, 9: text
	public void setText(CharSequence text) {
		mContext.postMessage(this, 9, 0, text);
	}

	public void setFont(Font font) {
		// Set at once so activeResources and loadNeededResource use the new font; the drawable is
		// rebuilt only on the render thread.
		this.font = font;
		mContext.postMessage(this, 3, 0, font);
	}

	public void setScale(float scale) {
		mContext.postMessage(this, 8, Float.floatToIntBits(scale), null);
	}

	@Override
	public void setColorMask(float red, float green, float blue) {
		lred = red;
		lgreen = green;
		lblue = blue;
		mContext.postMessage(this, 4, Float.floatToIntBits(red), null);
		mContext.postMessage(this, 5, Float.floatToIntBits(green), null);
		mContext.postMessage(this, 6, Float.floatToIntBits(blue), null);
	}

	@Override
	public void setAlpha(float alpha) {
		lalpha = alpha;
		mContext.postMessage(this, 7, Float.floatToIntBits(alpha), null);
	}

	@Override
	public float getRed() {
		return lred;
	}

	@Override
	public float getGreen() {
		return lgreen;
	}

	@Override
	public float getBlue() {
		return lblue;
	}

	@Override
	public float getAlpha() {
		return lalpha;
	}

	@Override
	public void activeResources() {
		super.activeResources();
		font.activeResources();
	}

	@Override
	public void loadNeededResource(GLCommon gl) {
		font.loadNeededResources(gl);
	}

	@Override
	public void commit(RenderQueue rqm) {
		if (!mVisible)
			return;
		RenderCommands.commitEnterScope(rqm, this);
		super.commit(rqm);
		rqm.add(this);
		RenderCommands.commitLeaveScope(rqm, this);
	}

	@Override
	public void handleRenderMessage(int what, int value, Object obj) {
		switch (what) {
		case 3:
			// A new state starts empty, so the last text is set again; without this a font change
			// would blank the line.
			drawable = ((Font) obj).createState(maxlen);
			if (text != null)
				drawable.setText(text);
			break;
		case 4:
			red = Float.intBitsToFloat(value);
			break;
		case 5:
			green = Float.intBitsToFloat(value);
			break;
		case 6:
			blue = Float.intBitsToFloat(value);
			break;
		case 7:
			alpha = Float.intBitsToFloat(value);
			break;
		case 8:
			scale = Float.intBitsToFloat(value);
			break;
		case 9:
			text = (CharSequence) obj;
			drawable.setText(text);
			break;
		default:
			super.handleRenderMessage(what, value, obj);
			break;
		}
	}

	@Override
	public void render(GLCommon gl, MatrixStack ms) {
		ms.push();
		ms.push_scale(scale);
		// Colour is multiplied by alpha: red 1 with alpha 0.5 is drawn as 0.5, 0.5.
		drawable.render(gl, ms, null, red * alpha, green * alpha, blue * alpha, alpha);
		// Popping restores the matrix so the scale does not leak into later commands.
		ms.pop();
	}

	@Override
	public void release() {
	}
}
