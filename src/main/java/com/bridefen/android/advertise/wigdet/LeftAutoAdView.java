/*
 * Adds swipe paging and a page-change listener to the paging ScrollView. Touches go through a
 * GestureDetector only when scrolling is enabled and there are at least two ads. A fling moves one
 * page forward or back and wraps around. Every switch, whether manual or automatic, reports (old,
 * new) to the listener. Leaving the screen reports (current, -1) and stops auto-scroll, and
 * becoming visible restarts it.
 */
package com.bridefen.android.advertise.wigdet;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 横向自动轮播的广告位（AdConfig.LAYOUT_TYPE_LEFT_AUTO；setScroll(true) 时也可手指左右滑动，即 LAYOUT_TYPE_LEFT_SCROLL）。
 * 每次切换通知 LeftAutoTimeListener(旧序号, 新序号)；隐藏时新序号为 -1。
 */
public class LeftAutoAdView extends ScrollView {
	public interface LeftAutoTimeListener {
		void onPageChange(int oldIndex, int newIndex);
	}

	private boolean scroll;
	/**
	 * Set by onFling during the current event, so onInterceptTouchEvent can tell a fling from a
	 * tap.
	 */
	private boolean flung;
	private LeftAutoTimeListener timeListener;
	private final GestureDetector detector;

	public LeftAutoAdView(Context context) {
		super(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps this view receiving the rest of the gesture.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flung = true;
				int count = getAdapter().getCount();
				// A leftward fling (negative velocity) adds 1. Otherwise adding count - 1 steps
				// back modulo count, e.g. count 3 at index 0 goes to 2.
				switchTo((getSelectedIndex() + (velocityX < 0 ? 1 : count - 1)) % count);
				return true;
			}
		});
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	public void setTimeListener(LeftAutoTimeListener l) {
		timeListener = l;
	}

	@Override
	protected void switchTo(int index) {
		// Read before super changes the selection, so the listener gets the previous index.
		int old = getSelectedIndex();
		super.switchTo(index);
		if (timeListener != null) {
			timeListener.onPageChange(old, index);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		flung = false;
		// Intercepts only events that produced a fling, so taps still reach the ad views.
		return onTouchEvent(ev) && flung;
	}

	/** 仅 setScroll(true) 且多于一条时，左右滑动切换 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scroll && getAdapter() != null && getAdapter().getCount() > 1 && detector.onTouchEvent(ev);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			((AdView) getSelectedView()).markShowStart();
			startAutoScroll();
		} else {
			if (timeListener != null) {
				timeListener.onPageChange(getSelectedIndex(), -1);
			}
			stopAutoScroll();
		}
	}
}
