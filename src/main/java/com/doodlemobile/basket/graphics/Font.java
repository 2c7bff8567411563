/*
 * Draws bitmap-font text from glyph rectangles in a single texture, with layout read from an XML
 * resource. loadResource checks the context cache, then inflate builds a Font from a root "Font"
 * tag and rInflate fills the per-glyph table from its "Modules" child. A State, made by
 * createState, lays a string out into native vertex and texture-coordinate buffers, centred on the
 * origin, and render draws them with that texture. The width and height helpers run the same glyph
 * lookup, so a State can centre its text before writing it.
 */
package com.doodlemobile.basket.graphics;

import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Font {
	/**
	 * Glyph alphabet: a character's index in this string selects its 8-int block in modules, and
	 * characters not in it are skipped when laying out.
	 */
	String chars;
	Texture texture;

	float scale = 1.0f;

	// 8 ints per character: x, y, w, h, ml, mr, mt, mb
	int[] modules;

	static {
		// Sits in the static initializer, so it runs before any State can reach the native render
		// call.
		Util.EnsureJNI();
	}

	/**
	 * Inner class: it reads the enclosing Font's texture, chars, modules and scale, so layout
	 * follows whatever the Font holds at call time.
	 */
	public class State implements Drawable {
		NativeBuffer vertexBuffer, texcoordBuffer;

		float width = 0, height = 0;
		int len;
		int maxlen;

		State(int maxlen) {
			this.len = 0;
			this.maxlen = maxlen;
			// Each glyph is one quad of 4 vertices × 2 floats × 4 bytes, 32 bytes in all; texture
			// coordinates need the same room.
			vertexBuffer = NativeBuffer.alloc(maxlen * 4 * 4 * 2);
			texcoordBuffer = NativeBuffer.alloc(maxlen * 4 * 4 * 2);
		}

		public void setText(CharSequence text) {
			writeTextBuffer(text, vertexBuffer, texcoordBuffer);
		}

		public void setMultilineText(CharSequence text, float width, float line_height) {
			writeMultiLineTextBuffer(text, vertexBuffer, texcoordBuffer, width, line_height);
		}

		/**
		 * Passes opaque white (1, 1, 1, 1) as the colour; len is the number of quads to draw.
		 */
		public void render(GLCommon gl, MatrixStack ms, Object user_data) {
			Util.nativeRenderRects(
					ms.getNativeObj(),
					vertexBuffer.getNativePointer(),
					texcoordBuffer.getNativePointer(),
					texture.getTextureId(), len, 1, 1, 1, 1);
		}

		public void render(GLCommon gl, MatrixStack ms, Object user_data,
				float r, float g, float b, float a) {
			Util.nativeRenderRects(
					ms.getNativeObj(),
					vertexBuffer.getNativePointer(),
					texcoordBuffer.getNativePointer(),
					texture.getTextureId(), len, r, g, b, a);
		}

		/**
		 * Lines wrap when the scaled width would pass width_limit, and they also break on '\n'.
		 * Text is centred vertically, but each line starts at x = 0.
		 */
		public void writeMultiLineTextBuffer(
				CharSequence text, 
				NativeBuffer vertexBuffer, 
				NativeBuffer texcoordBuffer,
				float width_limit,
				float line_height) {

			float x = 0;
			// Starts at minus half the block height, in unscaled units, so the block is centred on
			// y = 0.
			float y = -Font.this.getMultilineTextHeight(text, width_limit, line_height) / scale / 2.0f;

			// Text past maxlen is cut off, so the buffers never overflow.
			len = Math.min(text.length(), maxlen);
			int count = 0;
			int emptychar = 0;

			float px = 1.0f / texture.width;
			float py = 1.0f / texture.height;

			width = 0;
			for (int i = 0; i < len; ++i) {
				char ch = text.charAt(i);
				int index = chars.indexOf(ch);
				if (index < 0) {
					if(ch == '\n'){
						y += line_height;
						width = Math.max(width, x);
						x = 0;
					}
					++emptychar;
				} else {
					// Moves from the character index to its 8-int block: x, y, w, h, ml, mr, mt.
					index *= 8;

					int fx = modules[index++];
					int fy = modules[index++];

					int fw = modules[index++];
					int fh = modules[index++];

					int ml = modules[index++],
					mr = modules[index++];
					int mt = modules[index++];
					
					// The check runs before the glyph is placed, so a glyph that would cross the
					// limit moves to a new line.
					if((x + ml + fw + mr) * scale > width_limit){
						y += line_height;
						width = Math.max(width, x);
						x = 0;
					}
					
					x += ml;
					vertexBuffer.writeRect2D(
							count, x * scale, (y + mt) * scale, (fw + x) * scale, (y + mt + fh) * scale);
					x += fw;

					texcoordBuffer.writeRect2D(
							count, fx * px, fy * py, (fx + fw) * px, (fy + fh) * py);

					x += mr;

					// writeRect2D offsets count in floats: 8 per quad.
					count += 8;

					height = Math.max(height, fh);
				}
			}
			width = Math.max(width, x);
			width *= scale;
			
			// Counts the last line, which has no '\n' or wrap of its own.
			if(len != 0)
				y += line_height;
			
			// y ran from minus half the height to half the height
			height = 2 * y * scale;
			// Skipped characters wrote no quad, so len becomes the quad count that render passes
			// on.
			len -= emptychar;
		}

		public void writeTextBuffer(CharSequence text, 
				NativeBuffer vertexBuffer, 
				NativeBuffer texcoordBuffer) {
			// Starts at minus half the text width, in unscaled units, so the line is centred
			// horizontally. For example, two glyphs with w = 10, ml = mr = 1 and scale 2 have a
			// width of 48, so x starts at -12.
			float x = -Font.this.getTextWidth(text) / scale / 2.0f;
			float yoffset = -Font.this.getTextHeight(text) / scale / 2.0f;

			// Clamped to maxlen, as in the multiline case.
			len = Math.min(text.length(), maxlen);
			int count = 0;
			int emptychar = 0;

			float px = 1.0f / texture.width;
			float py = 1.0f / texture.height;

			height = 0;
			for (int i = 0; i < len; ++i) {
				char ch = text.charAt(i);
				int index = chars.indexOf(ch);
				if (index < 0) ++emptychar;
				else {
					index *= 8;

					int fx = modules[index++];
					int fy = modules[index++];

					int fw = modules[index++];
					int fh = modules[index++];

					int ml = modules[index++],
					mr = modules[index++];
					int mt = modules[index++];
					x += ml;
					vertexBuffer.writeRect2D(
							count, x * scale, (yoffset + mt) * scale, (fw + x) * scale, (yoffset + fh + mt) * scale);
					x += fw;

					texcoordBuffer.writeRect2D(
							count, fx * px, fy * py, (fx + fw) * px, (fy + fh) * py);

					x += mr;

					count += 8;

					// Only the glyph height h counts here, not mt or mb, unlike getTextHeight.
					height = Math.max(height, fh);
				}
			}
			width = x * scale;
			height *= scale;
			len -= emptychar;
		}
	}

	public State createState(int maxlen) {
		return new State(maxlen);
	}
	
	/**
	 * The "string" attribute gives the alphabet, with a missing value giving an empty one. The
	 * glyph table is sized from it, and scale defaults to 1.
	 */
	public Font(IContext context, AttributeSet attrs) {
		chars = attrs.getAttributeValue(null, "string");

		if (chars == null)
			chars = new String();

		modules = new int[chars.length() * 8];

		// A resource id of 0 means no "texture" attribute, so texture is left unset.
		int texture_res = attrs.getAttributeResourceValue(null, "texture", 0);
		if (texture_res != 0)
			texture = Texture.loadResource(context, texture_res);

		scale = attrs.getAttributeFloatValue(null, "scale", 1.0f);
	}

	/**
	 * Reads child tags until the end tag that matches the current depth. Modules blocks fill the
	 * glyph table and any other subtree is skipped whole.
	 */
	protected void rInflate(IContext context, XmlPullParser parser, AttributeSet attrs) {
		final int depth = parser.getDepth();

		try {
			int type;
			while (((type = parser.next()) != XmlPullParser.END_TAG || parser
					.getDepth() > depth)
					&& type != XmlPullParser.END_DOCUMENT) {

				if (type != XmlPullParser.START_TAG)
					continue;

				final String name = parser.getName();
				if ("Modules".equals(name)) {
					parseModules(parser, this, attrs);
				} else {
					ignoreTag(parser);
				}
			}
		} catch (IOException e) {
			throw new InflateException(e);
		} catch (XmlPullParserException e) {
			throw new InflateException(e);
		}
	}

	/**
	 * Consumes the rest of the current element, nested children included, up to its matching end
	 * tag.
	 */
	protected static void ignoreTag(XmlPullParser parser) throws IOException,
	XmlPullParserException {
		final int depth = parser.getDepth();
		int type;
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser
				.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
		}
	}

	/**
	 * attrs wraps the parser itself, so each read gets the attributes of the Module tag it is on.
	 */
	private static void parseModules(XmlPullParser parser, Font font,
			AttributeSet attrs) throws IOException, XmlPullParserException {
		final int depth = parser.getDepth();
		int type;

		int i = 0;
		// Blocks for characters with no Module tag stay at -1.
		Arrays.fill(font.modules, -1);

		while (((type = parser.next()) != XmlPullParser.END_TAG || parser
				.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG)
				continue;

			final String name = parser.getName();
			if ("Module".equals(name)) {
				// A missing attribute reads as 0.
				int h = attrs.getAttributeIntValue(null, "h", 0);
				int w = attrs.getAttributeIntValue(null, "w", 0);

				int x = attrs.getAttributeIntValue(null, "x", 0);
				int y = attrs.getAttributeIntValue(null, "y", 0);

				int ml = attrs.getAttributeIntValue(null, "ml", 0);
				int mr = attrs.getAttributeIntValue(null, "mr", 0);
				int mt = attrs.getAttributeIntValue(null, "mt", 0);
				int mb = attrs.getAttributeIntValue(null, "mb", 0);

				font.modules[i++] = x;
				font.modules[i++] = y;

				font.modules[i++] = w;
				font.modules[i++] = h;

				font.modules[i++] = ml;
				font.modules[i++] = mr;

				font.modules[i++] = mt;
				font.modules[i++] = mb;
			} else {
				ignoreTag(parser);
			}
		}
	}

	/**
	 * Sums w + ml + mr for each known glyph, then applies scale. Unknown characters add nothing.
	 */
	public float getTextWidth(CharSequence text) {
		float width = 0;
		int len = text.length();
		for (int i = 0; i < len; ++i) {
			char ch = text.charAt(i);
			int index = chars.indexOf(ch);
			if (index < 0)
				continue;

			int fw = modules[index * 8 + 2];
			int ml = modules[index * 8 + 4];
			int mr = modules[index * 8 + 5];
			width += fw + ml + mr;
		}

		return width * scale;
	}

	/**
	 * The tallest of h + mt + mb over the known glyphs, scaled.
	 */
	public float getTextHeight(CharSequence text) {
		float height = 0;
		int len = text.length();

		for (int i = 0; i < len; ++i) {
			int index = chars.indexOf(text.charAt(i));
			if (index < 0)
				continue;
			// the height is the maximum over all characters

			height = Math.max(height, modules[index * 8 + 3]
					+ modules[index * 8 + 6] + modules[index * 8 + 7]
					);
		}
		return height * scale;
	}

	/**
	 * Counts lines with the same wrap rule as writeMultiLineTextBuffer. For example, "ab\ncd" with
	 * no wrapping gives 2 × line_height × scale.
	 */
	public float getMultilineTextHeight(CharSequence text, float width_limit, float line_height) {
		float width = 0;
		float height = 0;
		int len = text.length();

		for (int i = 0; i < len; ++i) {
			char ch = text.charAt(i);
			int index = chars.indexOf(ch);
			if (index < 0){
				if(ch == '\n'){
					height += line_height;
					width = 0;
				}
				continue;
			}
			
			index *= 8;

			int fw = modules[index + 2];

			// the left and right spaces of a character count toward the line width
			int ml = modules[index + 4];
			int mr = modules[index + 5];

			// Wraps before this glyph if adding it would pass the limit.
			if((width + ml+ fw + mr) * scale > width_limit){
				width = 0;
				height += line_height;
			}
			
			width += ml;
			width += fw;
			width += mr;
		}

		// An empty string has height 0; otherwise the last line is counted.
		if(len != 0)
			height += line_height;
		return height * scale;
	}

	public void loadNeededResources(GLCommon gl) {
		texture.load(gl);
	}

	public void activeResources() {
		texture.active();
	}

	/**
	 * Returns null when the root tag is not "Font". Parser and I/O errors come out as
	 * InflateException with the cause attached.
	 */
	public static Font inflate(IContext context, XmlPullParser parser) 
	{
		AttributeSet attrs = Xml.asAttributeSet(parser);

		Font rest = null;

		try {
			// Look for the root node.
			int type;
			// Skips the prolog and text until the first tag.
			while ((type = parser.next()) != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_DOCUMENT) {
				// Empty loop
			}

			if (type != XmlPullParser.START_TAG) 
			{
				throw new InflateException(parser.getPositionDescription()
						+ ": No start tag found!");
			}

			final String name = parser.getName();
			// The parser is now on the root tag, so attrs gives the root's attributes to the
			// constructor.
			rest = createFont(context, name, attrs);
			if (rest != null) {
				rest.rInflate(context, parser, attrs);
			}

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

		return rest;
	}

	private static Font createFont(IContext context, String name, AttributeSet attrs)
	throws InflateException {
		if (name.equals("Font"))
			return new Font(context, attrs);
		return null;
	}

	/**
	 * Loads the font, using the context's resource cache.
	 */
	public static Font loadResource(IContext context, int resid) {
		// Returns the cached instance, so one Font object is shared by every load of the same id.
		Font t = (Font) context.getCachedResource(resid);
		if (t == null){
			XmlResourceParser parser = context.getXmlResource(resid);
			try {
				t = inflate(context, parser);
			} finally {
				// The parser is closed even if inflate throws, and nothing is cached then.
				parser.close();
			}
			context.cacheResource(resid, t);
		}
		return t;
	}
}
