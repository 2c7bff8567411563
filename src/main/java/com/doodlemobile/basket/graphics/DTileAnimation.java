/*
 * Builds a tile-based sprite animation from an XML description and draws it through a native
 * render object. The "modules" section gives each tile a texture rectangle, an anchor and a scale,
 * which are sent to the native object and also kept in a flat float array so they can be sent
 * again if the native object has to be recreated. The "actions" section gives each action a list
 * of frame/delay entries; these are collected in static scratch buffers and then copied into the
 * per-instance arrays aids, nids, seq and delay. StateImpl plays one action over time, following
 * each action's next-action index when it finishes.
 */
package com.doodlemobile.basket.graphics;

import android.util.AttributeSet;
import android.view.InflateException;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DTileAnimation extends TileAnimation {
	/**
	 * One 8-float record per tile: x, y, w, h, cx, cy, sx, sy in pixels; a negative first slot
	 * marks a tile that no module defined.
	 */
	protected float[] modules;
	protected float scale;
	protected static final int MODULE_STRIDE = 8;

	/**
	 * Parallel per-action arrays in parse order: resource id, index of the next action (-1 if none
	 * was found), frame ids, and delays in milliseconds.
	 */
	int []aids;
	int []nids;
	int [][]seq;
	int [][]delay;

	private final static int ARRAY_INITIAL_CAPACITY = 32;
	private final static int ARRAY_CAPACITY_INCREMENT = 32;



	static public boolean bAvoidSkipFrame=false;

	/**
	 * Scratch buffers shared by every instance and grown 32 entries at a time; only the trimmed
	 * copies made at the end of parseActions and parseAnimation are kept.
	 */
	private static int[] aidsBuffers = new int[ARRAY_INITIAL_CAPACITY], nidsBuffers =
			new int [ARRAY_INITIAL_CAPACITY];
	private static int[][] seqBuffers = new int[ARRAY_INITIAL_CAPACITY][],
			delayBuffers = new int [ARRAY_INITIAL_CAPACITY][];
	private static int[] singleseqBuffer = new int[ARRAY_INITIAL_CAPACITY],
			singledelayBuffer = new int[ARRAY_INITIAL_CAPACITY];

	public DTileAnimation(IContext context, AttributeSet attrs) {
		super(context, attrs);

		scale = attrs.getAttributeFloatValue(null, "scale", 1);
		modules = new float[c * r * MODULE_STRIDE];
		Arrays.fill(modules, -1);
	}

	@Override
	protected void rInflate(IContext context, XmlPullParser parser,
			AttributeSet attrs) {
		final int depth = parser.getDepth();
		try {
			// Keep reading until the end tag at this element's own depth or the end of the
			// document; end tags of nested elements are deeper and do not stop the loop.
			while (((parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
					&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				final String name = parser.getName();
				if ("modules".compareToIgnoreCase(name) == 0) {
					parseModules(parser, this, attrs);
				} else if ("actions".compareToIgnoreCase(name) == 0) {
					parseActions(parser, attrs);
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

	@Override
	public void render(GLCommon gl, MatrixStack ms, int frameId) {
		render(gl, ms, frameId, 1.0f, 1.0f, 1.0f, 1.0f);
	}

	@Override
	public void render(GLCommon gl, MatrixStack ms, int frameId, float red,
			float green, float blue, float alpha) {
		if(pObj == 0){
			new RuntimeException().printStackTrace();
		}
		// With no native object yet, create one and upload every tile recorded in modules; tiles
		// still marked -1 are left unset.
		if (pObj == 0) {
			pObj = createNativeObject(tw / texture.width , th
					/ texture.height , c, r);
			float ofsx = 0.5f / texture.width;
			float ofsy = 0.5f / texture.height;
			for (int i = 0; i < c * r; i++) {
				if (modules[i * MODULE_STRIDE] >= 0) {
					//force reload module vertices
					float x = modules[i * MODULE_STRIDE];
					float y = modules[i * MODULE_STRIDE + 1];
					float w = modules[i * MODULE_STRIDE + 2];
					float h = modules[i * MODULE_STRIDE + 3];
					float cx = modules[i * MODULE_STRIDE + 4];
					float cy = modules[i * MODULE_STRIDE + 5];
					float sx = modules[i * MODULE_STRIDE + 6];
					float sy = modules[i * MODULE_STRIDE + 7];
					// Texture coordinates are moved in by half a texel so that neighbouring tiles
					// do not bleed in; for a 256-pixel-wide texture the shift is 0.5/256, about
					// 0.002.
					setTileTexcoord(pObj, i, x / texture.width + ofsx, y
							/ texture.height + ofsy, w / texture.width - ofsx, h
							/ texture.height - ofsy);
					setTileVertices(pObj, i, scale * cx * sx, scale * cy * sy,
							scale * w * sx, scale * h * sy);
				}
			}
		}
		// Ids outside 0..c*r-1, including the -1 used for "no frame", draw nothing, and the colour
		// is premultiplied by alpha.
		if (frameId >= 0 && frameId < c * r) {
			callrender1(pObj, ms.getNativeObj(), texture.getTextureId(),
					frameId, red * alpha, green * alpha, blue * alpha, alpha);
		}
	}

	@Override
	public void loadNeededResource(GLCommon gl) {
		if (!texture.isLoaded()) {
			texture.load(gl);
		}
	}

	/**
	 * p moves 8 slots per module, so p / MODULE_STRIDE is the tile index: the third module goes to
	 * tile 2. modules is reset first, so tiles left out of this section stay unset.
	 */
	private static void parseModules(XmlPullParser parser,
			DTileAnimation tileAnimation, AttributeSet attrs)
					throws IOException, XmlPullParserException {
		final int depth = parser.getDepth();
		int p = 0;
		Arrays.fill(tileAnimation.modules, -1);
		if (tileAnimation.pObj == 0) {
			tileAnimation.pObj = createNativeObject(
					tileAnimation.tw / tileAnimation.texture.width,
					tileAnimation.th / tileAnimation.texture.height,
					tileAnimation.c, tileAnimation.r);
		}
		float ofsx = 0.5f / tileAnimation.texture.width;
		float ofsy = 0.5f / tileAnimation.texture.height;

		while (((parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			final String name = parser.getName();
			if ("module".compareToIgnoreCase(name) == 0) {
				float h = attrs.getAttributeIntValue(null, "h", 0);
				float w = attrs.getAttributeIntValue(null, "w", 0);
				float x = attrs.getAttributeIntValue(null, "x", 0);
				float y = attrs.getAttributeIntValue(null, "y", 0);
				float cx = attrs.getAttributeIntValue(null, "cx", 0);
				float cy = attrs.getAttributeIntValue(null, "cy", 0);
				float sx = attrs.getAttributeFloatValue(null, "sx", 1);
				float sy = attrs.getAttributeFloatValue(null, "sy", 1);
				setTileTexcoord(tileAnimation.pObj, p / MODULE_STRIDE, x
						/ tileAnimation.texture.width + ofsx, y
						/ tileAnimation.texture.height + ofsy, w
						/ tileAnimation.texture.width - ofsx, h
						/ tileAnimation.texture.height - ofsy);
				setTileVertices(tileAnimation.pObj, p / MODULE_STRIDE, cx
						* tileAnimation.scale * sx, cy * tileAnimation.scale
						* sy, w * tileAnimation.scale * sx, h
						* tileAnimation.scale * sy);
				tileAnimation.modules[p++] = x;
				tileAnimation.modules[p++] = y;
				tileAnimation.modules[p++] = w;
				tileAnimation.modules[p++] = h;
				tileAnimation.modules[p++] = cx;
				tileAnimation.modules[p++] = cy;
				tileAnimation.modules[p++] = sx;
				tileAnimation.modules[p++] = sy;
			} else {
				ignoreTag(parser);
			}
		}
	}

	/**
	 * Collects every action into the static buffers, growing all four of them together. A "repeat"
	 * action points to itself as next; otherwise the "next" attribute is used.
	 */
	protected void parseActions(XmlPullParser parser, AttributeSet attrs) {
		final int depth = parser.getDepth();
		int aid = 0;

		try {
			while (((parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
					&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				final String name = parser.getName();
				if ("action".compareToIgnoreCase(name) == 0) {
					if (aid >= aidsBuffers.length) {
						aidsBuffers = Util.copyOf(aidsBuffers,
								aidsBuffers.length + ARRAY_CAPACITY_INCREMENT);
						nidsBuffers = Util.copyOf(nidsBuffers,
								nidsBuffers.length + ARRAY_CAPACITY_INCREMENT);
						seqBuffers = Util.copyOf(seqBuffers,
								seqBuffers.length + ARRAY_CAPACITY_INCREMENT);
						delayBuffers = Util.copyOf(delayBuffers,
								delayBuffers.length
										+ ARRAY_CAPACITY_INCREMENT);
					}
					aidsBuffers[aid] = attrs.getAttributeResourceValue(null,
							"id", -1);
					if (attrs.getAttributeBooleanValue(null, "repeat", false))
						nidsBuffers[aid] = aidsBuffers[aid];
					else
						nidsBuffers[aid] = attrs.getAttributeResourceValue(
								null, "next", -1);
					parseAnimation(parser, this, attrs, aid);
					aid++;
				} else {
					ignoreTag(parser);
				}
			}

			aids = Util.copyOf(aidsBuffers, aid);
			nids = Util.copyOf(nidsBuffers, aid);
			// convert next action ids into action indices
			for (int i = 0; i < nids.length; i++) {
				// Example: aids {101, 102} with next ids {102, 101} become nids {1, 0}; a next id
				// that matches no action becomes -1, which ends playback.
				nids[i] = find(aids, nids[i]);
			}
			seq = Util.copyOf(seqBuffers, aid);
			delay = Util.copyOf(delayBuffers, aid);
		} catch (IOException e) {
			throw new InflateException(e);
		} catch (XmlPullParserException e) {
			throw new InflateException(e);
		}
	}

	/**
	 * Linear search that returns the first matching index, so duplicate ids resolve to the
	 * earliest action, or -1 when nothing matches.
	 */
	private static int find(int[] arr, int val) {
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == val) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads each "sequence" entry's frame "f" (default 0) and delay "d" (default 100 ms) and
	 * stores trimmed copies in the slots for action aid, which parseActions has already made room
	 * for.
	 */
	protected static void parseAnimation(XmlPullParser parser,
			DTileAnimation tileAnimation, AttributeSet attrs, int aid)
					throws IOException, XmlPullParserException {
		final int depth = parser.getDepth();
		int seqid = 0;
		while (((parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			final String name = parser.getName();
			if ("sequence".compareToIgnoreCase(name) == 0) {
				if (seqid >= singleseqBuffer.length) {
					singleseqBuffer = Util.copyOf(singleseqBuffer,
							singleseqBuffer.length + ARRAY_CAPACITY_INCREMENT);
					singledelayBuffer = Util
							.copyOf(singledelayBuffer,
									singledelayBuffer.length
											+ ARRAY_CAPACITY_INCREMENT);
				}
				singleseqBuffer[seqid] = attrs
						.getAttributeIntValue(null, "f", 0);
				singledelayBuffer[seqid] = attrs.getAttributeIntValue(null,
						"d", 100);
				seqid++;
			} else {
				ignoreTag(parser);
			}
		}

		seqBuffers[aid] = Util.copyOf(singleseqBuffer, seqid);
		delayBuffers[aid] = Util.copyOf(singledelayBuffer, seqid);
	}

	@Override
	public State createState() {
		return new StateImpl();
	}

	/**
	 * Consumes the whole subtree of the current start tag, so the caller resumes after its end
	 * tag.
	 */
	protected static void ignoreTag(XmlPullParser parser) throws IOException,
	XmlPullParserException {
		final int depth = parser.getDepth();
		// skip everything up to the matching end tag
		while (((parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& parser.getEventType() != XmlPullParser.END_DOCUMENT) {

		}
	}

	protected class StateImpl implements State {
		/**
		 * aindex -1 means no action is playing; timeSpan holds scaled time not yet used by a frame
		 * delay; speed is in thousandths, so 1000 plays at normal speed.
		 */
		int aindex = -1, findex;
		long timeSpan = 0;
		int speed = 1000;
		int frameId = -1;

		/**
		 * Elapsed time is scaled by speed/1000 and then used up one frame delay at a time.
		 * Example: speed 1000, delays {100, 100, 100}, accumulated 250 gives two steps with 50
		 * left over. When the sequence ends, the next action starts with the leftover time
		 * dropped. A delay of 0 holds the current frame.
		 */
		public void tick(long timeSpan) {
			if (aindex >= 0
					&& delay[aindex].length > findex
					&& delay[aindex][findex] > 0) {
				this.timeSpan += speed * timeSpan / 1000;

				while (aindex >= 0 && findex >= 0 && delay[aindex].length > findex
						&& this.timeSpan >= delay[aindex][findex]
								&& delay[aindex][findex] > 0) {
					this.timeSpan -= delay[aindex][findex];
					findex++;
					if (findex >= seq[aindex].length) {
						_changeAction(nids[aindex]);
					}
					if (bAvoidSkipFrame)
						break;
				}
			}

			if (aindex >= 0 && seq[aindex].length > findex)
				frameId = seq[aindex][findex];
			else
				frameId = -1;
			// Frame ids above c*r are reported as no frame; render also skips ids outside
			// 0..c*r-1.
			if (frameId > c * r) {
				frameId = -1;
			}
		}

		/**
		 * Takes an action resource id, not an index; -1 or an unknown id stops playback and sets
		 * frameId to -1.
		 */
		public void changeAction(int animationId) {
			if (animationId != -1) {
				for (int i = 0; i < aids.length; i++)
					if (animationId == aids[i]) {
						_changeAction(i);
						return;
					}
			}

			_changeAction(-1);
		}

		protected void _changeAction(int nextaction) {
			aindex = nextaction;
			findex = 0;
			timeSpan = 0;

			if (aindex >= 0 && seq[aindex].length > findex)
				frameId = seq[aindex][findex];
			else
				frameId = -1;
		}

		public void setParam(int pId, int pVal) {
			switch (pId) {
			case 0:
				// Switches action without resetting findex or timeSpan, so playback continues at
				// the same position; if findex is past the new sequence, for example 3 in a
				// 2-frame action, it restarts at 0.
				aindex = find(aids, pVal);
				if (aindex >= 0 && seq[aindex].length > 0) {
					if (seq[aindex].length <= findex)
						findex = 0;
					frameId = seq[aindex][findex];
				} else
					frameId = -1;
				break;
			case 1:
				speed = pVal;
				break;
			}
		}

		public Animation getAnimation() {
			return DTileAnimation.this;
		}

		public int getFrameId() {
			return frameId;
		}

		public int getAction() {
			if (aindex != -1)
				return aids[aindex];
			else
				return -1;
		}

		/**
		 * 0 gives the current action id, 1 the speed, and any other id 0.
		 */
		public int getParam(int pId) {
			switch (pId) {
			case 0:
				return getAction();
			case 1:
				return speed;
			default:
				return 0;
			}
		}
	}
}
