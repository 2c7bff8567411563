package com.doodlemobile.basket;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SaveFileReader {
	final BufferedInputStream in;

	public SaveFileReader(InputStream os) {
		in = new BufferedInputStream(os);
	}

	public void close() throws IOException {
		in.close();
	}

	public int getInt() throws IOException {
		return (in.read() & 0xff) | ((in.read() & 0xff) << 8)
				| ((in.read() & 0xff) << 16) | ((in.read() & 0xff) << 24);
	}

	public long getLong() throws IOException {
		return (getInt() & 0xffffffffL) | (((long) getInt()) << 32);
	}

	public float getFloat() throws IOException {
		return Float.intBitsToFloat(getInt());
	}

	public int getByte() throws IOException {
		return in.read();
	}
}
