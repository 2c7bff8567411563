/*
 * Builds the glyph atlas lazily. Each new character is measured, drawn in white at the pen,
 * cached, and returned as an ILetter whose position and size are fractions of 512. Glyphs pack
 * left to right in rows one line height plus a pixel apart, and each new glyph marks the texture
 * for upload again.
 */
package com.doodlemobile.basket.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.doodlemobile.basket.test.ITexture;

import java.util.HashMap;

/**
 * A system font: the glyphs of a Typeface, drawn into one texture as they are
 * first asked for.
 */
public class IFont extends ITexture {
	private static final int TEXTURE_SIZE = 512;

	public int textSize;
	public boolean isBold, isItalic;
	public Typeface mTypeface;
	public String path;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint.FontMetrics metrics;
	private final Canvas canvas;
	private final HashMap<Character, ILetter> letters = new HashMap<Character, ILetter>();
	// where the next glyph goes in the texture
	private float penx = 0, peny = 0;

	public IFont(int textSize) {
		this(Typeface.DEFAULT, textSize);
	}

	public IFont(Typeface typeface, int textSize) {
		super(Bitmap.createBitmap(TEXTURE_SIZE, TEXTURE_SIZE, Bitmap.Config.ALPHA_8));
		this.mTypeface = typeface;
		this.textSize = textSize;
		canvas = new Canvas(bitmap);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		metrics = paint.getFontMetrics();
	}

	public float getLineHeight() {
		return metrics.descent - metrics.ascent;
	}

	public float getLineGap() {
		return metrics.leading;
	}

	public synchronized ILetter getLetter(char ch) {
		ILetter le = letters.get(ch);
		if (le == null) {
			String s = String.valueOf(ch);
			float w = paint.measureText(s);
			float h = getLineHeight();
			// Wraps to a new row when the glyph would pass the right edge: with penx 505 and width
			// 10, 515 > 512, so penx becomes 0 and peny drops by a line height plus 1.
			if (penx + w > TEXTURE_SIZE) {
				penx = 0;
				peny += h + 1;
			}
			// ascent is negative, so the baseline sits below the row's top and the glyph's top
			// lands at peny.
			canvas.drawText(s, penx, peny - metrics.ascent, paint);

			le = new ILetter();
			le.mAdvance = le.mWidth = w;
			le.mTextureX = penx / TEXTURE_SIZE;
			le.mTextureY = peny / TEXTURE_SIZE;
			le.mTextureWidth = w / TEXTURE_SIZE;
			le.mTextureHeight = h / TEXTURE_SIZE;
			letters.put(ch, le);
			// Rounds up and leaves a one-pixel gap, so a width of 10.4 advances the pen by 12.
			penx += (float) Math.ceil(w) + 1;
			needReload();
		}
		return le;
	}
}
