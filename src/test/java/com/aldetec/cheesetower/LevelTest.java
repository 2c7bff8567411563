package com.aldetec.cheesetower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.aldetec.cheesetower.level.Level;
import com.aldetec.cheesetower.other.GamePreference;
import com.badlogic.gdx.physics.box2d.Body;
import com.doodlemobile.basket.GameActivity;
import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.ui.AnimationView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level jobs, played from the main menu through the game's own touch path. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	private Player player;

	@After
	public void stop() {
		player.stop();
	}

	@Test
	public void storyVideoBeforeLevel1EndsOnTouchThenLevel1Starts() {
		player = new Player();
		choose(1);
		assertTrue(player.waitFor(() -> "VideoActivity".equals(player.screen()), 5000));
		player.tap(240, 400);
		assertTrue(player.waitFor(() -> playing(1), 10000));
		assertEquals(11, (int) inFrame(() -> scene().getWorld().getBodyCount()));
	}

	@Test
	public void tapsScoreFreezeAndSplitBlocksAndAFallCountsAsATap() {
		player = new Player();
		open(27); // a change block 208/30, ice 368/30, mice 112/90 176/150 304/90, cheese 176/90 240/90 240/150
		tap(Level::getBlueBodys, 2);
		assertTrue(player.waitFor(() -> inFrame(() -> scene().getGameScore() == 10
				&& level().getBlueBodys().size() == 2), 2000));
		settle();
		tap(Level::getRedBodys, 2);
		assertTrue(player.waitFor(() -> inFrame(() -> scene().getGameScore() == 0 && level().getAlives() == 2), 2000));
		settle();
		long iced = System.currentTimeMillis();
		tap(Level::getIceBodys, 0);
		assertTrue(player.waitFor(() -> inFrame(() -> level().getIceBodys().isEmpty() && !active()), 2000));
		assertTrue(player.waitFor(() -> inFrame(this::active), 5000));
		assertTrue(System.currentTimeMillis() - iced >= 2000);
		settle();
		int blocks = inFrame(() -> level().getBlueBodys().size() + level().getRedBodys().size());
		tap(Level::getChangeBodys, 0);
		assertTrue(player.waitFor(() -> inFrame(() -> level().getChangeBodys().isEmpty()
				&& level().getBlueBodys().size() + level().getRedBodys().size() > blocks), 2000));
		settle();
		int score = inFrame(() -> scene().getGameScore());
		int mice = inFrame(() -> level().getBlueBodys().size());
		inFrame(() -> {
			level().getBlueBodys().get(0).setTransform(-300, 300, 0); // pushed off the floor's left end
			return null;
		});
		assertTrue(player.waitFor(() -> inFrame(() -> scene().getGameScore() == score + 10
				&& level().getBlueBodys().size() == mice - 1), 5000));
	}

	@Test
	public void losingEveryLifeMakesTheCatCryAndRestartsTheLevel() throws Exception {
		player = new Player();
		open(3); // cheese 112/30 208/30 240/90 304/90, mice 336/30 (20) 112/90 176/90
		tap(Level::getRedBodys, 3);
		settle();
		tap(Level::getRedBodys, 2);
		settle();
		tap(Level::getBlueBodys, 0);
		settle();
		Level lost = inFrame(this::level);
		assertEquals(20, (int) inFrame(() -> scene().getGameScore()));
		player.played(106);
		tap(Level::getRedBodys, 0);
		assertTrue(player.waitFor(() -> inFrame(() -> level() != lost), 5000));
		assertTrue(player.played(106));
		assertTrue(player.waitFor(() -> playing(3), 5000));
		assertEquals(3, (int) inFrame(() -> level().getAlives()));
		assertEquals(0, (int) inFrame(() -> scene().getGameScore()));
		assertEquals(8, (int) inFrame(() -> scene().getWorld().getBodyCount()));
	}

	@Test
	public void winningSavesAHigherScoreAndStarsAndOpensTheCompletePanel() {
		player = new Player();
		GamePreference prefs = GamePreference.getInstance(player.game);
		prefs.saveIndexPassLevel(1, 1);
		prefs.saveIndexLevelStar(1, 1);
		open(2); // five mice of 10, two cheeses
		win();
		assertTrue(player.game.ui_game.findViewById(R.id.id_complete_panel).isVisible());
		int bonus = inFrame(() -> level().getTimeBonus());
		assertTrue(bonus >= 0 && bonus <= 99);
		assertEquals(50 + 300 + bonus, (int) inFrame(() -> level().getFinalScore()));
		assertEquals(50 + 300 + bonus, prefs.getIndexPassLevel(1));
		assertEquals(3, prefs.getIndexLevelStar(1));
	}

	@Test
	public void completePanelGoesOnToTheNextLevelOrStageAndToTheMenuAndShowsRateEveryFifthLevel() {
		player = new Player();
		open(24);
		win();
		assertFalse(player.game.btncmprate.isVisible());
		Level won = inFrame(this::level);
		player.tap(player.game.btncpnext);
		assertTrue(player.waitFor(() -> playing(25) && inFrame(() -> level() != won)
				&& MainActivity.getPlayNum() == 24, 5000));
		win();
		assertTrue(player.game.btncmprate.isVisible());
		player.tap(player.game.btncpmenu);
		at("id_chooselevel_1_panel", 5000);
		player.tap(player.game.levelButton[24]);
		assertTrue(player.waitFor(() -> playing(25), 10000));
		win();
		player.tap(player.game.btncpnext);
		at("id_stageselect_panel", 5000);
	}

	@Test
	public void completePanelReplaysTheLevelAndABetterBestScoreAndStarsAreKept() {
		player = new Player();
		GamePreference prefs = GamePreference.getInstance(player.game);
		prefs.saveIndexPassLevel(1, 9999);
		prefs.saveIndexLevelStar(1, 3);
		open(2);
		tap(Level::getRedBodys, 0);
		win();
		assertEquals(9999, prefs.getIndexPassLevel(1));
		assertEquals(3, prefs.getIndexLevelStar(1));
		Level won = inFrame(this::level);
		player.tap(player.game.btncpreplay);
		assertTrue(player.waitFor(() -> playing(2) && inFrame(() -> level() != won), 5000));
		assertEquals(3, (int) inFrame(() -> level().getAlives()));
		assertEquals(8, (int) inFrame(() -> scene().getWorld().getBodyCount()));
	}

	@Test
	public void allLevelsCompletePanelsShowAfterLevels100And125TheFirstTimeOnly() {
		player = new Player();
		open(100);
		win("id_all_level_complete_panel");
		player.tap(player.game.btnAllLevelComplete);
		assertTrue(player.waitFor(() -> player.game.ui_game.findViewById(R.id.id_complete_panel).isVisible()
				&& !player.game.ui_game.findViewById(R.id.id_all_level_complete_panel).isVisible(), 3000));
		Level first = inFrame(this::level);
		player.tap(player.game.btncpreplay);
		assertTrue(player.waitFor(() -> playing(100) && inFrame(() -> level() != first), 5000));
		win();
		player.tap(player.game.btncpmenu);
		at("id_chooselevel_4_panel", 5000);
		player.key(KeyEvent.KEYCODE_BACK);
		at("id_stageselect_panel", 5000);
		player.key(KeyEvent.KEYCODE_BACK);
		at("id_mainmenu_panel", 5000);
		open(125);
		win("id_st_level_complete_panel");
	}

	@Test
	public void pausePanelOpensByButtonBackOrMenuAndResumesReplaysSwitchesSoundAndLeaves() {
		player = new Player();
		open(2);
		player.tap(player.game.btnpause);
		at("id_pause_panel", 2000);
		assertTrue(paused());
		player.tap(player.game.btnpausesound);
		GamePreference prefs = GamePreference.getInstance(player.game);
		assertTrue(player.waitFor(() -> !prefs.getSoundOn() && !prefs.getMusicOn() && player.music() == null, 2000));
		player.tap(player.game.btnpausesound);
		assertTrue(player.waitFor(() -> prefs.getSoundOn() && prefs.getMusicOn() && "background".equals(player.music()), 2000));
		player.tap(player.game.btnpauseplay);
		at("id_game_all", 2000);
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU }) {
			assertFalse(paused());
			player.key(key);
			at("id_pause_panel", 2000);
			assertTrue(paused());
			player.key(key);
			at("id_game_all", 2000);
		}
		tap(Level::getBlueBodys, 0);
		Level played = inFrame(this::level);
		player.tap(player.game.btnpause);
		at("id_pause_panel", 2000);
		player.tap(player.game.btnpausereplay);
		assertTrue(player.waitFor(() -> playing(2)
				&& inFrame(() -> level() != played && scene().getGameScore() == 0), 5000));
		player.tap(player.game.btnpause);
		at("id_pause_panel", 2000);
		player.tap(player.game.btnpausemenu);
		at("id_chooselevel_1_panel", 5000);
	}

	@Test
	public void everyLineOfTheLevelsFileBuildsItsLevel() throws IOException {
		player = new Player();
		open(2);
		BufferedReader in = new BufferedReader(new InputStreamReader(player.game.getAssets().open("levels")));
		List<String> lines = new ArrayList<String>();
		for (String line; (line = in.readLine()) != null;)
			lines.add(line);
		assertEquals(125, lines.size());
		for (int n = 3; n <= 127; n++) {
			int level = (n - 1) % 125 + 1, records = lines.get(level - 1).trim().split(" ").length / 5;
			Level was = inFrame(this::level);
			inFrame(() -> {
				scene().getNextLevel(); // as the complete panel's next does
				return null;
			});
			assertTrue(player.waitFor(() -> inFrame(() -> level() != was), 3000));
			assertEquals(level, (int) inFrame(() -> level().getLevelNumber()));
			assertEquals(records + 1, (int) inFrame(() -> scene().getWorld().getBodyCount()));
		}
	}

	// helpers: the menu's way into a level, taps on blocks, the game's state read between frames

	/** Taps the mice, ice and change blocks, the highest first, until the level is won and the panel shows. */
	private void win(String panel) {
		while (true) {
			settle();
			float[] p = inFrame(() -> {
				Body top = null;
				for (List<Body> list : Arrays.asList(level().getBlueBodys(), level().getIceBodys(), level().getChangeBodys()))
					for (Body b : list)
						if (top == null || b.getPosition().y < top.getPosition().y)
							top = b;
				return top == null ? null : new float[] { top.getPosition().x + 240, top.getPosition().y + 400 };
			});
			if (p == null)
				break;
			player.tap(p[0], p[1]);
		}
		at(panel, 25000);
	}

	private void win() {
		win("id_complete_panel");
	}

	/** Opens the level as a player does: Play, the TV turned to its stage and tapped, the level's button. */
	private void open(int level) {
		GamePreference prefs = GamePreference.getInstance(player.game);
		for (int i = 0; i < level - 1; i++)
			prefs.saveIndexLevelStar(i, 3);
		prefs.setNormalFirstTouch();
		prefs.setExpertFirstTouch();
		prefs.setInsanceFirstTouch();
		choose(level);
		assertTrue(player.waitFor(() -> playing(level), 10000));
	}

	private void choose(int level) {
		int stage = (level - 1) / 25 + 1;
		player.waitFor(() -> player.game.btnplay.getLayoutParams().ry <= 110, 10000);
		player.tap(player.game.btnplay);
		at("id_stageselect_panel", 2000);
		AnimationView tv = (AnimationView) player.game.getUIMainmenuzView().findViewById(R.id.tvanimation);
		int channel = new int[] { R.id.kids, R.id.normal, R.id.expert, R.id.insane, R.id.st_patrick }[stage - 1];
		while (tv.getAction() != channel) {
			int was = tv.getAction();
			player.touch(320, 360, 160, 360);
			assertTrue(player.waitFor(() -> tv.getAction() != was && player.game.getCurrentTrailer() == null, 2000));
		}
		player.tap(240, 360);
		at("id_chooselevel_" + stage + "_panel", 3000);
		player.tap(player.game.levelButton[level - 1]);
	}

	/** Waits until the panel is in front, its trailer has ended and nothing loads. */
	private void at(String panel, long timeout) {
		assertTrue(player.waitFor(() -> panel.equals(player.screen()) && player.game.getCurrentTrailer() == null
				&& !HWResourceManager.isLoading(), timeout));
	}

	private boolean playing(int level) {
		return "id_game_all".equals(player.screen()) && !HWResourceManager.isLoading()
				&& inFrame(() -> scene() != null && level() != null && level().getLevelNumber() == level);
	}

	/** Taps the middle of the i-th body of one of the level's lists (scene coordinates are centred on the screen). */
	private void tap(Function<Level, List<Body>> list, int i) {
		float[] p = inFrame(() -> {
			Body b = list.apply(level()).get(i);
			return new float[] { b.getPosition().x + 240, b.getPosition().y + 400 };
		});
		player.tap(p[0], p[1]);
	}

	/** Waits until no block moves. */
	private void settle() {
		assertTrue(player.waitFor(() -> inFrame(() -> {
			for (Iterator<Body> it = scene().getBodies(); it.hasNext();)
				if (it.next().getLinearVelocity().len() > 1)
					return false;
			return true;
		}), 10000));
	}

	private boolean active() {
		for (Iterator<Body> it = scene().getBodies(); it.hasNext();)
			if (!it.next().isActive())
				return false;
		return true;
	}

	private MyScene scene() {
		return (MyScene) field(MainActivity.class, "mGameScene", player.game);
	}

	private boolean paused() {
		return (Boolean) field(MyScene.class, "bPaused", scene());
	}

	private Level level() {
		return scene().getLevel();
	}

	/** Runs between two frames of the logic thread, which moves and destroys the bodies. */
	private <T> T inFrame(Supplier<T> s) {
		synchronized (field(GameActivity.class, "frameLock", player.game)) {
			return s.get();
		}
	}

	private static Object field(Class<?> c, String name, Object o) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
