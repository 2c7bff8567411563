/*
 * Base type for the entries of a trailer: constructors, rInflate and prepare do nothing here, so
 * subclasses read attributes in their constructors and override prepare to find their views.
 */
package com.doodlemobile.basket.ui.trailer;

import android.util.AttributeSet;

import com.doodlemobile.basket.interfaces.IContext;
import com.doodlemobile.basket.ui.UIView;

import org.xmlpull.v1.XmlPullParser;

public class TrailerController {

	/**
	 * 构造函数
	 */
	public TrailerController(IContext mContext) {
	}

	public TrailerController(IContext mContext, AttributeSet attrs) {
		this(mContext);

	}

	/**
	 * 从xml中创建对象
	 */
	public void rInflate(XmlPullParser parser, AttributeSet attrs)
			 {
	}

	/**
	 * 准备
	 */
	public void prepare(UIView root) {

	}

}
