/*
 * Serves a raw packaged resource, identified by an integer id, through the context, either as a
 * stream or as a whole byte array.
 */
package com.doodlemobile.basket;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.interfaces.Location;
import com.doodlemobile.basket.util.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Location of a raw resource packaged within the APK.
 */
public class ResourceLocation implements Location {
	public IContext context;
	public int id;

	public ResourceLocation(IContext context, int id) {
		this.context = context;
		this.id = id;
	}

	@Override
	public InputStream open() {
		return context.openRawResource(id);
	}

	@Override
	public byte[] content() {
		// Returns null when the resource cannot be opened or an IOException occurs while reading.
		InputStream is = open();
		if (is == null)
			return null;

		try {
			byte[] bs = Util.InputStreamToByteArray(is);
			is.close();
			return bs;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "Resource: " + id;
	}

}
