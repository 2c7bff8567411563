/*
 * Keeps one instance per application context and reads every level's stars and best score into two
 * arrays when it is built; later level reads come from those arrays. Each level setter writes the
 * array and SharedPreferences together, so memory and storage stay in step. Settings and flags are
 * read from SharedPreferences on every call. resetGame wipes storage and zeroes the arrays while
 * carrying the sound and music settings over.
 */
package com.aldetec.cheesetower.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

// The game's saved progress and settings, kept across restarts in the app's SharedPreferences:
// stars (lives kept, 0..3) and best score for each of the 125 levels, sound and music on, and the one-time flags.
public class GamePreference {
	/**
	 * A plain static flag that is never written to SharedPreferences, so it resets when the
	 * process ends.
	 */
	public static boolean bPlayVideoEnd = false;

	/**
	 * Fixes the array sizes and the key range, star0..star124 and score0..score124.
	 */
	private static final int LEVEL_NUM = 125;
	private static final String SOUND_ON = "soundOn";
	private static final String MUSIC_ON = "musicOn";

	private static GamePreference instance;

	private final Context context;
	private final SharedPreferences preferences;
	private final int[] levelStar = new int[LEVEL_NUM];
	private final int[] passLevel = new int[LEVEL_NUM];

	public static synchronized GamePreference getInstance(Context context) {
		// Contexts are compared by identity; a different application context rebuilds the instance
		// and rereads all levels.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new GamePreference(context.getApplicationContext());
		}
		return instance;
	}

	private GamePreference(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("GamePreference", Context.MODE_PRIVATE);
		for (int i = 0; i < LEVEL_NUM; i++) {
			levelStar[i] = preferences.getInt("star" + i, 0);
			passLevel[i] = preferences.getInt("score" + i, 0);
		}
	}

	private void putBoolean(String key, boolean value) {
		// commit() writes synchronously, so the caller blocks until the file is written.
		preferences.edit().putBoolean(key, value).commit();
	}

	public boolean getSoundOn() {
		return preferences.getBoolean(SOUND_ON, true);
	}

	public void setSoundOn(boolean on) {
		putBoolean(SOUND_ON, on);
	}

	public boolean getMusicOn() {
		return preferences.getBoolean(MUSIC_ON, true);
	}

	public void setMusicOn(boolean on) {
		putBoolean(MUSIC_ON, on);
	}

	// index = level - 1
	public int[] getLevelStar() {
		return levelStar;
	}

	public int getIndexLevelStar(int i) {
		return levelStar[i];
	}

	/**
	 * i is zero-based, so level 5 is index 4; an index outside 0..124 throws before anything is
	 * stored.
	 */
	public void saveIndexLevelStar(int i, int stars) {
		levelStar[i] = stars;
		preferences.edit().putInt("star" + i, stars).commit();
	}

	public int getIndexPassLevel(int i) {
		return passLevel[i];
	}

	public void saveIndexPassLevel(int i, int score) {
		passLevel[i] = score;
		preferences.edit().putInt("score" + i, score).commit();
	}

	// the sum of the best scores of all levels
	public int getHighScore() {
		// Example: best scores of 300 and 450, with every other level at 0, give 750.
		int total = 0;
		for (int score : passLevel) {
			total += score;
		}
		return total;
	}

	public boolean getNormalFirstTouch() {
		return preferences.getBoolean("normalFirstTouch", false);
	}

	public void setNormalFirstTouch() {
		putBoolean("normalFirstTouch", true);
	}

	public boolean getExpertFirstTouch() {
		return preferences.getBoolean("expertFirstTouch", false);
	}

	public void setExpertFirstTouch() {
		putBoolean("expertFirstTouch", true);
	}

	public boolean getInsanceFirstTouch() {
		return preferences.getBoolean("insaneFirstTouch", false);
	}

	public void setInsanceFirstTouch() {
		putBoolean("insaneFirstTouch", true);
	}

	public boolean getFirstTurnLeft() {
		return preferences.getBoolean("firstTurnLeft", false);
	}

	public void setFirstTurnLeft(boolean b) {
		putBoolean("firstTurnLeft", b);
	}

	public boolean getAllLevelCompleteFirst() {
		// Unlike the first-touch flags, these default to true until they are set false.
		return preferences.getBoolean("allLevelCompleteFirst", true);
	}

	public void setAllLevelCompleteFirst(boolean b) {
		putBoolean("allLevelCompleteFirst", b);
	}

	public boolean getStLevelCompleteFirst() {
		return preferences.getBoolean("stLevelCompleteFirst", true);
	}

	public void setStLevelCompleteFirst(boolean b) {
		putBoolean("stLevelCompleteFirst", b);
	}

	// Clears the progress (stars, best scores and flags); keeps the sound and music settings.
	public void resetGame() {
		// Read before the edit so they can be put back; the editor applies clear() before the puts
		// whatever the call order, so both settings survive the commit.
		boolean soundOn = getSoundOn();
		boolean musicOn = getMusicOn();
		preferences.edit().clear().putBoolean(SOUND_ON, soundOn).putBoolean(MUSIC_ON, musicOn).commit();
		// The getters read these arrays rather than storage, so the arrays must be zeroed as well.
		Arrays.fill(levelStar, 0);
		Arrays.fill(passLevel, 0);
	}
}
