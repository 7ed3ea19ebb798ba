/*
 * Pages vertically through the adapter's views, stacking all children top to bottom at the view's
 * full height and scrolling between them with a Scroller. setSelection builds one view per adapter
 * item and jumps to a page. When a smooth scroll finishes, computeScroll commits the page and
 * shiftWindow rotates the children: the first moves to the end on a forward step, or the last
 * moves to the front on a backward one. The view then jumps back to the top, so paging loops
 * without end. currentViewIndex follows the adapter position modulo the item count and is sent to
 * the page-change and view-switch listeners, while a Handler advances one page every intervalTime
 * milliseconds during auto-play.
 */
package com.bridefen.android.advertise.wigdet;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

public class TopAutoAdView extends AdapterView<Adapter> {
	public interface OnViewSwitchListener {
		void onViewSwitch(View view, int newViewIndex);
	}

	public interface OnPageChangeListener {
		void onPageChanged(int old, int cur);
	}

	private static final String LOG_TAG = "TEST_VIEW";
	private static final int FLING_THRESHOLD = 600;
	/**
	 * Sentinel for targetIndex meaning no smooth scroll is waiting to be committed.
	 */
	private static final int NO_TARGET = -1000;
	private static final int STATE_IDLE = 0;
	private static final int STATE_DRAGGING = 1;
	/**
	 * Delay in milliseconds between auto-play steps, read again each time a step is posted.
	 */
	private long intervalTime = 5000;

	private Scroller scroller;
	/**
	 * Children in on-screen order, kept in step with the child list through every rotation and
	 * reused when the view is reattached.
	 */
	private LinkedList<View> loadedViews;
	private LinkedList<Long> loadTimes;
	/**
	 * Page index within the current child stack, so at rest the scroll offset is currentIndex
	 * times the height.
	 */
	private int currentIndex;
	/**
	 * Set by setSelection and moved by one on each rotation; only logState reads it.
	 */
	private int bufferIndex;
	/**
	 * Pages moved by the last smooth-scroll request; its sign picks the rotation direction in
	 * shiftWindow.
	 */
	private int scrollDelta;
	private int touchSlop;
	private int maxFlingVelocity;
	private int touchState = STATE_IDLE;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private int targetIndex = NO_TARGET;
	private Handler timerHandler;
	private Adapter adapter;
	private AdapterObserver observer;
	private OnViewSwitchListener onViewSwitchListener;
	private OnPageChangeListener timeListener;
	/**
	 * Adapter position of the shown view, wrapped into 0 to count - 1.
	 */
	private int currentViewIndex;

	public void setTimeListener(OnPageChangeListener l) {
		timeListener = l;
	}

	public void setOnViewSwitchListener(OnViewSwitchListener l) {
		onViewSwitchListener = l;
	}

	public TopAutoAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public TopAutoAdView(Context context) {
		this(context, null);
	}

	public TopAutoAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initialize() {
		scroller = new Scroller(getContext());
		loadedViews = new LinkedList<View>();
		loadTimes = new LinkedList<Long>();
		currentIndex = 0;
		ViewConfiguration config = ViewConfiguration.get(getContext());
		touchSlop = config.getScaledTouchSlop();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Outside edit mode, both dimensions must be EXACTLY or this throws. Children get the same
		// specs, so each one is exactly as large as this view.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && !isInEditMode()) {
			throw new IllegalStateException("View can only be used in EXACTLY mode.");
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && !isInEditMode()) {
			throw new IllegalStateException("View can only be used in EXACTLY mode.");
		}

		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int count = getChildCount();
		int childTop = 0;
		int childLeft = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// GONE children are skipped and take no vertical space, so later pages move up.
			if (child.getVisibility() == GONE)
				continue;
			int childHeight = child.getMeasuredHeight();
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			childTop += childHeight;
		}
	}

	public void startAutoPlay() {
		// A Handler made with the no-argument constructor binds to the calling thread's Looper, so
		// this must run on a thread that has one.
		timerHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// stopAutoPlay nulls timerHandler, so a step already being handled does not post
				// the next one.
				if (timerHandler != null) {
					smoothScrollToPage(currentIndex + 1);
					this.sendMessageDelayed(timerHandler.obtainMessage(0), intervalTime);
				}
			}
		};

		Message message = timerHandler.obtainMessage(0);
		timerHandler.sendMessageDelayed(message, intervalTime);
	}

	public void stopAutoPlay() {
		if (timerHandler != null)
			timerHandler.removeMessages(0);
		timerHandler = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// onDetachedFromWindow removes all children but keeps loadedViews, so they are put back
		// here in list order and the rotation state survives.
		if (getChildCount() == 0 && !loadedViews.isEmpty()) {
			for (View view : loadedViews) {
				attachView(view, true, false);
			}
			requestLayout();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// The view at currentIndex is cast to AdView, so the adapter has to supply AdView
		// instances here.
		if (visibility == View.VISIBLE && !loadedViews.isEmpty()) {
			((AdView) loadedViews.get(currentIndex)).markShowStart();
			startAutoPlay();
		} else if (visibility == View.INVISIBLE || visibility == View.GONE) {
			if (timeListener != null)
				timeListener.onPageChanged(currentViewIndex, -1000);
			stopAutoPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoPlay();
		removeAllViewsInLayout();
		super.onDetachedFromWindow();
	}

	/**
	 * Takes over the gesture only once a drag passes touchSlop, returning true from then on so
	 * that taps still reach the child ads. The scrolling and fling handling match onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0)
			return false;

		boolean retValue = false;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float y = ev.getY();

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			// Touching during a smooth scroll stops it; targetIndex stays set, so the next
			// computeScroll still commits that page.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchY = y;
			touchState = scroller.isFinished() ? STATE_IDLE : STATE_DRAGGING;
			break;

		case MotionEvent.ACTION_MOVE:
			int yDiff = (int) (lastTouchY - y);
			boolean yMoved = Math.abs(yDiff) > touchSlop;
			if (yMoved) {
				touchState = STATE_DRAGGING;
			}
			if (touchState == STATE_DRAGGING) {
				lastTouchY = y;

				final int scrollY = getScrollY();
				// Dragging down moves toward earlier pages but never past offset 0.
				if (yDiff < 0) {
					if (scrollY > 0) {
						// scrollBy takes (x, y). The vertical delta is applied to y, and the
						// limit below uses heights.
						scrollBy(0, Math.max(-scrollY, yDiff));
					}
				} else if (yDiff > 0) {
					View child = getChildAt(getChildCount() - 1);
					// How far the stack can still scroll down is the last child's bottom minus the
					// visible bottom edge. Example: three 400-pixel pages at scrollY 0 give 1200 -
					// 0 - 400 = 800.
					final int availableToScroll = child.getBottom() - scrollY - getHeight();

					if (availableToScroll > 0) {
						scrollBy(0, Math.min(availableToScroll, yDiff));
					}
				}
				retValue = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			if (touchState == STATE_DRAGGING) {

				final VelocityTracker velocityTr = velocityTracker;
				// Velocity is in pixels per second, capped at the system maximum; positive means
				// the finger moved down, which steps back a page.
				velocityTr.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityY = (int) velocityTr.getYVelocity();
				// Example: a release at 900 px/s downward with currentIndex 1 goes to page 0; at
				// 300 px/s in either direction it snaps to the nearest page.
				if ((velocityY > FLING_THRESHOLD) && (currentIndex > 0)) {
					smoothScrollToPage(currentIndex - 1);
				} else if ((velocityY < -FLING_THRESHOLD) && (currentIndex < (getChildCount() - 1))) {
					smoothScrollToPage(currentIndex + 1);
				} else {
					snapToPage();
				}
				// The tracker is recycled only after a drag; other gestures keep it for the next
				// event.
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}

			touchState = STATE_IDLE;

			break;

		case MotionEvent.ACTION_CANCEL:
			touchState = STATE_IDLE;
			break;

		}

		return retValue;
	}

	/**
	 * Handles the drag once it has been intercepted, or when no child consumed it, and always
	 * returns true so the whole gesture stays here. Unlike interception, a cancel here snaps to
	 * the nearest page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0)
			return false;

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getAction();
		final float y = ev.getY();

		switch (action) {

		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchY = y;
			touchState = scroller.isFinished() ? STATE_IDLE : STATE_DRAGGING;
			break;

		case MotionEvent.ACTION_MOVE:
			int yDiff = (int) (lastTouchY - y);
			boolean yMoved = Math.abs(yDiff) > touchSlop;
			if (yMoved) {
				touchState = STATE_DRAGGING;
			}
			if (touchState == STATE_DRAGGING) {
				lastTouchY = y;

				final int scrollY = getScrollY();
				if (yDiff < 0) {
					if (scrollY > 0) {
						scrollBy(0, Math.max(-scrollY, yDiff));
					}
				} else if (yDiff > 0) {
					View child = getChildAt(getChildCount() - 1);
					final int availableToScroll = child.getBottom() - scrollY - getHeight();

					if (availableToScroll > 0) {
						scrollBy(0, Math.min(availableToScroll, yDiff));
					}
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			snapToPage();
			touchState = STATE_IDLE;
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == STATE_DRAGGING) {

				final VelocityTracker velocityTr = velocityTracker;
				velocityTr.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityY = (int) velocityTr.getYVelocity();
				if ((velocityY > FLING_THRESHOLD) && (currentIndex > 0)) {
					smoothScrollToPage(currentIndex - 1);
				} else if ((velocityY < -FLING_THRESHOLD) && (currentIndex < (getChildCount() - 1))) {
					smoothScrollToPage(currentIndex + 1);
				} else {
					snapToPage();
				}
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
			}

			touchState = STATE_IDLE;

			break;

		}

		return true;
	}

	private void snapToPage() {
		int whichPage = 0;

		final int height = getHeight();
		final int scrollY = getScrollY();
		// Rounds to the nearest page: height 400 with scrollY 250 gives (250 + 200) / 400 = 1, and
		// scrollY 150 gives 0.
		whichPage = (scrollY + (height / 2)) / height;
		smoothScrollToPage(whichPage);
	}

	private void smoothScrollToPage(int page) {
		scrollDelta = page - currentIndex;
		// A request made while a scroll is still running does not start a new scroll, so auto-play
		// steps and flings cannot stack.
		if (scroller.isFinished()) {
			targetIndex = page;
			final int scrollY = (page * getHeight()) - getScrollY();
			// Duration is two milliseconds per pixel, so a 400-pixel step takes 800 ms.
			scroller.startScroll(0, getScrollY(), 0, scrollY, Math.abs(scrollY) * 2);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// scrolling is in progress
			postInvalidate();
		} else {
			// Only smoothScrollToPage sets targetIndex. jumpToIndex leaves it at NO_TARGET, so an
			// instant jump never triggers a rotation.
			if (targetIndex != NO_TARGET) {
				currentIndex = targetIndex;
				targetIndex = NO_TARGET;
				shiftWindow(scrollDelta); // triggers requestLayout
			}
		}
	}

	// Public methods ---------------------------------------------------------

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapterInternal(adapter, 0);
	}

	private void setAdapterInternal(Adapter adapter, int index) {
		// The observer moves to the new adapter. With a null or empty adapter, setSelection is
		// skipped and the old children stay in place.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			observer = new AdapterObserver();
			this.adapter.registerDataSetObserver(observer);
		}
		if ((this.adapter != null) && (this.adapter.getCount() != 0)) {
			setSelection(index);
		}
	}

	@Override
	public void setSelection(int index) {
		// Any pending commit is dropped and a running scroll is stopped, so computeScroll cannot
		// rotate the freshly built views.
		targetIndex = NO_TARGET;
		scroller.forceFinished(true);
		if (adapter == null) {
			return;
		}
		// Existing views and children are cleared before the adapter views are appended.
		loadedViews.clear();
		loadTimes.clear();
		removeAllViewsInLayout();
		// Every adapter item gets its own view up front; nothing is recycled.
		for (int i = 0; i < adapter.getCount(); i++) {
			loadedViews.addLast(createView(i, true));
			loadTimes.addLast(0l);
		}

		bufferIndex = index;
		// currentIndex and currentViewIndex both start at index, so the stack page and the adapter
		// position agree until the first rotation.
		currentViewIndex = index;

		requestLayout();
		jumpToIndex(bufferIndex, true);
	}

	// Instance methods -------------------------------------------------------

	private void jumpToIndex(int index, boolean invalidate) {
		currentIndex = index;
		final int scrollY = (currentIndex * getHeight()) - scroller.getCurrY();
		// Zero duration makes the scroll land at its end on the next computeScroll.
		scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), 0, scrollY, 0);
		if (invalidate) {
			// Causes onDraw() to be called in the future
			invalidate();
		} else {
			postInvalidate();
		}
	}

	private View createView(int index, boolean forward) {
		return obtainView(index, forward, getRecycledView());
	}

	private View getRecycledView() {
		// Simple default behavior is to not reuse views
		return null;
	}

	private View obtainView(int index, boolean forward, View convertView) {
		final View view = adapter.getView(index, convertView, this);
		return attachView(view, forward, false);
	}

	private View attachView(View view, boolean forward, boolean refresh) {
		// Views without params get full-size AbsListView params.
		final LayoutParams params = view.getLayoutParams() != null ? view.getLayoutParams() : new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);

		if (refresh) {
			// forward appends at the end (-1); otherwise the view is inserted at position 0.
			// attachViewToParent re-adds a view taken off by detachViewFromParent, while
			// addViewInLayout adds a new child without requesting layout.
			attachViewToParent(view, forward ? -1 : 0, params);
		} else {
			addViewInLayout(view, forward ? -1 : 0, params, true);
		}

		return view;
	}

	private void shiftWindow(int deltaIndex) {
		if (deltaIndex == 0)
			return;

		final int old = currentViewIndex;
		if (deltaIndex > 0) { // Forward

			// Increment index of last object in buffer
			bufferIndex++;
			// Example with 4 items: forward from 3 gives (3 + 1 + 4) % 4 = 0; backward from 0
			// gives (0 - 1 + 4) % 4 = 3.
			currentViewIndex = (currentViewIndex + 1 + adapter.getCount()) % adapter.getCount();

			// Reattach the first object in the buffer to the end
			reattachView(loadedViews.removeFirst(), true);
		} else { // Back

			// Decrement index of last object in buffer
			bufferIndex--;
			currentViewIndex = (currentViewIndex - 1 + adapter.getCount()) % adapter.getCount();

			// Reattach the last object in the buffer to the front
			reattachView(loadedViews.removeLast(), false);
		}

		if (timeListener != null)
			timeListener.onPageChanged(old, currentViewIndex);

		requestLayout();
		// After rotating, the shown view is at child position 0, so the scroll resets to the top.
		// The shown view is therefore the first entry of loadedViews.
		jumpToIndex(0, true);
		if (onViewSwitchListener != null) {
			// The listener receives the view now at the top together with its adapter position.
			onViewSwitchListener.onViewSwitch(loadedViews.getFirst(), currentViewIndex);
		}
	}

	private void reattachView(View view, boolean forward) {
		if (view != null) {
			// The view is detached, moved to the other end of loadedViews and reattached at the
			// matching end of the children, so both lists keep the same order.
			detachViewFromParent(view); // Detach view from screen
			if (forward) {
				loadedViews.addLast(view);
			} else {
				loadedViews.addFirst(view);
			}
			attachView(view, forward, true);
		}
	}

	@SuppressWarnings("unused")
	private void logState() {
		Log.d(LOG_TAG, "Size of mLoadedViews: " + loadedViews.size() + ", X: " + scroller.getCurrX() + ", Y: " + scroller.getCurrY());
		Log.d(LOG_TAG, " mCurrentViewIndex: " + currentViewIndex + " IndexInBuffer: " + bufferIndex);
	}

	// Inner classes ----------------------------------------------------------

	class AdapterObserver extends DataSetObserver {
		/**
		 * Adapter changes are not acted on; new data shows only after setAdapter or setSelection
		 * runs again.
		 */
		@Override
		public void onChanged() {
		}

		@Override
		public void onInvalidated() {
		}
	}

	/**
	 * Takes effect for the next step posted, since the handler reads the field at each post.
	 */
	public void setIntervalTime(int t) {
		intervalTime = t;
	}
}
