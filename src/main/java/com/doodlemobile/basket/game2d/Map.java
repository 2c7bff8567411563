/*
 * Builds a map's layer list from the direct child elements of the map's XML tag. Each child tag
 * becomes a layer, chosen first by an optional factory and otherwise by one of three built-in tag
 * names. The layer then reads its own nested content. The layers collect in one static buffer that
 * every Map shares and are copied out to an array of exact size. After that the map passes
 * resource loading on to each layer and can look up layers by id.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Map {
	
	private static final int ARRAY_INITIAL_CAPACITY = 32;
	private static final int ARRAY_CAPACITY_INCREMENT = 32;
	/**
	 * Static, so any two inflations running at once would overwrite each other's entries. It is
	 * emptied after each use so that no layers are held on to.
	 */
	private static Layer[] layerbuffer = new Layer[ARRAY_INITIAL_CAPACITY];
	
	protected Layer[] layers;


	public Map(IContext mContext, AttributeSet attrs) {
	}
	
	protected void rInflate(MapInflater.Factory factory, IContext context, XmlPullParser parser,
            AttributeSet attrs) throws IOException, XmlPullParserException {
		final int depth = parser.getDepth();
		int buffersize = 0;
		int type;

		// The loop ends at the end tag that matches the map element, found by depth, or at the end
		// of the document.
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser
				.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			// Only direct children become layers, and deeper tags are skipped here.
			if (parser.getDepth() > depth + 1) {
				continue;
			}

			final String name = parser.getName();

            final Layer layer = createLayer(factory, name, parser, context, attrs);
            layer.rInflate(parser, context, attrs);
            
            // The buffer grows by 32 each time. With 32 slots full, the 33rd layer grows it to 64.
            if(buffersize >= layerbuffer.length) {
            	layerbuffer = Util.copyOf(layerbuffer, buffersize + ARRAY_CAPACITY_INCREMENT);
            }
            
            layerbuffer[buffersize++] = layer;
		}

		// The copy is trimmed to the number of layers parsed, so a map with no children gets an
		// empty array.
		layers = Util.copyOf(layerbuffer, buffersize);
		Arrays.fill(layerbuffer, null);
	}
	
	protected Layer createLayer(MapInflater.Factory factory, String name, XmlPullParser parser, IContext context,
			AttributeSet attrs) {
		Layer layer;
		// The factory may return null to fall back to the built-in names.
		if (factory != null) {
			layer = factory
					.onCreateLayer(name, context, attrs);
			if(layer != null) {
				return layer;
			}
		}
		
		layer = createLayer(name, parser, context, attrs);
		
		return layer;
	}
	
	protected Layer createLayer(String name, XmlPullParser parser, IContext context,
			AttributeSet attrs) {
		Layer layer;
		if (name.equals("BackgroundLayer")) {
			layer = new BackgroundLayer(context, attrs);
		} else if (name.equals("DynamicLayer")) {
			layer = new DynamicLayer(context, attrs);
		} else if (name.equals("TileLayer")) {
			layer = new TileLayer(context, attrs);
		} else {
			// An unknown tag aborts the inflation and reports the parser position.
			throw new InflateException(parser.getPositionDescription()
					+ ": Cannot find layer class "
					+ name);
		}
		
		return layer;
	}
	
	public Layer[] getLayers() {
		return layers;
	}
	
	public void activeResources() {
		for(int i = 0; i < layers.length; ++i) {
			layers[i].activeResources();
		}
	}
	
	public void loadNeededResource(GLCommon gl) {
		for(int i = 0; i < layers.length; ++i) {
			layers[i].loadNeededResource(gl);
		}
	}
	
	/**
	 * Returns the first layer whose id matches, or null if none does. Layers without an id all
	 * share NO_ID.
	 */
	public Layer findLayerById(int id) {
		for(int i = 0; i < layers.length; ++i) {
			if(layers[i].id == id)
				return layers[i];
		}
		return null;
	}
}
