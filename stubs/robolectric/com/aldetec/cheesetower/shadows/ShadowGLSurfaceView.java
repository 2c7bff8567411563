package com.aldetec.cheesetower.shadows;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the GL device: GLSurfaceView gets no EGL context under Robolectric. setRenderer runs
 * the renderer on its own thread (surface created, changed to 480x800, then a frame about every 16 ms)
 * with a GL10 whose calls do nothing and return 0 or null, until the view leaves its window.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	private volatile Thread glThread;

	@Implementation
	protected void setRenderer(final GLSurfaceView.Renderer renderer) {
		final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> zero(method.getReturnType()));
		glThread = new Thread("GLThread") {
			@Override
			public void run() {
				renderer.onSurfaceCreated(gl, null);
				renderer.onSurfaceChanged(gl, 480, 800);
				while (glThread == this) {
					long start = System.currentTimeMillis();
					renderer.onDrawFrame(gl);
					long rest = 16 - (System.currentTimeMillis() - start);
					if (rest > 0) {
						try {
							Thread.sleep(rest);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		};
		glThread.setDaemon(true);
		glThread.start();
	}

	private static Object zero(Class<?> type) {
		if (type == boolean.class)
			return false;
		if (type == int.class)
			return 0;
		if (type == float.class)
			return 0f;
		return null;
	}

	/**
	 * Empty here. The real GLSurfaceView pauses its render thread, but this one keeps drawing
	 * frames.
	 */
	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}

	@Implementation
	protected void onDetachedFromWindow() {
		glThread = null;
	}
}
