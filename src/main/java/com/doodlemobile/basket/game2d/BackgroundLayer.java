/*
 * Draws one texture as a scene background, optionally sized to the scene, anchored to an edge or
 * corner, and tiled along either axis. Settings come from layout attributes or from the texture
 * constructors. onSceneSizeChanged must run before drawing, since it turns mode, scale and anchors
 * into the image size, the integer tile pitch psx/psy and the image position. commitSprites then
 * takes the camera position, scaled by this layer's camera factor and base, works out which tiles
 * cover the view and queues one snapshot per tile.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;

public class BackgroundLayer extends Layer {
	/**
	 * Modes choose how onSceneSizeChanged sizes the image; anchors choose which point of the image
	 * meets which point of the scene.
	 */
	public static final int BACKGROUND_LAYER_MODE_DEFAULT = 0;
	public static final int BACKGROUND_LAYER_MODE_FILL_WIDTH = 1;
	public static final int BACKGROUND_LAYER_MODE_FILL_HEIGHT = 2;
	public static final int BACKGROUND_LAYER_MODE_FILL_SCENE = 3;
	public static final int BACKGROUND_LAYER_ANCHOR_CENTER = 0;
	public static final int BACKGROUND_LAYER_ANCHOR_LEFT = 1;
	public static final int BACKGROUND_LAYER_ANCHOR_BOTTOM = 2;
	public static final int BACKGROUND_LAYER_ANCHOR_LEFTTOP = 3;
	
	public BackgroundLayer(IContext context, AttributeSet attrs) {
		super(context, attrs);
		
		// Without an image attribute, texture stays null and the sprite has no texture.
		int resid = attrs.getAttributeResourceValue(null, "image", -1);
		if(resid == -1)
		{
			this.image = new StaticImageSprite(context);
		}
		else
		{
			texture = Texture.loadResource(context, resid);
			this.image = new StaticImageSprite(context, texture);
		}
		
		String strmode = attrs.getAttributeValue(null, "mode");
		// Missing or unrecognised mode and anchor strings keep the defaults; an unknown anchor
		// leaves every anchor field 0, the same as centre.
		if(strmode != null)
		{
			if(strmode.equals("fill_width"))
			{
				mode = BACKGROUND_LAYER_MODE_FILL_WIDTH;
			}
			else if(strmode.equals("fill_height"))
			{
				mode = BACKGROUND_LAYER_MODE_FILL_HEIGHT;
			}
			else if(strmode.equals("fill_scene"))
			{
				mode = BACKGROUND_LAYER_MODE_FILL_SCENE;
			}
		}
		
		String stranchor = attrs.getAttributeValue(null, "anchor");
		if(stranchor != null)
		{
			if(stranchor.equals("left"))
			{
				initAnchorMode(BACKGROUND_LAYER_ANCHOR_LEFT);
			}
			else if(stranchor.equals("bottom"))
			{
				initAnchorMode(BACKGROUND_LAYER_ANCHOR_BOTTOM);
			}
			else if(stranchor.equals("lefttop"))
			{
				initAnchorMode(BACKGROUND_LAYER_ANCHOR_LEFTTOP);
			}
		}
		
		// Per-axis attributes fall back to the shared one, which falls back to 1 (false for
		// repeat), so scale 2 with scalex 3 gives scalex 3 and scaley 2.
		float scale = attrs.getAttributeFloatValue(null, "scale", 1F);
		this.scalex = attrs.getAttributeFloatValue(null, "scalex", scale);
		this.scaley = attrs.getAttributeFloatValue(null, "scaley", scale);
		
		boolean repeat = attrs.getAttributeBooleanValue(null, "repeat", false);
		this.repeatX = attrs.getAttributeBooleanValue(null, "repeatx", repeat);
		this.repeatY = attrs.getAttributeBooleanValue(null, "repeaty", repeat);
		
		image.red = attrs.getAttributeFloatValue(null, "red", 1F);
		image.green = attrs.getAttributeFloatValue(null, "green", 1F);
		image.blue = attrs.getAttributeFloatValue(null, "blue", 1F);
		image.alpha = attrs.getAttributeFloatValue(null, "alpha", 1F);
	}

	public BackgroundLayer(IContext context, Texture texture, int anchormode, float scalex, float scaley) {
		super(context);
		this.texture = texture;
		if(texture == null)
		{
			this.image = new StaticImageSprite(context);
		}
		else
		{
			this.image = new StaticImageSprite(context, texture);
		}
		initAnchorMode(anchormode);
		
		this.scalex = scalex;
		this.scaley = scaley;
	}

	public BackgroundLayer(IContext context, Texture texture, int anchormode) {
		this(context, texture, anchormode, 1.0f, 1.0f);
	}
	
	/**
	 * Anchors are fractions of size measured from the centre: -0.5 is the left or top side, 0.5
	 * the right or bottom side.
	 */
	public void setAnchor(float anchorx, float anchory, float parentanchorx, float parentanchory)
	{
		this.anchorx = anchorx;
		this.anchory = anchory;
		this.parentanchorx = parentanchorx;
		this.parentanchory = parentanchory;
	}
	
	public void setTexture(Texture texture) {
		this.texture = texture;
		image.setTexture(texture);
	}
	
	public int mode = BACKGROUND_LAYER_MODE_DEFAULT;
	protected boolean repeatX = false;
	protected boolean repeatY = false;
	protected float scalex;
	protected float scaley;
	
	/**
	 * Tile pitch in whole units, truncated from the scaled image size in onSceneSizeChanged and
	 * used as the step between repeated tiles.
	 */
	protected int psx, psy;
	protected StaticImageSprite image;
	protected float anchorx, anchory;
	protected float parentanchorx, parentanchory;
	protected Texture texture;
	
	public float sceneWidth;
	public float sceneHeight;
	
	@Override
	public void commit(RenderQueue rqm) {
		commitSprites(rqm);
	}
	
	@Override
	public void commitSprites(RenderQueue rqm) {
		// The camera position is scaled and offset per layer, e.g. a factor of 0.5 moves this
		// background half as far as the camera.
		Camera camera = logic_camera;
		int x0=0, x1=0, y0=0, y1=0;
		float cix = 0, ciy = 0;
		if(camera != null)
		{
			cix = camera.getX(camera_factoryx, camera_basex);
			ciy = camera.getY(camera_factoryy, camera_basey);
		}

		float surw = sceneWidth;
		float surh = sceneHeight;
		float ix = image.getX();
		float iy = image.getY();
		
		// Starting at the tile nearest the camera, x0 moves left while its tile's left edge is
		// still at or inside the view's left edge, and x1 moves right likewise, so the range
		// covers the view. E.g. psx 256, ix 0, cix 0, scene width 800: x0 stops at -2 and x1 at 2,
		// five tiles. Without repeat both stay 0 and one tile is drawn.
		if(repeatX)
		{
			x1 = Math.round(cix / psx);
			x0 = x1;
			while(psx*x0 + ix - psx/2 >= cix - surw/2)
				x0--;
			while(psx*x1 + ix + psx/2 <= surw/2 + cix)
				x1++;
		}
		if(repeatY)
		{
			y1 = Math.round(ciy / psy);
			y0 = y1;
			while(psy*y0 + iy - psy/2 >= ciy - surh/2)
				y0--;
			while(psy*y1 + iy + psy/2 <= surh/2 + ciy)
				y1++;
		}
		
		for(int x=x0;x<=x1;x++)
		{
			for(int y=y0;y<=y1;y++)
			{
				Sprite.SnapshotImpl s = Sprite.allocSnapshot();
				s.drawable = image.drawable;
				// Each tile is shifted back one unit per step from x0 (or y0), so neighbouring
				// tiles overlap by one unit.
				s.x = psx*x + ix - cix - (x - x0);
				s.y = psy*y + iy - ciy - (y - y0);
				s.sx = image.sx;
				s.sy = image.sy;
				s.red = image.red;
				s.alpha = image.alpha;
				s.blue = image.blue;
				s.green = image.green;
				rqm.add(s);
			}
		}
	}
	
	public void activeResources()
	{
		if(texture != null)
		{
			texture.active();
		}
	}
	
	/**
	 * Requires a texture; unlike activeResources it does not check for null.
	 */
	public void loadNeededResource(GLCommon gl)
	{
		texture.load(gl);
	}
	
	@Override
	public void onSceneSizeChanged(float width, float height) {
		super.onSceneSizeChanged(width, height);
		
		sceneWidth = width;
		sceneHeight = height;
		float imageWidth = 0;
		float imageHeight = 0;
		if(texture != null)
		{
			imageWidth = texture.getImageWidth();
			imageHeight = texture.getImageHeight();
		}
		// E.g. fill_width with a 400 by 200 image in an 800-wide scene gives sx 800 and sy 400,
		// keeping the aspect ratio; fill_scene stretches to the scene on both axes instead.
		switch(mode)
		{
		case BACKGROUND_LAYER_MODE_DEFAULT:
			image.sx = imageWidth;
			image.sy = imageHeight;
			break;
		case BACKGROUND_LAYER_MODE_FILL_WIDTH:
			image.sx = sceneWidth;
			image.sy = sceneWidth * imageHeight / imageWidth;
			break;
		case BACKGROUND_LAYER_MODE_FILL_HEIGHT:
			image.sx = sceneHeight * imageWidth / imageHeight;
			image.sy = sceneHeight;
			break;
		case BACKGROUND_LAYER_MODE_FILL_SCENE:
			image.sx = sceneWidth;
			image.sy = sceneHeight;
			break;
		}
		
		// Scale applies after the mode, so fill_scene with scalex 2 gives an image twice the scene
		// width.
		image.sx *= scalex;
		image.sy *= scaley;
		psx = (int)image.sx;
		psy = (int)image.sy;
		// Position is the scene's anchor point minus the image's. With the left anchor, scene
		// width 800 and image width 400: 800*-0.5 - 400*-0.5 = -200, so the image's left edge
		// lands at -400, the scene's left edge.
		image.setPosition(sceneWidth * parentanchorx - image.sx * anchorx, sceneHeight * parentanchory - image.sy * anchory);
	}
	
	protected void initAnchorMode(int anchor)
	{
		switch(anchor)
		{
		case BACKGROUND_LAYER_ANCHOR_CENTER:
			parentanchorx = 0f;
			parentanchory = 0f;
			anchorx = 0f;
			anchory = 0f;
			break;
		case BACKGROUND_LAYER_ANCHOR_LEFT:
			parentanchorx = -0.5f;
			parentanchory = 0f;
			anchorx = -0.5f;
			anchory = 0f;
			break;
		case BACKGROUND_LAYER_ANCHOR_BOTTOM:
			parentanchorx = 0f;
			parentanchory = 0.5f;
			anchorx = 0f;
			anchory = 0.5f;
			break;
		case BACKGROUND_LAYER_ANCHOR_LEFTTOP:
			parentanchorx = -0.5f;
			parentanchory = -0.5f;
			anchorx = -0.5f;
			anchory = -0.5f;
			break;
		}
	}

	/**
	 * Shifts this layer's camera base by the offset times the layer's camera factor, which
	 * commitSprites adds to the camera position it uses.
	 */
	public void moveCameraOfs(int dx, int dy) {
		camera_basex += dx * camera_factoryx;
		camera_basey += dy * camera_factoryy;
    }
}
