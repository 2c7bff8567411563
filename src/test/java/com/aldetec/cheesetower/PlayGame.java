package com.aldetec.cheesetower;

import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game with Robolectric, its host here, and replays a player's input from the text file
 * named by -Dinput, one step a line: "tap x y", "swipe x1 y1 x2 y2" (screen pixels of the 480x800
 * screen), "back", "menu" or "wait ms"; "#" starts a comment. After each step it prints the panel
 * in front. Run: mvn -q test -Dtest=PlayGame -Dinput=play.txt
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		Player player = new Player();
		System.out.println("> start  =>  " + player.screen());

		BufferedReader in = new BufferedReader(new FileReader(System.getProperty("input")));
		String line;
		// Stops as soon as the game finishes; the rest of the file is ignored.
		while ((line = in.readLine()) != null && !player.game.isFinishing()) {
			// A comment-only or blank line leaves an empty first word and is skipped.
			String step = line.replaceAll("#.*", "").trim();
			String[] w = step.split("\\s+");
			if (w[0].isEmpty())
				continue;
			switch (w[0]) {
			case "tap":
				player.tap(arg(w, 1), arg(w, 2));
				break;
			case "swipe":
				player.touch(arg(w, 1), arg(w, 2), arg(w, 3), arg(w, 4));
				break;
			case "back":
				player.key(KeyEvent.KEYCODE_BACK);
				break;
			case "menu":
				player.key(KeyEvent.KEYCODE_MENU);
				break;
			case "wait":
				// Parsed as a float and cut to whole milliseconds.
				player.idle((long) arg(w, 1));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
			}
			// Gives each step 100 ms before the panel is printed.
			player.idle(100);
			System.out.println("> " + step + "  =>  " + player.screen());
		}
		in.close();
		player.stop();
	}

	/**
	 * A missing argument throws ArrayIndexOutOfBoundsException, a non-number
	 * NumberFormatException.
	 */
	private static float arg(String[] w, int i) {
		return Float.parseFloat(w[i]);
	}
}
