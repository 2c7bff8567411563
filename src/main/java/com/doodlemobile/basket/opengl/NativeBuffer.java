package com.doodlemobile.basket.opengl;

import com.doodlemobile.basket.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A block of native memory holding floats, handed to the render natives by its address.
 */
public class NativeBuffer {
	static {
		Util.EnsureJNI();
	}

	private final ByteBuffer buffer;
	private final long pointer;

	private NativeBuffer(int bytes) {
		buffer = ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
		pointer = nativeAddress(buffer);
	}

	/**
	 * @param bytes size in bytes
	 */
	public static NativeBuffer alloc(int bytes) {
		return new NativeBuffer(bytes);
	}

	public int size() {
		return buffer.capacity();
	}

	public long getNativePointer() {
		return pointer;
	}

	public void setFloat(int index, float value) {
		buffer.putFloat(index * 4, value);
	}

	/**
	 * Writes one quad as four corners (left-top, right-top, left-bottom, right-bottom), eight floats from index.
	 */
	public void writeRect2D(int index, float left, float top, float right, float bottom) {
		setFloat(index, left);
		setFloat(index + 1, top);
		setFloat(index + 2, right);
		setFloat(index + 3, top);
		setFloat(index + 4, left);
		setFloat(index + 5, bottom);
		setFloat(index + 6, right);
		setFloat(index + 7, bottom);
	}

	private static native long nativeAddress(ByteBuffer buffer);
}
