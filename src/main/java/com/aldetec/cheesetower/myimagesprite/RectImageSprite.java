/*
 * A plain engine rectangle sprite that reports itself as the HOUSE entity type.
 */
package com.aldetec.cheesetower.myimagesprite;

import com.doodlemobile.basket.game2d.RectSprite;
import com.doodlemobile.basket.interfaces.IContext;

public class RectImageSprite extends RectSprite implements Entity{

	public RectImageSprite(IContext context) {
		super(context);
	}

	@Override
	public int getType() {
		return HOUSE;
	}

}
