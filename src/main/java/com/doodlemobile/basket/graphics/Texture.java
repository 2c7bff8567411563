package com.doodlemobile.basket.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.doodlemobile.basket.ResourceLocation;
import com.doodlemobile.basket.interfaces.HWResource;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Location;
import com.doodlemobile.basket.opengl.GLCommon;

/**
 * An image for GL. Its size is known once it is made (update thread); its pixels
 * are decoded by the loading thread and uploaded in render thread.
 */
public class Texture extends HWResource.Impl {
	private static int lastTextureId = 0;

	// the image fills the texture: texcoords 0..1
	public int width, height;
	protected Bitmap bitmap;
	protected int textureId = 0;
	private Location location;

	protected Texture() {
	}

	private Texture(Location location) {
		this.location = location;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(opts);
		width = opts.outWidth;
		height = opts.outHeight;
	}

	private Bitmap decode(BitmapFactory.Options opts) {
		byte[] data = location.content();
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/**
	 * Loads the texture, using the context's resource cache.
	 */
	public static Texture loadResource(IContext context, int resid) {
		Texture t = (Texture) context.getCachedResource(resid);
		if (t == null) {
			t = new Texture(new ResourceLocation(context, resid));
			context.cacheResource(resid, t);
		}
		return t;
	}

	public int getTextureId() {
		return textureId;
	}

	public int getImageWidth() {
		return width;
	}

	public int getImageHeight() {
		return height;
	}

	public int getTextureWidth() {
		return width;
	}

	public int getTextureHeight() {
		return height;
	}

	public float getTexcoordXAdjustor() {
		return 0;
	}

	public float getTexcoordYAdjustor() {
		return 0;
	}

	public float getImageWidthProportion() {
		return 1;
	}

	public float getImageHeightProportion() {
		return 1;
	}

	@Override
	public boolean isSoftwareLoaded() {
		return bitmap != null;
	}

	/**
	 * Method executing in loading thread.
	 */
	@Override
	public void loadSoftwareResource() {
		bitmap = decode(new BitmapFactory.Options());
	}

	@Override
	public void unloadSoftwareResource() {
		bitmap = null;
	}

	/**
	 * Method executing in render thread. The renderer is a stand-in: the
	 * upload only names the texture.
	 */
	@Override
	public void load(GLCommon gl) {
		if (mLoaded)
			return;
		textureId = ++lastTextureId;
		unloadSoftwareResource();
		super.load(gl);
	}
}
