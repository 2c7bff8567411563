package com.doodlemobile.basket.interfaces;

import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;

import com.doodlemobile.basket.RenderQueue;

import java.io.InputStream;

/**
 * What the engine asks of the program it runs in: the logical surface size,
 * the render queue's messages, and the program's resources.
 */
public interface IContext {
	int getSurfaceWidth();

	int getSurfaceHeight();

	/**
	 * Method executing in update thread; the handler runs in render thread.
	 */
	void postMessage(RenderQueue.RenderMessageHandler target, int arg1, int arg2, Object obj);

	XmlResourceParser getXmlResource(int id);

	Object getCachedResource(int id);

	void cacheResource(int id, Object o);

	InputStream openRawResource(int id);

	String getString(int id);

	AssetManager getAssets();
}
