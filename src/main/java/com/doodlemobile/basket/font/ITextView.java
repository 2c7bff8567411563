/*
 * Draws a text string as a UI view, optionally as a scrolling marquee clipped to its own bounds.
 * Its state is kept twice: the setters and getters work on the l-prefixed fields and post numbered
 * messages through the context, and handleRenderMessage applies those messages to the unprefixed
 * fields and the IText drawable that render reads. update advances the marquee offset and resends
 * the clip rectangle. onLayout sends the position, the size and the base x that the offset is
 * added to. enterScope and leaveScope bracket drawing with a scissor while scrolling is active.
 */
package com.doodlemobile.basket.font;

import android.graphics.Color;
import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.font.IText.Alignment;
import com.doodlemobile.basket.graphics.ScissorStack;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.LayoutParams;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.ui.trailer.TweenColor;
import com.doodlemobile.basket.util.MotionHelper;
import com.doodlemobile.basket.util.Rectangle;

public class ITextView extends UIView implements Snapshot, TweenColor.Target {
	private static final long FROZON_TIME = 2000;
	private static final float MARQUEE_SPEED = 0.5f;
	/**
	 * Last text applied by message 8, which the setText methods post.
	 */
	protected String r_text;
	protected boolean l_bold = false;
	/**
	 * Marquee scroll offset, measured from baseX; it starts at 0, moves left by MARQUEE_SPEED per
	 * update and is wrapped by forceBoundX.
	 */
	protected float forceX = 0;
	/**
	 * Time summed by update since marquee scrolling began; scrolling starts only once it passes
	 * FROZON_TIME.
	 */
	private long delta = 0;

	/**
	 * Colour as seen by the setters and getters; the same values reach red/green/blue/alpha only
	 * through messages 4 to 7.
	 */
	float lred = 1;
	float lgreen = 1;
	float lblue = 1;
	float lalpha = 1;

	float scale = 1;

	/**
	 * Colour applied on the render side and read by render.
	 */
	float red = 1;
	float green = 1;
	float blue = 1;
	float alpha = 1;
	protected boolean marquee = false;
	protected boolean bold = false;
	protected boolean singleLine = false;
	protected boolean clipable = false;
	/**
	 * Clip area, filled by messages 21 to 24, that enterScope pushes while a marquee overflows.
	 */
	protected Rectangle scissorRect = new Rectangle();
	protected float lscale;
	protected int textColor;
	protected int textSize;
	protected String text;
	protected Alignment alignment;
	float width;
	float height;
	protected IFont font;
	protected IText drawable;
	/**
	 * Width of the laid-out text, recomputed after every change to the text, size, line mode or
	 * marquee mode; the marquee runs only while this exceeds width.
	 */
	float textWidth;
	protected boolean l_marquee;
	protected boolean l_singleLine;

	public ITextView(IContext context) {
		super(context);
	}

	public ITextView(IContext context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs);
	}

	/**
	 * Starts with opaque black, centred text, no marquee and single-line off. marquee is still
	 * false at the check below, so the drawable gets a wrap width only when the layout params give
	 * a non-zero width.
	 */
	public ITextView(IContext context, String text, int textSize, LayoutParams layoutParams, boolean isBold, String fontPath) {
		super(context);
		lscale = scale = 1;
		textColor = 0;

		blue = 0;
		lblue = 0;
		green = 0;
		lgreen = 0;
		red = 0;
		lred = 0;
		alpha = 1;
		lalpha = 1;
		marquee = false;
		singleLine = false;

		this.textSize = textSize;
		
		this.text = text;
		alignment = Alignment.CENTER;
		mLayoutParams = layoutParams;

		// With null layout params, width and height stay 0, so the text is laid out without a
		// width limit.
		if (mLayoutParams != null) {
			width = mLayoutParams.width;
			height = mLayoutParams.height;
		}

		l_bold = isBold;
		bold = isBold;
		
		font = IFontFactory.loadResource(context, textSize, isBold, false, fontPath);

		if (text != null) {
			if (width == 0 && !marquee) {
				drawable = new IText(text, font, alignment, singleLine);
			} else {
				drawable = new IText(text, font, width, alignment, singleLine);
			}
		} else {
			// Null text becomes an empty drawable so that render and the handlers always have one
			// to call.
			drawable = new IText("", font, alignment);
			drawable.setSingleLine(singleLine);
		}
		textWidth = drawable.getTextWidth();

		l_marquee = false;
		l_singleLine = false;
	}

	public ITextView(IContext context, String text) {
		this(context, text, 18, new LayoutParams());
	}

	public ITextView(IContext context, String text, int textSize, LayoutParams layoutParams) {
		this(context, text, textSize, layoutParams, false);
	}

	public ITextView(IContext context, String text, int textSize, LayoutParams layoutParams, boolean isBold) {
		this(context, text, textSize, layoutParams, isBold, null);
	}

	/**
	 * Reads mLayoutParams below, so the superclass constructor must have set it before this runs.
	 */
	private void initFromAttributes(IContext context, AttributeSet attrs) {
		lscale = scale = attrs.getAttributeFloatValue(null, "scale", 1);

		text = attrs.getAttributeValue(null, "text");
		int textId = attrs.getAttributeResourceValue(null, "text", -1);
		if (textId != -1)
			text = context.getString(textId);

		textSize = attrs.getAttributeIntValue(null, "textSize", 18);
		textColor = attrs.getAttributeIntValue(null, "textColor", Color.BLACK);
		// Must run before the red/green/blue/alpha attributes are read: their defaults are the
		// values converted here, so explicit channel attributes override textColor one channel at
		// a time.
		convertColor(textColor);

		lred = red = attrs.getAttributeFloatValue(null, "red", lred);
		lgreen = green = attrs.getAttributeFloatValue(null, "green", lgreen);
		lblue = blue = attrs.getAttributeFloatValue(null, "blue", lblue);
		lalpha = alpha = attrs.getAttributeFloatValue(null, "alpha", lalpha);
		marquee = attrs.getAttributeBooleanValue(null, "marquee", false);
		singleLine = attrs.getAttributeBooleanValue(null, "singleLine", false);
		if (marquee)
			singleLine = true;
		// -1 gives LEFT, 0 (the default) gives CENTER, and any other value gives RIGHT.
		int align = attrs.getAttributeIntValue(null, "alignment", 0);
		if (align == -1)
			alignment = Alignment.LEFT;
		else if (align == 0)
			alignment = Alignment.CENTER;
		else
			alignment = Alignment.RIGHT;

		l_bold = bold = attrs.getAttributeBooleanValue(null, "bold", false);

		width = mLayoutParams.width;
		height = mLayoutParams.height;
		String fontPath = attrs.getAttributeValue(null, "fontPath");

		font = IFontFactory.loadResource(context, textSize, bold, false, fontPath);

		if (text != null) {
			if (width == 0 && !marquee) {
				drawable = new IText(text, font, alignment, singleLine);
			} else {
				drawable = new IText(text, font, width, alignment, singleLine);
			}
		} else {
			drawable = new IText("", font, alignment);
			drawable.setSingleLine(singleLine);
		}
		textWidth = drawable.getTextWidth();

		// A scrolling line that overflows is left-aligned, so it starts at the view's left edge
		// before moving.
		if (marquee && textWidth > width) {
			alignment = Alignment.LEFT;
			drawable.setAlignmentType(alignment);
		}
		
		// Clipping defaults to on exactly when marquee is on.
		clipable = attrs.getAttributeBooleanValue(null, "clip", marquee);

		l_marquee = marquee;
		l_singleLine = singleLine;
	}

	/**
	 * Posts only on a real change. Turning the marquee on also forces single-line mode on both
	 * sides, but turning it off does not restore the earlier line mode.
	 */
	public void setMarquee(boolean marquee) {
		if (l_marquee != marquee) {
			l_marquee = marquee;
			mContext.postMessage(this, 14, 0, new boolean[] { marquee });
			if (marquee)
				l_singleLine = true;
		}
	}

	public void setSingleLine(boolean singleLine) {
		if (l_singleLine != singleLine) {
			l_singleLine = singleLine;
			mContext.postMessage(this, 12, 0, new boolean[] { singleLine });
		}
	}

	/**
	 * Posts nothing if the packed colour is unchanged; otherwise all four channels are resent,
	 * alpha included.
	 */
	public void setColor(int color) {
		if (textColor != color) {
			textColor = color;
			convertColor(color);
			mContext.postMessage(this, 4, Float.floatToIntBits(lred), null);
			mContext.postMessage(this, 5, Float.floatToIntBits(lgreen), null);
			mContext.postMessage(this, 6, Float.floatToIntBits(lblue), null);
			mContext.postMessage(this, 7, Float.floatToIntBits(lalpha), null);
		}
	}

	/**
	 * Takes channels in the range 0 to 255, so 128 gives 128/255 ≈ 0.502. textColor is not
	 * updated, so a later setColor(int) with the old packed value is still skipped.
	 */
	public void setColor(int red, int green, int blue) {
		lred = red * 1.0f / 255;
		lgreen = green * 1.0f / 255;
		lblue = blue * 1.0f / 255;
		mContext.postMessage(this, 4, Float.floatToIntBits(lred), null);
		mContext.postMessage(this, 5, Float.floatToIntBits(lgreen), null);
		mContext.postMessage(this, 6, Float.floatToIntBits(lblue), null);
		mContext.postMessage(this, 7, Float.floatToIntBits(lalpha), null);
	}

	public void setAlignment(Alignment alignment) {
		if (this.alignment != alignment) {
			this.alignment = alignment;
			mContext.postMessage(this, 17, 0, alignment);
		}
	}

	public void setTextSize(int textSize) {
		if (this.textSize != textSize) {
			this.textSize = textSize;
			mContext.postMessage(this, 19, textSize, null);
		}
	}

	/**
	 * Resends the current text after the font so its width is measured with the new font; this
	 * also resets the marquee offset.
	 */
	public void setFont(IFont font) {
		this.font = font;
		mContext.postMessage(this, 20, 0, font);
		setText(text);
	}

	public void setText(String text) {
		this.text = text;
		mContext.postMessage(this, 8, 0, text);
		// A new text restarts the scroll from its resting place.
		forceX = 0;
		forceBoundX();
	}

	public void setText(int resid) {
		setText(mContext.getString(resid));
	}

	@Override
	public void update(long timeSpan) {
		// Runs only for a visible marquee whose text is wider than the view; in every other case
		// even super.update is skipped.
		if (mVisible && l_marquee && !(textWidth <= width)) {
			super.update(timeSpan);
			delta += timeSpan;
			// Stops delta from growing without limit. Subtracting 480000 leaves it above 20000,
			// still far above FROZON_TIME, so scrolling goes on without a new pause.
			if (delta > 500000l) {
				delta -= 480000l;
			}
			if (l_marquee && delta > FROZON_TIME) {
				forceX -= MARQUEE_SPEED;
				forceBoundX();
			}

			// The clip area is resent on every update, so it follows the view if its screen
			// position changes. The height is sent as top minus bottom, with the bottom edge as
			// the origin.
			float sl = mParent.getScreenX(mLeft, mTop);
			float st = mParent.getScreenY(mLeft, mTop);
			float sr = mParent.getScreenX(mRight, mBottom);
			float sb = mParent.getScreenY(mRight, mBottom);

			mContext.postMessage(this, 21, Float.floatToIntBits(sl), null);
			mContext.postMessage(this, 22, Float.floatToIntBits(sb), null);
			mContext.postMessage(this, 23, Float.floatToIntBits(sr - sl), null);
			mContext.postMessage(this, 24, Float.floatToIntBits(st - sb), null);

		}
	}

	// Wraps the marquee offset and posts it; the non-null payload marks it as an offset from baseX.
	private void forceBoundX() {
		if (forceX < -textWidth) {
			forceX += textWidth + 30 * lscale;
		}

		mContext.postMessage(this, 0, Float.floatToIntBits(forceX), new Byte[0]);
	}

	protected float baseX;

	@Override
	protected void onLayout(boolean changed, float l, float t, float r, float b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Centre of the laid-out box, rounded to whole units: l=10 and r=111 give 60.5, which
			// rounds to 61.
			float x = Math.round((l + r) / 2f);
			float y = Math.round((t + b) / 2f);

			width = r - l;

			// Message 0 with null data goes to the superclass handler as a plain position; message
			// 11 below stores the same x as baseX for the marquee offset.
			mContext.postMessage(this, 0, Float.floatToIntBits(x), null);
			mContext.postMessage(this, 1, Float.floatToIntBits(y), null);
			mContext.postMessage(this, 9, Float.floatToIntBits((r - l)), null);
			mContext.postMessage(this, 10, Float.floatToIntBits((b - t)), null);

			float sl = mParent.getScreenX(l, t);
			float st = mParent.getScreenY(l, t);
			float sr = mParent.getScreenX(r, b);
			float sb = mParent.getScreenY(r, b);

			mContext.postMessage(this, 21, Float.floatToIntBits(sl), null);
			mContext.postMessage(this, 22, Float.floatToIntBits(sb), null);
			mContext.postMessage(this, 23, Float.floatToIntBits(sr - sl), null);
			mContext.postMessage(this, 24, Float.floatToIntBits(st - sb), null);

			// Sent last, after the layout x, so later offset messages are added to the new centre.
			mContext.postMessage(this, 11, Float.floatToIntBits(x), null);
		}
	}

	/**
	 * Unlike setColor, this sends the values without a change check and leaves textColor alone.
	 */
	public void setColorMask(float red, float green, float blue, float alpha) {
		lred = red;
		lgreen = green;
		lblue = blue;
		lalpha = alpha;
		mContext.postMessage(this, 4, Float.floatToIntBits(red), null);
		mContext.postMessage(this, 5, Float.floatToIntBits(green), null);
		mContext.postMessage(this, 6, Float.floatToIntBits(blue), null);
		mContext.postMessage(this, 7, Float.floatToIntBits(alpha), null);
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

	/**
	 * Only render reads the scale; forceBoundX reads lscale to size the wrap gap.
	 */
	public void setScale(float scale) {
		lscale = scale;
		mContext.postMessage(this, 13, Float.floatToIntBits(scale), null);
	}

	public float getRed() {
		return lred;
	}

	public float getGreen() {
		return lgreen;
	}

	public float getBlue() {
		return lblue;
	}

	public float getAlpha() {
		return lalpha;
	}

	/**
	 * Splits a packed ARGB int into 0 to 1 floats. For example, 0x80FF0000 gives alpha 128/255 ≈
	 * 0.502, red 1, and green and blue 0. The unsigned shift keeps alpha positive when the top bit
	 * is set.
	 */
	private void convertColor(int color) {
		int xalpha = (color & 0xff000000) >>> 24;
		int xred = (color & 0x00ff0000) >> 16;
		int xgreen = (color & 0x0000ff00) >> 8;
		int xblue = (color & 0x000000ff);
		lred = xred * 1.0f / 255;
		lgreen = xgreen * 1.0f / 255;
		lblue = xblue * 1.0f / 255;
		lalpha = xalpha * 1.0f / 255;
	}

	@Override
	public void commit(RenderQueue rqm) {
		if (mVisible) {

			// The scope commands around this view's own entry let enterScope and leaveScope push
			// and pop the scissor around its drawing.
			RenderCommands.commitEnterScope(rqm, this);
			super.commit(rqm);

			rqm.add(this);

			RenderCommands.commitLeaveScope(rqm, this);
		}
	}

	@Override
	public void activeResources() {
		super.activeResources();
		if (font != null)
			font.active();
	}

	public void onDeactive() {
		if (font != null)
			font.onDeactive();
	}

	@Override
	public void handleRenderMessage(int what, int value, Object data) {
		switch (what) {
		case 7:
			alpha = Float.intBitsToFloat(value);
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
		case 13:
			scale = Float.intBitsToFloat(value);
			break;
		case 0:
			if (data != null)
				relativex = baseX + Float.intBitsToFloat(value);
			else
				super.handleRenderMessage(what, value, data);
			break;
		case 11:
			baseX = Float.intBitsToFloat(value);
			break;
		case 9:
			width = Float.intBitsToFloat(value);
			// A width of 0 is stored but not passed to the drawable, so the drawable keeps its
			// earlier wrap width.
			if (width != 0)
				drawable.setWidth(width);
			break;
		case 10:
			height = Float.intBitsToFloat(value);
			break;
		case 14:
			boolean b = ((boolean[]) data)[0];
			marquee = b;
			// Message 14 sets clipping to follow the marquee flag, replacing the clip attribute.
			clipable = marquee;
			if (marquee) {
				singleLine = true;
				drawable.setSingleLine(singleLine);
			}
			textWidth = drawable.getTextWidth();
			break;
		case 8:
			r_text = (String) data;
			if (r_text != null) {
				drawable.setText(r_text);
				textWidth = drawable.getTextWidth();
				// Short text in marquee mode is centred, since it will not scroll. Overflowing
				// text keeps the current alignment here.
				if (marquee && textWidth < width) {
					alignment = Alignment.CENTER;
					drawable.setAlignmentType(Alignment.CENTER);
				}
			}
			break;
		case 17:
			drawable.setAlignmentType((Alignment) data);
			break;
		case 19:
			drawable.setTextSize(value);
			textWidth = drawable.getTextWidth();
			break;
		case 12:
			b = ((boolean[]) data)[0];
			singleLine = b;
			drawable.setSingleLine(singleLine);
			textWidth = drawable.getTextWidth();
			break;
		case 20:
			drawable.setFont((IFont) data);
			break;
		case 21:
			// Turns a screen coordinate into surface pixels: a value of -0.5 maps to 0 and 0.5
			// maps to the full surface width. The global motion adjust and factor are then
			// applied.
			scissorRect.x = (int) ((-MotionHelper.globalMotionAdjustX + (Float.intBitsToFloat(value) + 0.5f) * mContext.getSurfaceWidth()) / (MotionHelper.globalMotionFactoryX));
			break;
		case 22:
			scissorRect.y = (int) ((-MotionHelper.globalMotionAdjustY + (Float.intBitsToFloat(value) + 0.5f) * mContext.getSurfaceHeight()) / (MotionHelper.globalMotionFactoryY));
			break;
		case 23:
			scissorRect.width = (int) (Float.intBitsToFloat(value) * mContext.getSurfaceWidth() / (MotionHelper.globalMotionFactoryX));
			break;
		case 24:
			scissorRect.height = (int) (Float.intBitsToFloat(value) * mContext.getSurfaceHeight() / (MotionHelper.globalMotionFactoryY));
			break;
		default:
			super.handleRenderMessage(what, value, data);
			break;
		}
	}

	@Override
	public void release() {

	}

	@Override
	public void loadNeededResource(GLCommon gl) {
		font.load(gl);
	}

	@Override
	public void render(GLCommon gl, MatrixStack ms) {

		ms.push();
		ms.push_scale(scale);

		if (drawable != null) {
			// Colour channels are multiplied by alpha before drawing.
			drawable.render(gl, ms, null, red * alpha, green * alpha, blue * alpha, alpha);
		}

		// The second copy, one text width plus a scaled gap to the right, fills the space the
		// first copy leaves as it scrolls out.
		if (marquee && textWidth > width) {
			ms.push_translate(textWidth + 30 * scale, 0);

			if (drawable != null) {
				drawable.render(gl, ms, null, red * alpha, green * alpha, blue * alpha, alpha);
			}
		}

		ms.pop();
	}
	
	@Override
	public void enterScope(GLCommon gl, MatrixStack ms) {
		// This test must give the same result here and in leaveScope, so that each scissor push
		// has a matching pop.
		if (marquee && textWidth > width) ScissorStack.pushScissor(scissorRect);
		super.enterScope(gl, ms);
	}
	
	@Override
	public void leaveScope(GLCommon gl, MatrixStack ms) {
		if (marquee && textWidth > width) ScissorStack.popSicssor();
		super.leaveScope(gl, ms);
	}
}
