package com.doodlemobile.basket.graphics;

import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Frames and actions read from an animation XML resource. Each user plays it
 * through its own State.
 */
public abstract class Animation {
	public interface State {
		void tick(long timeSpan);

		/**
		 * @param actionResId the action's id, -1 for none
		 */
		void changeAction(int actionResId);

		// parameter 0: action, 1: speed in thousandths
		void setParam(int id, int value);

		int getParam(int id);

		/**
		 * @return the frame to draw, -1 for none
		 */
		int getFrameId();

		int getAction();
	}

	public abstract State createState();

	/**
	 * Method executing in render thread.
	 */
	public abstract void render(GLCommon gl, MatrixStack ms, int frameId);

	public abstract void render(GLCommon gl, MatrixStack ms, int frameId,
			float red, float green, float blue, float alpha);

	/**
	 * Method executing in render thread.
	 */
	public abstract void loadNeededResource(GLCommon gl);

	public abstract void activeResources();

	protected abstract void rInflate(IContext context, XmlPullParser parser, AttributeSet attrs);

	private static Animation inflate(IContext context, XmlPullParser parser) {
		AttributeSet attrs = Xml.asAttributeSet(parser);
		try {
			int type;
			// Skips the prolog, whitespace and comments before the root element; reaching the end
			// of the document without one throws.
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
			}
			if (type != XmlPullParser.START_TAG)
				throw new InflateException(parser.getPositionDescription() + ": No start tag found!");

			// The root element's name picks the subclass, and the same attribute set serves both
			// construction and rInflate.
			Animation rest = createAnimation(context, parser.getName(), attrs);
			rest.rInflate(context, parser, attrs);
			return rest;
		} catch (XmlPullParserException e) {
			// Parser and I/O failures both reach the caller as the unchecked InflateException.
			throw new InflateException(e);
		} catch (IOException e) {
			throw new InflateException(e);
		}
	}

	/**
	 * Only these two root names are known; any other throws.
	 */
	private static Animation createAnimation(IContext context, String name, AttributeSet attrs) {
		if (name.equals("DTileAnimation"))
			return new DTileAnimation(context, attrs);
		if (name.equals("DGTileAnimation"))
			return new DGTileAnimation(context, attrs);
		throw new InflateException("unknown animation " + name);
	}

	/**
	 * Loads the animation, using the context's resource cache.
	 */
	public static Animation loadResource(IContext context, int resid) {
		// A cache hit returns the same shared instance, so playback position must live in a State
		// from createState, never in the Animation.
		Animation t = (Animation) context.getCachedResource(resid);
		if (t == null) {
			XmlResourceParser parser = context.getXmlResource(resid);
			try {
				t = inflate(context, parser);
			} finally {
				// The parser is closed even when inflate throws; then nothing is cached, so the
				// next load parses again.
				parser.close();
			}
			context.cacheResource(resid, t);
		}
		return t;
	}
}
