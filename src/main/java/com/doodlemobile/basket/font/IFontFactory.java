package com.doodlemobile.basket.font;

import android.graphics.Typeface;

import com.doodlemobile.basket.interfaces.IContext;

/**
 * Makes system fonts by size and style.
 */
public class IFontFactory {
	public static IFont loadResource(int textSize) {
		return new IFont(textSize);
	}

	public static IFont loadResource(Typeface typeface, int textSize, boolean bold, boolean italic, String path) {
		int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
		IFont font = new IFont(Typeface.create(typeface, style), textSize);
		// the plain typeface: IText makes the font again when the style changes
		font.mTypeface = typeface;
		font.isBold = bold;
		font.isItalic = italic;
		font.path = path;
		return font;
	}

	/**
	 * @param fontPath a font file in the assets, or null for the default font
	 */
	public static IFont loadResource(IContext context, int textSize, boolean bold, boolean italic, String fontPath) {
		Typeface typeface = fontPath == null ? Typeface.DEFAULT
				: Typeface.createFromAsset(context.getAssets(), fontPath);
		return loadResource(typeface, textSize, bold, italic, fontPath);
	}
}
