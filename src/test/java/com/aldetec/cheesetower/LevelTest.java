/*
 * Plays the game under Robolectric from the main menu and checks levels end to end: each test
 * makes a Player, opens or chooses a level, taps bodies or buttons, and waits up to a timeout for
 * the score, lives, bodies, saved preferences or shown panel to reach what it expects. Game
 * objects are read and changed inside player.inFrame. The stop method runs after each test on the
 * Player that test made, so every test assigns player on its first line.
 */
package com.aldetec.cheesetower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.aldetec.cheesetower.level.Level;
import com.aldetec.cheesetower.other.GamePreference;
import com.badlogic.gdx.physics.box2d.Body;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The levels, played from the main menu through the game's own touch path. */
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
		player.choose(1);
		// Level 1 is preceded by a story video, so the first wait is for VideoActivity, and a tap
		// at the screen centre ends it.
		assertTrue(player.waitFor(() -> "VideoActivity".equals(player.screen()), 5000));
		player.tap(240, 400);
		assertTrue(player.waitFor(() -> player.playing(1), 10000));
		// 11 bodies: by the rule the last test checks, one per record of the level's line plus one
		// more.
		assertEquals(11, (int) player.inFrame(() -> player.game.mGameScene.getWorld().getBodyCount()));
	}

	@Test
	public void tapsScoreFreezeAndSplitBlocksAndAFallCountsAsATap() {
		player = new Player();
		player.open(27); // a change block 208/30, ice 368/30, mice 112/90 176/150 304/90, cheese 176/90 240/90 240/150
		// Tapping the third of level 27's three mice is expected to score 10 and leave 2.
		tap(Level::getBlueBodys, 2);
		assertTrue(player.waitFor(() -> player.inFrame(() -> player.game.mGameScene.getGameScore() == 10
				&& player.level().getBlueBodys().size() == 2), 5000));
		player.settle();
		// A tapped cheese is expected to take back the 10 and one of the 3 lives, leaving a score
		// of 0 and 2 lives.
		tap(Level::getRedBodys, 2);
		assertTrue(player.waitFor(() -> player.inFrame(() -> player.game.mGameScene.getGameScore() == 0 && player.level().getAlives() == 2), 5000));
		player.settle();
		// Taken before the ice tap, so the check below proves the freeze lasts at least 2000 ms:
		// first some body goes inactive, then all are active again.
		long iced = System.currentTimeMillis();
		tap(Level::getIceBodys, 0);
		assertTrue(player.waitFor(() -> player.inFrame(() -> player.level().getIceBodys().isEmpty() && !active()), 5000));
		assertTrue(player.waitFor(() -> player.inFrame(this::active), 5000));
		assertTrue(System.currentTimeMillis() - iced >= 2000);
		player.settle();
		// Splitting the change block must leave more mice and cheeses together than this count.
		int blocks = player.inFrame(() -> player.level().getBlueBodys().size() + player.level().getRedBodys().size());
		tap(Level::getChangeBodys, 0);
		assertTrue(player.waitFor(() -> player.inFrame(() -> player.level().getChangeBodys().isEmpty()
				&& player.level().getBlueBodys().size() + player.level().getRedBodys().size() > blocks), 5000));
		player.settle();
		int score = player.inFrame(() -> player.game.mGameScene.getGameScore());
		int mice = player.inFrame(() -> player.level().getBlueBodys().size());
		player.inFrame(() -> {
			// A mouse that leaves this way is expected to score 10 and drop out of the list, just
			// as a tapped one does.
			player.level().getBlueBodys().get(0).setTransform(-300, 300, 0); // pushed off the floor's left end
			return null;
		});
		assertTrue(player.waitFor(() -> player.inFrame(() -> player.game.mGameScene.getGameScore() == score + 10
				&& player.level().getBlueBodys().size() == mice - 1), 5000));
	}

	@Test
	public void losingEveryLifeMakesTheCatCryAndRestartsTheLevel() throws Exception {
		player = new Player();
		player.open(3); // cheese 112/30 208/30 240/90 304/90, mice 336/30 (20) 112/90 176/90
		// Two cheese taps from a score of 0 leave the score at 0 and one life, so tapping the
		// mouse worth 20 must make the score exactly 20.
		tap(Level::getRedBodys, 3);
		player.settle();
		tap(Level::getRedBodys, 2);
		player.settle();
		tap(Level::getBlueBodys, 0);
		player.settle();
		Level lost = player.inFrame(player::level);
		assertEquals(20, (int) player.inFrame(() -> player.game.mGameScene.getGameScore()));
		// The result of this first call is dropped; the assertion after the last cheese tap is the
		// one that checks sound 106.
		player.played(106);
		tap(Level::getRedBodys, 0);
		assertTrue(player.waitFor(() -> player.inFrame(() -> player.level() != lost), 5000));
		assertTrue(player.played(106));
		assertTrue(player.waitFor(() -> player.playing(3), 5000));
		// The restarted level 3 has 3 lives, a score of 0 and 8 bodies: its 7 records (4 cheeses,
		// 3 mice) plus one.
		assertEquals(3, (int) player.inFrame(() -> player.level().getAlives()));
		assertEquals(0, (int) player.inFrame(() -> player.game.mGameScene.getGameScore()));
		assertEquals(8, (int) player.inFrame(() -> player.game.mGameScene.getWorld().getBodyCount()));
	}

	@Test
	public void winningSavesAHigherScoreAndStarsAndOpensTheCompletePanel() {
		player = new Player();
		GamePreference prefs = GamePreference.getInstance(player.game);
		// Level 2 is stored under index 1; a best of 1 and one star are low enough for this win to
		// replace them.
		prefs.saveIndexPassLevel(1, 1);
		prefs.saveIndexLevelStar(1, 1);
		player.open(2); // five mice of 10, two cheeses
		// the time bonus counts the time played, not the time paused
		long begin = System.currentTimeMillis();
		tap(Level::getBlueBodys, 0);
		player.tap(player.game.btnpause);
		assertTrue(player.at("id_pause_panel", 5000));
		long paused = System.currentTimeMillis();
		player.idle(10000);
		paused = System.currentTimeMillis() - paused;
		player.tap(player.game.btnpauseplay);
		player.win();
		// The 10 s spent on the pause panel is taken out, so played counts only the time before
		// and after the pause.
		long played = System.currentTimeMillis() - begin - paused;
		assertTrue(player.game.ui_game.findViewById(R.id.id_complete_panel).isVisible());
		int bonus = player.inFrame(() -> player.level().getTimeBonus());
		// The bonus must lie between the time rule and its cap of 99; for example, played = 4000
		// ms gives (30000 - 4000) / 200 = 130, capped to 99, so the bonus must be exactly 99.
		assertTrue(bonus >= Math.min(99, (30000 - played) / 200) && bonus <= 99);
		// a cheese never touched before the level was won stays when tapped after
		tap(Level::getRedBodys, 0);
		player.idle(500);
		assertEquals(2, (int) player.inFrame(() -> player.level().getRedBodys().size()));
		// 50 is five mice of 10, plus 300 and the bonus; this total must also be saved as the new
		// best for index 1, with 3 stars.
		assertEquals(50 + 300 + bonus, (int) player.inFrame(() -> player.level().getFinalScore()));
		assertEquals(50 + 300 + bonus, prefs.getIndexPassLevel(1));
		assertEquals(3, prefs.getIndexLevelStar(1));
	}

	@Test
	public void completePanelGoesOnToTheNextLevelOrStageAndToTheMenuAndShowsRateEveryFifthLevel() {
		player = new Player();
		player.open(24);
		player.win();
		// Level 24 is not a fifth level, so the rate button stays hidden; after level 25 it must
		// show.
		assertFalse(player.game.btncmprate.isVisible());
		Level won = player.inFrame(player::level);
		player.tap(player.game.btncpnext);
		assertTrue(player.waitFor(() -> player.playing(25) && player.inFrame(() -> player.level() != won)
				&& MainActivity.getPlayNum() == 24, 5000));
		player.win();
		assertTrue(player.game.btncmprate.isVisible());
		player.tap(player.game.btncpmenu);
		assertTrue(player.at("id_chooselevel_1_panel", 5000));
		// levelButton is indexed from zero: index 24 opens level 25.
		player.tap(player.game.levelButton[24]);
		assertTrue(player.waitFor(() -> player.playing(25), 10000));
		player.win();
		player.tap(player.game.btncpnext);
		// Level 25 is the last on the chooselevel_1 panel, so next leads to stage select rather
		// than to a level.
		assertTrue(player.at("id_stageselect_panel", 5000));
	}

	@Test
	public void completePanelReplaysTheLevelAndABetterBestScoreAndStarsAreKept() {
		player = new Player();
		GamePreference prefs = GamePreference.getInstance(player.game);
		// A best of 9999 and 3 stars are above what this run reaches after losing a life to a
		// cheese, so both must stay.
		prefs.saveIndexPassLevel(1, 9999);
		prefs.saveIndexLevelStar(1, 3);
		player.open(2);
		tap(Level::getRedBodys, 0);
		player.win();
		assertEquals(9999, prefs.getIndexPassLevel(1));
		assertEquals(3, prefs.getIndexLevelStar(1));
		Level won = player.inFrame(player::level);
		player.tap(player.game.btncpreplay);
		assertTrue(player.waitFor(() -> player.playing(2) && player.inFrame(() -> player.level() != won), 5000));
		// Replay must restore the 3 lives the cheese tap cut and rebuild level 2's 8 bodies.
		assertEquals(3, (int) player.inFrame(() -> player.level().getAlives()));
		assertEquals(8, (int) player.inFrame(() -> player.game.mGameScene.getWorld().getBodyCount()));
	}

	@Test
	public void allLevelsCompletePanelsShowAfterLevels100And125TheFirstTimeOnly() {
		player = new Player();
		player.open(100);
		// The first win of level 100 shows the all-levels panel, and the complete panel only after
		// its button; the replayed win uses the plain win and shows no such panel.
		player.win("id_all_level_complete_panel");
		player.tap(player.game.btnAllLevelComplete);
		assertTrue(player.waitFor(() -> player.game.ui_game.findViewById(R.id.id_complete_panel).isVisible()
				&& !player.game.ui_game.findViewById(R.id.id_all_level_complete_panel).isVisible(), 5000));
		Level first = player.inFrame(player::level);
		player.tap(player.game.btncpreplay);
		assertTrue(player.waitFor(() -> player.playing(100) && player.inFrame(() -> player.level() != first), 5000));
		player.win();
		player.tap(player.game.btncpmenu);
		// Level 100 is on panel 4 (100 / 25); two presses of BACK climb to stage select and then
		// to the main menu.
		assertTrue(player.at("id_chooselevel_4_panel", 5000));
		player.key(KeyEvent.KEYCODE_BACK);
		assertTrue(player.at("id_stageselect_panel", 5000));
		player.key(KeyEvent.KEYCODE_BACK);
		assertTrue(player.at("id_mainmenu_panel", 5000));
		player.open(125);
		player.win("id_st_level_complete_panel");
	}

	@Test
	public void pausePanelOpensByButtonBackOrMenuAndResumesReplaysSwitchesSoundAndLeaves() {
		player = new Player();
		player.open(2);
		player.tap(player.game.btnpause);
		assertTrue(player.at("id_pause_panel", 5000));
		assertTrue(paused());
		// One button switches both sound and music: off leaves no music track, on starts the
		// background track again.
		player.tap(player.game.btnpausesound);
		GamePreference prefs = GamePreference.getInstance(player.game);
		assertTrue(player.waitFor(() -> !prefs.getSoundOn() && !prefs.getMusicOn() && player.music() == null, 5000));
		player.tap(player.game.btnpausesound);
		assertTrue(player.waitFor(() -> prefs.getSoundOn() && prefs.getMusicOn() && "background".equals(player.music()), 5000));
		player.tap(player.game.btnpauseplay);
		assertTrue(player.at("id_game_all", 5000));
		// BACK and MENU each open the pause panel while playing and close it while paused.
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU }) {
			assertFalse(paused());
			player.key(key);
			assertTrue(player.at("id_pause_panel", 5000));
			assertTrue(paused());
			player.key(key);
			assertTrue(player.at("id_game_all", 5000));
		}
		tap(Level::getBlueBodys, 0);
		Level played = player.inFrame(player::level);
		player.tap(player.game.btnpause);
		assertTrue(player.at("id_pause_panel", 5000));
		// Replay after scoring a mouse must build a new level 2 with a score of 0.
		player.tap(player.game.btnpausereplay);
		assertTrue(player.waitFor(() -> player.playing(2)
				&& player.inFrame(() -> player.level() != played && player.game.mGameScene.getGameScore() == 0), 5000));
		player.tap(player.game.btnpause);
		assertTrue(player.at("id_pause_panel", 5000));
		player.tap(player.game.btnpausemenu);
		assertTrue(player.at("id_chooselevel_1_panel", 5000));
	}

	@Test
	public void everyLineOfTheLevelsFileBuildsItsLevel() throws IOException {
		player = new Player();
		player.open(2);
		BufferedReader in = new BufferedReader(new InputStreamReader(player.game.getAssets().open("levels")));
		List<String> lines = new ArrayList<String>();
		for (String line; (line = in.readLine()) != null;)
			lines.add(line);
		// 125 lines, one per level; each record takes five space-separated fields.
		assertEquals(125, lines.size());
		// The game starts on level 2, so n = 3..127 visits levels 3 to 125 and then wraps: n = 126
		// gives (125 % 125) + 1 = 1 and n = 127 gives 2.
		for (int n = 3; n <= 127; n++) {
			int level = (n - 1) % 125 + 1, records = lines.get(level - 1).trim().split(" ").length / 5;
			Level was = player.inFrame(player::level);
			player.inFrame(() -> {
				player.game.mGameScene.getNextLevel(); // as the complete panel's next does
				return null;
			});
			assertTrue(player.waitFor(() -> player.inFrame(() -> player.level() != was), 5000));
			assertEquals(level, (int) player.inFrame(() -> player.level().getLevelNumber()));
			assertEquals(records + 1, (int) player.inFrame(() -> player.game.mGameScene.getWorld().getBodyCount()));
		}
	}

	// helpers: taps on blocks, the game's state read between frames

	/** Taps the middle of the i-th body of one of the level's lists (scene coordinates are centred on the screen). */
	private void tap(Function<Level, List<Body>> list, int i) {
		// Positions are read inside inFrame, and the tap is sent after it returns.
		float[] p = player.inFrame(() -> {
			Body b = list.apply(player.level()).get(i);
			return new float[] { b.getPosition().x + 240, b.getPosition().y + 400 };
		});
		player.tap(p[0], p[1]);
	}

	private boolean active() {
		// Any inactive body counts as a freeze; the ice check waits first for false, then for
		// true.
		for (Iterator<Body> it = player.game.mGameScene.getBodies(); it.hasNext();)
			if (!it.next().isActive())
				return false;
		return true;
	}

	private boolean paused() {
		// bPaused is a private field of MyScene, read by reflection.
		return (Boolean) Player.field(MyScene.class, "bPaused", player.game.mGameScene);
	}
}
