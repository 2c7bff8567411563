/*
 * Runs one level of a Box2D stacking game on the world, layer and scene it takes from MyScene. The
 * constructor adds a background, a static ground bar and the bodies parsed from a level text
 * record, and files each body in one of five lists by its color code. Each frame, update() calls
 * isLevelComplete(), which removes bodies that have fallen past a y limit: those carrying a
 * MouseAnimationSprite add points, and those carrying a CheeseAnimationSprite subtract points and
 * cost a life. The level completes once no blue, ice or change body remains and the rest are
 * asleep or have stopped moving. Completion computes time and life bonuses, stores the best score
 * and star count per level, and shows a panel; losing every life plays a different trailer
 * instead. Outside callers drive pause timing, the ice period that keeps bodies inactive, and the
 * per-attempt reset flags.
 */
package com.aldetec.cheesetower.level;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.game2d.AnimationSprite;
import com.doodlemobile.basket.game2d.DynamicLayer;
import com.doodlemobile.basket.game2d.Sprite;
import com.doodlemobile.basket.game2d.StaticImageSprite;
import com.doodlemobile.basket.graphics.Animation;
import com.doodlemobile.basket.graphics.Texture;
import com.doodlemobile.basket.interfaces.IContext;
import com.flurry.android.FlurryAgent;
import com.aldetec.cheesetower.MainActivity;
import com.aldetec.cheesetower.MyScene;
import com.aldetec.cheesetower.R;
import com.aldetec.cheesetower.TvPanel;
import com.aldetec.cheesetower.myimagesprite.ChangeAnimationSprite;
import com.aldetec.cheesetower.myimagesprite.ChangeUpAnimationSprite;
import com.aldetec.cheesetower.myimagesprite.CheeseAnimationSprite;
import com.aldetec.cheesetower.myimagesprite.GroundAnimationSprite;
import com.aldetec.cheesetower.myimagesprite.IceAnimationSprite;
import com.aldetec.cheesetower.myimagesprite.MouseAnimationSprite;
import com.aldetec.cheesetower.myimagesprite.MyStaticStaticImageSprite;
import com.aldetec.cheesetower.other.BodyScore;
import com.aldetec.cheesetower.other.GamePreference;
import com.aldetec.cheesetower.sound.AudioController;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds one level's bodies, timers and flags; several flags are only meaningful in the order
 * update() reads them.
 */
public class Level {
	private MyScene scene;

	private IContext context;
	private DynamicLayer layer;

	private World world; // 世界（物理仿真对象）

	private float width; // 打开游戏后窗口的宽度
	private float height; // 打开游戏后窗口的高度

	private int levelnumber; // 显示关卡号码

	private final float SCALE = 10.0f;
	private final float PI = 3.1415925f;
	private final float YDOWNLIMIT = 450.0f;
	/**
	 * A body is removed and scored once its y is past this value; level rows are placed at smaller
	 * y above the ground bar, so falling bodies grow in y.
	 */
	private final float Y_DISAPPEAR = 500.0f;
	private final float X_LEFT_LIMIT = -270.0f;
	private final float X_RIGHT_LIMIT = 270.0f;
	private final float X_LEFT_DISAPPEAR = -320.0f;
	private final float X_RIGHT_DISAPPEAR = 320.0f;
	/**
	 * Overwritten in the constructor with height / 2 - 30; a height of 800 gives the same 370.
	 */
	private float barpositiony = 370.0f;
	/**
	 * Equals the bar's box half-height in initStaticBar, so a level row with y = 0 sits on top of
	 * the bar.
	 */
	private float barhalfheight = 10.0f;

	private boolean bFirstShowMiceAmbienceSound = true;
	private boolean bFirstPlayMusic = true;

	private boolean levelbegin = false;

	private boolean levelcomplete = false;

	private Texture staticblock;

	private Body ground;

	/**
	 * Starts at 3 in the constructor and drops by one per subScore call; isGameOver fires at 0 or
	 * below.
	 */
	private int aLives; // 你拥有的乳酪数量

	/**
	 * Floating score labels; each is updated every frame in update() until completion or game over
	 * removes them all.
	 */
	private ArrayList<BodyScore> bodyscores = new ArrayList<BodyScore>(); // 显示得分的模板

	/**
	 * bGameOver is set true on completion or game over, and addScore/subScore stop spawning labels
	 * once it is set.
	 */
	public boolean getBGameOver() {
		return bGameOver;
	}

	public void setBGameOver(boolean gameOver) {
		bGameOver = gameOver;
	}

	/**
	 * The sprite only goes onto the layer; it is not tied to any body or added to the body lists.
	 */
	public void addChangeUpSpi(Animation animation, int action, float x,
			float y, float angle) {
		layer.addSprite(new ChangeUpAnimationSprite(scene, animation, action,
				x, y, angle));
	}

	/**
	 * Removes every label from the display first, then clears the list, so nothing is left drawn
	 * without a list entry.
	 */
	public void removeBodyScoreView() {
		for (int i = 0; i < bodyscores.size(); i++) {
			if (bodyscores.get(i) != null) {
				bodyscores.get(i).removeScore();
			}
		}
		bodyscores.clear();
	}

	/**
	 * The completion check runs before the game-over check, so a frame that satisfies both counts
	 * as a completion.
	 */
	public void update() {

		// Waits for resource loading to finish before the one-shot sound; music then starts on the
		// following call, never on the same frame.
		if (bFirstShowMiceAmbienceSound) {
			if (!HWResourceManager.isLoading()) {
				bFirstShowMiceAmbienceSound = false;
				if (GamePreference.getInstance(scene.getMain()).getSoundOn()) {
					AudioController.getInstance(scene.getMain()).playSound(101,
							false);
				}
			}
		} else if (bFirstPlayMusic) {
			bFirstPlayMusic = false;
			if (GamePreference.getInstance(scene.getMain()).getMusicOn()) {
				AudioController.getInstance(scene.getMain()).playMusic(
						"background", true);
			}
		}

		// isLevelComplete has side effects (removing and scoring fallen bodies, ending the ice
		// period), so it must run every frame even long before completion.
		if (isLevelComplete()) {
			// isLevelComplete can return true again on later frames, so bfirstcomplete keeps this
			// block to a single run; only the constructor resets it.
			if (!bfirstcomplete) {
				FlurryAgent.endTimedEvent("LEVEL" + levelnumber);
				bfirstcomplete = true;
				bGameOver = true;
				removeBodyScoreView();
				updateCompleteScore();
				// Levels 1 to 100 use one set of cat trailers, and levels 101 to HIGHESTLEVEL
				// (125) use the alternate set.
				if (levelnumber < 101) {
					scene.getMain().playTrailer(R.id.trailer_show_catlaugh);
				} else {
					scene.getMain().playTrailer(R.id.trailer_show_st_catlaugh);
				}

				// Every fifth level, e.g. 5, 10 or 100, shows the rate element on the complete
				// panel.
				if (levelnumber % 5 == 0) {
					scene.getMain().setCompletePanelRateVisible(true);
				} else {
					scene.getMain().setCompletePanelRateVisible(false);
				}

				// The special panels for levels 100 and 125 appear only while their stored
				// first-time flags are true, and each flag is cleared right after, so later
				// completions get the normal panel.
				if (levelnumber == 100
						&& GamePreference.getInstance(scene.getMain())
								.getAllLevelCompleteFirst()) {
					scene.getMain().playTrailer(
							R.id.trailer_show_all_level_complete);
					scene.getMain().setSceneFoucesedView(
							R.id.id_all_level_complete_panel);
					GamePreference.getInstance(scene.getMain())
							.setAllLevelCompleteFirst(false);
				} else if (levelnumber == HIGHESTLEVEL
						&& GamePreference.getInstance(scene.getMain())
								.getStLevelCompleteFirst()) {
					scene.getMain().playTrailer(
							R.id.trailer_show_st_level_complete);
					scene.getMain().setSceneFoucesedView(
							R.id.id_st_level_complete_panel);
					GamePreference.getInstance(scene.getMain())
							.setStLevelCompleteFirst(false);
				} else {
					scene.getMain().playTrailer(R.id.trailer_show_completemenu);
					scene.getMain().setSceneFoucesedView(R.id.id_complete_panel);
				}
			}
		} else if (isGameOver()) {
			// resetLevel starts a trailer, and isGameOver returns false while any trailer is
			// current, which keeps this block from repeating on the next frames.
			bGameOver = true;
			if (levelnumber < 101) {
				scene.getMain().playTrailer(R.id.trailer_show_catcry);
			} else {
				scene.getMain().playTrailer(R.id.trailer_show_st_catcry);
			}

			removeBodyScoreView();

			resetLevel();
		} else {
			// Non-null labels animate, and null entries are dropped from the list.
			for (int i = 0; i < bodyscores.size(); i++) {
				if (bodyscores.get(i) != null) {
					bodyscores.get(i).update();
				} else {
					bodyscores.remove(i);
				}
			}
		}
	}

	public void addBodyScore(int num, float x, float y) {
		bodyscores.add(new BodyScore(scene.getContext(), scene.getMain()
				.getGamePanel(), num, x, y));
	}

	public void getNextLevel() {
		setNextLevelNum();
		resetLevel();
	}

	private void setNextLevelNum() {
		// Wraps through 1..125: level 124 gives 125 % 125 = 0, which is mapped to 125, and level
		// 125 gives 126 % 125 = 1.
		levelnumber = (levelnumber + 1) % HIGHESTLEVEL;
		if (levelnumber == 0) {
			levelnumber = HIGHESTLEVEL;//125关
		}
	}

	/**
	 * Only starts the two flash trailers in this order; it does not touch bodies, lives or flags
	 * itself.
	 */
	public void resetLevel() {
		scene.getMain().playTrailer(R.id.trailer_getnext_black_flash_first);
		scene.getMain().playTrailer(R.id.trailer_getnext_black_flash_second);
	}

	public int getLevelNumber() {
		return levelnumber;
	}

	private int mGameScore;
	private int mTimeBonus;
	private int mFinalScore;

	/**
	 * Static start time of the time bonus; setFirstSetActive(false) sets it and processPause
	 * shifts it past pauses.
	 */
	private static long mLevelBonusBeginTime;
	private int mCheeseBonus;

	public int getFinalScore() {
		return mFinalScore;
	}

	public int getTimeBonus() {
		return mTimeBonus;
	}

	/**
	 * Time bonus is (30000 - ms played) / 200 capped at 99: 20000 ms gives 50, 10000 ms gives 100
	 * which becomes 99, and 30000 ms or more gives 0. Each remaining life adds 100, so 2 lives, 50
	 * time and 300 game points give 550.
	 */
	private void updateCompleteScore() {
		long mPlayGameTime = System.currentTimeMillis() - mLevelBonusBeginTime;

		// Per-level storage is zero-based while levelnumber starts at 1, hence levelnumber - 1 for
		// both the best score and the star count.
		int score = GamePreference.getInstance(scene.getMain())
				.getIndexPassLevel(levelnumber - 1);
		int tmpalive = GamePreference.getInstance(scene.getMain())
				.getIndexLevelStar(levelnumber - 1);
		int alive = getAlives();

		if (mPlayGameTime < 30000) {
			mTimeBonus = (int) ((30000 - mPlayGameTime) / 200);
			if (mTimeBonus > 99) {
				mTimeBonus = 99;
			}
		} else {
			mTimeBonus = 0;
		}

		mGameScore = scene.getGameScore();
		mCheeseBonus = alive * 100;

		mFinalScore = mTimeBonus + mCheeseBonus + mGameScore;
		scene.setFinalScore(0);
		scene.setLivesCheeseBlack();
		scene.resetCompleteBool();
		// 之前得分没有当前得分高
		if (mFinalScore > score) {
			scene.setCompleteData(true, mGameScore, mCheeseBonus, mTimeBonus,
					alive);
			GamePreference.getInstance(scene.getMain()).saveIndexPassLevel(
					levelnumber - 1, mFinalScore);
		} else {
			scene.setBestScore(score);
			scene.setCompleteData(false, mGameScore, mCheeseBonus, mTimeBonus,
					alive);
		}

		scene.setNewBestScoreInvisible();
		scene.setFinalScoreWord(R.id.cheese_score);
		scene.updateCompletePassResult(alive);
		scene.resetBooleanSound();

		// 本地存储记录几星通关
		if (alive > tmpalive) {
			GamePreference.getInstance(scene.getMain()).saveIndexLevelStar(
					levelnumber - 1, alive);
		}

	}

	/**
	 * True during an ice period; while set, isLevelComplete will not put bodies to sleep and
	 * declare completion, and setChangeBodyInActive deactivates all bodies.
	 */
	private boolean binactive;
	private long icebegintime;

	/**
	 * Applies to every body the scene iterator yields, not only those in this level's lists.
	 */
	public void setAllBodysActive() {
		Iterator<Body> it = scene.getBodies();
		while (it.hasNext()) {
			Body body = it.next();
			body.setActive(true);
		}
	}

	/**
	 * Starts the ice period; setIceDisappear, called from isLevelComplete, ends it after ICE_TIME
	 * (2000 ms) and reactivates all bodies.
	 */
	public void setIceBegin() {
		binactive = true;
		icebegintime = System.currentTimeMillis();
	}

	public void setAllBodysInActive() {
		Iterator<Body> it = scene.getBodies();
		while (it.hasNext()) {
			Body body = it.next();
			body.setActive(false);
		}
	}

	private static boolean firstsetactive;

	public static boolean getFirstSetActive() {
		return firstsetactive;
	}

	/**
	 * Passing false starts the time-bonus clock; reInitialize sets the flag true without touching
	 * the clock.
	 */
	public static void setFirstSetActive(boolean active) {
		firstsetactive = active;
		if (!firstsetactive) {
			mLevelBonusBeginTime = System.currentTimeMillis();
		}
	}

	private boolean bcomplete = true;

	/**
	 * Clears per-attempt state: completion is no longer latched, the settle timer will restart on
	 * the next candidate frame, and any ice period ends.
	 */
	public void reInitialize() {
		bcomplete = true;
		levelcomplete = false;
		levelbegin = false;
		firstsetactive = true;
		blevelendtime = true;
		binactive = false;
	}

	public void setChangeBodyInActive() {
		if (binactive) {
			setAllBodysInActive();
		}
	}

	/**
	 * Only ends the period if one is running and more than ICE_TIME ms have passed since
	 * setIceBegin.
	 */
	private void setIceDisappear() {
		if (binactive && (System.currentTimeMillis() - icebegintime > ICE_TIME)) {
			binactive = false;
			setAllBodysActive();
		}
	}

	/**
	 * Order matters: barpositiony must be set before the bar and bodies use it, initResource must
	 * load the static texture before initLevel builds static blocks, and levelbegin is set only
	 * after all bodies exist, so isLevelComplete and isGameOver stay idle during the build.
	 */
	public Level(MyScene scene, int levelnum) {
		this.scene = scene;
		this.layer = scene.getLayer();
		this.world = scene.getWorld();
		this.context = scene.getContext();
		this.width = scene.getWidth();
		this.height = scene.getHeight();
		barpositiony = this.height / 2 - 30;
		bGameOver = false;

		reInitialize();

		initBackground();

		initStaticBar();

		initResource();

		levelnumber = levelnum;
		initLevel(levelnum);

		levelbegin = true;
		aLives = 3;
		bfirstcomplete = false;

		// Starts a timed analytics event named after the level; update() ends the same event name
		// on first completion.
		FlurryAgent.logEvent("LEVEL" + levelnumber, true);

	}

	/**
	 * Returns true only when no red or static body is awake; with both lists empty it returns
	 * true.
	 */
	private boolean isAllRedAndStaticBodyInAwake() {
		for (int i = 0; i < redbodys.size(); i++) {
			if (redbodys.get(i).isAwake()) {
				return false;
			}
		}

		for (int i = 0; i < staticbodys.size(); i++) {
			if (staticbodys.get(i).isAwake()) {
				return false;
			}
		}

		return true;
	}

	public void updateLives() {
		aLives--;
		scene.updateGameLivesCheese(aLives);
	}

	/**
	 * Places the label on the body's side: x > 0 puts it at (200, 360), and x of 0 or less at
	 * (-200, 360).
	 */
	private void addBodyScore(int num, float x) {
		if (x > 0) {
			addBodyScore(num, 200, 360);
		} else {
			addBodyScore(num, -200, 360);
		}
	}

	/**
	 * Points count only while lives remain, and labels appear only before game over.
	 */
	private void addScore(int score, Body body) {
		if (aLives > 0) {
			scene.addScore(score);
			if (!bGameOver) {
				addBodyScore(score, body.getPosition().x);
			}
		}
	}

	/**
	 * Unlike addScore, this subtracts whatever the lives, and it always costs one life.
	 */
	public void subScore(int score, Body body) {
		scene.subScore(score);
		if (!bGameOver) {
			addBodyScore(-score, body.getPosition().x);
		}

		updateLives();
	}

	/**
	 * Both sprite kinds share the table 1→10, 2→20, 3→30, 4→40, 5→40, 6→30, 7→20; other types
	 * score nothing and, for cheese, cost no life.
	 */
	private void updateLivesAndScore(Body body) {
		if (body.getUserData() instanceof MouseAnimationSprite) {
			MouseAnimationSprite tmpmousesprite = (MouseAnimationSprite) (body
					.getUserData());
			if (tmpmousesprite != null) {
				int type = tmpmousesprite.getMouseType();
				switch (type) {
				case 1:
					addScore(10, body);
					break;
				case 2:
					addScore(20, body);
					break;
				case 3:
					addScore(30, body);
					break;
				case 4:
					addScore(40, body);
					break;
				case 5:
					addScore(40, body);
					break;
				case 6:
					addScore(30, body);
					break;
				case 7:
					addScore(20, body);
					break;
				default:
					break;
				}
			}
		} else if (body.getUserData() instanceof CheeseAnimationSprite) {
			int type = ((CheeseAnimationSprite) (body.getUserData()))
					.getCheeseType();
			switch (type) {
			case 1:
				subScore(10, body);
				break;
			case 2:
				subScore(20, body);
				break;
			case 3:
				subScore(30, body);
				break;
			case 4:
				subScore(40, body);
				break;
			case 5:
				subScore(40, body);
				break;
			case 6:
				subScore(30, body);
				break;
			case 7:
				subScore(20, body);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the number of non-null entries seen, including those removed in this pass, so a list
	 * whose last body falls this frame still counts 1 and reaches 0 only on the next frame.
	 */
	private int removeDownloadBody(ArrayList<Body> bodys) {
		int count = 0;
		for (int i = 0; i < bodys.size(); i++) {
			Body body = bodys.get(i);
			if (body != null) {
				count++;
				if (body.getPosition().y > Y_DISAPPEAR) {
					// Scoring reads the body's position and user data, so it has to happen before
					// the body is destroyed.
					updateLivesAndScore(body);
					Sprite sprite = (Sprite) body.getUserData();
					if (sprite != null) {
						sprite.setVisible(false);
						layer.removeSprite(sprite);
					}
					bodys.remove(i);
					// Steps back after removal so the element shifted into slot i is still
					// checked.
					--i;
					world.destroyBody(body);
				}
			}
		}

		return count;
	}

	public boolean isGameOver() {
		// 游戏尚未开始
		if (!levelbegin) {
			return false;
		}

		if (levelcomplete) {
			return false;
		}

		// Any playing trailer (including the one resetLevel starts) suppresses game over.
		if (scene.getMain().getCurrentTrailer() != null) {
			return false;
		}

		if (aLives <= 0) {
			return true;
		}

		return false;
	}

	private boolean bGameOver = false;

	private long pausetime;
	private long levelendtime;
	private boolean blevelendtime;
	/**
	 * Each of these times is compared against System.currentTimeMillis differences in
	 * milliseconds.
	 */
	private final long ICE_TIME = 2000;// 冰块融化时间
	private final long TIME_COM = 20000;// 当前关卡结束时间
	private final long TIME_COM_SHORT = 1000;// 当前关卡结束时间

	/**
	 * Position history for the settle check: rows are picked by jIndex (0 to 9) and columns by the
	 * body's order in scene.getBodies().
	 */
	private float[][] redBodyY = new float[10][30];
	private float[][] redBodyX = new float[10][30];

	private int jIndex;// 判断当前的乳酪位置是否明显发生变化

	/**
	 * pauseBegin must be called before processPause, which reads the time it stores.
	 */
	public void pauseBegin() {
		pausetime = System.currentTimeMillis();
	}

	/**
	 * Shifts both timers by the paused span, so a pause counts toward neither the 20 s settle
	 * limit nor the time bonus.
	 */
	public void processPause() {
		levelendtime += System.currentTimeMillis() - pausetime;
		mLevelBonusBeginTime += System.currentTimeMillis() - pausetime;
	}

	private boolean bfirstcomplete = false;
	private final int HIGHESTLEVEL = 125;

	public boolean isLevelComplete() {
		if (levelbegin && !levelcomplete) {
			boolean ok = false;

			setIceDisappear();

			// All five lists are swept every frame so fallen bodies are scored, but only three
			// counts decide completion.
			int bluecount = removeDownloadBody(bluebodys);
			int icecount = removeDownloadBody(icebodys);
			removeDownloadBody(staticbodys);
			removeDownloadBody(redbodys);
			int changecount = removeDownloadBody(changebodys);

			// With no lives left this returns false so that update() takes the game-over path.
			if (aLives <= 0) {
				return false;
			}

			if (bluecount == 0 && icecount == 0 && changecount == 0) {
				ok = true;
			}

			// Once no blue, ice or change body remains, completion comes from one of three routes:
			// every red and static body already asleep, a 20 s timeout, or all bodies still for a
			// check after 1 s.
			if (ok) {
				if (isAllRedAndStaticBodyInAwake()) {
					levelcomplete = true;
				} else {
					// The first candidate frame only starts the settle timer and resets the
					// history index.
					if (blevelendtime) {
						blevelendtime = false;
						levelendtime = System.currentTimeMillis();

						jIndex = 0;
					} else {
						if (System.currentTimeMillis() - levelendtime > TIME_COM) {
							levelcomplete = true;
						} else {
							// Each body's y, then x, is compared with the stored value in row
							// jIndex ((jIndex + 10) % 10 equals jIndex for 0..9); the first move
							// over 0.1 records the new value and returns false for this frame.
							// jIndex advances once per body and wraps from 9 to 0.
							if (System.currentTimeMillis() - levelendtime > TIME_COM_SHORT) {
								Iterator<Body> it = scene.getBodies();

								int i = 0;
								while (it.hasNext()) {
									Body bodytmp = it.next();
									if (Math.abs(bodytmp.getPosition().y
											- redBodyY[(jIndex + 10) % 10][i]) > 0.1f) {
										redBodyY[jIndex][i] = bodytmp
												.getPosition().y;
										return false;
									}
									if (Math.abs(bodytmp.getPosition().x
											- redBodyX[(jIndex + 10) % 10][i]) > 0.1f) {
										redBodyX[jIndex][i] = bodytmp
												.getPosition().x;
										return false;
									}
									i++;
									jIndex++;
									if (jIndex > 9) {
										jIndex = 0;
									}
								}

								// When no body moved and no ice period runs, all bodies are put to
								// sleep and true is returned without latching; on the next frame
								// the sleep check sees them asleep and latches levelcomplete.
								if (!binactive) {
									it = scene.getBodies();

									while (it.hasNext()) {
										Body body = it.next();
										body.setAwake(false);
									}
									return true;
								}
							}
						}
					}
				}
			} else {
				levelcomplete = false;
			}
		}

		return levelcomplete;
	}

	/**
	 * The lists are cleared first, then every body the scene yields (the ground bar included) has
	 * its sprite hidden and removed before the body is destroyed.
	 */
	public void destoryBody() {
		bluebodys.clear();
		redbodys.clear();
		icebodys.clear();
		staticbodys.clear();
		changebodys.clear();

		Iterator<Body> it = scene.getBodies();
		while (it.hasNext()) {
			Body bodytmp = it.next();
			Sprite sprite = (Sprite) bodytmp.getUserData();
			sprite.setVisible(false);
			layer.removeSprite(sprite);
			world.destroyBody(bodytmp);
		}

		destoryBackgroud();
	}

	// 静态地面
	private void initStaticBar() {

		// bodydef, polygonshape and fixturedef are shared with genBody; the box half-extents 180
		// by 10 make a bar 360 wide and 20 tall centered at (0, barpositiony).
		bodydef.type = BodyDef.BodyType.StaticBody;
		bodydef.position.set(0, barpositiony);
		polygonshape.setAsBox(180.0f, 10.0f);
		fixturedef.shape = polygonshape;
		fixturedef.density = 1.0f;
		fixturedef.friction = 1.0f;
		fixturedef.restitution = 0.0f;
		ground = world.createBody(bodydef);
		ground.createFixture(fixturedef);

		aniLevelText = new AnimationSprite(context, R.drawable.a_bar);

		aniLevelText.setX(-10);// 板子位置
		aniLevelText.setY(373);

		GroundAnimationSprite gspri = null;
		// Only stage numbers 1 to 5 are handled; gspri is used just below, so the stage must be in
		// that range.
		if (TvPanel.getStageNum() == 1) {
			aniLevelText.changeAction(R.id.level1);
			gspri = new GroundAnimationSprite(scene, TextureResource
					.getInstance(context).getAniBar(), 1);

		} else if (TvPanel.getStageNum() == 2) {
			aniLevelText.changeAction(R.id.level2);
			gspri = new GroundAnimationSprite(scene, TextureResource
					.getInstance(context).getAniBar(), 2);
		} else if (TvPanel.getStageNum() == 3) {
			aniLevelText.changeAction(R.id.level3);
			gspri = new GroundAnimationSprite(scene, TextureResource
					.getInstance(context).getAniBar(), 3);
		} else if (TvPanel.getStageNum() == 4) {
			aniLevelText.changeAction(R.id.level4);
			gspri = new GroundAnimationSprite(scene, TextureResource
					.getInstance(context).getAniBar(), 4);
		} else if (TvPanel.getStageNum() == 5) {
			aniLevelText.changeAction(R.id.level5);
			gspri = new GroundAnimationSprite(scene, TextureResource
					.getInstance(context).getAniBar(), 5);
		}

		gspri.setScale(1.0f);
		ground.setUserData(gspri);
		layer.addSprite(gspri);

		if (aniLevelText != null) {
			layer.addSprite(aniLevelText);
		}
	}

	private void destoryBackgroud() {
		if (sspribg != null) {
			layer.removeSprite(sspribg);
		}

		if (aniDecoration != null) {
			layer.removeSprite(aniDecoration);
		}

		if (aniLevelText != null) {
			layer.removeSprite(aniLevelText);
		}
	}

	/**
	 * As in initStaticBar, only stages 1 to 5 set the decoration and background texture.
	 */
	private void initBackground() {
		Texture txtbg = null;

		aniDecoration = new AnimationSprite(context, R.drawable.a_gameelement);

		if (TvPanel.getStageNum() == 1) {
			aniDecoration.setY(-336);
			aniDecoration.setX(0);
			aniDecoration.changeAction(R.id.decoration1);
			txtbg = TextureResource.getInstance(context).getBackground1();
		} else if (TvPanel.getStageNum() == 2) {
			aniDecoration.setY(-294);
			aniDecoration.setX(0);
			txtbg = TextureResource.getInstance(context).getBackground2();
			aniDecoration.changeAction(R.id.decoration2);
		} else if (TvPanel.getStageNum() == 3) {
			aniDecoration.setY(-302);
			aniDecoration.setX(0);
			txtbg = TextureResource.getInstance(context).getBackground3();
			aniDecoration.changeAction(R.id.decoration3);
		} else if (TvPanel.getStageNum() == 4) {
			aniDecoration.setY(-247);
			aniDecoration.setX(0);
			txtbg = TextureResource.getInstance(context).getBackground4();
			aniDecoration.changeAction(R.id.decoration4);
		} else if (TvPanel.getStageNum() == 5) {
			aniDecoration.setY(-247);
			aniDecoration.setX(-4);
			txtbg = TextureResource.getInstance(context).getBackground5();
			aniDecoration.changeAction(R.id.decoration5);
		}

		sspribg = new StaticImageSprite(context, txtbg);

		layer.addSprite(sspribg);
		layer.addSprite(aniDecoration);
	}

	/**
	 * Color 0, 1, 2 and 3 bodies are dynamic and color 4 bodies are static; the body is created at
	 * whatever position bodydef holds and moved to (posx, posy) at the end.
	 */
	public void genBody(int color, int type, float angle, float posx, float posy) {
		// Body_color==static
		if (color == 4) {
			bodydef.type = BodyDef.BodyType.StaticBody;
		} else {
			bodydef.type = BodyDef.BodyType.DynamicBody;
		}

		Body body = world.createBody(bodydef);

		// Half-extents in world units: type 1 is 30×30, 2 is 60×30, 3 is 90×30, 4 is 120×30, and 5
		// is 60×60.
		if (type == 1) {
			polygonshape.setAsBox(3 * 10.0f, 3 * 10.0f);
		} else if (type == 2) {
			polygonshape.setAsBox(3 * 2 * 10.0f, 3 * 10.0f);
		} else if (type == 3) {
			polygonshape.setAsBox(3 * 3 * 10.0f, 3 * 10.0f);
		} else if (type == 4) {
			polygonshape.setAsBox(3 * 4 * 10.0f, 3 * 10.0f);
		} else if (type == 5) {
			polygonshape.setAsBox(3 * 2 * 10.0f, 3 * 2 * 10.0f);
		} else if (type == 6) {
			// Type 6 gets two fixtures: a square spanning x 0..60, y 0..60 and a rectangle
			// spanning x -60..0, y -60..60, joined into an L; the left piece uses its own shape,
			// which is disposed once its fixture exists.
			Vector2[] ver = new Vector2[] { new Vector2(0.0f, 0.0f),
					new Vector2(3 * 2.0f * 10, 0.0f),
					new Vector2(3 * 2.0f * 10, 3 * 2.0f * 10),
					new Vector2(0.0f, 3 * 2.0f * 10), };
			polygonshape.set(ver);
			Vector2[] verleft = new Vector2[] {
					new Vector2(0.0f, -3 * 2 * 10.0f),
					new Vector2(0.0f, 3 * 2 * 10.0f),
					new Vector2(-3 * 2 * 10.0f, 3 * 2 * 10.0f),
					new Vector2(-3 * 2 * 10.0f, -3 * 2 * 10.0f), };
			PolygonShape leftshape = new PolygonShape();
			leftshape.set(verleft);

			fixturedef.shape = leftshape;
			fixturedef.friction = 1.0f;
			fixturedef.density = 1.0f;
			fixturedef.restitution = 0.0f;

			body.createFixture(fixturedef);
			leftshape.dispose();
		} else if (type == 7) {
			// Type 7 is a triangle with vertices (0, -30), (60, 30) and (-60, 30).
			Vector2[] ver = new Vector2[] { new Vector2(0.0f, -3 * 1.00f * 10),
					new Vector2(3 * 2.0f * 10, 3 * 1.00f * 10),
					new Vector2(-3 * 2.0f * 10, 3 * 1.00f * 10), };
			polygonshape.set(ver);
		}

		// For a type outside 1 to 7, polygonshape keeps whatever shape the previous call set.
		fixturedef.shape = polygonshape;
		fixturedef.friction = 1.0f;
		fixturedef.density = 1.0f;
		fixturedef.restitution = 0.0f;

		body.createFixture(fixturedef);

		body.setSleepingAllowed(true);

		Sprite spr = null;
		// The color code decides the list and sprite: 1 mouse, 0 cheese, 3 ice, 4 static, 2
		// change; combinations not listed leave spr null.
		if (color == 1) {
			// 生成老鼠
			bluebodys.add(body);
			if (type == 1) {
				Animation animation = TextureResource.getInstance(context)
						.getAniMouse1();
				spr = new MouseAnimationSprite(scene, animation, 1, body);
			} else if (type == 2) {
				Animation animation = TextureResource.getInstance(context)
						.getAniMouse2();
				spr = new MouseAnimationSprite(scene, animation, 2, body);
			} else if (type == 3) {
				Animation animation = TextureResource.getInstance(context)
						.getAniMouse3();
				spr = new MouseAnimationSprite(scene, animation, 3, body);
			} else if (type == 4) {
				Animation animation = TextureResource.getInstance(context)
						.getAniMouse4();
				spr = new MouseAnimationSprite(scene, animation, 4, body);
			} else if (type == 5) {
				Animation animation = TextureResource.getInstance(context)
						.getAniMouse5();
				spr = new MouseAnimationSprite(scene, animation, 5, body);
			} else if (type == 6) {
				Animation animation = TextureResource.getInstance(context)
						.getAniMouse6();
				spr = new MouseAnimationSprite(scene, animation, 6, body);
			} else if (type == 7) {
				Animation animation = TextureResource.getInstance(context)
						.getAniMouse7();
				spr = new MouseAnimationSprite(scene, animation, 7, body);
			}
		} else if (color == 0) {
			// 生成奶酪
			redbodys.add(body);
			Animation animation = TextureResource.getInstance(context)
					.getAniCheese();
			if (type == 1) {
				spr = new CheeseAnimationSprite(scene, animation, 1, body);
			} else if (type == 2) {
				spr = new CheeseAnimationSprite(scene, animation, 2, body);
			} else if (type == 3) {
				spr = new CheeseAnimationSprite(scene, animation, 3, body);
			} else if (type == 4) {
				spr = new CheeseAnimationSprite(scene, animation, 4, body);
			} else if (type == 5) {
				spr = new CheeseAnimationSprite(scene, animation, 5, body);
			} else if (type == 6) {
				spr = new CheeseAnimationSprite(scene, animation, 6, body);
			} else if (type == 7) {
				spr = new CheeseAnimationSprite(scene, animation, 7, body);
			}
		} else if (color == 3) {
			// 生成冰块
			icebodys.add(body);
			Animation animation = TextureResource.getInstance(context)
					.getAniIce();
			spr = new IceAnimationSprite(scene, animation, 1, body);
		} else if (color == 4) {
			// 生成静态块
			staticbodys.add(body);
			// The body was just appended, so indexOf yields the last index, and the sprite is
			// given the list and that index.
			int i = staticbodys.indexOf(body);
			spr = new MyStaticStaticImageSprite(scene, staticblock,
					staticbodys, i);
		} else if (color == 2) {
			// 生成可变块
			changebodys.add(body);
			Animation animation = TextureResource.getInstance(context)
					.getAniChange();
			if (type == 2) {
				spr = new ChangeAnimationSprite(scene, animation, 2, body);
			} else if (type == 3) {
				spr = new ChangeAnimationSprite(scene, animation, 3, body);
			} else if (type == 4) {
				spr = new ChangeAnimationSprite(scene, animation, 4, body);
			} else if (type == 5) {
				spr = new ChangeAnimationSprite(scene, animation, 5, body);
			} else if (type == 6) {
				spr = new ChangeAnimationSprite(scene, animation, 6, body);
			}
		}

		body.setUserData(spr);
		layer.addSprite(spr);

		Vector2 position = new Vector2(posx, posy);
		body.setTransform(position, angle);
	}

	/**
	 * The record is a run of five space-terminated decimal integers per body: color, type, angle,
	 * x, y. Each field is read digit by digit and must be followed by a space. The loop stops once
	 * fewer than 11 characters remain.
	 */
	public void readLevelData(int level) {
		String data = MainActivity.mLevelManager.loadData(level);

		// 一行的内容
		int color = 0; // 颜色（物体种类）
		int type = 0; // 类型：正方形，长方形，三角形
		int angle = 0; // 角度

		float bodyangle;
		int x = 0; // x位置
		int y = 0; // y位置

		int k = 0; // 数组定位器
		int len = data.length();
		while (k < (len - 10)) {
			color = 0;
			type = 0;
			angle = 0;
			x = 0;
			y = 0;
			for (int i = 0; i < 5; i++) {
				int num = 0;
				while (data.charAt(k) == ' ') {
					k++;
				}
				while (data.charAt(k) != ' ') {
					num *= 10;
					num += data.charAt(k) - '0';
					k++;
				}
				switch (i) {
				case 0:
					color = num;
					break;
				case 1:
					type = num;
					break;
				case 2:
					angle = num;
					break;
				case 3:
					x = num;
					break;
				case 4:
					y = num;
					break;
				}
			}

			// Angle counts quarter turns modulo 4: 5 gives 1, about PI / 2. x is shifted by 240,
			// and y is measured upward from the bar top. For example, "1 2 1 240 30 " with
			// barpositiony 370 gives a type 2 mouse turned 90° at (0, 330).
			bodyangle = (angle % 4) * PI / 2;
			float posx = x - 240;
			float posy = (int) (barpositiony - barhalfheight - y);

			genBody(color, type, bodyangle, posx, posy);
			// Runs after each body, so every body stays inactive until setAllBodysActive is
			// called.
			setAllBodysInActive();
		}
	}

	/**
	 * Null bodies are ignored by each of these add methods.
	 */
	public void addBlueBody(Body body) {
		if (body != null) {
			bluebodys.add(body);
		}
	}

	public void addRedBody(Body body) {
		if (body != null) {
			redbodys.add(body);
		}
	}

	public void addStaticBody(Body body) {
		if (body != null) {
			staticbodys.add(body);
		}
	}

	public void addIceBody(Body body) {
		if (body != null) {
			icebodys.add(body);
		}
	}

	/**
	 * These getters return the live lists themselves, so callers share this level's state.
	 */
	public ArrayList<Body> getBlueBodys() {
		return bluebodys;
	}

	public ArrayList<Body> getRedBodys() {
		return redbodys;
	}

	public ArrayList<Body> getStaticBodys() {
		return staticbodys;
	}

	public ArrayList<Body> getIceBodys() {
		return icebodys;
	}

	public ArrayList<Body> getChangeBodys() {
		return changebodys;
	}

	public int getAlives() {
		return aLives;
	}

	/**
	 * Only the blue and red lists are cleared before parsing fills the lists; the scene then gets
	 * the level number.
	 */
	private void initLevel(int level) {
		bluebodys.clear();
		redbodys.clear();

		readLevelData(level);

		scene.setLevelNum(level);
	}

	/**
	 * One definition set reused for every body; each use overwrites its fields before creating the
	 * body or fixture.
	 */
	private BodyDef bodydef = new BodyDef();
	private PolygonShape polygonshape = new PolygonShape();
	private FixtureDef fixturedef = new FixtureDef();

	private AnimationSprite aniLevelText;
	private StaticImageSprite sspribg;

	private AnimationSprite aniDecoration;

	private ArrayList<Body> bluebodys = new ArrayList<Body>();
	private ArrayList<Body> redbodys = new ArrayList<Body>();
	private ArrayList<Body> icebodys = new ArrayList<Body>();
	private ArrayList<Body> staticbodys = new ArrayList<Body>();
	private ArrayList<Body> changebodys = new ArrayList<Body>();

	/**
	 * Must run before the level is read, because static blocks use this texture.
	 */
	private void initResource() {
		staticblock = TextureResource.getInstance(context).getStatic();
	}
}
