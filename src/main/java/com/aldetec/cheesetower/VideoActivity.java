/*
 * Plays the bundled story video once and closes with RESULT_OK when it ends or the screen is
 * touched. The flag in GamePreference is set on creation, before playback starts, so it is true
 * even if the video is skipped at once.
 */
package com.aldetec.cheesetower;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.aldetec.cheesetower.other.GamePreference;

public class VideoActivity extends Activity {
	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoview);		
		
		GamePreference.bPlayVideoEnd = true;
		
		videoView = (VideoView) this.findViewById(R.id.id_myvideo);
	    Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/story");
	    videoView.setVideoURI(videoUri);
	    
	    // any touch skips the video
	    videoView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				videoFinish();
				// Returning false leaves the event unconsumed; finish has already been requested.
				return false ;
			}
		});
	    
	    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {						
			@Override
			public void onCompletion(MediaPlayer mp) {				
				videoFinish();
			}
		});
	    
	    videoView.start();
	}

	/**
	 * Shared by skip and completion, which both return the same result, so the caller cannot tell
	 * them apart.
	 */
	private void videoFinish() {
		setResult(RESULT_OK);		
		finish();
	}
}
