/*
 * Builds a TrailerSet from XML. The first element becomes the set, each element named trailer in
 * any case becomes a Trailer, and every element inside a trailer becomes a controller chosen by
 * its exact tag name. An optional Factory is asked first at each step, and a null answer falls
 * back to the built-in types. Parser and IO errors are rethrown as InflateException with the
 * original as cause.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TrailerInflater {

	private Factory mFactory = null;
	private IContext mContext;

	/**
	 * 构造函数
	 */

	public TrailerInflater(IContext context) {
		this.mContext = context;
	}

	public TrailerInflater(IContext context, Factory factory) {
		mContext = context;
		mFactory = factory;
	}

	public TrailerSet inflate(XmlPullParser parser) {

		// The attribute view follows the parser, so each create call reads the attributes of the
		// element the parser is on at that moment.
		AttributeSet attrs = Xml.asAttributeSet(parser);

		try {
			int type;

			// Skips any events before the first element; a document without one throws below.
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT)
				;

			if (type != XmlPullParser.START_TAG) {
				throw new InflateException(parser.getPositionDescription()
						+ ": No start tag found!");
			}

			String name = parser.getName();

			TrailerSet result = createTrailerSetFromTag(name, attrs);
			rInflate(parser, result, attrs);

			return result;
		} catch (XmlPullParserException e) {

			InflateException ex = new InflateException(e.getMessage());
			ex.initCause(e);
			throw ex;
		} catch (IOException e) {
			InflateException ex = new InflateException(parser
					.getPositionDescription()
					+ ": " + e.getMessage());
			ex.initCause(e);
			throw ex;
		}

	}

	protected void rInflate(XmlPullParser parser, TrailerSet result,
			AttributeSet attrs) throws XmlPullParserException, IOException {
		final int depth = parser.getDepth();

		// Runs until the end tag closing the element at this depth or the end of the document;
		// other elements are passed over but their children are still visited, so a trailer nested
		// deeper is still found.
		while (((parser.next() != XmlPullParser.END_TAG) || parser.getDepth() > depth)
				&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {

			// 忽略xml TEXT tags
			if (parser.getEventType() != XmlPullParser.START_TAG) {

				continue;
			}

			String name = parser.getName();

			if (name.compareToIgnoreCase("trailer") == 0) {
				Trailer ret = createTrailer(name, attrs);
				// Consumes up to the trailer's own end tag, so its controllers are never seen by
				// this loop.
				rInflate(parser, ret, attrs);
				result.trailers.add(ret);
			}

		}

		result.trailers.trimToSize();

	}

	protected void rInflate(XmlPullParser parser, Trailer result,
			AttributeSet attrs) throws XmlPullParserException, IOException {
		final int depth = parser.getDepth();

		while (((parser.next() != XmlPullParser.END_TAG) || parser.getDepth() > depth)
				&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {

			// 忽略xml TEXT tags
			if (parser.getEventType() != XmlPullParser.START_TAG) {

				continue;
			}

			String name = parser.getName();

			// Every element here becomes a controller, including ones nested inside another
			// controller, since the base rInflate reads nothing; an unknown name throws.
			TrailerController ret = createTrailerController(name, attrs);
			ret.rInflate(parser, attrs);
			result.controls.add(ret);

		}

		result.controls.trimToSize();

	}

	private TrailerController createTrailerController(String name,
			AttributeSet attrs) {
		TrailerController ret = null;

		if (mFactory != null) {
			ret = mFactory.onCreateTrailerController(name,
					mContext, attrs);
		}

		if (ret == null) {
			if (name.equals("Movement")) {
				ret = new TweenMovement(mContext, attrs);
			} else if (name.equals("SetVisible")) {
				ret = new TriggerSetVisible(mContext, attrs);
			} else if (name.equals("ChangeAction")) {
				ret = new TriggerChangeAction(mContext, attrs);
			} else if (name.equals("Scale")) {
				ret = new TweenScale(mContext, attrs);
			} else if (name.equals("Color")) {
				ret = new TweenColor(mContext, attrs);
			} else if (name.equals("Shake")) {
				ret = new TweenShake(mContext, attrs);
			} else if (name.equals("Rotate")) {
				ret = new TweenRotation(mContext, attrs);
			} else {
				throw new InflateException("Cannot find trailer controller "
						+ name);
			}
		}

		return ret;

	}

	protected Trailer createTrailer(String name, AttributeSet attrs) {
		Trailer ret = null;

		if (mFactory != null) {
			ret = mFactory.onCreateTrailer(name, mContext, attrs);
		}

		if (ret == null) {

			ret = new Trailer(mContext, attrs);

		}

		return ret;

	}

	protected TrailerSet createTrailerSetFromTag(String name, AttributeSet attrs) {
		TrailerSet ret = null;

		if (mFactory != null) {
			ret = mFactory.onCreateTrailerSet(name, mContext, attrs);
		}

		if (ret == null) {

			ret = new TrailerSet(mContext, attrs);

		}

		return ret;

	}

	/**
	 * Each method may return null to let the inflater build its default object.
	 */
	public interface Factory {

		TrailerSet onCreateTrailerSet(String name, IContext context,
				AttributeSet attrs);

		Trailer onCreateTrailer(String name, IContext context,
				AttributeSet attrs);

		TrailerController onCreateTrailerController(String name,
				IContext context, AttributeSet attrs);
	}

}
