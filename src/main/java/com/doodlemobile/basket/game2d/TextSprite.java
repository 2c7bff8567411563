/*
 * A sprite that shows a text string through a `Font.State` sized for `maxlen` characters. Setters
 * record values at once and post numbered messages; `handleRenderMessage` then applies them: 0
 * sets the text, 1 replaces the font state, and 4 to 7 set red, green, blue and alpha passed as
 * raw float bits. `render` draws the state with the applied color, premultiplied by alpha.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.graphics.Font;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

public class TextSprite extends Sprite implements RenderQueue.RenderMessageHandler,
		Drawable {

	protected Font font;
	CharSequence text;
	float width = 0;
	float height = 0;
	/**
	 * Color as last set by callers. `red`/`green`/`blue`/`alpha` below are the copies changed only
	 * when messages 4 to 7 are handled.
	 */
	protected float lred = 1;
	protected float lgreen = 1;
	protected float lblue = 1;
	protected float lalpha = 1;
	protected float red = lred;
	protected float green = lgreen;
	protected float blue = lblue;
	protected float alpha = lalpha;
	protected Font.State drawable;
	/**
	 * Capacity passed to `createState`; it is reused when the font changes. The two-argument
	 * constructor uses 1000.
	 */
	final int maxlen;

	public TextSprite(IContext context, Font font, int maxlen) {
		super(context);
		this.maxlen = maxlen;
		this.font = font;
		this.drawable = font.createState(maxlen);
	}

	public TextSprite(IContext context, Font font) {
		this(context, font, 1000);
	}

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Width and height are measured immediately with the current font. The state receives the text
	 * only through message 0.
	 */
	public void setText(CharSequence text) {
		this.text = text;
		this.width = font.getTextWidth(text);
		this.height = font.getTextHeight(text);
		context.postMessage(this, 0, 0, text);
	}

	public void commit(RenderQueue rqm) {
		if (this.drawable != null) {
			final SnapshotImpl s = allocSnapshot();
			s.drawable = this.drawable;
			s.x = this.x;
			s.y = this.y;
			s.a = this.a;
			s.sx = this.sx;
			s.sy = this.sy;
			rqm.add(s);
		}
	}
    public void commit(RenderQueue rqm, float camera_centerx,
			float camera_centery) {
		if (this.drawable != null) {
			final SnapshotImpl s = allocSnapshot();
			s.drawable = this.drawable;
			s.x = this.x - camera_centerx;
			s.y = this.y - camera_centery;
			s.a = this.a;
			s.sx = this.sx;
			s.sy = this.sy;
			rqm.add(s);
		}
	}

	@Override
	public void activeResources() {
		font.activeResources();
	}

	/**
	 * Message 1 is posted before `setText` so that the text is re-posted after the font change and
	 * re-measured with the new font.
	 */
	public void setFont(Font font) {
		this.font = font;
		context.postMessage(this, 1, 0, font);
		if (text != null)
			setText(text);
	}

	public Font getFont() {
		return font;
	}

	public void setColorMask(float red, float green, float blue, float alpha) {
		lred = red;
		lgreen = green;
		lblue = blue;
		lalpha = alpha;
		// A float travels in the int argument as its raw bits; for example 1.0f becomes
		// 0x3F800000, and `intBitsToFloat` restores it exactly.
		context.postMessage(this, 4, Float.floatToIntBits(red), null);
		context.postMessage(this, 5, Float.floatToIntBits(green), null);
		context.postMessage(this, 6, Float.floatToIntBits(blue), null);
		context.postMessage(this, 7, Float.floatToIntBits(alpha), null);

	}

	public void setColorMask(float red, float green, float blue) {
		lred = red;
		lgreen = green;
		lblue = blue;
		context.postMessage(this, 4, Float.floatToIntBits(red), null);
		context.postMessage(this, 5, Float.floatToIntBits(green), null);
		context.postMessage(this, 6, Float.floatToIntBits(blue), null);
	}

	public void setAlpha(float alpha) {
		lalpha = alpha;
		context.postMessage(this, 7, Float.floatToIntBits(alpha), null);
	}

	@Override
	public void handleRenderMessage(int what, int value, Object obj) {
		// Codes not listed here are ignored.
		switch (what) {
		case 0:
			this.drawable.setText((CharSequence) obj);
			break;
		case 1:
			this.drawable = ((Font) obj).createState(maxlen);
			break;
		case 4:
			this.red = Float.intBitsToFloat(value);
			break;
		case 5:
			this.green = Float.intBitsToFloat(value);
			break;
		case 6:
			this.blue = Float.intBitsToFloat(value);
			break;
		case 7:
			this.alpha = Float.intBitsToFloat(value);
			break;
		}
	}

	/**
	 * Premultiplies each channel by alpha; for example red 0.5 with alpha 0.5 passes 0.25.
	 */
	@Override
	public void render(GLCommon gl, MatrixStack ms, Object ss) {
		drawable.render(gl, ms, ss, red * alpha, green * alpha, blue * alpha,
				alpha);
	}
}
