/*
 * Draws one static bar graphic and reports itself as a HOUSE entity.
 */
package com.aldetec.cheesetower.myimagesprite;

import com.doodlemobile.basket.game2d.AnimationSprite;
import com.doodlemobile.basket.graphics.Animation;
import com.aldetec.cheesetower.MyScene;
import com.aldetec.cheesetower.R;

public class GroundAnimationSprite extends AnimationSprite implements Entity{


	/**
	 * Numbers 1 to 5 select bar1 to bar5; any other number keeps whatever action the animation
	 * starts with.
	 */
	public GroundAnimationSprite(MyScene _scene, Animation animation, int number) {
		super(_scene.getContext(), animation);
		if (number == 1) {
			changeAction(R.id.bar1);
		} else if (number == 2) {
			changeAction(R.id.bar2);
		} else if (number == 3) {
			changeAction(R.id.bar3);
		} else if (number == 4) {
			changeAction(R.id.bar4);
		} else if (number == 5) {
			changeAction(R.id.bar5);
		}
	}

	@Override
	public int getType() {
		return HOUSE;
	}

	
}
