package com.bridefen.android.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The reader's pager: the app's MyViewPager whose page swiping can be switched off
 * (setFling(false) while a page is zoomed or an overlay is open).
 */
public class MyViewPager extends com.bridefen.android.widget.MyViewPager {
	private boolean fling = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFling(boolean fling) {
		this.fling = fling;
	}

	/**
	 * With fling off both methods return false, so the pager neither takes touches from its page
	 * nor scrolls on them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return fling && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return fling && super.onTouchEvent(ev);
	}
}
