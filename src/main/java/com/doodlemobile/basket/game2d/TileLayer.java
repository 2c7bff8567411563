/*
 * A layer that draws a tile map described in XML. Attributes give the tile size, the atlas columns
 * and rows, the map size, the repeat flags and the texture, and a `Data` child gives
 * comma-separated tile indices. The map is cut into pages of 30x25 tiles, each backed by a native
 * object: `load` builds them and `unload` frees them. `commitSprites` picks the pages near the
 * camera and queues one snapshot per page. As an `HWResource`, `active` registers the layer with
 * `HWResourceManager`, and `setUnloaded` passes device loss on to each live page.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.HWResource;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TileLayer extends Layer implements HWResource {
	/**
	 * A drawable for one native page. A `pObj` of 0 means there is no native object, either
	 * because the page has no tiles or because it was released. `release` and `finalize` both zero
	 * the handle after freeing it, so it is freed at most once.
	 */
	public class Page implements Drawable {

		long pObj;
		public Page(long pObj) {
			this.pObj = pObj;
		}

		protected final void finalize() {
			if (this.pObj != 0) {
				releaseNativeObject(pObj);
				pObj = 0;
			}
		}

		public void render(GLCommon gl, MatrixStack ms, Object ss) {
			if (this.pObj != 0)
				nativeRender(this.pObj, texture.getTextureId(), ms.getNativeObj());
		}

		public void release() {
			if (this.pObj != 0) {
				releaseNativeObject(this.pObj);
				pObj = 0;
			}
		}
	}

	/**
	 * Page size in tiles, not pixels.
	 */
	private final static int PAGE_WIDTH = 30;
	private final static int PAGE_HEIGHT = 25;
	private boolean loaded = false;
	private boolean bActived = false;
	int tile_width;
	int tile_height;
	int columns;
	int rows;
	int width;
	int height;
	public boolean repeatX;
	public boolean repeatY;
	/**
	 * Tile indices in row-major order, `width * height` long. -1 marks an empty cell.
	 */
	int[] data;
	/**
	 * Size of the page grid, in pages.
	 */
	int paget_width;
	int paget_height;
	Page page_table[];
	Texture texture;

	private static native long createNativeObject(float ttw, float tth,
			int columns, int rows, int tileWidth, int tileHeight,
			int pageWidth, int pageHeight, int[] buffer);

	private static native void releaseNativeObject(long pObj);

	private static native void nativeRender(long pObj, int textureId, long matrixObj);

	private static native void preparehwresource(long pObj);

	private static native void ondevicelost(long pObj);

	public TileLayer(IContext context, AttributeSet attrs) {
		super(context, attrs);
		
		tile_width = attrs.getAttributeIntValue(null, "tilew", 40);
		tile_height = attrs.getAttributeIntValue(null, "tileh", 40);
		columns = attrs.getAttributeIntValue(null, "columns", 20);
		rows = attrs.getAttributeIntValue(null, "rows", 12);
		width = attrs.getAttributeIntValue(null, "width", 20);
		height = attrs.getAttributeIntValue(null, "height", 12);
		repeatX = attrs.getAttributeBooleanValue(null, "repeatx", false);
		repeatY = attrs.getAttributeBooleanValue(null, "repeaty", false);
        // A size of zero passes this check; only negative sizes are rejected.
        if (width < 0 || height < 0)
        	throw new RuntimeException("Invalid width/height!");
        data = new int[width * height];
        // Rounds up; for example width 65 gives 64/30+1 = 3 pages. Width 0 gives -1/30+1 = 1,
        // because Java integer division truncates toward zero.
        paget_width = (width - 1) / PAGE_WIDTH + 1;
        paget_height = (height - 1) / PAGE_HEIGHT + 1;
        page_table = new Page[paget_width * paget_height];
        
        // A resource id of 0 means no texture. Without a texture, `commitSprites` queues nothing
        // and `load` builds no pages.
        int textureId = attrs.getAttributeResourceValue(null, "texture", 0);
        if (textureId != 0)
        	this.texture = Texture.loadResource(context, textureId);
	}
	
	public void commitSprites(RenderQueue rqm) {
		if (texture == null)
			return;
		Camera camera = this.logic_camera;
		int page_width = tile_width * PAGE_WIDTH;
		int page_height = tile_height * PAGE_HEIGHT;
		// The view spans half the scene size on each side of the camera. The lower bounds are
		// widened by one page so that a page that starts before the view but reaches into it is
		// kept.
		float boundx1 = scene.width * 0.5f;
		float boundx0 = -boundx1 - page_width;
		float boundy1 = scene.height * 0.5f;
		float boundy0 = -boundy1 - page_height;
	    float cameraIx = 0.0f;
		float cameraIy = 0.0f;
		if (camera != null){
		    cameraIx = camera.getX(this.camera_factoryx, this.camera_basex);
		    cameraIy = camera.getY(this.camera_factoryy, this.camera_basey);
		}
		// Index of the page nearest the camera; for example a camera x of 2500 with 40-pixel tiles
		// (1200-pixel pages) gives round(2.08) = 2.
		int centerx = Math.round(cameraIx / page_width);
		int centery = Math.round(cameraIy / page_height);
		
		if (!repeatX) {
			if (centerx < 0)
				centerx = 0;
			if (centerx >= paget_width)
				centerx = paget_width - 1;
		}
		
		if (!repeatY) {
			if (centery < 0)
				centery = 0;
			if (centery >= paget_height)
				centery = paget_height - 1;
		}
		
		// Walks left from the page before the center until a page falls below the bound, or,
		// without repeat, the index drops below 0. The increment afterwards steps back to the
		// first page kept.
		int startx = centerx - 1;
		while (true) {
			float x = startx * page_width - cameraIx;
			if (!repeatX && startx < 0)
				break;
			if (x < boundx0)
				break;
			startx--;
		}
		startx ++;
		
		// Walks right in the same way. `endx` is exclusive, so the drawn range is [startx, endx).
		int endx = centerx;
		while (true) {
			float x = endx * page_width - cameraIx;
			if (!repeatX && endx >= paget_width)
				break;
			if (x > boundx1)
				break;
			endx++;
		}
		
		int starty = centery - 1;
		while (true) {
			float y = starty * page_height - cameraIy;
			if (!repeatY && starty < 0)
				break;
			if (y < boundy0)
				break;
			starty--;
		}
		starty ++;
		
		int endy = centery;
		while (true) {
			float y = endy * page_height - cameraIy;
			if (!repeatY && endy >= paget_height)
				break;
			if (y > boundy1)
				break;
			endy++;
		}
		
		for (int x = startx; x < endx; x++) {
			for (int y = starty; y < endy; y++) {
				int xx = x, yy = y;
				// Wraps an index into the grid, also for negative values; for example -1 with 3
				// pages gives ((-1 % 3) + 3) % 3 = 2.
				if (repeatX)
					xx = ((xx % paget_width) + paget_width) % paget_width;
				if (repeatY)
					yy = ((yy % paget_height) + paget_height) % paget_height;
				int i = xx + paget_width * yy;
				int ix = x * page_width;
				int iy = y * page_height;
				float px = 0.0f, py = 0.0f;
				// The screen offset is truncated to whole pixels before it is stored as a float.
				ix = (int) (ix - cameraIx);
				iy = (int) (iy - cameraIy);
				px += ix;
				py += iy;
				Page p = page_table[i];
				// Entries stay null until `load` builds the pages. Empty pages are queued too, but
				// their `render` draws nothing.
				if (p != null) {
					Sprite.SnapshotImpl ss = Sprite.allocSnapshot();
					ss.init();
					ss.drawable = p;
					ss.x = px;
					ss.y = py;
					rqm.add(ss);
				}
			}
		}
	}	

	/**
	 * Nulls each entry after freeing it, so the next `initNativeObjects` rebuilds every page.
	 */
	private void releaseNativeObjects() {
		for (int i = 0; i < page_table.length; i++) {
			if (page_table[i] != null) {
				page_table[i].release();
				page_table[i] = null;
			}
		}
	}
	
	/**
	 * `ttw`/`tth` are one tile's share of the texture; for example a 40-pixel tile on a 512-pixel
	 * texture gives 0.078125. Only null entries are built, and the one buffer is refilled for each
	 * page. `preparehwresource` runs on every live page, including pages kept from before.
	 */
	private void initNativeObjects() {
		int[] buffer = new int[PAGE_WIDTH * PAGE_HEIGHT];
		float ttw = (float)tile_width / (float)texture.getTextureWidth();
		float tth = (float)tile_height / (float)texture.getTextureHeight();
		for (int paget_y = 0, paget_i = 0; paget_y < paget_height; paget_y++) {
			for (int paget_x = 0; paget_x < paget_width; paget_x++, paget_i++) {
				if (page_table[paget_i] == null) {
					int size = fetch_page_data(buffer, paget_x * PAGE_WIDTH, paget_y * PAGE_HEIGHT);
					if (size > 0)
					    page_table[paget_i] = new Page(createNativeObject(ttw,
							tth, columns, rows, tile_width, tile_height, PAGE_WIDTH, PAGE_HEIGHT, buffer));
					else
						page_table[paget_i] = new Page(0);
				}
				if (page_table[paget_i].pObj != 0)
					preparehwresource(page_table[paget_i].pObj);
			}
		}
	}

	/**
	 * Copies a 30x25 window starting at tile (basex, basey) row by row, writes -1 for cells
	 * outside the map, and returns how many cells are not -1. For example, with width 65 and basex
	 * 60, columns 0 to 4 are read and columns 5 to 29 become -1.
	 */
	private int fetch_page_data(int[] buffer, int basex, int basey) {
		int c = 0;
		for (int y = 0, i = 0, bi = 0; y < PAGE_HEIGHT; y++) {
			i = (y + basey) * this.width + basex;
			for (int x = 0; x < PAGE_WIDTH; x++, i++, bi++) {
				if (x + basex < this.width && y + basey < this.height)
				    buffer[bi] = this.data[i];
				else
					buffer[bi] = -1;
				if (buffer[bi] != -1)
					c++;
			}
		}		
		return c;
	}

	@Override
	public void activeResources() {
		if(texture != null)texture.active();
		this.active();
	}
	
	/**
	 * The texture is loaded first, then this layer's pages.
	 */
	@Override
	public void loadNeededResource(GLCommon gl) {
		if(texture != null)
			texture.load(gl);
		this.load(gl);
	}

	@Override
	public void commit(RenderQueue rqm) {
		commitSprites(rqm);
	}

	/**
	 * Scans the children of the current element until its end tag or the end of the document. Only
	 * `Data` elements at the next depth are read.
	 */
	@Override
	protected void rInflate(XmlPullParser parser, IContext context, AttributeSet attrs)
			throws IOException, XmlPullParserException {
	    int depth = parser.getDepth();
	    while (true) {
	        int type = parser.next();
	        if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth) {
                return;
            } else if (type == XmlPullParser.END_DOCUMENT) {
                return;
            } else if (type == XmlPullParser.START_TAG &&
            		parser.getDepth() <= depth + 1 && parser.getName().equals("Data")) {
            	fetchData(parser);
            }
	    }
	}

	/**
	 * Reads only the first text event. The count must equal `width * height`; for example a 3x2
	 * map needs 6 values. Entries must have no spaces around them, or `Integer.valueOf` throws
	 * `NumberFormatException`.
	 */
	private void fetchData(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = parser.getDepth();
	    while (true) {
	        int type = parser.next();
	        if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth) {
	        	break;
            } else if (type == XmlPullParser.END_DOCUMENT) {
                return;
            } else if (type == XmlPullParser.TEXT) {
            	String text = parser.getText().trim();
            	String[] array = text.split(",");
            	if (array.length != data.length) {
            		throw new RuntimeException("Data length ");
            	}
            	for (int i = 0; i < array.length; i++) {
            		this.data[i] = Integer.valueOf(array[i]);
            	}
            	break;
            
            }
	    }
	}

	public int getTileWidth() {
		return tile_width;
	}

	public int getTileHeight() {
		return tile_height;
	}
	
	/**
	 * With repeat on, a coordinate wraps; for example x = -1 with width 20 gives 19. Otherwise an
	 * out-of-range cell returns -1.
	 */
	public int getTileValue(int x, int y) {
		if (repeatX)
			x = ((x % width) + width) % width;
		if (repeatY)
			y = ((y % height) + height) % height;
		if (x < 0 || x >= width || y < 0 || y >= height)
			return -1;
		return this.data[width * y + x];
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Pages stay in the table, so the next `load` calls `preparehwresource` on them again instead
	 * of rebuilding them.
	 */
	@Override
	public void setUnloaded() {
		loaded = false;
		for (Page page : page_table) {
			if (page != null && page.pObj != 0)
				ondevicelost(page.pObj);
		}
	}

	@Override
	public boolean isActived() {
		return bActived;
	}

	/**
	 * Registers only on the first call, until `onDeactive` clears the flag.
	 */
	@Override
	public void active() {
		if(!bActived){
			bActived = true;
			HWResourceManager.activeResource(this);
		}
	}

	@Override
	public void onDeactive() {
		bActived = false;
	}

	/**
	 * Marks the layer loaded and registers it even when there is no texture and so no pages were
	 * built.
	 */
	@Override
	public void load(GLCommon gl) {
		if (texture != null)
			initNativeObjects();
		loaded = true;
		HWResourceManager.registerLoadedResource(this);
	}
	
	@Override
	public void unload(GLCommon gl) {
		loaded = false;
		releaseNativeObjects();
	}

	/**
	 * The layer has no software-side resources: it always reports them as loaded, and loading and
	 * unloading do nothing.
	 */
	@Override
	public boolean isSoftwareLoaded() {
		return true;
	}

	@Override
	public void loadSoftwareResource() {
		
	}

	@Override
	public void unloadSoftwareResource() {
		
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

}
