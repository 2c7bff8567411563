/*
 * Submits a high score to the game-center service through a single static Handler and shows the
 * outcome. init must run first, because it creates the Handler and stores the activity used for
 * dialogs, toasts and intents. submitScoreAndOpenLeaderBoards stores the score in a static field
 * and posts a message. handleMessage then shows a progress dialog and starts the submit, and the
 * submit listener callbacks dismiss the dialog and either open the leaderboards or show a toast.
 * destory drops the singleton so a later init binds a new activity.
 */
package com.aldetec.cheesetower;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.ScoreSubmit;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;

public class DoodleHelper extends Handler implements ScoreSubmit.onSubmitScoreListener{
	
	private static final boolean DISABLED = false;
	private static final int SUBMIT_SCORE = 4;
	private static final int SUBMIT_SCORE_WITHOUT_PROGRESS = 5;
	
	/**
	 * Static so the queued message can read it later; a second submit before the first message is
	 * handled overwrites it.
	 */
	private static long highScore;
	
	ProgressDialog progressDialog;
	Activity activity;
	
	static DoodleHelper handler = null;
	
	public static void init(Activity activity) {
		// Repeated calls keep the first activity until destory clears the singleton.
		if(handler == null) {
			handler = new DoodleHelper();
			handler.activity = activity;
		}
	}
	
	public static void destory() {
		handler = null;
		System.gc();
	}
	
	boolean bShowLeaderboardsAfterSubmit = false;
	
	public static void submitScoreAndOpenLeaderBoards(long score) {
		highScore = score;
		handler.sendEmptyMessage(SUBMIT_SCORE);
		handler.bShowLeaderboardsAfterSubmit = true;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case SUBMIT_SCORE:
			// Creates at most one dialog; a later submit while it is still open reuses it.
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(activity.getText(R.string.submitting));
				progressDialog.show();
			}
			// falls through to submit the score
		case SUBMIT_SCORE_WITHOUT_PROGRESS:
			ScoreSubmit scoreSubmit = new ScoreSubmit();
			// The cast keeps only the low 32 bits, so scores beyond int range wrap.
			scoreSubmit.submit(activity.getBaseContext(), (int)highScore);
			scoreSubmit.setOnSubmitScoreListener(this);
			break;
		}
	}

	private DoodleHelper() {
	}	
	
	private void _openLeaderBoards() {
		Intent intent = new Intent(activity, GameCenterActivity.class);
		// The two screens are launched with different request codes, so results returned to the
		// activity can be told apart.
		if (GameCenterPrefences.getIsFirstOpen()) {
			//if first open game center, open leader board requires register
			//user profile to add to leader board
	      Bundle bundle = new Bundle();
		    bundle.putString("classname", "com.doodlemobile.gamecenter.ProfileActivity");
		    intent.putExtras(bundle);
		    activity.startActivityForResult(intent, 100002);
		} else {
			//otherwize, go to leader board
	      Bundle bundle = new Bundle();
	      bundle.putString("classname", "com.doodlemobile.gamecenter.LeaderBoardActivity");
	      intent.putExtras(bundle);
	      activity.startActivityForResult(intent, 100000);
		}
	}
	
	@Override
	public void onSuccess() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Only this callback reads the flag, and nothing shown here sets it back to false, so once
		// it is set every later success opens the leaderboards.
		if(bShowLeaderboardsAfterSubmit)
			this._openLeaderBoards ();
		else
			Toast.makeText(activity.getBaseContext(), "Submit Score Success.", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onFailed(int errorCode) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		Toast.makeText(activity.getBaseContext(), "Submit Score Failed..", Toast.LENGTH_SHORT).show();
	}
}
