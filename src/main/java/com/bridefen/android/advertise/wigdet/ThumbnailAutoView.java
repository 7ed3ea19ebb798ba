/*
 * Shows a two-pane ad strip: a package ScrollView on the right holds the adapter's items, and a
 * left container holds one AdView built from the AdScreen list. setAdapter, and every switch the
 * ScrollView reports, rebuild the left pane with the ad before the new index. Each rebuild closes
 * the old AdView's show time and opens the new one's. setAdScreen and setScreenId must be called
 * before setAdapter, because setLeftView reads both. Window visibility starts or stops both the
 * auto-scroll and the left ad's show timing.
 */
package com.bridefen.android.advertise.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bridefen.android.models.AdScreen;

public class ThumbnailAutoView extends AdapterView<Adapter> implements ScrollView.OnScrollSwitchListener {
	private Adapter adapter;
	private int itemWidth;
	private int itemHeight;
	private int selectedPosition;
	private ScrollView sv;
	private int columnCount = 4;
	private LinearLayout container;
	private String screenId;
	private AdView adView;
	private AdScreen adScreen;

	public ThumbnailAutoView(Context context) {
		super(context);
		initViews();
	}

	public ThumbnailAutoView(Context context, int defStyle) {
		super(context);
		initViews();
	}

	public ThumbnailAutoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		container = new LinearLayout(getContext());
		sv = new ScrollView(getContext());

		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		// These weights only ride along as layout params; onMeasure sets the actual sizes.
		LinearLayout.LayoutParams scrollerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, columnCount - 1);
		addViewInLayout(container, 0, panelParams);
		addViewInLayout(sv, 1, scrollerParams);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// With columnCount 4, the right pane gets a third of the width and the left pane the rest:
		// for w 900, itemWidth is 300 and the container gets 600.
		itemWidth = w / (columnCount - 1);
		itemHeight = h / (columnCount - 1);

		// Passing the bare EXACTLY constant as the parent spec, with a fixed child size, yields an
		// exact spec of that size.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.EXACTLY, 0, w - itemWidth);
		int childHeightSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.EXACTLY, 0, h);
		container.measure(childWidthSpec, childHeightSpec);

		childWidthSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.EXACTLY, 0, itemWidth);
		childHeightSpec = ViewGroup.getChildMeasureSpec(MeasureSpec.EXACTLY, 0, h);
		sv.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
		// The scroll pane starts at the container's right edge, and both panes start at the top.
		sv.layout(container.getMeasuredWidth(), 0, container.getMeasuredWidth() + sv.getMeasuredWidth(), sv.getMeasuredHeight());
	}

	@Override
	public Adapter getAdapter() {
		// The adapter is read back from the ScrollView rather than from the field.
		return sv.getAdapter();
	}

	@Override
	public View getSelectedView() {
		return sv.getSelectedView();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		sv.setAdapter(this.adapter);
		sv.setOnViewSwitchListener(this);
		setLeftView(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Both panes are removed here, and initViews runs only in the constructors, so the panes
		// are not rebuilt on reattach.
		removeAllViewsInLayout();
		sv.stopAutoScroll();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if(visibility == View.VISIBLE){
			adView.markShowStart();
			sv.startAutoScroll();
		}
		else if(visibility == View.INVISIBLE || visibility == View.GONE){
			adView.markShowEnd();
			sv.stopAutoScroll();
		}
	}

	@Override
	public void setSelection(int position) {
		sv.setSelection(position);
		setLeftView(position);
	}

	@Override
	public void onViewSwitch(View view, int newViewIndex) {
		setLeftView(newViewIndex);
	}

	private void setLeftView(int newViewIndex) {
		// The old ad's show time is reported before that ad is dropped.
		if(adView != null){
			adView.markShowEnd();
		}
		adView = null;
		container.removeAllViews();
		// Example for the index below: with 5 ads and new index 0, index is (5 + 0 - 1) % 5 = 4;
		// with new index 3 it is 2.
		int itemCount = adScreen.getList().size();
		// the left panel shows the ad preceding the given index, wrapping around
		int index = (itemCount + newViewIndex - 1) % itemCount;
		adView = new AdView(getContext(), adScreen.getList().get(index), screenId);
		container.addView(adView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Timing starts as soon as the new ad is placed, so each switch opens a fresh showing.
		adView.markShowStart();
	}

	public void startAutoScroll() {
		sv.startAutoScroll();
	}

	public void setIntervalTime(int t) {
		sv.setIntervalTime(t);
	}

	public void setAdScreen(AdScreen screen) {
		adScreen = screen;
	}

	public String getScreenId() {
		return screenId;
	}

	public void setScreenId(String screenId) {
		this.screenId = screenId;
	}
}
