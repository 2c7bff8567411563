package com.doodlemobile.basket;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Loading;
import com.doodlemobile.basket.math.MatrixStack;
import com.doodlemobile.basket.opengl.GLCommon;
import com.doodlemobile.basket.ui.UIView;
import com.doodlemobile.basket.ui.trailer.Trailer;
import com.doodlemobile.basket.util.MotionHelper;

import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity the engine runs in. Three threads: the UI thread queues input; the logic thread
 * (started once the surface size is known) handles input, updates and commits each frame into the
 * RenderQueue at about 60 Hz; the GL thread loads resources and renders the committed frames.
 * While HWResourceManager loads, the loading screen is updated and committed instead of the UI.
 */
public class GameActivity extends Activity implements IContext, InputManager.ITouchdownHandler {
	public static IContext context;

	protected InputManager input_manager;
	protected UIView mView;
	protected Trailer currentTrailer;

	private GameScene mScene;
	private volatile Loading loading;
	private GLSurfaceView mGLView;

	private final RenderQueue rq = new RenderQueue();
	private final HashMap<Integer, Object> cache = new HashMap<Integer, Object>();
	/** Held by the logic thread for a whole frame, and by calls that may come from other threads. */
	private final Object frameLock = new Object();
	private LogicThread logicThread;
	private volatile int surfaceWidth, surfaceHeight;
	private volatile boolean bSurfaceChanged, bDeviceLost, bPaused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		input_manager = new InputManager(this);
		input_manager.setTouchHandler(this);
	}

	/**
	 * Makes the GL surface the content view; fullscreen hides the title and status bars.
	 */
	public void createGLSurfaceView(boolean fullscreen) {
		if (fullscreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(new Renderer());
		setContentView(mGLView);
	}

	/**
	 * Logic thread, once, before the first update.
	 */
	public void onLogicThreadReady() {
	}

	/**
	 * Logic thread, each frame: the UI, the scene and the current trailer; a trailer that has
	 * ended is dropped before onTrailerEnd, so that it may start the next one.
	 */
	protected void update(long diff) {
		if (mView != null)
			mView.update(diff);
		if (mScene != null)
			mScene.update(diff);
		if (currentTrailer != null) {
			currentTrailer.update(diff);
			if (currentTrailer.getState() == Trailer.STATE_END) {
				Trailer t = currentTrailer;
				currentTrailer = null;
				onTrailerEnd(t);
			}
		}
	}

	protected void onTrailerEnd(Trailer trailer) {
	}

	/**
	 * GL thread: w x h is the logical surface size the engine lays out in.
	 */
	public void onSurfaceChanged(GLCommon gl, int w, int h) {
		surfaceWidth = w;
		surfaceHeight = h;
		bSurfaceChanged = true;
	}

	/**
	 * Touches that no view, nor the scene, took.
	 */
	@Override
	public void onTouchEvent(MotionHelper event) {
	}

	/**
	 * The loading screen shown while resources load.
	 */
	public void setLoading(Loading l) {
		synchronized (frameLock) {
			loading = l;
			if (l != null) {
				l.activeResources();
				if (surfaceWidth != 0)
					l.onSurfaceChanged(surfaceWidth, surfaceHeight);
				HWResourceManager.startLoading();
			}
		}
	}

	/**
	 * Shows view and scene (either may be null) and loads what they need.
	 */
	public void switchCurrentUI(UIView view, GameScene scene) {
		synchronized (frameLock) {
			mView = view;
			mScene = scene;
			input_manager.setUIView(view);
			input_manager.setGameScene(scene);
			activeResources();
			if (surfaceWidth != 0)
				forwardSurfaceSize();
			HWResourceManager.unloadInactive();
			HWResourceManager.startLoading();
		}
	}

	private void activeResources() {
		if (loading != null)
			loading.activeResources();
		if (mView != null)
			mView.activeResources();
		if (mScene != null)
			mScene.activeResources();
	}

	private void forwardSurfaceSize() {
		if (loading != null)
			loading.onSurfaceChanged(surfaceWidth, surfaceHeight);
		if (mView != null)
			mView.onSurfaceChanged(surfaceWidth, surfaceHeight);
		if (mScene != null)
			mScene.onSurfaceChanged(surfaceWidth, surfaceHeight);
	}

	private boolean isLoadingShown() {
		return loading != null && HWResourceManager.isLoading();
	}

	private void frame(long diff) {
		synchronized (frameLock) {
			if (bSurfaceChanged) {
				bSurfaceChanged = false;
				forwardSurfaceSize();
			}
			if (bDeviceLost) {
				bDeviceLost = false;
				activeResources();
				HWResourceManager.startLoading();
			}
			boolean bLoading = isLoadingShown();
			if (bLoading) {
				input_manager.ignoreEvents();
				loading.update(diff);
			} else {
				input_manager.processEvents();
				update(diff);
			}
			rq.clear();
			if (bLoading || isLoadingShown()) {
				loading.commit(rq);
			} else {
				if (mView != null)
					mView.commit(rq);
				if (mScene != null)
					mScene.commit(rq);
			}
			rq.ready();
		}
	}

	private class LogicThread extends Thread {
		volatile boolean bRunning = true;

		LogicThread() {
			super("Logic");
			setDaemon(true);
		}

		@Override
		public void run() {
			onLogicThreadReady();
			long last = System.currentTimeMillis();
			while (bRunning) {
				long now = System.currentTimeMillis();
				if (!bPaused)
					frame(now - last);
				last = now;
				long rest = 16 - (System.currentTimeMillis() - now);
				if (rest > 0) {
					try {
						Thread.sleep(rest);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	private class Renderer implements GLSurfaceView.Renderer {
		GLCommon glc;
		MatrixStack ms;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GLHelper.gl = gl;
			glc = new GLCommon(gl);
			ms = new MatrixStack();
			HWResourceManager.onDeviceLost();
			bDeviceLost = true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			GameActivity.this.onSurfaceChanged(glc, w, h);
			synchronized (frameLock) {
				if (logicThread == null) {
					logicThread = new LogicThread();
					logicThread.start();
				}
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			HWResourceManager.onDrawFrame(glc);
			Loading l = loading;
			if (l != null && HWResourceManager.isLoading())
				l.load(glc);
			rq.render(glc, ms);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		input_manager.pushTouchEvent(event);
		return true;
	}

	/**
	 * Keys go to the logic thread; BACK is left to the game.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		input_manager.pushKeyEvent(event);
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		bPaused = true;
		input_manager.onPause();
		rq.pause();
		if (mGLView != null)
			mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		input_manager.onResume();
		rq.resume();
		if (mGLView != null)
			mGLView.onResume();
		bPaused = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		synchronized (frameLock) {
			if (logicThread != null)
				logicThread.bRunning = false;
		}
	}

	@Override
	public int getSurfaceWidth() {
		return surfaceWidth;
	}

	@Override
	public int getSurfaceHeight() {
		return surfaceHeight;
	}

	@Override
	public void postMessage(RenderQueue.RenderMessageHandler target, int arg1, int arg2, Object obj) {
		synchronized (frameLock) {
			rq.postMessage(target, arg1, arg2, obj);
		}
	}

	@Override
	public XmlResourceParser getXmlResource(int id) {
		return getResources().getXml(id);
	}

	@Override
	public synchronized Object getCachedResource(int id) {
		return cache.get(id);
	}

	@Override
	public synchronized void cacheResource(int id, Object o) {
		cache.put(id, o);
	}

	@Override
	public InputStream openRawResource(int id) {
		return getResources().openRawResource(id);
	}
}
