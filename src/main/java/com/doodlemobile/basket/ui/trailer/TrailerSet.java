/*
 * Holds the trailers inflated under one root element; prepare prepares each against the same root
 * view, and getTrailer returns the first trailer with a matching id, or null.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;

import java.util.ArrayList;

public class TrailerSet {

	/**
	 * 构造函数
	 */

	public TrailerSet(IContext context) {

	}

	public TrailerSet(IContext context, AttributeSet attrs) {

	}

	ArrayList<Trailer> trailers = new ArrayList<Trailer>();

	public void prepare(UIView root) {
		int s = trailers.size();
		for (int i = 0; i < s; i++) {
			Trailer c = trailers.get(i);
			c.prepare(root);
		}
	}

	public Trailer getTrailer(int id) {

		int s = trailers.size();
		for (int i = 0; i < s; i++) {
			Trailer c = trailers.get(i);
			if (c.id == id)
				return c;
		}

		return null;
	}
}
