package com.doodlemobile.basket.test;

import android.graphics.Bitmap;

import com.doodlemobile.basket.graphics.Texture;

/**
 * A texture made from a bitmap held in memory.
 */
public class ITexture extends Texture {
	public ITexture(Bitmap bitmap) {
		setBitmap(bitmap);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	/**
	 * The bitmap changed: upload it again on the next load.
	 */
	public void needReload() {
		setUnloaded();
	}

	// the bitmap is the only copy of the image: keep it after upload
	@Override
	public void unloadSoftwareResource() {
	}
}
