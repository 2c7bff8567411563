package com.doodlemobile.basket.debugdraw;

import com.doodlemobile.basket.interfaces.IContext;

/**
 * The physics scene's debug drawing: the engine's shapes.
 */
public class DebugDraw extends com.doodlemobile.basket.geometry.DebugDraw {
	public DebugDraw(IContext context) {
		super(context);
	}
}
