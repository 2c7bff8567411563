/*
 * Copies an Android MotionEvent into reusable fields so touch data can be kept and adjusted apart
 * from the event. A static check at class load tests whether the multi-pointer MotionEvent methods
 * exist and picks one of two Wrapper implementations: one copies up to 20 pointers, the other
 * copies one. Per pointer it stores a position scaled and shifted by the global factory and adjust
 * values, plus the raw position. getX and getY return the adjusted values, getRawX and getRawY the
 * raw ones. offsetLocation and scaleLocation change adjusted values, and reset rebuilds them from
 * raw.
 */
package com.doodlemobile.basket.util;

import android.view.MotionEvent;

public class MotionHelper {

	// Init
	public static float globalMotionFactoryX = 1;
	/**
	 * These globals apply as raw*factory+adjust on assign and reset; factory 0.5 and adjust 10 map
	 * raw x 200 to 110.
	 */
	public static float globalMotionFactoryY = 1;
	public static float globalMotionAdjustX = 0;
	public static float globalMotionAdjustY = 0;

	// reflection singleton
	public interface Wrapper {
		public void assign(MotionEvent event, MotionHelper target);
	}

	// Data
	private static final int NUM_SAMPLE_DATA = 5;
	private int mAction;
	private int mNumPointers;
	private long mTimeStamp;
	private int[] mPointerId = new int[MAX_MOTION_POINT_COUNT];
	/**
	 * Each pointer has a stride of NUM_SAMPLE_DATA (5) floats: adjusted x, adjusted y, raw x, raw
	 * y; only those four are written.
	 */
	private float[] mDataSamples = new float[MAX_MOTION_POINT_COUNT
			* NUM_SAMPLE_DATA];

	/**
	 * @return Maximum point count supported in current touch device
	 */
	public static int getMaxPointCount() {
		// 20 only when the multi-pointer methods were found at load, otherwise 1.
		return motionVersion >= 5 ? MAX_MOTION_POINT_COUNT : 1;
	}

	private static final int MAX_MOTION_POINT_COUNT = 20;

	private static int motionVersion = 0;

	static {
		try {
			Class<MotionEvent> classType = MotionEvent.class;
			// getMethod throws NoSuchMethodException rather than returning null, so on a platform
			// without these methods the empty catch leaves motionVersion at 0.
			if (classType.getMethod("getPointerCount") != null
					&& classType.getMethod("getPointerId", int.class) != null
					&& classType.getMethod("getX", int.class) != null
					&& classType.getMethod("getY", int.class) != null) {

				motionVersion = 5;
			}
		} catch (Exception e) {
		}
	}

	private static Wrapper wrapper;

	static { // static initialization of different touch device
		// Static blocks run in textual order, so motionVersion is already set by the check above.
		if (motionVersion >= 5) {
			wrapper = new Wrapper() {
				@Override
				public void assign(MotionEvent event, MotionHelper target) {
					target.mAction = event.getAction();
					// Pointers beyond 20 are dropped.
					final int num = Math.min(MAX_MOTION_POINT_COUNT,
							event.getPointerCount());
					target.mNumPointers = num;
					for (int i = 0; i < num && i < MAX_MOTION_POINT_COUNT; i++) {
						// Each pointer writes data[base] ~ data[base+3]
						int base = i * NUM_SAMPLE_DATA;
						target.mPointerId[i] = event.getPointerId(i);
						target.mDataSamples[base++] = event.getX(i)
								* globalMotionFactoryX + globalMotionAdjustX;
						target.mDataSamples[base++] = event.getY(i)
								* globalMotionFactoryY + globalMotionAdjustY;
						target.mDataSamples[base++] = event.getX(i);
						target.mDataSamples[base++] = event.getY(i);

						// The event time is the same for every pointer, so writing it inside the
						// loop only repeats one value.
						target.mTimeStamp = event.getEventTime();
					}
				}
			};
		} else {
			wrapper = new Wrapper() {
				@Override
				public void assign(MotionEvent event, MotionHelper target) {
					target.mAction = event.getAction();
					int base = 0;
					target.mNumPointers = 1;
					target.mPointerId[0] = 0;
					target.mDataSamples[base++] = event.getX()
							* globalMotionFactoryX + globalMotionAdjustX;
					target.mDataSamples[base++] = event.getY()
							* globalMotionFactoryY + globalMotionAdjustY;
					target.mDataSamples[base++] = event.getX();
					target.mDataSamples[base++] = event.getY();
					target.mTimeStamp = event.getEventTime();
				}
			};
		}
	}

	/**
	 * Assign motion event to current object
	 * 
	 * @param event
	 */
	public void assign(MotionEvent event) {
		wrapper.assign(event, this);
	}

	public int getPointerCount() {
		return mNumPointers;
	}

	public int getPointerId(int i) {
		return mPointerId[i];
	}

	public float getX(int i) {
		return mDataSamples[i * NUM_SAMPLE_DATA];
	}

	public float getRawX(int i) {
		return mDataSamples[i * NUM_SAMPLE_DATA + 2];
	}

	public float getX() {
		return getX(0);
	}

	public float getY() {
		return getY(0);
	}

	public float getY(int i) {
		return mDataSamples[i * NUM_SAMPLE_DATA + 1];
	}

	public float getRawY(int i) {
		return mDataSamples[i * NUM_SAMPLE_DATA + 3];
	}

	public float getRawX() {
		return getRawX(0);
	}

	public float getRawY() {
		return getRawY(0);
	}

	public long getEventTime() {
		return mTimeStamp;
	}

	public int getAction() {
		return mAction & ACTION_MASK;
	}

	public void setAction(int action) {
		// Replaces the low 8 action bits and keeps the pointer bits above them.
		mAction = (mAction & ~ACTION_MASK) | action;
	}

	public int getActionPointer() {
		// The pointer index is the bits above the low 8: mAction 0x105 gives action 5,
		// POINTER_DOWN, for pointer 1.
		return mAction >> ACTION_POINTER_ID_SHIFT;
	}

	public static final int ACTION_POINTER_ID_SHIFT = 8;
	public static final int ACTION_DOWN = 0;
	public static final int ACTION_UP = 1;
	public static final int ACTION_MOVE = 2;
	public static final int ACTION_CANCEL = 3;
	public static final int ACTION_OUTSIDE = 4;
	public static final int ACTION_POINTER_DOWN = 5;
	public static final int ACTION_POINTER_UP = 6;
	public static final int ACTION_MASK = 0xff;

	public void setLocation(float x, float y) {
		// Sets only the first pointer's adjusted position; raw values stay as they were.
		mDataSamples[0] = x;
		mDataSamples[1] = y;
	}

	public void offsetLocation(float dx, float dy) {
		for (int i = 0; i < mNumPointers; i++) {
			int base = i * NUM_SAMPLE_DATA;
			mDataSamples[base++] += dx;
			mDataSamples[base++] += dy;
		}
	}

	public void scaleLocation(float sx, float sy) {
		for (int i = 0; i < mNumPointers; i++) {
			int base = i * NUM_SAMPLE_DATA;
			mDataSamples[base++] *= sx;
			mDataSamples[base++] *= sy;
		}
	}

	public void reset(){
		for (int i = 0; i < mNumPointers; i++) {
			int base = i * NUM_SAMPLE_DATA;
			// Undoes offsetLocation and scaleLocation by rebuilding adjusted positions from raw
			// ones with the current globals.
			mDataSamples[base] = mDataSamples[base + 2] * globalMotionFactoryX + globalMotionAdjustX;
			mDataSamples[base + 1] = mDataSamples[base + 3] * globalMotionFactoryY + globalMotionAdjustY;
		}
	}
}
