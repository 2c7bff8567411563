/*
 * Represents a tappable 60-unit ice block tied to a Box2D body in the level's ice list. hitTest
 * accepts touches inside the block's rotated square until game over. A tap plays a sound and the
 * ice shadow trailer, then destroys the body. It also freezes the level's bodies and clears the
 * static first-active flag, so a later cheese tap no longer activates them. update randomly
 * flashes the idle block and removes the exploded sprite at its end action.
 */
package com.aldetec.cheesetower.myimagesprite;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.doodlemobile.basket.game2d.AnimationSprite;
import com.doodlemobile.basket.game2d.Camera;
import com.doodlemobile.basket.game2d.DynamicLayer;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.util.MotionHelper;
import com.aldetec.cheesetower.MyScene;
import com.aldetec.cheesetower.R;
import com.aldetec.cheesetower.level.Level;
import com.aldetec.cheesetower.other.GamePreference;
import com.aldetec.cheesetower.sound.AudioController;

import java.util.Iterator;
import java.util.Random;

public class IceAnimationSprite extends AnimationSprite implements Entity {
	private Body body;
	private MyScene scene;
	private DynamicLayer layer;
	private IceAnimationSprite sprite;
	private float mWidth;
	private float mHeight;
	private World world;
	private Iterator<Body> bodyItertor;
	private Level level;
	private Random random = new Random();

	public int getType() {
		return HOUSE;
	}

	public IceAnimationSprite(MyScene _scene, Animation animation, int number,
			Body body) {
		super(_scene.getContext(), animation);
		this.scene = _scene;
		this.body = body;
		this.world = _scene.getWorld();
		this.layer = _scene.getLayer();
		mWidth = 60;
		mHeight = 60;
		changeAction(R.id.ice1_normal);
	}

	@Override
	public boolean hitTest(MotionHelper ev, Camera camera) {

		boolean result = false;
		if (level == null) {
			level = scene.getLevel();
		}
		if (level != null && level.getBGameOver()) {
			return result;
		}
		// Same rotated-offset test as the cheese rectangle, except that every edge but the right
		// one counts as inside.
		float ex = ev.getX(), ey = ev.getY();
		float disx = ex - x, disy = ey - y;
		float s, t;
		if (body != null) {
			float bodyangle = body.getAngle();
			s = (float) (disx * Math.cos(bodyangle) - disy
					* Math.sin(bodyangle))
					+ x;
			t = (float) (disx * Math.sin(bodyangle) + disy
					* Math.cos(bodyangle))
					+ y;
			if (s >= x - mWidth / 2 && s < x + mWidth / 2
					&& t >= y - mHeight / 2 && t <= y + mHeight / 2) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionHelper helper) {
		boolean ret = false;
		switch (helper.getAction()) {
		case MotionHelper.ACTION_DOWN:
			if (GamePreference.getInstance(scene.getMain()).getSoundOn())
				AudioController.getInstance(scene.getMain()).playSound(
						112, false);
			scene.getMain().clearTrailer();
			scene.getMain().playTrailer(R.id.trailer_show_iceshadow);
			destoryBodyAndRemoveSprite();
			setAllBodysInActive();
			ret = true;
			break;
		}
		return ret;
	}

	/**
	 * Does nothing when the level is not available yet, and then leaves the first-active flag as
	 * it was.
	 */
	private void setAllBodysInActive() {
		level = scene.getLevel();
		if (level != null) {
			level.setAllBodysInActive();
			level.setIceBegin();
			Level.setFirstSetActive(false);
		}
	}

	/**
	 * Acts only when the body's user data is an ice sprite; otherwise the body stays in the world
	 * and in the ice list. Nulling body afterwards makes later hit tests fail.
	 */
	private void destoryBodyAndRemoveSprite() {
		if (body != null) {
			if (body.getUserData() instanceof IceAnimationSprite) {
				sprite = (IceAnimationSprite) body.getUserData();
				sprite.changeAction(R.id.ice1_boom);
				scene.getLevel().getIceBodys().remove(body);
				body.setActive(false);
				body.setAwake(false);
				world.destroyBody(body);
				body = null;
			}
		}
	}

	@Override
	public void update(long timeSpan) {
		super.update(timeSpan);
		// nextInt(100) equals 1 about once in a hundred updates, so an idle block flashes now and
		// then; a block in any other action is left alone.
		if (random.nextInt(100) == 1) {
			if (getAction() == R.id.ice1_normal) {
				changeAction(R.id.ice1_flash);
			}
		}
		// sprite is set only by a tap, so removal waits until the exploded sprite shows ice1_end,
		// and it happens only from the layer captured at construction.
		if (sprite != null) {
			if (sprite.getAction() == R.id.ice1_end) {
				sprite.setVisible(false);
				if (sprite.getLayer() == layer) {
					layer.removeSprite(sprite);
				}
			}
		}

	}

}
