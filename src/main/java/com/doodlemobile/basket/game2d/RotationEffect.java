/*
 * Turns a sprite about a pivot given relative to the sprite. On each update it rotates the pivot
 * offset by the sprite's current angle, finds the fixed point, moves the sprite around that point
 * by the effect's rotation and adds the rotation to the sprite's angle. The commit and lifecycle
 * hooks do nothing.
 */
package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.Snapshot;
import com.doodlemobile.basket.math.MathUtil;

public class RotationEffect implements Effect {
	private float startx;
	private float starty;
	private float rotation = 0;
	
	private float rx = 0;
	private float ry = 0;
	float angle;
	float xx;
	float yy;

	/**
	 * The sprite argument is not stored, and the effect acts on whatever sprite is passed to
	 * update.
	 */
	public RotationEffect(float rotation, float rx, float ry, Sprite sprite) {
		this.rotation = rotation;
		this.rx = rx;
		this.ry = ry;
	}
	
	public void onAttach(Sprite sprite) {
	}
	
	public void setAngle(float angle){
		rotation = angle;
	}
	
	public void onDetach(Sprite sprite) {
	}
	
	/**
	 * The full rotation is applied on each call whatever timeSpan is, so the turn builds up once
	 * per update. For example, with a = 0, rx = 1 and ry = 0 the offset is (1, 0), the fixed point
	 * is (x - 1, y), and the new position is (x - 1 + cos r, y - sin r).
	 */
	public void update(Sprite sprite, long timeSpan) {
		angle = -sprite.a;
		xx = rx*MathUtil.cos(angle)+ry*MathUtil.sin(angle);
		yy = -rx*MathUtil.sin(angle)+ry*MathUtil.cos(angle);
		startx = sprite.x-xx;
		starty = sprite.y-yy;
		sprite.x = startx+xx*MathUtil.cos(rotation)+yy*MathUtil.sin(rotation);
		sprite.y = starty-xx*MathUtil.sin(rotation)+yy*MathUtil.cos(rotation);
		sprite.a += rotation;
	}
	
	public void precommit(final RenderQueue rqm, final Sprite sprite) {
	}
	
	public void postcommit(final RenderQueue rqm, final Sprite sprite, final Snapshot snapshot) {
	}
	
	public void release() {
	}

}
