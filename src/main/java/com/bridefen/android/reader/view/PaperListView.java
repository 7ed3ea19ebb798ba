/*
 * Tracks the vertical finger movement between touch events and uses it to grow the header's
 * visible height at the top of the list or the footer's bottom margin at the end. When the finger
 * is lifted, a pull past PULL_THRESHOLD sets refreshing or loading, switches the header or footer
 * to its loading state and calls the listener. While refreshing or loading is true, no further
 * pull of that kind starts. The listener ends the wait by calling stopRefresh or stopLoadMore.
 */
package com.bridefen.android.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list with a pull-down header (refresh) and a pull-up footer (load more): pulling past the
 * threshold and letting go tells the listener; stopRefresh / stopLoadMore end the wait.
 */
public class PaperListView extends ListView {

	/** pull distance (px) that starts a refresh or a load */
	private static final int PULL_THRESHOLD = 60;

	private XListViewHeader header;

	private XListViewFooter footer;

	private ListViewListener listener;

	private boolean refreshEnabled = true;

	private boolean loadEnabled = true;

	private boolean refreshing;

	private boolean loading;

	/**
	 * Stays at -1 between gestures; ACTION_DOWN sets it and every ending action resets it.
	 */
	private float lastY = -1;

	public interface ListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** the same listener under the name the comment list uses */
	public interface IXListViewListener extends ListViewListener {
	}

	public PaperListView(Context context) {
		super(context);
		init(context);
	}

	public PaperListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new XListViewHeader(context);
		footer = new XListViewFooter(context);
		addHeaderView(header);
		addFooterView(footer);
	}

	public void setXListViewListener(ListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		if (!enable)
			header.setVisiableHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		if (enable) {
			footer.showContent();
			footer.setState(XListViewFooter.STATE_NORMAL);
		} else {
			footer.hideContent();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		header.setState(XListViewHeader.STATE_NORMAL);
		header.setVisiableHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setState(XListViewFooter.STATE_NORMAL);
		footer.setBottomMargin(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured since the last event, not since the gesture began; a positive value means
			// the finger moved down.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || header.getVisiableHeight() > 0)) {
				// The header grows by half the finger distance. For example, a height of 40 and a
				// 30 px move down gives 55, which stays NORMAL; another 20 px gives 65, which is
				// past 60 and so READY.
				int h = (int) (header.getVisiableHeight() + dy / 2);
				header.setVisiableHeight(h);
				header.setState(h > PULL_THRESHOLD ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
			} else if (loadEnabled && !loading && getLastVisiblePosition() == getCount() - 1
					&& (dy < 0 || footer.getBottomMargin() > 0)) {
				// An upward move (negative dy) grows the margin. It is clamped at 0, but the state
				// is judged on the unclamped value.
				int m = (int) (footer.getBottomMargin() - dy / 2);
				footer.setBottomMargin(Math.max(m, 0));
				footer.setState(m > PULL_THRESHOLD ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
			}
			break;
		// Any action other than down or move, such as up or cancel, ends the pull.
		default:
			lastY = -1;
			if (header.getVisiableHeight() > PULL_THRESHOLD && refreshEnabled && !refreshing) {
				refreshing = true;
				header.setState(XListViewHeader.STATE_LOADING);
				if (listener != null)
					listener.onRefresh();
			} else if (!refreshing) {
				header.setVisiableHeight(0);
			}
			if (footer.getBottomMargin() > PULL_THRESHOLD && loadEnabled && !loading) {
				loading = true;
				footer.setState(XListViewFooter.STATE_LOADING);
				if (listener != null)
					listener.onLoadMore();
			}
			// The footer margin is reset on every release, even when a load has just started.
			footer.setBottomMargin(0);
			break;
		}
		// The event is always passed on, so the list keeps scrolling during a pull.
		return super.onTouchEvent(ev);
	}
}
