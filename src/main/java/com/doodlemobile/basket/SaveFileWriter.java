/*
 * Writes ints, longs, floats, bytes and booleans in little-endian order through a buffer, for
 * SaveFileReader to read back.
 */
package com.doodlemobile.basket;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveFileWriter {
	final BufferedOutputStream out;

	public SaveFileWriter(OutputStream os) {
		out = new BufferedOutputStream(os);
	}

	/**
	 * Flushes first so buffered bytes reach the underlying stream before it closes.
	 */
	public void close() throws IOException {
		out.flush();
		out.close();
	}

	public void putInt(int value) throws IOException {
		// Lowest byte first: 0x01020304 is written as 04 03 02 01.
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
		out.write((value >> 16) & 0xff);
		out.write((value >> 24) & 0xff);
	}

	public void putLong(long value) throws IOException {
		putInt((int) ((value) & 0xffffffffL));
		putInt((int) ((value >> 32) & 0xffffffffL));
	}

	public void putFloat(float value) throws IOException {
		putInt(Float.floatToIntBits(value));
	}

	public void putByte(int value) throws IOException {
		out.write(value & 0xff);
	}

	/**
	 * Stored as a single byte, 1 or 0, which the reader's getByte returns unchanged.
	 */
	public void putBoolean(boolean ended) throws IOException {
		out.write(ended ? 1 : 0);
	}
}
