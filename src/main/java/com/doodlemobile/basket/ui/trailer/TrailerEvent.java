/*
 * One scheduled point of a trailer: its kind, the index of its controller in Trailer.controls, and
 * its time.
 */
package com.doodlemobile.basket.ui.trailer;

import java.util.Comparator;

class TrailerEvent {

	public static final int TRIGGER = 0;
	public static final int TWEEN_BEGIN = 1;
	public static final int TWEEN_END = 2;

	public static final Comparator<TrailerEvent> compare = new Comparator<TrailerEvent>() {
		@Override
		public int compare(TrailerEvent arg0, TrailerEvent arg1) {

			// Orders by time, then controller index, then kind; e.g. at an equal time of 100,
			// index 1 precedes index 2.
			return arg0.time < arg1.time ? -1 : arg0.time > arg1.time ? 1
					: arg0.id != arg1.id ? arg0.id - arg1.id : arg0.type
							- arg1.type;
		}
	};
	
	TrailerEvent(int type, int trailerid, long eventtime) {
		this.type = type;
		this.id = trailerid;
		this.time = eventtime;
	}

	int type;
	int id;
	long time;
}
