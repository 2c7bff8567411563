/*
 * Turns an XML pull parser stream into a Map. It skips to the first start tag, makes the map from
 * that tag through an optional factory or the built-in "Map" name, and then lets the map inflate
 * its own child layers with the same factory. Parser and I/O errors come back as InflateException
 * with the original error kept as the cause.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MapInflater {
	private Factory mFactory = null;
	protected final IContext mContext;

	/**
	 * Either method may return null, and the inflater then falls back to its built-in tag
	 * handling.
	 */
	public interface Factory {
		public Map onCreateMap(String name, IContext mContext,
				AttributeSet attrs);
		public Layer onCreateLayer(String name, IContext mContext,
				AttributeSet attrs);
	}

	public MapInflater(IContext context) {
		this.mContext = context;
	}

	public MapInflater(IContext context, Factory factory) {
		this.mContext = context;
		this.mFactory = factory;
	}

	public void setFactory(Factory factory) {
		this.mFactory = factory;
	}

	public Map inflate(XmlPullParser parser) {
		// The attribute view follows the parser, so it shows the attributes of whichever tag the
		// parser is on when a constructor reads it.
		final AttributeSet attrs = Xml.asAttributeSet(parser);
		Map result = null;
		try {
			// Look for the root node.
			int type;
			// Skips leading content such as the document start or text until the first element.
			while ((type = parser.next()) != XmlPullParser.START_TAG &&
					type != XmlPullParser.END_DOCUMENT) {
				// Empty loop
			}
			
			if (type != XmlPullParser.START_TAG) {
				throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
			}

			final String name = parser.getName();

			result = createMapFromTag(name, parser, attrs);
			result.rInflate(mFactory, mContext, parser, attrs);
		} catch (XmlPullParserException e) {
			// Only the parser's message is used here, while I/O errors also get the position
			// description.
			final InflateException ie = new InflateException(e.getMessage());
			ie.initCause(e);
			throw ie;
		} catch (IOException e) {
			final InflateException ie = new InflateException(
					parser.getPositionDescription() + ": " + e.getMessage());
			ie.initCause(e);
			throw ie;
		}
		return result;
	}

	protected Map createMapFromTag(String name,
			XmlPullParser parser, AttributeSet attrs) {
		Map map;
		if (mFactory != null) {
			map = mFactory.onCreateMap(name, mContext, attrs);
			if (map != null)
				return map;
		}
		if (name.equals("Map")) {
			map = new Map(mContext, attrs);
		} else {
			throw new InflateException(parser.getPositionDescription()
					+ ": Cannot find map class." + name);
		}
		
		return map;
	}
}
