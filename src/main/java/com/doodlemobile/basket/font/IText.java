/*
 * Lays out a string as textured glyph rectangles for a bitmap font and hands them to a native rect
 * renderer. Setters only record settings and raise changed. The next render, getTextWidth or
 * getTextHeight call runs updateBuffer, which first measures every line and then writes one screen
 * rectangle and one texture rectangle per visible character. The whole block is centred on the
 * origin, and a given width turns on wrapping.
 */
package com.doodlemobile.basket.font;

import com.doodlemobile.basket.graphics.Drawable;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.opengl.NativeBuffer;
import com.doodlemobile.basket.util.Util;

public class IText implements Drawable {
	public enum Alignment {
		LEFT, CENTER, RIGHT
	}

	public String text;
	public IFont font;
	private float width;
	private int textSize;
	private boolean bold, italic;
	private boolean mSingleLine = false;

	public NativeBuffer vertexBuffer;
	public NativeBuffer texturecoordBuffer;
	public int indexCount;
	private float[] widths;
	private int lineCount;
	private float maxWidth, maxHeight;
	
	private Alignment mAlignmentType = Alignment.CENTER; 
	/**
	 * Set by the constructors that take a width and by setWidth; when false, nothing wraps and
	 * alignment uses the widest line instead of width.
	 */
	private boolean hasWidthLimit = false;

	public IText(IFont font) {
		this("", font, Alignment.CENTER);
	}

	public IText(String text, IFont font) {
		this(text, font, Alignment.CENTER);
	}
	
	public IText(String text, IFont font, float width) {
		this(text, font, width, Alignment.CENTER);
	}

	public IText(String text, IFont font, Alignment align) {
		this(text, font, align, false);
	}

	public IText(String text, IFont font, float width, Alignment align) {
		this(text, font, width, align, false);
	}

	public IText(String text, IFont font, Alignment align, boolean singleLine) {
		this.text = text;
		this.font = font;
		this.mAlignmentType = align;
		this.mSingleLine = singleLine;
		this.textSize = font.textSize;
		this.bold = font.isBold;
		this.italic = font.isItalic;
		this.hasWidthLimit = false;
		prepareLetters();
		this.changed = true;
	}

	public IText(String text, IFont font, float width, Alignment align, boolean singleLine) {
		this.text = text;
		this.font = font;
		this.width = width;
		this.mAlignmentType = align;
		this.mSingleLine = singleLine;
		this.textSize = font.textSize;
		this.bold = font.isBold;
		this.italic = font.isItalic;
		this.hasWidthLimit = true;
		prepareLetters();
		this.changed = true;
	}

	public void updateBuffer() {
		// A missing font is loaded by size alone. A font whose size or style no longer matches the
		// stored settings is replaced by one built from its typeface and path, and its glyphs are
		// prepared again.
		if (font == null) {
			font = IFontFactory.loadResource(textSize);
			prepareLetters();
		} else if (font.textSize != textSize || bold != font.isBold
				|| italic != font.isItalic) {
			font = IFontFactory.loadResource(font.mTypeface, textSize,
					bold, italic, font.path);
			prepareLetters();
		}

		int c = text.length();

		// Buffers only grow, so a shorter text reuses them; c * 8 * 4 leaves room for 8 four-byte
		// values, one rectangle's corners, per character.
		if (vertexBuffer == null || vertexBuffer.size() < c * 8 * 4) {
			vertexBuffer = NativeBuffer.alloc(c * 8 * 4);
			texturecoordBuffer = NativeBuffer.alloc(c * 8 * 4);
		}

		float textHeight = font.getLineHeight();

		// Only sizes the widths array; lineCount is then reset and recounted by the loop below,
		// which breaks on the same conditions.
		lineCount = getLineCount(text, width);

		widths = new float[lineCount + 1];

		float lineWidth = 0;

		lineCount = 0;

		float yy = 0;
		for (int i = 0; i < c; i++) {
			char ch = text.charAt(i);
			ILetter le = font.getLetter(ch);

			if (ch == '\n') {
				if (mSingleLine == false) {
					widths[lineCount] = lineWidth;
					lineCount++;

					yy += font.getLineHeight() + font.getLineGap();
					lineWidth = 0;
				}
			} else {
				if (hasWidthLimit && (le.mAdvance + lineWidth > width) && mSingleLine == false) {
					widths[lineCount] = lineWidth;
					lineCount++;

					yy += font.getLineHeight() + font.getLineGap();
					lineWidth = 0;
				}
				// Each glyph adds its advance plus one unit of spacing, so three glyphs of advance
				// 10 measure 33.
				lineWidth += le.mAdvance + 1;
			}
		}//end for

		widths[lineCount] = lineWidth;

		lineCount++;

		maxWidth = 0;
		for (int i = 0; i < lineCount; i++) {
			if (maxWidth < widths[i]) {
				maxWidth = widths[i];
			}
		}

		// Lines plus the gaps between them: 3 lines of height 20 with gap 4 give 60 + 8 = 68, so
		// yOffset is -34.
		maxHeight = lineCount * textHeight + (lineCount - 1)
				* font.getLineGap();

		float xOffset = getXOffset();
		float yOffset = -maxHeight / 2; // 居中显示
		
		lineCount = 0;
		float xx = 0;
		yy = 0;
		boolean newLineFlag = true;
		int pos = 0; // 缓冲区写入位置

		int offset = 0;
		for (int i = 0; i < c; i++) {
			char ch = text.charAt(i);
			ILetter le = font.getLetter(ch);

			// Alignment is resolved once per line from the measured widths: for CENTER with width
			// 100 and a 60-wide line, xx starts at 20, and with xOffset -50 the first glyph lands
			// at -30.
			if (newLineFlag) {
				if(mAlignmentType == Alignment.LEFT) {
					xx = 0;
				}else if(mAlignmentType == Alignment.CENTER){
					if(hasWidthLimit) {
						xx = (width - widths[lineCount]) / 2;
					} else {
						xx = (maxWidth - widths[lineCount]) / 2;
					}
				}else {
					if(hasWidthLimit) {
						xx = width - widths[lineCount];
					} else {
						xx = maxWidth - widths[lineCount];
					}
				}
				lineCount++;
				newLineFlag = false;
			}

			// Newlines draw nothing, even in single-line mode; offset counts them so that
			// indexCount ends up as the number of rectangles written.
			if (ch == '\n') {
				if (mSingleLine == false) {
					yy += font.getLineHeight() + font.getLineGap();
					newLineFlag = true;
				}
				offset++;
			}else if (mSingleLine == false && hasWidthLimit && (xx + le.mAdvance > width)) {
					yy += font.getLineHeight() + font.getLineGap();
					newLineFlag = true;
					// 换行后重新处理当前字符
					i--;
				} else {
				float x1 = xx;
				float y1 = yy;
				float x2 = x1 + le.mWidth;
				float y2 = y1 + textHeight;

				// The screen rectangle uses the glyph's bitmap width and the full line height,
				// while the pen moves by the advance plus one.
				vertexBuffer.writeRect2D(pos, x1 + xOffset, y1 + yOffset, x2
						+ xOffset, y2 + yOffset);

				x1 = le.mTextureX;
				y1 = le.mTextureY;
				x2 = le.mTextureX + le.mTextureWidth;
				y2 = le.mTextureY + le.mTextureHeight;
				texturecoordBuffer.writeRect2D(pos, x1, y1, x2, y2);

				pos += 8;
				xx += le.mAdvance + 1;
			}

		}// end for

		indexCount = c - offset;

		changed = false;
	}

	/**
	 * Looks up each character once so the font has its glyphs ready before layout; the returned
	 * letters are discarded.
	 */
	protected void prepareLetters() {
		int c = text.length();

		for (int i = 0; i < c; i++) {
			char ch = text.charAt(i);
			font.getLetter(ch);
		}
	}

	/**
	 * Raised by constructors and setters and cleared by updateBuffer; render and the size getters
	 * rebuild only while it is set.
	 */
	public boolean changed = false;

	public void setBold(boolean bold) {
		if (this.bold != bold) {
			this.bold = bold;
			changed = true;
		}
	}

	/**
	 * set single line
	 */
	public void setSingleLine(boolean singleLine) {
		if (mSingleLine != singleLine) {
			this.mSingleLine = singleLine;
			changed = true;
		}
	}

	public void setItalic(boolean italic) {
		if (this.italic != italic) {
			this.italic = italic;
			changed = true;
		}
	}

	public void setFont(IFont font) {
		if (this.font != font) {
			this.font = font;
			changed = true;
		}
	}

	public void setText(String text) {
		// Compares references, so an equal string held in a different object still triggers a
		// rebuild.
		if (this.text != text) {
			this.text = text;
			prepareLetters();
			changed = true;
		}
	}

	public void setWidth(float width) {
		this.width = width;
		this.hasWidthLimit = true;
		changed = true;
	}
	
	public void setAlignmentType(Alignment type) {
		if (this.mAlignmentType != type) {
			this.mAlignmentType = type;
			changed = true;
		}
	}

	public void setTextSize(int textSize) {
		if (this.textSize != textSize) {
			this.textSize = textSize;
			changed = true;
		}
	}

	public float getXOffset() {
		if (hasWidthLimit) {
			return -width / 2; // 居中显示
		} else {
			return -maxWidth / 2; // 居中显示
		}
	}
	
	/**
	 * 获取渲染后的文本长度
	 */
	public float getTextWidth() {
		if(changed) {
			updateBuffer();
		}
		return maxWidth;
	}
	
	/**
	 * 获取渲染后的文本高度
	 */
	public float getTextHeight() {
		if(changed) {
			updateBuffer();
		}
		return maxHeight;
	}
	
	/**
	 * Returns 1 in single-line mode; otherwise counts newlines and width wraps, starting from one
	 * line for empty text, and overwrites the lineCount field.
	 */
	public int getLineCount(String text, float width) {
		if (mSingleLine)
			return 1;

		lineCount = 1;
		int c = text.length();
		float xx = 0;

		for (int i = 0; i < c; i++) {
			char ch = text.charAt(i);
			ILetter le = font.getLetter(ch);

			if (ch == '\n') {
				lineCount++;
				xx = 0;

			} else {
				if (hasWidthLimit && (xx + le.mAdvance > width)) {
					lineCount++;
					xx = 0;
				}

				xx += le.mAdvance + 1;
			}
		}

		return lineCount;
	}

	public void active() {
		if (font != null)
			font.active();
	}

	@Override
	public void render(GLCommon gl, MatrixStack ms, Object snapshotImpl) {
		int textureId = font.getTextureId();
		if (changed)
			updateBuffer();

		float r = 1;
		float g = 1;
		float b = 1;
		float a = 1;
		Util.nativeRenderRects(ms.getNativeObj(), vertexBuffer.getNativePointer(),
				texturecoordBuffer.getNativePointer(), textureId, indexCount,
				r, g, b, a);
	}

	public void render(GLCommon gl, MatrixStack ms, Object snapshotImpl, float r, float g, float b, float a) {
		int textureId = font.getTextureId();
		if (changed)
			updateBuffer();

		Util.nativeRenderRects(ms.getNativeObj(), vertexBuffer.getNativePointer(),
				texturecoordBuffer.getNativePointer(), textureId, indexCount,
				r, g, b, a);
	}
}
