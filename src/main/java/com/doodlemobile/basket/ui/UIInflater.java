/*
 * Builds a view tree from an XML pull parser. inflate skips to the first start tag and creates the
 * root, then rInflate walks the rest depth-first, creating each child and filling its subtree
 * before adding it to its parent. Parser and I/O errors are rethrown as InflateException.
 */
package com.doodlemobile.basket.ui;

import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Makes a tree of views from an XML resource. A tag names the view's class:
 * the factory is asked first, else the tag is a class of this package.
 */
public class UIInflater {
	public interface Factory {
		/**
		 * @return the view for this tag, or null to let the inflater make it
		 */
		UIView onCreateView(String name, IContext context, AttributeSet attrs);
	}

	private IContext mContext;
	private Factory mFactory;

	public UIInflater(IContext context, Factory factory) {
		mContext = context;
		mFactory = factory;
	}

	public UIView inflate(XmlPullParser parser) {
		// One AttributeSet wraps the parser, so it shows the current tag; a view's constructor
		// must read its attributes while it runs.
		AttributeSet attrs = Xml.asAttributeSet(parser);
		try {
			int type;
			// Skips the prolog, comments and text before the root.
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
			}
			if (type != XmlPullParser.START_TAG)
				throw new InflateException(parser.getPositionDescription() + ": No start tag found!");

			UIView root = createView(parser, attrs);
			rInflate(parser, root, attrs);
			return root;
		} catch (XmlPullParserException e) {
			throw new InflateException(e);
		} catch (IOException e) {
			throw new InflateException(e);
		}
	}

	private void rInflate(XmlPullParser parser, UIView parent, AttributeSet attrs)
			throws XmlPullParserException, IOException {
		// The loop ends at the end tag at the parent's own depth; deeper end tags, such as a
		// child's, pass through.
		final int depth = parser.getDepth();
		while ((parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			UIView view = createView(parser, attrs);
			// Any element with children must become a UIViewGroup, or the cast fails.
			rInflate(parser, view, attrs);
			((UIViewGroup) parent).addView(view);
		}
	}

	private UIView createView(XmlPullParser parser, AttributeSet attrs) {
		String name = parser.getName();
		UIView view = null;
		if (mFactory != null)
			view = mFactory.onCreateView(name, mContext, attrs);
		if (view != null)
			return view;
		try {
			// A tag "Panel" resolves to com.doodlemobile.basket.ui.Panel, built with its
			// (IContext, AttributeSet) constructor.
			return (UIView) Class.forName(UIInflater.class.getPackage().getName() + "." + name)
					.getConstructor(IContext.class, AttributeSet.class).newInstance(mContext, attrs);
		} catch (ReflectiveOperationException e) {
			throw new InflateException(parser.getPositionDescription() + ": cannot make view " + name, e);
		}
	}
}
