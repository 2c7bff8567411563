/*
 * Checks the game's outside services and its persistence through Player: the high-score submission
 * ending in a failure toast, market intents from the rate, featured and level-complete buttons,
 * progress and sound settings read back by a second Player, and music that follows the options,
 * the screen in front and window focus. Each test builds its own Player, and @After destroys the
 * last one. settle() waits for a panel, assertMarketOpened() takes the next started intent, and
 * text() reads a label through reflection.
 */
package com.aldetec.cheesetower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.aldetec.cheesetower.other.GamePreference;
import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.ui.AnimationView;
import com.doodlemobile.basket.ui.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game's services (leaderboard, market), its saved progress and its sound, played from the start. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private Player player;

	@After
	public void stop() {
		player.stop();
	}

	@Test
	public void submitHighScoreShowsTheDialogThenFailsOfflineAndClosesIt() {
		player = new Player();
		player.waitForMenu();
		player.tap(player.game.btnoptions);
		settle("id_options_panel");
		player.tap(player.game.btnsubmithighscore);
		assertTrue(player.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		// By the time the toast shows, the progress dialog has shown the submitting message and
		// been dismissed.
		assertEquals("Submit Score Failed..", ShadowToast.getTextOfLatestToast());
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(player.game.getText(R.string.submitting), shadowOf(dialog).getMessage());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rateAndTheFeaturedGameOpenTheMarketOrSayItDoesNotWork() {
		player = new Player();
		player.waitForMenu();
		player.tap(player.game.btnrate);
		assertMarketOpened();
		// With activity checks on, Robolectric throws ActivityNotFoundException for an intent
		// nothing resolves, so the game must show its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no market app
		player.tap(player.game.btnfeatured);
		assertTrue(player.waitFor(() -> "Market Not Work".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Checks off again so that the later market intent is recorded as started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		// Seeds levels 1-4 as won, enters level 5 and wins it, so the complete panel with its rate
		// button shows.
		player.open(5);
		player.win();
		assertTrue(player.game.btncmprate.isVisible());
		player.tap(player.game.btncmprate);
		assertMarketOpened();
	}

	@Test
	public void progressAndSettingsComeBackAfterARestart() {
		player = new Player();
		player.waitForMenu();
		player.tap(player.game.btnoptions);
		settle("id_options_panel");
		player.tap(player.game.btnsoundson);
		player.tap(player.game.btnmusicon);
		assertTrue(player.waitFor(() -> player.music() == null, 5000));
		GamePreference saved = GamePreference.getInstance(player.game);
		// Levels 1-10 get 3 stars: 30 in total.
		for (int i = 0; i < 10; i++)
			saved.saveIndexLevelStar(i, 3);
		// Index 4 is level 5, whose best score is checked after the win below.
		saved.saveIndexPassLevel(4, 9999);
		saved.setNormalFirstTouch();
		// Destroys the activity; the next Player must read everything back from storage.
		player.stop();

		player = new Player();
		player.waitForMenu();
		assertNull(player.music());
		// Button 10 is level 11, open because level 10 is won; button 11 stays locked.
		assertEquals(R.id.stage1icon, player.game.levelButton[10].getAction());
		assertEquals(R.id.lockicon, player.game.levelButton[11].getAction());
		player.tap(player.game.btnoptions);
		settle("id_options_panel");
		assertEquals(R.id.soundoff, player.game.btnsoundson.getAction());
		assertEquals(R.id.musicoff, player.game.btnmusicon.getAction());
		player.tap(player.game.btnoptionsback);
		settle("id_mainmenu_panel");
		player.tap(player.game.btnplay);
		settle("id_stageselect_panel");
		player.touch(340, 360, 140, 360); // turn the TV to the second stage: unlocked
		AnimationView tv = (AnimationView) player.game.getUIMainmenuzView().findViewById(R.id.tvanimation);
		assertTrue(player.waitFor(() -> tv.getAction() == R.id.normal, 5000));
		// Gives the lock time to appear, were it going to, before asserting it stays hidden at 30
		// stars.
		player.idle(100);
		assertFalse(player.game.getUIMainmenuzView().findViewById(R.id.id_lock).isVisible());
		player.touch(140, 360, 340, 360);
		assertTrue(player.waitFor(() -> tv.getAction() == R.id.kids, 5000));
		player.tap(240, 360);
		settle("id_chooselevel_1_panel");
		// 30 stars of 75 possible: stage 1's 25 levels at 3 each.
		assertTrue(player.waitFor(() -> "30/75".equals(text(player.game.totalcheese1)), 5000));
		player.tap(player.game.levelButton[4]);
		assertTrue(player.waitFor(() -> player.playing(5), 20000));
		player.win();
		// The saved best of 9999 is what shows after winning level 5.
		assertTrue(player.waitFor(() -> "9999".equals(text(player.game.mGameScene.bestscore)), 5000));
	}

	@Test
	public void soundAndMusicFollowTheOptionsAndTheScreen() {
		player = new Player();
		player.waitForMenu();
		assertEquals("backgroundmenu", player.music());
		player.tap(player.game.btnoptions);
		settle("id_options_panel");
		assertTrue(player.heard(107));
		player.tap(player.game.btnsoundson); // off
		player.tap(player.game.btnmusicon); // off
		assertTrue(player.waitFor(() -> player.music() == null, 5000));
		player.idle(100);
		// No 107 since heard() above cleared the record, including the tap that turned sound off.
		assertFalse(player.played(107));
		player.tap(player.game.btnmusicon);
		assertTrue(player.waitFor(() -> "backgroundmenu".equals(player.music()), 5000));
		player.tap(player.game.btnsoundson);
		assertTrue(player.heard(107));
		player.tap(player.game.btnoptionsback);
		settle("id_mainmenu_panel");
		player.open(2);
		// Inside a level the music changes from backgroundmenu to background.
		assertTrue(player.waitFor(() -> "background".equals(player.music()), 5000));
		player.tap(player.game.btnpause);
		settle("id_pause_panel");
		player.tap(player.game.btnpausemenu);
		settle("id_chooselevel_1_panel");
		assertTrue(player.waitFor(() -> "backgroundmenu".equals(player.music()), 5000));
		player.game.onWindowFocusChanged(false);
		// Checked without waiting: losing focus must stop the music at once.
		assertNull(player.music());
		player.game.onWindowFocusChanged(true);
		assertTrue(player.waitFor(() -> "backgroundmenu".equals(player.music()), 5000));
	}

	private void settle(String panel) {
		assertTrue(player.at(panel, 5000));
	}

	private void assertMarketOpened() {
		Intent[] started = new Intent[1];
		// The lambda can only assign into an array; getNextStartedActivity removes the intent it
		// returns, so each poll sees the next one.
		assertTrue(player.waitFor(() -> (started[0] = shadowOf(player.game).getNextStartedActivity()) != null, 5000));
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("market://details?id=com.aldetec.cheesetower", started[0].getDataString());
	}

	private static String text(TextView view) {
		// String.valueOf turns an unset text into "null", so the callers' waits keep polling until
		// the label is filled.
		return String.valueOf(Player.field(TextView.class, "text", view));
	}
}
