/*
 * Reads values stored in little-endian byte order, the layout SaveFileWriter produces.
 */
package com.doodlemobile.basket;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SaveFileReader {
	final BufferedInputStream in;

	public SaveFileReader(InputStream is) {
		in = new BufferedInputStream(is);
	}

	public void close() throws IOException {
		in.close();
	}

	public int getInt() throws IOException {
		int b0 = in.read(), b1 = in.read(), b2 = in.read(), b3 = in.read();
		// If any read hits end of stream it returns -1, which makes the OR negative, so a short
		// value throws instead of yielding garbage.
		if ((b0 | b1 | b2 | b3) < 0)
			throw new EOFException();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	public long getLong() throws IOException {
		// The low word comes first. The mask stops a negative low int from sign-extending over the
		// high half.
		return (getInt() & 0xffffffffL) | (((long) getInt()) << 32);
	}

	public float getFloat() throws IOException {
		return Float.intBitsToFloat(getInt());
	}

	/**
	 * Unlike getInt, this returns -1 at end of stream rather than throwing.
	 */
	public int getByte() throws IOException {
		return in.read();
	}
}
