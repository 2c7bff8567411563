package com.aldetec.cheesetower;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.aldetec.cheesetower.level.Level;
import com.aldetec.cheesetower.other.GamePreference;
import com.aldetec.cheesetower.sound.AudioController;
import com.badlogic.gdx.physics.box2d.Body;
import com.doodlemobile.basket.GameActivity;
import com.doodlemobile.basket.HWResourceManager;
import com.doodlemobile.basket.ui.UIView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Plays the game as a phone would, with Robolectric as its host: creates the real MainActivity, lets
 * the engine's threads run, and dispatches touches and keys through the activity in front. Activities
 * the game starts (the story video) come to the front until they end, and their results go back.
 */
public class Player {
	public final MainActivity game;
	private final ActivityController<MainActivity> controller;
	/** The activity in front, which gets the input. */
	public Activity front;
	private ActivityController<VideoActivity> video;
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/** Starts the game and waits until its first screen has loaded. */
	public Player() {
		// the music files are silent placeholders: let the MediaPlayer stand-in play any of them
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every MediaPlayer the game creates is recorded so music() can find the one started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		game = controller.get();
		front = game;
		// Waits up to 20 s and goes on either way.
		waitFor(() -> game.focusedView != null && !HWResourceManager.isLoading(), 20000);
	}

	public void tap(float x, float y) {
		touch(x, y, x, y);
	}

	/** Taps the middle of a view of the game's UI. */
	public void tap(UIView v) {
		// UI coordinates are centred on the screen: start at its middle and add, for the view and
		// each ancestor below the root, its left plus half its size.
		float x = 240, y = 400;
		for (UIView p = v; p.getParent() != null; p = p.getParent()) {
			x += p.getLeft() + p.getMeasuredWidth() / 2;
			y += p.getTop() + p.getMeasuredHeight() / 2;
		}
		tap(x, y);
	}

	public void touch(float x1, float y1, float x2, float y2) {
		// All events of one gesture share the down time.
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, x1, y1);
		// Four evenly spaced moves: a swipe from 340 to 140 moves to 290, 240, 190 and 140.
		for (int i = 1; i <= 4; i++)
			send(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		send(down, MotionEvent.ACTION_UP, x2, y2);
	}

	private void send(long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		front.dispatchTouchEvent(e);
		e.recycle();
		// Each event gets 20 ms so the engine's threads can handle it before the next.
		idle(20);
	}

	public void key(int code) {
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(20);
	}

	/**
	 * Lets the engine's threads run for ms while the main looper handles dialogs and toasts; starts
	 * the activities the game starts, and hands their results back as Android would.
	 */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Only VideoActivity is brought to the front; other started activities are just
			// printed.
			ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
			if (started != null) {
				System.out.println("  started " + started.intent);
				if (started.intent.getComponent() != null
						&& VideoActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
					video = Robolectric.buildActivity(VideoActivity.class, started.intent).setup();
					front = video.get();
				}
			}
			if (video != null && front.isFinishing()) {
				// The result goes back with the intent the game started the video with, as
				// onActivityResult expects.
				shadowOf(game).receiveResult(video.getIntent(), shadowOf(front).getResultCode(),
						shadowOf(front).getResultIntent());
				video.pause().stop().destroy();
				video = null;
				front = game;
			}
			// Advances the main looper's clock by 10 ms while the real sleep lets the engine's
			// threads run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Idles until the condition holds; false if it still does not after timeout ms. */
	public boolean waitFor(BooleanSupplier condition, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (!condition.getAsBoolean()) {
			// The condition is checked before the timeout, so one already true returns true even
			// with a timeout of 0.
			if (System.currentTimeMillis() > end)
				return false;
			idle(20);
		}
		return true;
	}

	/** The panel in front (the resource name of the focused view), the activity in front, or "(finished)". */
	public String screen() {
		// Checked first, so focusedView is never read after the game has finished.
		if (game.isFinishing())
			return "(finished)";
		if (front != game)
			return front.getLocalClassName();
		return game.getResources().getResourceEntryName(game.focusedView.getId());
	}

	/** Whether the sound effect id has been played since the last call (on the game's SoundPool). */
	public boolean played(int id) {
		// The SoundPool is a private field of AudioController, read by reflection.
		ShadowSoundPool sounds = shadowOf((SoundPool) field(AudioController.class, "soundPool",
				AudioController.getInstance(game)));
		boolean played = sounds.wasResourcePlayed(
				game.getResources().getIdentifier("sound" + id, "raw", game.getPackageName()));
		// Clearing is what makes this "since the last call".
		sounds.clearPlayed();
		return played;
	}

	/** Whether the sound effect id plays within 5 s. */
	public boolean heard(int id) {
		return waitFor(() -> played(id), 5000);
	}

	/** The music playing (the name of its raw resource), or null. */
	public String music() {
		for (ShadowMediaPlayer p : players)
			if (p.getState() == ShadowMediaPlayer.State.STARTED)
				return game.getResources().getResourceEntryName(p.getSourceResId());
		return null;
	}

	/** Waits until the main menu's opening has ended and its buttons have come in. */
	public void waitForMenu() {
		assertTrue(waitFor(() -> game.bbuttontouch, 15000));
		assertTrue(at("id_mainmenu_panel", 5000));
	}

	/** Waits until the panel is in front, its trailers have played and nothing loads. */
	public boolean at(String panel, long timeout) {
		return waitFor(() -> panel.equals(screen()) && game.getCurrentTrailer() == null
				&& game.pendingTrailerCount == 0 && !HWResourceManager.isLoading(), timeout);
	}

	/** From the main menu, opens a level as a player does: Play, the TV turned to its stage and tapped, its button. */
	public void choose(int level) {
		// 25 levels a stage: level 26 is in stage 2.
		int stage = (level - 1) / 25 + 1;
		waitForMenu();
		tap(game.btnplay);
		assertTrue(at("id_stageselect_panel", 5000));
		int channel = new int[] { R.id.kids, R.id.normal, R.id.expert, R.id.insane, R.id.st_patrick }[stage - 1];
		// Swipes until the channel of the stage shows, waiting each time for the action to change
		// and its trailer to end; stage 1 may need no swipe.
		while (game.mainTvAnimation.getAction() != channel) {
			int was = game.mainTvAnimation.getAction();
			touch(320, 360, 160, 360);
			assertTrue(waitFor(() -> game.mainTvAnimation.getAction() != was && game.getCurrentTrailer() == null, 5000));
		}
		tap(240, 360);
		assertTrue(at("id_chooselevel_" + stage + "_panel", 5000));
		tap(game.levelButton[level - 1]);
	}

	/** Opens the level from the main menu, its stage and the levels before it already won, and waits until it plays. */
	public void open(int level) {
		GamePreference prefs = GamePreference.getInstance(game);
		// Index i is level i + 1, so levels 1 to level - 1 get 3 stars.
		for (int i = 0; i < level - 1; i++)
			prefs.saveIndexLevelStar(i, 3);
		prefs.setNormalFirstTouch();
		prefs.setExpertFirstTouch();
		prefs.setInsanceFirstTouch();
		choose(level);
		assertTrue(waitFor(() -> playing(level), 20000));
	}

	/** Whether the level is being played, in front and loaded. */
	public boolean playing(int level) {
		return "id_game_all".equals(screen()) && !HWResourceManager.isLoading()
				&& inFrame(() -> game.mGameScene != null && level() != null && level().getLevelNumber() == level);
	}

	public Level level() {
		return game.mGameScene.getLevel();
	}

	/** Taps the mice, ice and change blocks, the highest first, until the level is won and the panel shows. */
	public void win(String panel) {
		while (true) {
			settle();
			float[] p = inFrame(() -> {
				Body top = null;
				// The highest block is the one with the smallest y, since y + 400 is the screen
				// row.
				for (List<Body> list : Arrays.asList(level().getBlueBodys(), level().getIceBodys(), level().getChangeBodys()))
					for (Body b : list)
						if (top == null || b.getPosition().y < top.getPosition().y)
							top = b;
				// Null once no mouse, ice or change block is left, which ends the loop.
				return top == null ? null : new float[] { top.getPosition().x + 240, top.getPosition().y + 400 };
			});
			if (p == null)
				break;
			tap(p[0], p[1]);
		}
		assertTrue(at(panel, 30000));
	}

	public void win() {
		win("id_complete_panel");
	}

	/** Waits until no block moves. */
	public void settle() {
		assertTrue(waitFor(() -> inFrame(() -> {
			for (Iterator<Body> it = game.mGameScene.getBodies(); it.hasNext();)
				if (it.next().getLinearVelocity().len() > 1)
					return false;
			return true;
		}), 10000));
	}

	/** Runs between two frames of the logic thread, which moves and destroys the bodies. */
	public <T> T inFrame(Supplier<T> s) {
		// Holding frameLock keeps the logic thread from stepping the world or destroying bodies
		// while the supplier reads them.
		synchronized (field(GameActivity.class, "frameLock", game)) {
			return s.get();
		}
	}

	/** A private field of the game's code. */
	public static Object field(Class<?> c, String name, Object of) {
		try {
			// getDeclaredField finds only fields declared by c itself, so c must be the declaring
			// class, not a subclass.
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}

	public void stop() {
		controller.pause().stop().destroy();
	}
}
