/*
 * Holds one shared set of textures and animations, loaded from drawable resources on first
 * request. getInstance builds the single instance on its first call. The constructor loads the
 * static block and five backgrounds first, then the mouse, cheese, change, ice and bar animations.
 * The getters only hand back those loaded objects, and nothing is reloaded, so every caller sees
 * the same objects.
 */
package com.aldetec.cheesetower.level;

import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;
import com.aldetec.cheesetower.R;

public class TextureResource {
	/**
	 * Stays null until the first getInstance call.
	 */
	private static TextureResource instance = null;
	private Animation aniMouse1, aniMouse2, aniMouse3, aniMouse4, aniMouse5,
			aniMouse6, aniMouse7, aniCheese, anichange, aniIce, aniBar;
	private IContext context;
	private Texture staticblock, background1, background2, background3,
			background4, background5;

	/**
	 * Private, so instances come only through getInstance; both loaders read the context field, so
	 * it is assigned before they run.
	 */
	private TextureResource(IContext context) {
		this.context = context;
		initResource();
		initLoadAnimation();
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static TextureResource getInstance(IContext context) {
		if (instance == null) {
			instance = new TextureResource(context);
		}
		return instance;
	}

	public Animation getAniMouse1() {
		return aniMouse1;
	}

	public Animation getAniMouse2() {
		return aniMouse2;
	}

	public Animation getAniMouse3() {
		return aniMouse3;
	}

	public Animation getAniMouse4() {
		return aniMouse4;
	}

	public Animation getAniMouse5() {
		return aniMouse5;
	}

	public Animation getAniMouse6() {
		return aniMouse6;
	}

	public Animation getAniMouse7() {
		return aniMouse7;
	}

	public Animation getAniCheese() {
		return aniCheese;
	}

	public Animation getAniChange() {
		return anichange;
	}

	public Animation getAniIce() {
		return aniIce;
	}

	public Animation getAniBar() {
		return aniBar;
	}

	private void initLoadAnimation() {
		aniMouse1 = Animation.loadResource(context, R.drawable.a_mouse_1);
		aniMouse2 = Animation.loadResource(context, R.drawable.a_mouse_2);
		aniMouse3 = Animation.loadResource(context, R.drawable.a_mouse_3);
		aniMouse4 = Animation.loadResource(context, R.drawable.a_mouse_4);
		aniMouse5 = Animation.loadResource(context, R.drawable.a_mouse_5);
		aniMouse6 = Animation.loadResource(context, R.drawable.a_mouse_6);
		aniMouse7 = Animation.loadResource(context, R.drawable.a_mouse_7);
		aniCheese = Animation.loadResource(context, R.drawable.a_cheese);
		anichange = Animation.loadResource(context, R.drawable.a_change);
		aniIce = Animation.loadResource(context, R.drawable.a_ice);
		aniBar = Animation.loadResource(context, R.drawable.a_bar);
	}

	public Texture getBackground1() {
		return background1;
	}

	public Texture getBackground2() {
		return background2;
	}

	public Texture getBackground3() {
		return background3;
	}

	public Texture getBackground4() {
		return background4;
	}

	public Texture getBackground5() {
		return background5;
	}

	public Texture getStatic() {
		return staticblock;
	}

	/**
	 * background1 comes from the game background drawable, while the other four come from
	 * level-selection backgrounds.
	 */
	private void initResource() {
		staticblock = Texture.loadResource(context, R.drawable.staticblock);
		background1 = Texture.loadResource(context, R.drawable.game_bg);
		background2 = Texture.loadResource(context,
				R.drawable.chooselevel2_bg);
		background3 = Texture.loadResource(context,
				R.drawable.chooselevel3_bg);
		background4 = Texture.loadResource(context,
				R.drawable.chooselevel4_bg);
		background5 = Texture.loadResource(context,
				R.drawable.chooselevel5_bg);
	}
}
