/*
 * Frame timer: update runs once per frame and returns milliseconds since the previous call, or 0
 * while paused. It also counts frames, and each time a full second of ticks builds up it records
 * fps and a running average. endFrame measures time since the last update.
 */
package com.doodlemobile.basket.util;

public class Time {
	long				lastTick	= System.currentTimeMillis();

	boolean				paused		= false;
	long				pauseStartTime;

	protected int		fps;
	protected int 		fpsAverage;
	protected int		frameCount = 0;
	long				tickCount = 0;
	protected long		lastTickSpan=0;
	protected long		maxtickspan=0,
						mintickspan=100000,
						totaltickspan=0;

	protected static final long FPS_AVG = 1000;

	public long update() {
		if (paused) {
			lastTickSpan = 0;
		} else {
			long current = System.currentTimeMillis();
			long diff = current - lastTick;

			lastTick = current;

			tickCount += diff;
			frameCount ++;
			// Time over 1000 ms carries into the next window instead of being dropped: tickCount
			// 1030 leaves 30.
			if(tickCount >= FPS_AVG){
				tickCount -= FPS_AVG;
				fps = frameCount;
				// Halving weights recent seconds most: average 60 and fps 40 give 50.
				fpsAverage = (fpsAverage + fps) / 2;
				log();
				frameCount = 0;

				maxtickspan=0;
				mintickspan=100000;
				totaltickspan=0;
			}

			lastTickSpan = diff;
		}
		return lastTickSpan;
	}

	public long endFrame() {
		long current = System.currentTimeMillis();
		long ret = current - lastTick;
		// These min, max and total frame times are cleared each fps window in update.
		mintickspan = Math.min(mintickspan, ret);
		maxtickspan = Math.max(maxtickspan, ret);
		totaltickspan += ret;

		return ret;
	}

	public void log() {
	}

	public void pause() {
		if (!paused) {
			paused = true;
			pauseStartTime = System.currentTimeMillis();
		}
	}

	public void resume() {
		if (paused) {
			paused = false;
			// Moving lastTick forward by the paused span keeps the first update after resume from
			// counting the pause.
			lastTick += System.currentTimeMillis() - pauseStartTime;
		}
	}

	public boolean paused() {
		return paused;
	}

	public float getFPS() {
		return fps;
	}
	
	public int getFpsAverage(){
		return fpsAverage; 
	}

	public long getTickSpan() {
		return lastTickSpan;
	}
}
