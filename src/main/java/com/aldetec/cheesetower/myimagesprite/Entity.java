/*
 * Gives sprites a kind code; getType returns one of these constants.
 */
package com.aldetec.cheesetower.myimagesprite;

public interface Entity
{
	public int getType();
	public static final int NINJIA = 0;
	public static final int STICK = 1;
	public static final int HOUSE = 2;
	public static final int OBSTACLE_A = 3;
}
