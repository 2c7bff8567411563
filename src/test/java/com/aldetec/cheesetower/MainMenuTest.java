package com.aldetec.cheesetower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.doodlemobile.basket.HWResourceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private Player player;

	@After
	public void stop() {
		player.stop();
	}

	@Test
	public void startsOnTheLoadingScreenThenTheMainMenuWithItsMusic() {
		long start = System.currentTimeMillis();
		player = new Player();
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals("id_mainmenu_panel", player.screen());
		assertTrue(player.waitFor(() -> "backgroundmenu".equals(player.music()), 2000));
	}

	@Test
	public void playOpensTheStageSelectorAndBackReturns() {
		player = new Player();
		player.waitFor(() -> player.game.btnplay.getLayoutParams().ry <= 110, 10000);
		player.tap(player.game.btnplay);
		assertTrue(player.waitFor(() -> "id_stageselect_panel".equals(player.screen()), 1000));
		player.key(KeyEvent.KEYCODE_BACK);
		assertTrue(player.waitFor(() -> "id_mainmenu_panel".equals(player.screen()), 1000));
		player.idle(200);
		player.tap(player.game.btnplay);
		assertTrue(player.waitFor(() -> "id_stageselect_panel".equals(player.screen()), 1000));
		player.tap(player.game.btnstageback);
		assertTrue(player.waitFor(() -> "id_mainmenu_panel".equals(player.screen()), 1000));
	}
}
