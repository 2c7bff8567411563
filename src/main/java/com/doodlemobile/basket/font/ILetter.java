package com.doodlemobile.basket.font;

/**
 * One glyph of an IFont: its size in pixels and its place in the font's
 * texture, in texture units.
 */
public class ILetter {
	public float mAdvance, mWidth;
	public float mTextureX, mTextureY, mTextureWidth, mTextureHeight;
}
