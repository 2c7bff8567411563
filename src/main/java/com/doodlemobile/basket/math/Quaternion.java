/*
 * Rotation quaternion with scalar part c, starting as identity; built from angle and axis,
 * combined by multiplication, and passed to native code to fill a Matrix.
 */
package com.doodlemobile.basket.math;

public class Quaternion {
	public float c = 1;
	public float x = 0;
	public float y = 0;
	public float z = 0;
	
	public void normalize() {
		// A zero quaternion gives infinite r and NaN parts.
		float r = 1.0f / MathUtil.sqrt(c * c+ x * x + y * y + z * z);
		c *= r;
		x *= r;
		y *= r;
		z *= r;
	}
	
	public void copyFrom(Quaternion other) {
		c = other.c;
		x = other.x;
		y = other.y;
		z = other.z;
	}
	
	/**
	 * Hamilton product this * other in place; copies come first so new values are not reused.
	 */
	public void mulWith(Quaternion other) {
		float p0 = c;
		float p1 = x;
		float p2 = y;
		float p3 = z;
		float q0 = other.c;
		float q1 = other.x;
		float q2 = other.y;
		float q3 = other.z;
		
		c = p0 * q0 - p1 * q1 - p2 * q2 - p3 * q3;
		x = p2 * q3 - p3 * q2 + p0 * q1 + p1 * q0;
		y = p3 * q1 - p1 * q3 + p0 * q2 + p2 * q0;
		z = p1 * q2 - p2 * q1 + p0 * q3 + p3 * q0;
	}

	public void getMatrix(Matrix matrix) {
		Matrix.nativeloadquat(matrix.getNativeObj(), c, x, y, z);
	}
	
	public void loadWith(float degree, float x, float y, float z) {
		// The axis is scaled to unit length by k, so a zero axis gives NaN.
		float k = 1.0f / MathUtil.sqrt(x * x + y * y + z * z);

		c = MathUtil.cos(degree * 0.5f);
		float s = MathUtil.sin(degree * 0.5f);
		this.x = x * k * s;
		this.y = y * k * s;
		this.z = z * k * s;
	}
	
	public void getConjugate(Quaternion out) {
		out.c = c;
		out.x = -x;
		out.y = -y;
		out.z = -z;
	}
}
