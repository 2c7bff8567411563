/*
 * Holds a 2D scene as an ordered array of layers that share one camera and the scene's logical
 * width and height. A size change only raises a flag, and the next update pushes the new size to
 * every layer before the layers and then the camera are updated. Commit wraps all layer commits in
 * the scene's own render scope, which pushes a projection sized to the scene and pops it
 * afterwards. On a touch-down, the top layer that handles the event becomes the target and
 * receives the rest of the gesture.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

public class GameScene extends com.doodlemobile.basket.GameScene implements RenderCommands.RenderScope {
	public GameScene(IContext context) {
		super(context);
	}

	public GameScene(IContext context, float width, float height) {
		super(context);
		this.setSize(width, height);
	}

	/**
	 * A value of -1 means no size has been set yet, so onSurfaceChanged takes the surface size.
	 */
	public float width = -1;
	public float height = -1;
	
	/**
	 * The flag is set only when a value really changes, so setting the same size again does not
	 * make the layers resize again.
	 */
	public void setSize(float width, float height) {
		if (this.width != width || this.height != height) {
			this.width = width;
			this.height = height;
			bSizeChanged = true;
		}
	}
	
	public float getWidth() {
		return width;
	}
	
	public float getHeight() {
		return height;
	}

	protected Layer[] layers = null;
	protected Camera camera;
	protected Layer mMotionTarget;
	
	public void setCamera(Camera camera) {
		this.camera = camera;
		if (layers != null) {
			int i = 0;
			while (i < layers.length) {
				layers[i].setCamera(camera);
				i++;
			}
		}
	}
	
	public Camera getCamera() {
		return camera;
	}

	public Layer getLayer(int layerid) {
		return layers[layerid];
	}

	/**
	 * Each new layer gets the current size, the camera and a back reference to this scene at once,
	 * so setCamera need not be called again.
	 */
	public void setLayers(Layer[] layers) {
		this.layers = layers;
		if (layers != null) {
			int i = 0;
			while (i < layers.length) {
				layers[i].onSceneSizeChanged(width, height);
				layers[i].setCamera(camera);
				layers[i].scene = this;
				i++;
			}
		}
	}
	
	protected boolean bSizeChanged = false;
	
	/**
	 * Surface pixels are used only while no logical size has been set. A scene built with an
	 * explicit size keeps that size when the surface changes.
	 */
	@Override
	public void onSurfaceChanged(int w, int h) {
		if (width < 0 || height < 0) {
			this.setSize(w, h);
		}
	}
	
	@Override
	public void update(long timeSpan) {
		if (bSizeChanged) {
			if (layers != null) {
				for(int i=0;i<layers.length;i++) {
					layers[i].onSceneSizeChanged(width, height);
				}
				// The flag is cleared only once layers exist, so a size set before setLayers still
				// reaches them later.
				bSizeChanged = false;
			}
		}
		
		if (layers != null) {
			for(int i=0;i<layers.length;i++) {
				// Layers update before the camera, so in this frame they see the camera's state
				// from the previous update.
				layers[i].update(timeSpan, camera);
			}
		}
		
		if (camera != null) {
			camera.update(timeSpan);
		}
	}
	

	@Override
	public void commit(RenderQueue render_queue) {
		if (layers != null) {
			// The enter and leave commands wrap every layer's commit, so the scene's projection
			// holds for all of them.
			RenderCommands.commitEnterScope(render_queue, this);
			for (int i = 0; i < layers.length; i++) {
				Layer layer = layers[i];
				layer.commit(render_queue);
			}
			RenderCommands.commitLeaveScope(render_queue, this);
		}
	}

	@Override
	public void activeResources() {
		if (layers != null) {
			for (Layer l : layers) {
				l.activeResources();
			}
		}
	}

	@Override
	public void enterScope(GLCommon gl, MatrixStack ms) {
		// The push must pair with the pop in leaveScope. Otherwise the matrix stack would grow on
		// every frame.
		ms.push();
		ms.load_ortho2d(0, 0, width, height);
	}

	@Override
	public void leaveScope(GLCommon gl, MatrixStack ms) {
		ms.pop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionHelper ev) {
		int action = ev.getAction();
		// Coordinates are scaled before any layer sees the event, and this happens only when both
		// dimensions are positive.
		translateLocalEvent(ev);
		
		if (action == MotionHelper.ACTION_DOWN) {
			if (mMotionTarget != null) {
				mMotionTarget = null;
			}
			if (onInterceptTouchEvent(ev) == false && layers != null) {
				// Layers are checked from last to first, so the layer drawn on top gets the first
				// chance at a touch.
				for (int i = layers.length - 1; i >= 0; i--) {
					Layer layer = layers[i];
					if (layer == null)
						continue;

					if (layer.dispatchTouchEvent(ev)) {
						mMotionTarget = layer;
						return true;
					}
				}
			}
		}
		
		// After an up or cancel the target is cleared before delivery, so the next gesture starts
		// a new search. If interception is on, the target is dropped and the event counts as not
		// handled.
		boolean isUpOrCancel = (action == MotionHelper.ACTION_UP) ||
							   (action == MotionHelper.ACTION_CANCEL);
		Layer target = mMotionTarget;
		if (target == null) {
			return super.dispatchTouchEvent(ev);
		} else {
			boolean handled = false;
			if (isUpOrCancel) {
				mMotionTarget = null;
			}
			
			if (onInterceptTouchEvent(ev) == false) {
				handled = target.dispatchTouchEvent(ev);
			} else {
				mMotionTarget = null;
			}
			return handled;
		}
	}
	
	protected boolean onInterceptTouchEvent(MotionHelper ev) {
		return false;
	}
	
	protected void translateLocalEvent(MotionHelper ev) {
		if (width > 0 && height > 0) {
			ev.scaleLocation(width, height);
		}
	}
	
	/**
	 * Divides by the width and doubles the result, and y is ignored. With a width of 480, x = 240
	 * gives 1.0.
	 */
	public float translateToScreenX(float x, float y) {
		return x / width * 2;
	}
	
	public float translateToScreenY(float x, float y) {
		return y / height * 2;
	}
}
