/*
 * Animates a sprite bound to a Box2D body, picks out taps on its outline and, when tapped,
 * destroys the body and awards points. The constructor maps a type from 1 to 7 to a starting
 * animation and, for types 1 to 5, a box size. hitTest tests taps against that box, an L-shaped
 * outline (type 6) or a triangle (type 7), each turned by the body angle. onTouchEvent plays a
 * sound, switches the linked sprite to its boom animation, destroys the body, scores, and may wake
 * every level body once. update finds the linked sprite through the body's user data, removes it
 * once its end animation plays, and now and then makes it wink.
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
import java.util.Random;

public class MouseAnimationSprite extends AnimationSprite implements Entity {
	private int mouseType;
	private Body body;
	private ArrayList<Body> bodys;
	private World world;
	private MyScene scene;
	private DynamicLayer layer;
	/**
	 * Sprite stored as the body's user data, found on the first update that sees one; every
	 * animation change and removal goes through it rather than through this object.
	 */
	private MouseAnimationSprite sprite;
	private Level level;
	private int index;
	private float bodyx, bodyy;
	private ArrayList<Vector2> vers = new ArrayList<Vector2>();
	private HitJudge hitjudge = new HitJudge();
	/**
	 * Hit box size used by isPointInRect, set only for types 1 to 5; for types 6 and 7 it stays 0
	 * because those use polygon tests.
	 */
	private float mWidth, mHeight;
	private Random random = new Random();;
	/**
	 * Types outside 1 to 7 set no starting action and no box size, so hitTest never accepts them.
	 */
	public MouseAnimationSprite(MyScene scene, Animation anim, int type,
			Body body) {
		super(scene.getContext(), anim);
		switch (type) {
		case 1:
			setMouse1();
			break;
		case 2:
			setMouse2();
			break;
		case 3:
			setMouse3();
			break;
		case 4:
			setMouse4();
			break;
		case 5:
			setMouse5();
			break;
		case 6:
			changeAction(R.id.mouse6_normal);
			break;
		case 7:
			changeAction(R.id.mouse7_normal);
			break;

		}
		mouseType = type;
		this.body = body;
		this.scene = scene;
		this.layer = scene.getLayer();
	}

	public int getMouseType() {
		return mouseType;
	}

	private void setMouse1() {
		changeAction(R.id.mouse1_normal);
		mWidth = 60;
		mHeight = 60;
	}

	private void setMouse2() {
		changeAction(R.id.mouse2_normal);
		mWidth = 120;
		mHeight = 60;
	}

	private void setMouse3() {
		changeAction(R.id.mouse3_normal);
		mWidth = 180;
		mHeight = 60;
	}

	private void setMouse4() {
		changeAction(R.id.mouse4_normal);
		mWidth = 240;
		mHeight = 60;
	}

	private void setMouse5() {
		changeAction(R.id.mouse5_normal);
		mWidth = 120;
		mHeight = 120;
	}

	@Override
	public int getType() {
		return HOUSE;
	}

	/**
	 * Stays true until update finds a MouseAnimationSprite in the body's user data, so the lookup
	 * is not repeated each frame.
	 */
	private boolean bFirstSet = true;

	/**
	 * Only a press is handled and consumed; any other action returns false. The body is destroyed
	 * first, then the level's one-time wake-up of all bodies is tried.
	 */
	@Override
	public boolean onTouchEvent(MotionHelper ev) {
		if (ev.getAction() != MotionHelper.ACTION_DOWN) {
			return false;
		}
		if (scene != null) {
			if (GamePreference.getInstance(scene.getMain()).getSoundOn()) {
				AudioController.getInstance(scene.getMain()).playSound(
						103, false);
			}
		}
		destoryBodyAndRemoveSprite();
		setAllBodysActive();
		return true;
	}

	/**
	 * The level is fetched lazily and cached. Once the body has been destroyed, every shape test
	 * returns false, so a second tap cannot hit. Types outside 1 to 7 fall through to false.
	 */
	@Override
	public boolean hitTest(MotionHelper helper, Camera cam) {
		if (level == null) {
			if (scene != null) {
				level = scene.getLevel();
			}
		}
		if (level != null && level.getBGameOver()) {
			return false;
		}
		switch (mouseType) {
		case 1:
			if (isPointInRect(helper)) {
				return true;
			}
			break;
		case 2:
			if (isPointInRect(helper)) {
				return true;
			}
			break;
		case 3:
			if (isPointInRect(helper)) {
				return true;
			}
			break;
		case 4:
			if (isPointInRect(helper)) {
				return true;
			}
			break;
		case 5:
			if (isPointInRect(helper)) {
				return true;
			}
			break;
		case 6:
			if (isPointInAngle(helper)) {
				return true;
			} else {
				return false;
			}
		case 7:
			if (isPointInTriAngle(helper)) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * The first part links the sprite and clears bFirstSet. After that, each frame checks the
	 * linked sprite's action against this object's own type: the end action removes it, and the
	 * normal action may switch to wink.
	 */
	public void update(long timeSpan) {
		super.update(timeSpan);
		if (bFirstSet && body != null) {
			if (body.getUserData() instanceof MouseAnimationSprite) {
				sprite = (MouseAnimationSprite) body.getUserData();
				bFirstSet = false;
			}
		}

		if (sprite != null) {
			if (mouseType == 1) {
				if (sprite.getAction() == R.id.mouse1_end) {
					removeSprite();
				} else if (sprite.getAction() == R.id.mouse1_normal) {
					// nextInt(200) yields 0 to 199, so the wink starts on about 1 in 200 update
					// calls while the normal action is playing.
					if ((random.nextInt(200) == 1)) {
						sprite.changeAction(R.id.mouse1_wink);
					}
				}
			} else if (mouseType == 2) {
				if (sprite.getAction() == R.id.mouse2_end) {
					removeSprite();
				} else if (sprite.getAction() == R.id.mouse2_normal) {
					if ((random.nextInt(200) == 1)) {
						sprite.changeAction(R.id.mouse2_wink);
					}
				}
			} else if (mouseType == 3) {
				if (sprite.getAction() == R.id.mouse3_end) {
					removeSprite();
				} else if (sprite.getAction() == R.id.mouse3_normal) {
					if ((random.nextInt(200) == 1)) {
						sprite.changeAction(R.id.mouse3_wink);
					}
				}
			} else if (mouseType == 4) {
				if (sprite.getAction() == R.id.mouse4_end) {
					removeSprite();
				} else if (sprite.getAction() == R.id.mouse4_normal) {
					if ((random.nextInt(200) == 1)) {
						sprite.changeAction(R.id.mouse4_wink);
					}
				}
			} else if (mouseType == 5) {
				if (sprite.getAction() == R.id.mouse5_end) {
					removeSprite();
				} else if (sprite.getAction() == R.id.mouse5_normal) {
					if ((random.nextInt(200) == 1)) {
						sprite.changeAction(R.id.mouse5_wink);
					}
				}
			} else if (mouseType == 6) {
				if (sprite.getAction() == R.id.mouse6_end) {
					removeSprite();
				} else if (sprite.getAction() == R.id.mouse6_normal) {
					if ((random.nextInt(200) == 1)) {
						sprite.changeAction(R.id.mouse6_wink);
					}
				}
			} else if (mouseType == 7) {
				if (sprite.getAction() == R.id.mouse7_end) {
					removeSprite();
				} else if (sprite.getAction() == R.id.mouse7_normal) {
					if ((random.nextInt(200) == 1)) {
						sprite.changeAction(R.id.mouse7_wink);
					}
				}
			}

		}
	}

	/**
	 * The sprite is hidden in every case, but it is removed from the layer only if it still
	 * belongs to the scene layer captured in the constructor.
	 */
	private void removeSprite() {
		if (sprite != null) {
			sprite.setVisible(false);
			if (sprite.getLayer() == layer) {
				layer.removeSprite(sprite);
			}
		}else {
			sprite = null;
		}
	}

	/**
	 * Points per type: 1 gives 10, 2 and 7 give 20, 3 and 6 give 30, 4 and 5 give 40, and any
	 * other type gives 0.
	 */
	private void updateScoreAndLives() {
		int score = 0;
		if (mouseType == 1) {
			score = 10;
		} else if (mouseType == 2) {
			score = 20;
		} else if (mouseType == 3) {
			score = 30;
		} else if (mouseType == 4) {
			score = 40;
		} else if (mouseType == 5) {
			score = 40;
		} else if (mouseType == 6) {
			score = 30;
		} else if (mouseType == 7) {
			score = 20;
		}
		scene.addScore(score);
		level = scene.getLevel();
		// bodyx and bodyy were captured before the body was destroyed, so the score appears where
		// the body last stood.
		level.addBodyScore(score, bodyx, bodyy);
	}

	/**
	 * The blue body list and world are fetched at tap time. Everything inside the body check runs
	 * once, because body is set to null at the end.
	 */
	private void destoryBodyAndRemoveSprite() {
		if (scene != null) {
			bodys = scene.getLevel().getBlueBodys();
			world = scene.getWorld();
		}
		if (body != null) {
			// The position must be read before destroyBody, since the body cannot be used after it
			// is destroyed.
			bodyx = body.getPosition().x;
			bodyy = body.getPosition().y;

			if (body.getUserData() instanceof MouseAnimationSprite) {
				if (sprite != null) {
					if (mouseType == 1) {
						sprite.changeAction(R.id.mouse1_boom);
					} else if (mouseType == 2) {
						sprite.changeAction(R.id.mouse2_boom);
					} else if (mouseType == 3) {
						sprite.changeAction(R.id.mouse3_boom);
					} else if (mouseType == 4) {
						sprite.changeAction(R.id.mouse4_boom);
					} else if (mouseType == 5) {
						sprite.changeAction(R.id.mouse5_boom);
					} else if (mouseType == 6) {
						sprite.changeAction(R.id.mouse6_boom);
					} else if (mouseType == 7) {
						sprite.changeAction(R.id.mouse7_boom);
					}
				}

			}
			// The body is dropped from the level's list before it is destroyed, so later passes
			// over that list never reach a destroyed body.
			bodys.remove(body);
			body.setActive(false);
			body.setAwake(false);
			world.destroyBody(body);
			body = null;
			updateScoreAndLives();
		}

	}

	/**
	 * Level keeps a static flag, so only the first successful tap wakes all bodies. The flag is
	 * cleared only when a level was found, so a call without a level leaves the flag set for a
	 * later tap.
	 */
	private void setAllBodysActive() {
		if (Level.getFirstSetActive()) {
			if (scene != null) {
				level = scene.getLevel();
			}
			if (level != null) {
				level.setAllBodysActive();
				Level.setFirstSetActive(false);
			}
		}

	}

	// Rotates the touch point by the body angle around the sprite centre and
	// tests it against the unrotated bounds.
	private boolean isPointInRect(MotionHelper ev) {
		float ex = ev.getX();
		float ey = ev.getY();
		float disx = ex - this.x;
		float disy = ey - this.y;
		if (body == null) {
			return false;
		}
		float bodyangle = body.getAngle();
		float rotX = (float) (disx * Math.cos(bodyangle)
				- disy * Math.sin(bodyangle))
				+ this.x;
		float rotY = (float) (disx * Math.sin(bodyangle) + disy
				* Math.cos(bodyangle))
				+ this.y;
		if (rotX > this.x - mWidth / 2 && rotX < this.x + mWidth / 2
				&& rotY > this.y - mHeight / 2 && rotY < this.y + mHeight / 2) {
			return true;
		}
		return false;
	}

	/**
	 * Builds eight vertices in the body frame, with 60 pixel steps rotated by the body angle:
	 * (0,0), (60,0), (60,60), (0,60), (-60,60), (-60,0), (-60,-60), (0,-60). This gives a 120 by
	 * 120 square missing its (+x, -y) quarter.
	 */
	private boolean isPointInAngle(MotionHelper ev) {
		if (body != null) {
			vers.clear();
			Vector2 vec = body.getPosition();
			float angle = body.getAngle();
			vers.add(new Vector2(vec.x, vec.y));
			vers.add(new Vector2((float) (vec.x + 60.0 * Math.cos(angle)),
					(float) (vec.y + 60.0 * Math.sin(angle))));

			vers.add(new Vector2((float) (vec.x + 60.0 * Math.cos(angle) - 60.0
					* Math.sin(angle)), (float) (vec.y + 60.0 * Math.sin(angle) + 60.0
					* Math.cos(angle))));

			vers.add(new Vector2((float) (vec.x - 60.0 * Math.sin(angle)),
					(float) (vec.y + 60.0 * Math.cos(angle))));

			vers.add(new Vector2((float) (vec.x - 60.0 * Math.cos(angle) - 60.0
					* Math.sin(angle)), (float) (vec.y - 60.0 * Math.sin(angle) + 60.0
					* Math.cos(angle))));

			vers.add(new Vector2((float) (vec.x - 60.0 * Math.cos(angle)),
					(float) (vec.y - 60.0 * Math.sin(angle))));

			vers.add(new Vector2((float) (vec.x - 60.0 * Math.cos(angle) + 60.0
					* Math.sin(angle)), (float) (vec.y - 60.0 * Math.sin(angle) - 60.0
					* Math.cos(angle))));

			vers.add(new Vector2((float) (vec.x + 60.0 * Math.sin(angle)),
					(float) (vec.y - 60.0 * Math.cos(angle))));
			vec.x = ev.getX();
			vec.y = ev.getY();
			if (hitjudge.isInPolygon(vers, vec)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Builds a triangle in the body frame, rotated by the body angle, with its apex at (0,-30) and
	 * its base from (60,30) to (-60,30). It is 120 wide and 60 tall around the body position.
	 */
	private boolean isPointInTriAngle(MotionHelper ev) {
		if (body != null) {
			vers.clear();
			Vector2 vec = body.getPosition();
			float angle = body.getAngle();

			vers.add(new Vector2((float) (vec.x + 30.0 * Math.sin(angle)),
					(float) (vec.y - 30.0 * Math.cos(angle))));
			vers.add(new Vector2((float) (vec.x + 60.0 * Math.cos(angle) - 30.0
					* Math.sin(angle)), (float) (vec.y + 60.0 * Math.sin(angle) + 30.0
					* Math.cos(angle))));
			vers.add(new Vector2((float) (vec.x - 60.0 * Math.cos(angle) - 30.0
					* Math.sin(angle)), (float) (vec.y - 60.0 * Math.sin(angle) + 30.0
					* Math.cos(angle))));
			vec.x = ev.getX();
			vec.y = ev.getY();
			if (hitjudge.isInPolygon(vers, vec)) {
				return true;
			}
		}
		return false;
	}
}
