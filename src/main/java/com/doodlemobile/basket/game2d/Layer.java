/*
 * Provides the base layer of a scene, with empty hooks for drawing, updating, loading resources
 * and touch that subclasses fill in. Each layer keeps two camera references. The logic camera is
 * set at once, and the render camera arrives later through a posted render message. Commit wraps
 * the sprite commits in the layer's scope, and that scope lets the render camera apply this
 * layer's camera factors and base offsets. The factors and offsets come from the XML attributes
 * when a layer is inflated.
 */
package com.doodlemobile.basket.game2d;

import android.util.AttributeSet;

import com.doodlemobile.basket.RenderCommands;
import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.util.MotionHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Layer implements RenderCommands.RenderScope, RenderQueue.RenderMessageHandler {
	public static final int NO_ID = -1;
	protected IContext context;

	protected Camera camera;
	/**
	 * Read and written on the logic side, while camera is changed only in handleRenderMessage.
	 */
	protected Camera logic_camera;
	protected int id = NO_ID;
	public GameScene scene;

	public Layer(IContext context) {
		this.context = context;
	}

	public Layer(IContext context, AttributeSet attrs) {
		this(context);
		this.id = attrs.getAttributeResourceValue(null, "id", NO_ID);

		// A shared camera_factory gives the default for both axes, and camera_factoryx or
		// camera_factoryy override it on one axis. The base attributes fall back to the field
		// defaults of 0, which are already set when this runs.
		float camera_factory = attrs.getAttributeFloatValue(null,
				"camera_factory", 1.0f);
		camera_factoryx = attrs.getAttributeFloatValue(null, "camera_factoryx",
				camera_factory);
		camera_factoryy = attrs.getAttributeFloatValue(null, "camera_factoryy",
				camera_factory);
		camera_basex = attrs.getAttributeFloatValue(null, "camera_basex",
				camera_basex);
		camera_basey = attrs.getAttributeFloatValue(null, "camera_basey",
				camera_basey);
	}

	public void commit(RenderQueue rqm) {
		RenderCommands.commitEnterScope(rqm, this);
		commitSprites(rqm);
		RenderCommands.commitLeaveScope(rqm, this);
	}

	protected void commitSprites(RenderQueue rqm) {
	}

	protected void update(long timeSpan, Camera camera) {
	}

	public void activeResources() {
	}
	
	public void loadNeededResource(GLCommon gl) {
	}

	public void setCamera(Camera camera) {
		// The camera is posted rather than assigned, so the render side picks it up when the
		// message is handled. Until then enterScope may still use the old camera or none.
		context.postMessage(this, RENDER_MSG_ID_SET_CAMERA, 0, camera);
		this.logic_camera = camera;
	}

	public Camera getCamera() {
		return logic_camera;
	}

	protected void rInflate(XmlPullParser parser, IContext context,
			AttributeSet attrs) throws IOException, XmlPullParserException {
	}

	public int getId() {
		return id;
	}

	/**
	 * The value is tested only in this class's handleRenderMessage, and any other message id is
	 * ignored.
	 */
	protected static final int RENDER_MSG_ID_SET_CAMERA = 4097;

	@Override
	public void handleRenderMessage(int msgId, int arg, Object data) {
		switch (msgId) {
		case RENDER_MSG_ID_SET_CAMERA:
			camera = (Camera) data;
			break;
		}
	}

	@Override
	public void enterScope(GLCommon gl, MatrixStack ms) {
		// Without a render camera the layer draws with the projection of the enclosing scene,
		// unchanged.
		if (camera != null)
			camera.enterLayer(this, gl, ms, camera_factoryx, camera_factoryy,
					camera_basex, camera_basey);
	}

	@Override
	public void leaveScope(GLCommon gl, MatrixStack ms) {
		if (camera != null)
			camera.leaveLayer(this, gl, ms);
	}

	public void onSceneSizeChanged(float width, float height) {
	}
	
	public float camera_factoryx = 1.0f;

	public float camera_factoryy = 1.0f;

	public float camera_basex = 0;

	public float camera_basey = 0;

	/**
	 * The base passes the event straight to onTouchEvent, which returns false. A layer therefore
	 * never becomes the scene's touch target unless it is overridden.
	 */
	public boolean dispatchTouchEvent(MotionHelper helper) {
		return onTouchEvent(helper);
	}
	
	public boolean onTouchEvent(MotionHelper helper) {
		return false;
	}

	public GameScene getScene() {
		return scene;
	}

	public float translateToScreenX(float x, float y) {
		throw new RuntimeException("not impl");
	}

	public float translateToScreenY(float x, float y) {
		throw new RuntimeException("not impl");
	}
}
