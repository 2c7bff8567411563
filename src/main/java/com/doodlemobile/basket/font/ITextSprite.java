/*
 * Wraps an IText as a game sprite that carries a color and queues text changes. Setters post
 * numbered messages through the context, and handleRenderMessage applies them to the IText. commit
 * adds a snapshot of position, alpha and scale to the render queue, and render draws the text with
 * the stored color.
 */
package com.doodlemobile.basket.font;

import android.graphics.Color;
import android.graphics.Typeface;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.game2d.Camera;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

public class ITextSprite extends Sprite implements Drawable,
		RenderQueue.RenderMessageHandler {
	protected String text;

	protected int textSize = 18;
	protected float red = 1.0f;
	protected float green = 1.0f;
	protected float alpha = 1.0f;
	protected float blue = 1.0f;
	protected IText drawable;

	public ITextSprite(IContext context) {
		super(context);
	}

	public ITextSprite(IContext context, IText drawable) {
		super(context);
		this.drawable = drawable;
	}

	public ITextSprite(IContext context, String text, int textSize) {
		super(context);
		if (text == null)
			text = "";
		this.textSize = textSize;
		IFont font = new IFont(textSize);
		drawable = new IText(text, font);
	}

	public ITextSprite(IContext context, String text, String fontPath, int textSize, int textColor) {
		super(context);
		if (text == null)
			text = "";
		this.textSize = textSize;
		// Each channel from 0 to 255 becomes 0 to 1, so 255 gives 1.0 and 51 gives 0.2.
		red = Color.red(textColor) / 255.0f;
		green = Color.green(textColor) / 255.0f;
		blue = Color.blue(textColor) / 255.0f;
		alpha = Color.alpha(textColor) / 255.0f;
		Typeface font = Typeface.createFromAsset(context.getAssets(), fontPath);
		IFont iFont = new IFont(font, textSize); 
		
		drawable = new IText(text, iFont);
	}

	public ITextSprite(IContext context, String text) {
		this(context, text, 18);
	}

	public void setFont(IFont font) {
		// Posts without checking for a change; code 0 is handled as a font swap.
		context.postMessage(this, 0, 0, font);
	}

	protected String render_text;

	public void setText(String text) {
		if (this.text != text) {
			this.text = text;
			context.postMessage(this, 1, 0, text);
		}
	}

	public void setTextSize(int textSize) {
		if (this.textSize != textSize) {
			this.textSize = textSize;
			// Code 3 carries the size in arg2 rather than in obj.
			context.postMessage(this, 3, textSize, null);
		}
	}

	public void commit(RenderQueue rqm, Camera camera) {
		if (drawable != null) {
			SnapshotImpl s = allocSnapshot();
			s.drawable = this;
			s.x = diffX(camera);
			s.y = diffY(camera);
			s.a = a;
			s.sx = sx;
			s.sy = sy;
			rqm.add(s);
		}
	}

	public void render(GLCommon gl, MatrixStack ms, Object snapshotImpl) {
		if (drawable != null) {
			// Color channels are multiplied by alpha before drawing, so red 1.0 at alpha 0.5 is
			// passed as 0.5.
			drawable.render(gl, ms, null, red * alpha, green * alpha, blue
					* alpha, alpha);
		}
	}

	@Override
	public void handleRenderMessage(int arg1, int arg2, Object obj) {
		// Codes match those posted by setFont (0), setText (1) and setTextSize (3); any other code
		// is ignored.
		switch (arg1) {
		case 0:
			drawable.setFont((IFont) obj);
			break;
			
		case 1:
			render_text = (String) obj;
			drawable.setText(render_text);
			break;
			
		case 3:
			drawable.setTextSize(arg2);
			break;
		}
	}
}
