/*
 * Shows a static image linked to one physics body, chosen by index from a body list given to the
 * constructor, and reports the HOUSE entity type. If the index is not below the list size, no body
 * is linked. hitTest turns the touch offset by the body angle around the sprite centre. The answer
 * it returns comes from the base StaticImageSprite hit test.
 */
package com.aldetec.cheesetower.myimagesprite;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.doodlemobile.basket.game2d.Camera;
import com.doodlemobile.basket.game2d.DynamicLayer;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.game2d.StaticImageSprite;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.util.MotionHelper;
import com.aldetec.cheesetower.MyScene;
import com.aldetec.cheesetower.level.Level;

import java.util.ArrayList;
import java.util.Iterator;

public class MyStaticStaticImageSprite extends StaticImageSprite implements
		Entity {
	private MyScene scene;
	ArrayList<Body> bodys;

	protected World world;
	int index;
	DynamicLayer layer;
	Body body;
	Sprite sprite;
	Level level;
	private Iterator<Body> bodyItertor;

	public MyStaticStaticImageSprite(MyScene scene, Texture d,
			ArrayList<Body> bodys, int index) {
		super(scene.getContext(), d);
		this.scene = scene;
		this.bodys = bodys;
		world = scene.getWorld();
		this.index = index;
		layer = scene.getLayer();
		// The index must be below the list size for a body to be linked; otherwise body stays
		// null.
		if (bodys.size() > index) {
			body = bodys.get(index);
		}
	}

	public int getType() {
		return HOUSE;
	}

	public boolean hitTest(MotionHelper ev, Camera cam) {
			float ex = ev.getX();
			float ey = ev.getY();
			float disx = ex - this.x;
			float disy = ey - this.y;
			float bodyangle = body.getAngle();
			float rotX = (float) (disx * Math.cos(bodyangle)
					- disy * Math.sin(bodyangle))
					+ this.x;
			float rotY = (float) (disx * Math.sin(bodyangle) + disy
					* Math.cos(bodyangle))
					+ this.y;
			if (rotX >= this.x - this.sx / 2 && rotX < this.x + this.sx / 2
					&& rotY >= this.y - this.sy / 2 && rotY < this.y + this.sy
					/ 2) {

			}
			// The result is whatever the base class hit test gives for this event and camera.
			return super.hitTest(ev, cam);
	}

}
