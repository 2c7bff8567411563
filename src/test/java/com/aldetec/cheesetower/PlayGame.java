package com.aldetec.cheesetower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.doodlemobile.basket.HWResourceManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game with Robolectric, its host here, and replays a player's input from the text file
 * named by -Dinput, one step a line: "tap x y", "swipe x1 y1 x2 y2" (screen pixels of the 480x800
 * screen), "back", "menu" or "wait ms"; "#" starts a comment. After each step it prints the panel
 * in front. Run: mvn -q test -Dtest=PlayGame -Dinput=play.txt
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
	private MainActivity activity;
	/** The activity in front, which gets the input: the game, or one it started (the story video). */
	private Activity front;
	private ActivityController<VideoActivity> video;

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		// the music files are silent placeholders: let the MediaPlayer stand-in play any of them
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		front = activity;
		while (activity.focusedView == null || HWResourceManager.isLoading())
			idle(16);
		print("start");

		BufferedReader in = new BufferedReader(new FileReader(System.getProperty("input")));
		String line;
		while ((line = in.readLine()) != null && !activity.isFinishing()) {
			String step = line.replaceAll("#.*", "").trim();
			String[] w = step.split("\\s+");
			if (w[0].isEmpty())
				continue;
			switch (w[0]) {
			case "tap":
				touch(arg(w, 1), arg(w, 2), arg(w, 1), arg(w, 2));
				break;
			case "swipe":
				touch(arg(w, 1), arg(w, 2), arg(w, 3), arg(w, 4));
				break;
			case "back":
				key(KeyEvent.KEYCODE_BACK);
				break;
			case "menu":
				key(KeyEvent.KEYCODE_MENU);
				break;
			case "wait":
				idle((long) arg(w, 1));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
			}
			idle(100);
			print(step);
		}
		in.close();
		controller.pause().stop().destroy();
	}

	private static float arg(String[] w, int i) {
		return Float.parseFloat(w[i]);
	}

	private void touch(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++)
			send(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		send(down, MotionEvent.ACTION_UP, x2, y2);
	}

	private void send(long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		front.dispatchTouchEvent(e);
		e.recycle();
		idle(20);
	}

	private void key(int code) {
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/**
	 * Lets the engine's threads run for ms while the main looper handles dialogs and toasts; starts
	 * the activities the game starts, and hands their results back as Android would.
	 */
	private void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			if (started != null) {
				System.out.println("  started " + started.intent);
				if (VideoActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
					video = Robolectric.buildActivity(VideoActivity.class, started.intent).setup();
					front = video.get();
				}
			}
			if (video != null && front.isFinishing()) {
				shadowOf(activity).receiveResult(video.getIntent(), shadowOf(front).getResultCode(),
						shadowOf(front).getResultIntent());
				video.pause().stop().destroy();
				video = null;
				front = activity;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		} while (System.currentTimeMillis() < end);
	}

	private void print(String step) {
		String screen = activity.isFinishing() ? "(finished)" : front != activity ? front.getLocalClassName()
				: activity.getResources().getResourceEntryName(activity.focusedView.getId());
		System.out.println("> " + step + "  =>  " + screen);
	}
}
