/*
 * ViewGroup that stacks its children vertically, each as tall as the pager, and pages between them
 * by scrolling its own content with a Scroller. onInterceptTouchEvent takes over a mostly vertical
 * drag past the touch slop, depending on the current child's StateCheck answers, and onTouchEvent
 * moves the content by the finger delta, then on release picks a page from fling velocity or from
 * how far the offset lies past the current page. Page changes update currentPage and notify the
 * IndexListener, and computeScroll applies each animation frame. Every child must implement
 * StateCheck, because interception casts it.
 */
package com.bridefen.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.bridefen.android.common.Logger;
import com.bridefen.android.screen.callback.IndexListener;
import com.bridefen.android.screen.callback.StateCheck;

public class VerticalViewPager extends ViewGroup {

	private static final String TAG = "VerticalViewPager";

	/**
	 * Last touch point, shared by interception and touch handling; both update lastY.
	 */
	private int lastX, lastY;

	private int activePointerId;

	private ViewConfiguration viewConfiguration;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private IndexListener pageListener;

	/**
	 * Pixels per second, since getYVelocity computes velocity over 1000 ms.
	 */
	private static final int FLING_THRESHOLD = 5000;
	private int maxFlingVelocity;

	private boolean isDragging;

	/**
	 * Index of the shown page; kept in step with the scroll offset by the snap and scroll methods.
	 */
	private int currentPage = 0;
	private int touchSlop;

	// 自动翻页的滑动距离比例（屏幕高度的1/3）
	private final static int SNAP_DIVISOR = 3;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		viewConfiguration = ViewConfiguration.get(context);
		scroller = new Scroller(context);
		maxFlingVelocity = ViewConfiguration.get(context)
				.getMaximumFlingVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthMeasure = MeasureSpec.getSize(widthMeasureSpec);
		int heightMeasure = MeasureSpec.getSize(heightMeasureSpec);

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Each child is measured with the pager's own specs, so it gets the full pager size.
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
		this.setMeasuredDimension(widthMeasure, heightMeasure);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childTop = 0;
		int childCount = getChildCount();
		// With an 800-pixel-tall pager, child 0 spans 0 to 800 and child 1 spans 800 to 1600.
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Children are placed in the pager's own coordinates, each one pager-height tall.
			child.layout(0, childTop, r - l, childTop + b - t);
			childTop += b - t;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Read on every call rather than once in the constructor.
		touchSlop = viewConfiguration.getScaledTouchSlop();

		int action = ev.getAction();

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			// Only mostly vertical moves are considered; horizontal ones fall through to the
			// default handling.
			if (Math.abs(lastX - x) <= Math.abs(lastY - y)) {
				StateCheck child = (StateCheck) this.getChildAt(currentPage);
				// Finger moving down intercepts when the current child isReady; finger moving up
				// intercepts when it isBusy.
				if (lastY - y <= 0) {
					if (child.isReady() && Math.abs(lastY - y) > touchSlop) {
						// Forwarded so the drag begins from this move event.
						onTouchEvent(ev);
						return true;
					}
				} else {

					if (child.isBusy() && Math.abs(lastY - y) > touchSlop) {
						onTouchEvent(ev);
						return true;
					}
				}
			}
			// lastY stays at the ACTION_DOWN position, so the slop test compares total vertical
			// travel since the press.
			lastX = x;
			break;

		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Every event, including the down event, is fed to the tracker for the release velocity.
		trackMotion(ev);

		int action = ev.getAction();

		float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			activePointerId = ev.getPointerId(0);
			lastY = (int) y;
			break;

		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves up, which scrolls toward later pages.
			int delt = (int) (lastY - y);
			lastY = (int) y;
			// The move is ignored at the first page dragging down at or above the top, while
			// dragged above the top, at the last page dragging up at or past its offset, or while
			// dragged past it; with 3 children 800 high that offset is 1600.
			if ((currentPage == 0 && delt <= 0 && this.getScrollY() <= 0)
					|| ((isDragging && getScrollY() < 0))
					|| (currentPage == (this.getChildCount() - 1)
							&& delt >= 0 && getScrollY() >= (this.getHeight() * (this
							.getChildCount() - 1)))
					|| (isDragging && this.getScrollY() > this.getHeight()
							* (this.getChildCount() - 1))) {
				break;
			}
			isDragging = true;
			scrollBy(0, delt);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// 处理惯性滑动
			float velocity = getYVelocity();
			recycleVelocityTracker();

			if (velocity > FLING_THRESHOLD) {

				// 快速下滑，回到上一页
				snapToPage(this.getScrollY() / this.getHeight(), false);
				break;

			} else if (velocity < -FLING_THRESHOLD) {

				// 快速上滑，翻到下一页
				scrollToNextPage(this.getScrollY() / this.getHeight());
				break;
			} else {
				View view = this.getChildAt(currentPage);

				// 下滑时，如果滑动超过屏幕1/3，滑向下一页，否则仍回当前页
				int distance = this.getScrollY() - view.getTop();
				if (distance > 0) {
					// With height 800 the threshold is 266, so 300 moves on to the next page.
					if (distance >= this.getHeight() / SNAP_DIVISOR) {
						scrollToNextPage(this.getScrollY() / this.getHeight());
					} else {
						snapToPage(currentPage, false);
					}
					// 上滑时，如果滑动超过屏幕1/3，滑向前一页，否则仍回当前页
				} else if (distance < 0) {
					
					// Above the first page the content animates back to offset 0.
					if (getScrollY() < 0) {
						scroller.startScroll(0, getScrollY(), 0, -getScrollY());
						invalidate();
					} else {

						// E.g. page 1 at offset 500 gives -300, which passes -266 and snaps back
						// to page 0; otherwise snapToPage(currentPage, true) moves forward 800 -
						// 500 = 300 to 800.
						if (distance <= -getHeight() / SNAP_DIVISOR) {
							snapToPage(this.getScrollY() / this.getHeight(), false);
						} else {
							snapToPage(currentPage, true);
						}
					}
				}
			}
			invalidate();

			// Cleared after release so the next drag's boundary checks start fresh.
			isDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			recycleVelocityTracker();
			break;
		}

		return true;

	}

	/**
	 * Always moves one full height up from the current offset, regardless of page.
	 */
	public void scrollToPrePage(int page) {
		// The listener fires only when the page changes, before currentPage is updated.
		if (currentPage != page && pageListener != null) {
			pageListener.onIndexChanged(page);
		}
		currentPage = page;

		scroller.startScroll(0, this.getScrollY(), 0, -this.getHeight());

		invalidate();
		Logger.logDebug(TAG, "toPrePage 当前页面：" + currentPage);
	}

	public void snapToPage(int pg, boolean toNext) {
		if (currentPage != pg && pageListener != null) {
			pageListener.onIndexChanged(pg);
		}
		currentPage = pg;
		int distance;
		// Offset within the page, e.g. 1100 % 800 = 300.
		int newY = this.getScrollY() % this.getHeight();
		// toNext animates forward to the next boundary (500 more, to 1600); otherwise back to the
		// boundary below (300 back, to 800). pg is recorded as given.
		if (toNext) {
			distance = this.getHeight() - newY;
			scroller.startScroll(0, this.getScrollY(), 0, distance);
		} else {
			distance = newY;
			scroller.startScroll(0, this.getScrollY(), 0, -distance);
		}

		invalidate();
		Logger.logDebug(TAG, "toPrePage 当前页面：" + currentPage);
	}

	public void scrollToNextPage(int pg) {
		// At the last index nothing moves and the listener is not called.
		if (pg < getChildCount() - 1) {
			currentPage = pg + 1;
			int newY = this.getScrollY() % this.getHeight();
			scroller.startScroll(0, this.getScrollY(), 0, this.getHeight()
					- newY);
			invalidate();
		} else {
			return;
		}
		// Notified on every move without comparing against the previous page.
		if (pageListener != null)
			pageListener.onIndexChanged(currentPage);
		Logger.logDebug(TAG, "toNextPage 当前页面：" + currentPage);
	}

	private void trackMotion(MotionEvent ev) {
		if (velocityTracker == null) {
			// Obtained lazily from the pool and recycled on release or cancel.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private float getYVelocity() {

		// Units of 1000 give pixels per second, capped at the system's maximum fling velocity.
		velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

		// Uses the pointer recorded at ACTION_DOWN in onTouchEvent.
		float velocity = velocityTracker.getYVelocity(activePointerId);
		Logger.logDebug(TAG, "当前瞬时速度：" + velocity);
		return velocity;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// True while an animation runs; scrollTo applies the frame and postInvalidate schedules
		// the next.
		if (scroller.computeScrollOffset()) {
			// 当移动动画没有结束时，会执行这句
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Replaces any earlier listener; null stops page notifications.
	 */
	public void setOnViewPagerListener(IndexListener listener) {
		this.pageListener = listener;
	}
}
