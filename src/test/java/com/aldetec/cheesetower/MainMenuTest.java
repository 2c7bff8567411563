/*
 * Drives the real game through Player from its loading screen to the main menu, stage selector,
 * level panels, options and help, and checks the panel in front, the music, the sound effects and
 * the saved progress. Six of the seven tests call start(), which builds a Player and waits for the
 * menu. The tests then write stars and flags through pref before the taps that read them, and
 * @After destroys the activity. Panel checks use on(), which waits for the panel with its trailers
 * done. tapTv and swipeTv hit fixed points on the selector's TV.
 */
package com.aldetec.cheesetower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.aldetec.cheesetower.other.GamePreference;
import com.doodlemobile.basket.ui.Button;
import com.doodlemobile.basket.ui.UIView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private Player player;
	private GamePreference pref;

	@After
	public void stop() {
		// Pauses, stops and destroys the activity this test built, so the next test's new Player
		// starts its own.
		player.stop();
	}

	/** Starts the game and waits until the main menu's buttons have come in. */
	private void start() {
		player = new Player();
		// Progress store of this game, which the tests write to seed stars and flags before the
		// taps that read them.
		pref = GamePreference.getInstance(player.game);
		player.waitForMenu();
	}

	private boolean on(String panel) {
		// Player.at also waits for trailers and loading to end, so a true result means the panel
		// is ready for input, not just focused.
		return player.at(panel, 5000);
	}

	/** Taps the TV of the stage selector; a swipe to the left turns to the next channel. */
	private void tapTv() {
		player.tap(240, 360);
	}

	private void swipeTv() {
		// A 200 px drag to the left at the TV's height, which Player.touch splits into four moves
		// between down and up.
		player.touch(340, 360, 140, 360);
	}

	/** Saves 3 stars a level from level 1 on, to a total of n. */
	private void stars(int n) {
		// Every call rewrites all 50 entries, so it sets the total rather than adding to it; n =
		// 29 gives 3 stars to indices 0-8, 2 to index 9 (29 - 27) and 0 from index 10 on.
		for (int i = 0; i < 50; i++)
			pref.saveIndexLevelStar(i, Math.max(0, Math.min(3, n - 3 * i)));
	}

	@Test
	public void startsOnTheLoadingScreenThenTheMainMenuWithItsMusic() {
		// Not start(): that would wait past the menu's opening, and the cat's action is checked as
		// soon as the first screen has loaded.
		player = new Player();
		// the cat of the beginning loading screen turns to its loading action after 1.5 s shown
		assertEquals(R.id.catlaughloading, player.game.mBeginingLoading.catAniView.getAction());
		assertEquals("id_mainmenu_panel", player.screen());
		assertTrue(player.waitFor(() -> "backgroundmenu".equals(player.music()), 5000));
	}

	@Test
	public void playOpensTheStageSelectorAndBackReturns() {
		start();
		player.tap(player.game.btnplay);
		assertTrue(on("id_stageselect_panel"));
		player.key(KeyEvent.KEYCODE_BACK);
		assertTrue(on("id_mainmenu_panel"));
		player.tap(player.game.btnplay);
		assertTrue(on("id_stageselect_panel"));
		player.tap(player.game.btnstageback);
		assertTrue(on("id_mainmenu_panel"));
	}

	@Test
	public void stageSelectorTurnsChannelsEntersStagesAndUnlocksThemAtTheirStars() {
		start();
		MainActivity game = player.game;
		UIView lock = game.ui_mainmenu.findViewById(R.id.id_lock);
		player.tap(game.btnplay);
		assertTrue(on("id_stageselect_panel"));
		tapTv();
		assertTrue(on("id_chooselevel_1_panel"));
		int[] channel = { R.id.normal, R.id.expert, R.id.insane };
		int[] need = { 30, 70, 120 };
		// Each pass goes back to the selector and swipes once, so the TV moves one channel per
		// stage, from normal to insane.
		for (int s = 2; s <= 4; s++) {
			player.key(KeyEvent.KEYCODE_BACK);
			assertTrue(on("id_stageselect_panel"));
			// One star short, e.g. 29 for the normal channel at 30: the lock must show and a tap
			// must be refused.
			stars(need[s - 2] - 1);
			swipeTv();
			int tv = channel[s - 2];
			assertTrue(player.waitFor(() -> game.mainTvAnimation.getAction() == tv && lock.isVisible(), 5000));
			tapTv();
			// The refusal shows only as sound 118 and an unchanged panel.
			assertTrue(player.heard(118));
			assertEquals("id_stageselect_panel", player.screen());
			// With the exact total, the first tap plays 117 and hides the lock but stays on the
			// selector; only the next tap enters the stage.
			stars(need[s - 2]);
			tapTv();
			assertTrue(player.heard(117));
			assertTrue(player.waitFor(() -> !lock.isVisible(), 5000));
			assertEquals("id_stageselect_panel", player.screen());
			tapTv();
			assertTrue(on("id_chooselevel_" + s + "_panel"));
		}
	}

	@Test
	public void levelPanelsStartOpenLevelsRefuseLockedOnesAndGoBack() {
		start();
		// 120 stars on levels 6-25 and 31-50, every stage unlocked: the second level of each stage is locked
		for (int i = 0; i < 50; i++)
			pref.saveIndexLevelStar(i, i % 25 < 5 ? 0 : 3);
		// Sets the first-touch flags of the normal, expert and insane stages, as Player.open does
		// before it enters their levels.
		pref.setNormalFirstTouch();
		pref.setExpertFirstTouch();
		pref.setInsanceFirstTouch();
		MainActivity game = player.game;
		Button[] back = { game.btnchooselevel1back, game.btnchooselevel2back, game.btnchooselevel3back,
				game.btnchooselevel4back, game.btnchooselevel5back };
		player.tap(game.btnplay);
		assertTrue(on("id_stageselect_panel"));
		for (int s = 1; s <= 5; s++) {
			tapTv();
			assertTrue(on("id_chooselevel_" + s + "_panel"));
			// Index 25 * (s - 1) + 1 is each stage's second button, e.g. 26 for stage 2, whose
			// level follows a level with no stars.
			assertEquals(R.id.lockicon, game.levelButton[25 * (s - 1) + 1].getAction());
			player.tap(game.levelButton[25 * (s - 1) + 1]);
			assertTrue(player.heard(118));
			assertEquals("id_chooselevel_" + s + "_panel", player.screen());
			player.tap(back[s - 1]);
			assertTrue(on("id_stageselect_panel"));
			swipeTv();
		}
		swipeTv(); // after stage 5 (St Patrick) come the new levels, then stage 1
		tapTv();
		assertTrue(on("id_chooselevel_1_panel"));
		// Index 6 is level 7, whose predecessor at index 5 has 3 stars, so it shows as open and
		// the game must report level number 7.
		assertEquals(R.id.stage1icon, game.levelButton[6].getAction());
		player.tap(game.levelButton[6]);
		// Loading a level takes longer than a panel change, hence 20 s.
		assertTrue(player.waitFor(() -> game.mGameScene != null && "id_game_all".equals(player.screen()), 20000));
		assertEquals(7, game.mGameScene.getLevel().getLevelNumber());
	}

	@Test
	public void optionsFlipSoundAndMusicKeepThemAndGoBack() {
		start();
		MainActivity game = player.game;
		player.tap(game.btnoptions);
		assertTrue(on("id_options_panel"));
		assertEquals(R.id.soundon, game.btnsoundson.getAction());
		player.tap(game.btnsoundson);
		assertTrue(player.waitFor(() -> !pref.getSoundOn(), 5000));
		assertEquals(R.id.soundoff, game.btnsoundson.getAction());
		// Result ignored: the call only clears the record of played sounds, so the check below
		// sees just the music tap.
		player.played(107);
		player.tap(game.btnmusicon);
		assertTrue(player.waitFor(() -> !pref.getMusicOn() && player.music() == null, 5000));
		assertEquals(R.id.musicoff, game.btnmusicon.getAction());
		// With sound off, the music button's tap plays no 107.
		assertFalse(player.played(107));
		player.key(KeyEvent.KEYCODE_BACK);
		assertTrue(on("id_mainmenu_panel"));
		player.tap(game.btnoptions);
		assertTrue(on("id_options_panel"));
		// Both buttons still show off after leaving and reopening the options; these taps turn
		// them back on.
		player.tap(game.btnsoundson);
		player.tap(game.btnmusicon);
		assertTrue(player.waitFor(() -> pref.getSoundOn() && pref.getMusicOn(), 5000));
		assertEquals(R.id.soundon, game.btnsoundson.getAction());
		assertEquals(R.id.musicon, game.btnmusicon.getAction());
		assertTrue(player.waitFor(() -> "backgroundmenu".equals(player.music()), 5000));
		assertTrue(player.heard(107));
		player.tap(game.btnoptionsback);
		assertTrue(on("id_mainmenu_panel"));
	}

	@Test
	public void resetGameAsksThenNoKeepsAndYesClearsTheProgress() {
		start();
		pref.saveIndexLevelStar(0, 3);
		pref.setNormalFirstTouch();
		player.tap(player.game.btnoptions);
		assertTrue(on("id_options_panel"));
		for (int answer : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			// Kept so the wait below notices a new dialog; on the second pass the first dialog is
			// still the latest.
			AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
			player.tap(player.game.btnresetgame);
			assertTrue(player.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last, 5000));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(answer).performClick();
			assertTrue(player.waitFor(() -> !dialog.isShowing(), 5000));
			// No is answered first, so the progress it keeps is then cleared by yes: 3 stars and a
			// set flag, then 0 and unset.
			boolean kept = answer == DialogInterface.BUTTON_NEGATIVE;
			assertEquals(kept ? 3 : 0, pref.getIndexLevelStar(0));
			assertEquals(kept, pref.getNormalFirstTouch());
		}
	}

	@Test
	public void helpOpensAndClosesAndBackOnTheMainMenuEnds() {
		start();
		player.tap(player.game.btnhelp);
		assertTrue(on("id_help_panel"));
		player.tap(player.game.btnhelpback);
		assertTrue(on("id_mainmenu_panel"));
		player.tap(player.game.btnhelp);
		assertTrue(on("id_help_panel"));
		player.key(KeyEvent.KEYCODE_BACK);
		assertTrue(on("id_mainmenu_panel"));
		// Back on the main menu finishes the activity, and the music stops with it.
		player.key(KeyEvent.KEYCODE_BACK);
		assertTrue(on("(finished)"));
		assertNull(player.music());
	}
}
