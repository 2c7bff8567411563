/*
 * A sprite that draws one texture through a `StaticImageDrawable`. Here `sx` and `sy` hold the
 * drawn size in pixels, which is the image size times the requested scale. A texture change is
 * posted as a message: the `texture` field and size update at once, while the drawable's texture
 * is swapped in `handleRenderMessage`. `commit` copies position, rotation, size and color into a
 * pooled snapshot.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.StaticImageDrawable;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;

public class StaticImageSprite extends Sprite implements RenderQueue.RenderMessageHandler{

	public StaticImageDrawable drawable;
	protected Texture texture;
	/**
	 * Color multipliers, 1 by default. Each commit copies them into the snapshot.
	 */
	public float red = 1;
	public float green = 1;
	public float blue = 1;
	public float alpha = 1;

	public StaticImageSprite(IContext context) {
		super(context);
		drawable = new StaticImageDrawable();
	}

	
	/**
	 * Starting `sx`/`sy` at the image size makes an unscaled sprite draw at native size. A null
	 * texture leaves both at 1.
	 */
	public StaticImageSprite(IContext context, Texture texture) {
		super(context);
		this.drawable = new StaticImageDrawable(texture);
		if(texture != null){
			sx = texture.getImageWidth();
			sy = texture.getImageHeight();
		}
		this.texture = texture;
	}
	
	/**
	 * Posts message 0 with the texture so the drawable changes when the message is handled. This
	 * also resets the size to 1x of the new image.
	 */
	public void setTexture(Texture texture) {
		context.postMessage(this, 0, 0, texture);
		
		if(texture != null){
			sx = texture.getImageWidth();
			sy = texture.getImageHeight();
		}
		this.texture = texture;
	}
	
	public Texture getTexture() {
		return texture;
	}

	@Override
	public void activeResources() {
		if(texture != null)texture.active();
	}

	/**
	 * Queues nothing when the drawable is null.
	 */
	public void commit(RenderQueue rqm) {
		if (this.drawable != null) {
			final SnapshotImpl s = allocSnapshot();
			s.drawable = this.drawable;
			s.x = this.x;
			s.y = this.y;
			s.a = this.a;
			s.sx = this.sx;
			s.sy = this.sy;
			s.red = red;
			s.green = green;
			s.blue = blue;
			s.alpha = alpha;
			rqm.add(s);
		}
	}

	/**
	 * The position is made relative to the camera center; for example x=100 with center 40 gives a
	 * snapshot x of 60.
	 */
	@Override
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
			s.red = red;
			s.green = green;
			s.blue = blue;
			s.alpha = alpha;
			rqm.add(s);
		}
	}

	/**
	 * `what` and `value` are ignored; every message is taken as a new texture.
	 */
	@Override
	public void handleRenderMessage(int what, int value, Object obj) {
		if (this.drawable != null)
			this.drawable.setTexture((Texture)obj);
	}
	
	/**
	 * Multiplies the factors by the image size; for example a 64x32 image with (2, 1) gives
	 * sx=128, sy=32. Without a texture the size is left unchanged.
	 */
	public void setScale(float sx, float sy) {
        if(texture != null){
			this.sx = texture.getImageWidth() * sx;
			this.sy = texture.getImageHeight() * sy;
		}
    }
	
}
