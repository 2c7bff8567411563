package com.doodlemobile.basket.graphics;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.util.Util;

/**
 * An animation whose frames are tiles of one texture: c columns and r rows of
 * tw x th pixels. The frames live in a native object (pObj, 0 for none).
 */
public abstract class TileAnimation extends Animation {
	protected Texture texture;
	protected float tw, th;
	protected int c, r;
	protected long pObj = 0;

	static {
		Util.EnsureJNI();
	}

	public TileAnimation(IContext context, AttributeSet attrs) {
		texture = Texture.loadResource(context, attrs.getAttributeResourceValue(null, "texture", 0));
		tw = attrs.getAttributeFloatValue(null, "tw", 0);
		th = attrs.getAttributeFloatValue(null, "th", 0);
		c = attrs.getAttributeIntValue(null, "c", 1);
		r = attrs.getAttributeIntValue(null, "r", 1);
	}

	@Override
	public void activeResources() {
		texture.active();
	}

	// tu, tv: the tile size in texture units
	protected static native long createNativeObject(float tu, float tv, int c, int r);

	protected static native void setTileTexcoord(long p, int frame, float u, float v, float uw, float vh);

	protected static native void setTileVertices(long p, int frame, float x, float y, float w, float h);

	protected static native void callrender1(long p, long matrixObj, int textureId, int frameId,
			float red, float green, float blue, float alpha);
}
