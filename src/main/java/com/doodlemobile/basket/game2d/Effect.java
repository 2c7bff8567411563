package com.doodlemobile.basket.game2d;

import com.doodlemobile.basket.RenderQueue;
import com.doodlemobile.basket.interfaces.Snapshot;

/**
 * An effect attached to a sprite: updated with it, and around its commit.
 */
public interface Effect {
	void update(Sprite sprite, long timeSpan);

	void precommit(RenderQueue rqm, Sprite sprite);

	void postcommit(RenderQueue rqm, Sprite sprite, Snapshot snapshot);
}
