// Stand-in for the publisher's game-center screen (com.doodlemobile.gamecenter.GameCenterActivity).
// Only an Intent target; offline no score is ever accepted, so the game never starts it.
package com.doodlemobile.gamecenter;

import android.app.Activity;

public class GameCenterActivity extends Activity {
}
