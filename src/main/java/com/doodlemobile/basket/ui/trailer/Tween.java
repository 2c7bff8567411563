/*
 * Base for controllers active over an interval: the trailer calls onBegin at the start time,
 * update on each frame with the time since start, and onEnd at start plus duration; the hooks do
 * nothing here.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;

public class Tween extends TrailerController {

	protected long starttime;
	protected long duration;

	/**
	 * 构造函数
	 */
	public Tween(IContext mContext, AttributeSet attrs) {
		super(mContext, attrs);
		initWithAttributes(attrs);
	}

	private void initWithAttributes(AttributeSet attrs) {

		starttime = attrs.getAttributeIntValue(null, "startt", 0);
		// t overrides startt: startt 100 alone gives 100, adding t 50 gives 50.
		starttime = attrs.getAttributeIntValue(null, "t", (int) starttime);

		duration = attrs.getAttributeIntValue(null, "d", 0);

	}

	/**
	 * 获取开始时间
	 */
	public long getStartTime() {
		return starttime;
	}

	/**
	 * 获取结束时间
	 */
	public long getEndTime() {
		return starttime + duration;
	}

	/**
	 * 播放开始时调用
	 */
	public void onBegin() {
	}

	/**
	 * 播放结束时调用
	 */
	public void onEnd() {
	}

	/**
	 * 播放中每帧调用
	 */
	public void update(long timespan, long abstime) {
	}

}
