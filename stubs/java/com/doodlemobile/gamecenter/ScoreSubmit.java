// Stand-in for the publisher's game-center leaderboard submission (com.doodlemobile.gamecenter.ScoreSubmit).
// The leaderboard is a network service; offline the submission fails, reported later on the main thread
// (the game attaches its listener after calling submit).
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ScoreSubmit {
	public interface onSubmitScoreListener {
		void onSuccess();

		void onFailed(int errorCode);
	}

	private static final int ERROR_NETWORK = -1;

	private onSubmitScoreListener listener;

	public void submit(Context context, int score) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onFailed(ERROR_NETWORK);
			}
		});
	}

	public void setOnSubmitScoreListener(onSubmitScoreListener listener) {
		this.listener = listener;
	}
}
