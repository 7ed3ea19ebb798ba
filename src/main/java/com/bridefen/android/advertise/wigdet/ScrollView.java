/*
 * Lays every adapter view side by side, each as wide as this view, and shows one by scrolling to
 * index × width. switchTo sets the selection and notifies the switch listener. The self-reposting
 * runnable next calls switchTo every intervalTime milliseconds to advance cyclically.
 * startAutoScroll and stopAutoScroll add and remove that runnable, and onLayout reapplies the
 * scroll so the selection survives size changes.
 */
package com.bridefen.android.advertise.wigdet;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向逐条切换的广告视图：适配器的各视图并排排列，每次显示一条，自动滚动时每隔 intervalTime 毫秒切到下一条（循环）。
 */
public class ScrollView extends AdapterView<Adapter> {
	public interface OnScrollSwitchListener {
		void onViewSwitch(View view, int newViewIndex);
	}

	private Adapter adapter;
	private int selected;
	private long intervalTime = 5000;
	private OnScrollSwitchListener switchListener;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Wraps to 0 after the last view, e.g. with 3 views index 2 goes to 0. Reposting
			// itself keeps the cycle going until the runnable is removed.
			switchTo((selected + 1) % adapter.getCount());
			postDelayed(this, intervalTime);
		}
	};

	public ScrollView(Context context) {
		super(context);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		removeAllViewsInLayout();
		// Creates every child once, up front, with no view recycling; the selection then resets to
		// the first view.
		for (int i = 0; i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), i, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT), true);
		}
		selected = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(selected);
	}

	@Override
	public void setSelection(int position) {
		selected = position;
		// Before the first layout the width is 0, and onLayout scrolls again with the real width.
		scrollTo(position * getWidth(), 0);
	}

	/** 切到 index 并通知切换监听 */
	protected void switchTo(int index) {
		setSelection(index);
		if (switchListener != null) {
			switchListener.onViewSwitch(getSelectedView(), index);
		}
	}

	protected int getSelectedIndex() {
		return selected;
	}

	public void setOnViewSwitchListener(OnScrollSwitchListener l) {
		switchListener = l;
	}

	public void setIntervalTime(int t) {
		intervalTime = t;
	}

	public void startAutoScroll() {
		// Removing first keeps at most one pending chain of the runnable; with fewer than two
		// views nothing is scheduled.
		removeCallbacks(next);
		if (adapter != null && adapter.getCount() > 1) {
			postDelayed(next, intervalTime);
		}
	}

	public void stopAutoScroll() {
		removeCallbacks(next);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured to exactly this view's measured size.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i occupies the horizontal band from i*w to (i+1)*w, e.g. width 300 puts child
			// 2 at 600 to 900.
			getChildAt(i).layout(i * w, 0, (i + 1) * w, bottom - top);
		}
		scrollTo(selected * w, 0);
	}
}
