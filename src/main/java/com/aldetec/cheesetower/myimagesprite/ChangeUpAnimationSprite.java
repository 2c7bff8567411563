/*
 * Fades a one-shot animation out at a set position and angle, then removes it from the scene
 * layer.
 */
package com.aldetec.cheesetower.myimagesprite;

import com.doodlemobile.basket.game2d.AnimationSprite;
import com.doodlemobile.basket.graphics.Animation;
import com.aldetec.cheesetower.MyScene;

public class ChangeUpAnimationSprite extends AnimationSprite {
	private MyScene scene;
	private float mAlpha = 1.0f;
	public ChangeUpAnimationSprite(MyScene scene,Animation animation, int sequence,float x,float y,float angle) {
		super(scene.getContext(), animation);
		this.scene=scene;
		
		changeAction(sequence);
		setPosition(x, y);
		a = angle;
	}
	@Override
	public void update(long timeSpan) {
		super.update(timeSpan);
		// Alpha falls by 0.05 per update from 1.0, so around the 20th update the applied value is
		// below 0.1 and removal happens.
		setAlpha(mAlpha);
		if (mAlpha < 0.1f) {
			scene.getLayer().removeSprite(this);
		}
		mAlpha -= 0.05f;
	}

}
