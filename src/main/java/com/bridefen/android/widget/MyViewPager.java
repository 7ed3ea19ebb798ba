/*
 * ViewPager subclass that adds no behaviour: both constructors call initPager, whose body is
 * empty, so it acts as the support ViewPager does.
 */
package com.bridefen.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

@SuppressLint("ClickableViewAccessibility")
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
		this.initPager(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPager(context);
	}
	
	private void initPager(Context context) {

	}
}
