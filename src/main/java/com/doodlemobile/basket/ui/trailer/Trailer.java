/*
 * Plays a sorted schedule of controller events against a view tree. prepare binds each controller
 * under root and builds a begin and an end event for each tween and one event for every other
 * controller; start needs a prior prepare and rewinds. Each update adds the elapsed span, fires
 * every due event and feeds the active tweens the time since their start.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;
import android.util.Log;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;

import java.util.ArrayList;
import java.util.Collections;

public class Trailer {

	private boolean bPrepared;

	public static final int STATE_READY = 0;
	public static final int STATE_PLAYING = 1;
	public static final int STATE_END = 2;

	protected int state;

	/**
	 * 构造函数
	 */
	public Trailer(IContext context) {
		bPrepared = false;
		state = STATE_READY;
	}

	public Trailer(IContext context, AttributeSet attrs) {
		this(context);
		initByAttributes(attrs);
	}

	/**
	 * From the id attribute, -1 when absent; TrailerSet.getTrailer matches on it.
	 */
	int id;

	private void initByAttributes(AttributeSet attrs) {
		id = attrs.getIdAttributeResourceValue(-1);
	}

	/**
	 * 准备
	 */

	public void prepare(UIView root) {
		bPrepared = true;

		int s = controls.size();
		int i;
		for (i = 0; i < s; i++) {
			TrailerController c = controls.get(i);
			c.prepare(root);
		}

		events.clear();

		for (i = 0; i < s; i++) {
			TrailerController c = controls.get(i);
			if (c instanceof Tween) {
				Tween t = (Tween) c;
				events.add(new TrailerEvent(TrailerEvent.TWEEN_BEGIN, i,
						t.getStartTime()));
				events.add(new TrailerEvent(TrailerEvent.TWEEN_END, i,
						t.getEndTime()));
			} else {
				// Every controller that is not a Tween must be a Trigger, or this cast throws.
				Trigger t = (Trigger) c;
				events.add(new TrailerEvent(TrailerEvent.TRIGGER, i, t
						.getTriggerTime()));

			}
		}

		events.trimToSize();
		// Equal times are ordered by controller index, then type, so a tween with duration 0
		// begins before it ends.
		Collections.sort(events, TrailerEvent.compare);

		activeTweens = new Tween[events.size()];
	}

	public boolean isPrepared() {
		return bPrepared;
	}

	public int getState() {
		return state;
	}

	public void start() {

		if ((state == STATE_READY || state == STATE_END) && bPrepared) {
		} else {

			Log.w("Trailer start------------------------------",
					"state==STATE_PLAYING: " + (state == STATE_PLAYING)
							+ " bPrepared: " + bPrepared);
			throw new RuntimeException("Ouch!");
		}

		reset();
		state = STATE_PLAYING;

	}

	public ArrayList<TrailerController> controls = new ArrayList<TrailerController>();
	public ArrayList<TrailerEvent> events = new ArrayList<TrailerEvent>();

	long time;
	int playcursor = 0;

	long getTime() {
		return time;
	}

	public void reset() {
		time = 0;
		playcursor = 0;
		activeCount = 0;

		state = STATE_READY;
	}

	private Tween[] activeTweens;
	private int activeCount = 0;

	public void update(long timespan) {

		if (state == STATE_PLAYING) {
			time += timespan;

			// Fires every event at or before the new time: moving from 90 to 110 fires events at
			// 100 and 110, while one at 111 waits.
			while (playcursor < events.size()) {
				TrailerEvent e = events.get(playcursor);
				if (e.time > time)
					break;

				switch (e.type) {
				case TrailerEvent.TRIGGER:
					((Trigger) controls.get(e.id)).execute();
					break;
				case TrailerEvent.TWEEN_BEGIN:
					beginTween((Tween) controls.get(e.id));

					break;
				case TrailerEvent.TWEEN_END:
					endTween((Tween) controls.get(e.id));
					break;
				}

				playcursor++;
			}

			if (playcursor >= events.size()) {
				state = STATE_END;
			}

			for (int i = 0; i < activeCount; i++) {
				Tween t = activeTweens[i];
				// The second argument is the time since the tween began, e.g. 50 for a tween
				// starting at 200 when time is 250; due end events have already removed their
				// tweens, so it stays below the duration.
				t.update(timespan, time - t.getStartTime());
			}

		}
	}

	private void beginTween(Tween t) {
		t.onBegin();
		activeTweens[activeCount++] = t;
	}

	/**
	 * Calls onEnd, then removes t by identity, shifting later entries left to keep their order; a
	 * tween not in the list only gets onEnd.
	 */
	private void endTween(Tween t) {
		t.onEnd();
		int i = 0;
		while (i < activeCount) {
			if (activeTweens[i] == t)

				break;
			i++;
		}

		if (i != activeCount) {

			activeCount--;

			for (; i < activeCount; i++) {
				activeTweens[i] = activeTweens[i + 1];
			}
		}
	}

	/**
	 * Fires the remaining events in order, setting time to each event's time; active tweens get no
	 * update and state is not changed.
	 */
	public void playToEnd() {
		while (playcursor < events.size()) {
			TrailerEvent e = events.get(playcursor);
			time = e.time;

			switch (e.type) {
			case TrailerEvent.TRIGGER:
				((Trigger) controls.get(e.id)).execute();
				break;
			case TrailerEvent.TWEEN_BEGIN:
				beginTween((Tween) controls.get(e.id));
				break;
			case TrailerEvent.TWEEN_END:
				endTween((Tween) controls.get(e.id));
				break;
			}

			playcursor++;
		}

	}

	public int getId() {
		return id;
	}

}
