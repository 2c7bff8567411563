/*
 * A source of resource bytes, read as a stream or whole.
 */
package com.doodlemobile.basket.interfaces;

import java.io.InputStream;

public interface Location {
	InputStream open();

	byte[] content();
}
