/*
 * Plain mutable rectangle: position x, y with width and height.
 */
package com.doodlemobile.basket.util;

public class Rectangle {
	public int x, y, width, height;
}
