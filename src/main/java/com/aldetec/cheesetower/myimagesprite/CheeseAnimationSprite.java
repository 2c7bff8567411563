/*
 * Represents a tappable cheese block in one of seven shapes, tied to a Box2D body in the level's
 * red body list. A touch reaches onTouchEvent only after hitTest accepts it against the shape for
 * its type. The tap switches the body's user-data sprite to its boom action, destroys the body and
 * charges points and lives. On the level's first such tap, it also activates all bodies. update
 * then removes that sprite once it shows its type's end action.
 */
package com.aldetec.cheesetower.myimagesprite;

import com.badlogic.gdx.math.Vector2;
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
import com.aldetec.cheesetower.other.HitJudge;
import com.aldetec.cheesetower.sound.AudioController;

import java.util.ArrayList;

public class CheeseAnimationSprite extends AnimationSprite implements Entity {
	private Body body;
	private MyScene scene;
	private DynamicLayer layer;
	/**
	 * Values 1 to 7 pick the action and the hit shape; any other value sets no action and never
	 * hits.
	 */
	private int CheeseType;
	/**
	 * Set only for types 1 to 5, which use the rectangle test; types 6 and 7 use fixed 60-unit
	 * polygons instead.
	 */
	private float mWidth;
	private float mHeight;
	/**
	 * The body's user data, captured when the body is destroyed; while it stays null, update does
	 * nothing.
	 */
	private CheeseAnimationSprite sprite;
	private World world;
	private ArrayList<Vector2> vers = new ArrayList<Vector2>();
	private HitJudge hitjudge = new HitJudge();
	private ArrayList<Body> bodys;
	/**
	 * Body position saved before destruction, because the score popup needs it after the body is
	 * gone.
	 */
	private float bodyx, bodyy;
	private Level level;
	private int index;

	public int getType() {
		return HOUSE;
	}

	/**
	 * Sizes are multiples of 60: types 1 to 4 are 60 high and 60, 120, 180 or 240 wide, and type 5
	 * is 120 square.
	 */
	public CheeseAnimationSprite(MyScene _scene, Animation animation, int type,
			Body body) {
		super(_scene.getContext(), animation);
		switch (type) {
		case 1:
			setCheese1();
			break;
		case 2:
			setCheese2();
			break;
		case 3:
			setCheese3();
			break;
		case 4:
			setCheese4();
			break;
		case 5:
			setCheese5();
			break;
		case 6:
			changeAction(R.id.cheese6_normal);
			break;
		case 7:
			changeAction(R.id.cheese7_normal);
			break;
		}
		this.CheeseType = type;
		this.body = body;
		this.scene = _scene;
		this.layer = _scene.getLayer();
	}

	private void setCheese1()
	{
		changeAction(R.id.cheese1_normal);
		mWidth = 60;
		mHeight = 60;
	}

	private void setCheese2() {
		changeAction(R.id.cheese2_normal);
		mWidth = 120;
		mHeight = 60;
	}

	private void setCheese3() {
		changeAction(R.id.cheese3_normal);
		mWidth = 180;
		mHeight = 60;
	}

	private void setCheese4() {
		changeAction(R.id.cheese4_normal);
		mWidth = 240;
		mHeight = 60;
	}

	private void setCheese5() { // 正方形
		changeAction(R.id.cheese5_normal);
		mWidth = 120;
		mHeight = 120;
	}

	@Override
	public boolean onTouchEvent(MotionHelper helper) {
		boolean ret = false;
		switch (helper.getAction()) {
		case MotionHelper.ACTION_DOWN:
			if (GamePreference.getInstance(scene.getMain()).getSoundOn())
				AudioController.getInstance(scene.getMain()).playSound(
						104, false);
			// Destroying the body also nulls it; after that every shape test returns false, so
			// this cheese cannot be tapped and charged twice.
			destoryBodyAndRemoveSprite();
			setAllBodysActive();
			ret = true;
			break;
		}
		return ret;
	}

	@Override
	public boolean hitTest(MotionHelper ev, Camera camera) {
		// The level is fetched lazily because it may not exist when the sprite is built; once the
		// game is over, no cheese accepts touches.
		if (level == null) {
			level = scene.getLevel();
		}
		if (level != null && level.getBGameOver()) {
			return false;
		}
		switch (CheeseType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			if (isPointInRect(ev)) {
				return true;
			}
			break;
		case 6:
			if (isPointInAngle(ev)) {
				return true;
			}
			break;
		case 7:
			if (isPointInTriAngle(ev)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public void update(long timeSpan) {
		super.update(timeSpan);
		// End actions are checked only after a tap has set sprite; for example, type 3 is removed
		// once its sprite shows cheese3_end.
		if (sprite != null) {
			if (CheeseType == 1) {
				if (sprite.getAction() == R.id.cheese1_end) {
					removeSprite();
				}
			} else if (CheeseType == 2) {
				if (sprite.getAction() == R.id.cheese2_end) {
					removeSprite();
				}
			} else if (CheeseType == 3) {
				if (sprite.getAction() == R.id.cheese3_end) {
					removeSprite();
				}
			} else if (CheeseType == 4) {
				if (sprite.getAction() == R.id.cheese4_end) {
					removeSprite();
				}
			} else if (CheeseType == 5) {
				if (sprite.getAction() == R.id.cheese5_end) {
					removeSprite();
				}
			} else if (CheeseType == 6) {
				if (sprite.getAction() == R.id.cheese6_end) {
					removeSprite();
				}
			} else if (CheeseType == 7) {
				if (sprite.getAction() == R.id.cheese7_end) {
					removeSprite();
				}
			}
		}
	}

	/**
	 * Hides the exploded sprite, and removes it from the layer only when its layer is the one
	 * captured at construction.
	 */
	private void removeSprite() {
		if (sprite != null) {
			sprite.setVisible(false);
			if (sprite.getLayer() == layer) {
				layer.removeSprite(sprite);
			}
		} else {
			sprite = null;
		}
	}

	/**
	 * The cost is 10 per 60-unit cell for types 1 to 4, 40 for the square, and 30 and 20 for types
	 * 6 and 7. Example: type 3 calls subScore(30), then shows -30 at the saved body position
	 * before lives are updated.
	 */
	private void updateScoreAndLives() {
		int score = 0;
		if (CheeseType == 1) {
			score = -10;
		} else if (CheeseType == 2) {
			score = -20;
		} else if (CheeseType == 3) {
			score = -30;
		} else if (CheeseType == 4) {
			score = -40;
		} else if (CheeseType == 5) {
			score = -40;
		} else if (CheeseType == 6) {
			score = -30;
		} else if (CheeseType == 7) {
			score = -20;
		}
		scene.subScore(-score);
		level = scene.getLevel();
		level.addBodyScore(score, bodyx, bodyy);
		level.updateLives();
	}

	public int getCheeseType() {
		return CheeseType;
	}

	/**
	 * Runs at most once, because body is nulled. The body leaves the red list and the physics
	 * world before scoring, and the saved position feeds the score display.
	 */
	private void destoryBodyAndRemoveSprite() {
		bodys = scene.getLevel().getRedBodys();
		world = scene.getWorld();
		if (body != null) {
			bodyx = body.getPosition().x;
			bodyy = body.getPosition().y;
			if (body.getUserData() instanceof CheeseAnimationSprite) {
				sprite = (CheeseAnimationSprite) body.getUserData();
				if (CheeseType == 1) {
					sprite.changeAction(R.id.cheese1_boom);
				} else if (CheeseType == 2) {
					sprite.changeAction(R.id.cheese2_boom);
				} else if (CheeseType == 3) {
					sprite.changeAction(R.id.cheese3_boom);
				} else if (CheeseType == 4) {
					sprite.changeAction(R.id.cheese4_boom);
				} else if (CheeseType == 5) {
					sprite.changeAction(R.id.cheese5_boom);
				} else if (CheeseType == 6) {
					sprite.changeAction(R.id.cheese6_boom);
				} else if (CheeseType == 7) {
					sprite.changeAction(R.id.cheese7_boom);
				}
			}
			bodys.remove(body);
			world.destroyBody(body);
			body = null;
			updateScoreAndLives();
		}
	}

	/**
	 * Level's static first-active flag lets only the first qualifying tap activate all bodies. If
	 * no level exists yet, the flag stays set, so a later tap tries again.
	 */
	private void setAllBodysActive() {
		if (Level.getFirstSetActive()) {
			level = scene.getLevel();
			if (level != null) {
				level.setAllBodysActive();
				Level.setFirstSetActive(false);
			}
		}
	}

	/**
	 * Rotates the touch offset from the sprite centre by the body angle, then checks it against
	 * the half-width and half-height box with strict bounds. Example for type 2 at angle 0: offset
	 * (50, 20) gives s = x+50 and t = y+20, which lie inside 60 and 30.
	 */
	private boolean isPointInRect(MotionHelper ev) {
		float ex = ev.getX(), ey = ev.getY();
		float disx = ex - x, disy = ey - y;
		if (body == null)
			return false;
		float bodyangle = body.getAngle();
		float s = (float) (disx * Math.cos(bodyangle) - disy
				* Math.sin(bodyangle))
				+ x;
		float t = (float) (disx * Math.sin(bodyangle) + disy
				* Math.cos(bodyangle))
				+ y;
		if (s > x - mWidth / 2 && s < x + mWidth / 2 && t > y - mHeight / 2
				&& t < y + mHeight / 2) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a 120-unit square around the body position with its lower-right quarter cut away. At
	 * angle 0 the vertices are the centre, (60,0), (60,60), (0,60), (-60,60), (-60,0), (-60,-60)
	 * and (0,-60), all rotated by the body angle.
	 */
	private boolean isPointInAngle(MotionHelper ev) {
		if (body == null)
			return false;
		vers.clear();
		Vector2 vec = body.getPosition();
		float angle = body.getAngle();
		float radiu = 60;
		// 中心点
		vers.add(new Vector2(vec.x, vec.y));
		// 最右点
		vers.add(new Vector2((float) (vec.x + radiu * Math.cos(angle)),
				(float) (vec.y + radiu * Math.sin(angle))));
		// 右上点
		vers.add(new Vector2(
				(float) (vec.x + radiu * Math.cos(angle) - radiu
						* Math.sin(angle)), (float) (vec.y + radiu
						* Math.sin(angle) + radiu * Math.cos(angle))));
		// 正上点
		vers.add(new Vector2((float) (vec.x - radiu * Math.sin(angle)),
				(float) (vec.y + radiu * Math.cos(angle))));
		// 左上点
		vers.add(new Vector2(
				(float) (vec.x - radiu * Math.cos(angle) - radiu
						* Math.sin(angle)), (float) (vec.y - radiu
						* Math.sin(angle) + radiu * Math.cos(angle))));
		// 左点
		vers.add(new Vector2((float) (vec.x - radiu * Math.cos(angle)),
				(float) (vec.y - radiu * Math.sin(angle))));
		// 左下点
		vers.add(new Vector2(
				(float) (vec.x - radiu * Math.cos(angle) + radiu
						* Math.sin(angle)), (float) (vec.y - radiu
						* Math.sin(angle) - radiu * Math.cos(angle))));
		// 正下点
		vers.add(new Vector2((float) (vec.x + radiu * Math.sin(angle)),
				(float) (vec.y - radiu * Math.cos(angle))));
		// The position vector is reused for the touch point only after every vertex has been
		// computed from it.
		vec.x = ev.getX();
		vec.y = ev.getY();
		if (hitjudge.isInPolygon(vers, vec)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Three vertices form a triangle 120 wide and 60 tall, rotated by the body angle; at angle 0
	 * they sit at (0,-30), (60,30) and (-60,30) from the body position.
	 */
	private boolean isPointInTriAngle(MotionHelper ev) {
		if (body == null)
			return false;
		vers.clear();
		Vector2 vec = body.getPosition();
		float angle = body.getAngle();
		float radiu = 60;
		vers.add(new Vector2((float) (vec.x + radiu * Math.sin(angle) / 2),
				(float) (vec.y - radiu * Math.cos(angle) / 2)));
		vers.add(new Vector2(
				(float) (vec.x + radiu * Math.cos(angle) - radiu
						* Math.sin(angle) / 2),
				(float) (vec.y + radiu * Math.sin(angle) + radiu
						* Math.cos(angle) / 2)));
		vers.add(new Vector2(
				(float) (vec.x - radiu * Math.cos(angle) - radiu
						* Math.sin(angle) / 2),
				(float) (vec.y - radiu * Math.sin(angle) + radiu
						* Math.cos(angle) / 2)));
		vec.x = ev.getX();
		vec.y = ev.getY();
		if (hitjudge.isInPolygon(vers, vec)) {
			return true;
		} else {
			return false;
		}
	}

};
