package com.doodlemobile.basket.graphics;

import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.Util;

/**
 * A texture drawn as a unit square centred on the origin; the snapshot scales
 * it to its size in pixels and gives its colour (white with no snapshot).
 */
public class StaticImageDrawable implements Drawable {
	protected Texture texture;

	public StaticImageDrawable() {
	}

	public StaticImageDrawable(Texture texture) {
		this.texture = texture;
	}

	/**
	 * Method executing in render thread.
	 */
	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	@Override
	public void render(GLCommon gl, MatrixStack ms, Object snapshot) {
		// With no texture nothing is drawn.
		if (texture == null)
			return;
		Sprite.SnapshotImpl s = snapshot != null ? (Sprite.SnapshotImpl) snapshot : Rect.WHITE;
		// Colour goes in premultiplied by alpha (red 1 at alpha 0.5 passes red 0.5), unlike Rect;
		// the quad spans -0.5 to 0.5, so its size comes only from the matrix stack.
		Util.nativeRenderRect1(ms.getNativeObj(), texture.getTextureId(),
				s.red * s.alpha, s.green * s.alpha, s.blue * s.alpha, s.alpha,
				-0.5f, -0.5f, 1, 1,
				texture.getTexcoordXAdjustor(), texture.getTexcoordYAdjustor(),
				texture.getImageWidthProportion(), texture.getImageHeightProportion());
	}
}
