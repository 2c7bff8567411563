package com.aldetec.cheesetower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoodleHelperTest {
	@Test
	public void offlineHighScoreSubmissionFailsAndClosesItsDialog() {
		DoodleHelper.init(Robolectric.buildActivity(Activity.class).setup().get());
		DoodleHelper.submitScoreAndOpenLeaderBoards(1234);
		shadowOf(Looper.getMainLooper()).idle();
		DoodleHelper.destory();

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Submit Score Failed..", ShadowToast.getTextOfLatestToast());
	}
}
