/*
 * Keeps a static stack of nested scissor rectangles for the GL context in GLHelper.gl. Each push
 * clips the new rectangle to the one below it and applies it. Each pop restores the rectangle
 * below, or turns scissor testing off once the stack is empty, so pushes and pops must be paired.
 */
package com.doodlemobile.basket.graphics;

import android.util.Log;

import com.doodlemobile.basket.GLHelper;
import com.doodlemobile.basket.util.Rectangle;

import javax.microedition.khronos.opengles.GL10;

public class ScissorStack {
	/**
	 * Stores the caller's own Rectangle objects, which fix and the clipping change in place.
	 */
	private static Rectangle[] scissors = new Rectangle[32];
	private static int scissor_count = 0;

	public static void pushScissor(Rectangle scissor){
		fix(scissor);
		// The first push turns scissor testing on; later pushes stay within their parent.
		if(scissor_count == 0){
			GLHelper.gl.glEnable(GL10.GL_SCISSOR_TEST);
		}
		else{
			// clip the new scissor to its parent
			Rectangle parent = scissors[scissor_count - 1];

			// Intersection: for a parent (0,0,100,100) and a new rectangle (80,50,50,100), the
			// result is x = 80, width 20, y = 50, height 50.
			int minX = Math.max(parent.x, scissor.x);
			int maxX = Math.min(parent.x + parent.width, scissor.x + scissor.width);
			int minY = Math.max(parent.y, scissor.y);
			int maxY = Math.min(parent.y + parent.height, scissor.y + scissor.height);
	
			scissor.x = minX;
			// Rectangles that do not overlap still keep a size of 1 rather than 0 or less.
			scissor.width = Math.max(1,  maxX - minX);
			scissor.y = minY;
			scissor.height = Math.max(1, maxY - minY);
		}
		
		scissor_count ++;
		
		if(scissor_count > scissors.length)
			Log.w("Basket", "what's wrong ?  the stack is overflowing");	
		
		scissors[scissor_count - 1] = scissor;
		GLHelper.gl.glScissor(scissor.x, scissor.y, scissor.width, scissor.height);
	}

	public static void popSicssor(){
		// The stack must not be empty here: with no rectangles left, the scissor test is turned
		// off.
		scissor_count --;
		
		if(scissor_count == 0){
			GLHelper.gl.glDisable(GL10.GL_SCISSOR_TEST);		
		}
	
		else{
			Rectangle scissor = scissors[scissor_count - 1];
			GLHelper.gl.glScissor(scissor.x, scissor.y, scissor.width, scissor.height);		
		}
	}
	
	// makes width and height non-negative
	private static void fix(Rectangle rect){
		// A negative width is flipped and x moves left by the new width, keeping the same covered
		// span. Height is handled the same way below.
		if(rect.width < 0){
			rect.width = -rect.width;
			rect.x -= rect.width;
		}
		
		if(rect.height < 0){
			rect.y += rect.height;
			rect.height = -rect.height;
		}
		
	}
}
