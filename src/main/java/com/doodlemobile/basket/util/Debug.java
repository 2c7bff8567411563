/*
 * Static logging gate over android.util.Log: every call is dropped unless debug mode is on, and
 * fps messages also need SHOW_FPS.
 */
package com.doodlemobile.basket.util;

import android.util.Log;

public class Debug {
	/**
	 * Tag used only by the single-argument w.
	 */
	private static String				TAG	= "Basket";
	private static boolean 				DEBUG_MODE = false;
	/**
	 * Public, so it can be set directly as well as through showFPS.
	 */
	public static boolean 				SHOW_FPS = false;
	
	public static boolean isDebugMode() {
		return DEBUG_MODE;
	}
	
	public static void setDebugMode(boolean MODE) {
		DEBUG_MODE = MODE;
	}
	
	public static void showFPS(boolean showFps) {
		SHOW_FPS = showFps;
	}

	public static void d(String tag, String msg) {
		if(DEBUG_MODE)
			Log.d(tag, msg);
	}
	
	public static void fps (String tag, String msg) {
		// Both switches must be on, so showFPS alone prints nothing.
		if(DEBUG_MODE && SHOW_FPS)
			Log.d(tag, msg);
	}
	
	public static void w (String tag, String msg) {
		if(DEBUG_MODE)
			Log.w(tag, msg);
	}
	
	public static void w (String msg) {
		if(DEBUG_MODE)
			Log.w(TAG, msg);
	}
	
	public static void e (String tag, String msg) {
		if(DEBUG_MODE)
			Log.e(tag, msg);
	}
	
	public static void v (String tag, String msg) {
		if(DEBUG_MODE)
			Log.v(tag, msg);
	}
}
