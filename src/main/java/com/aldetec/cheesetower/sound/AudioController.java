package com.aldetec.cheesetower.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

// The game's sound: effects by id (101-119) on a SoundPool, one music track by name on a MediaPlayer.
// Files are raw resources: sound<id> and <name>.
public class AudioController {
	private static final int FIRST_SOUND = 101;
	private static final int LAST_SOUND = 119;

	private static AudioController instance;

	private final Context context;
	private final SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	private final SparseIntArray sounds = new SparseIntArray(); // effect id -> SoundPool sound
	private final SparseIntArray streams = new SparseIntArray(); // effect id -> its last stream
	private MediaPlayer music;
	private String musicName;

	public static synchronized AudioController getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new AudioController(context.getApplicationContext());
		}
		return instance;
	}

	private AudioController(Context context) {
		this.context = context;
		for (int id = FIRST_SOUND; id <= LAST_SOUND; id++) {
			sounds.put(id, soundPool.load(context, raw("sound" + id), 1));
		}
	}

	private int raw(String name) {
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}

	public void playSound(int id, boolean loop) {
		streams.put(id, soundPool.play(sounds.get(id), 1, 1, 1, loop ? -1 : 0, 1));
	}

	public void stopSound(int id) {
		soundPool.stop(streams.get(id));
	}

	// Plays the named track, replacing the current one; the same track already loaded goes on.
	public synchronized void playMusic(String name, boolean loop) {
		if (music != null && name.equals(musicName)) {
			if (!music.isPlaying()) {
				music.start();
			}
			return;
		}
		stopMusic();
		MediaPlayer player = MediaPlayer.create(context, raw(name));
		if (player == null) {
			return;
		}
		player.setLooping(loop);
		player.start();
		music = player;
		musicName = name;
	}

	public synchronized void stopMusic() {
		if (music != null) {
			music.stop();
			music.release();
			music = null;
			musicName = null;
		}
	}

	public synchronized void pauseMusic() {
		if (music != null && music.isPlaying()) {
			music.pause();
		}
	}

	public synchronized void resumeMusic() {
		if (music != null && !music.isPlaying()) {
			music.start();
		}
	}
}
