/*
 * Feeds a ViewPager with prebuilt AbsoluteLayout pages held in a list; each page object is the
 * layout itself. A page leaving the pager is detached and emptied, so that layout must be refilled
 * before it is shown again.
 */
package com.bridefen.android.reader.util;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bridefen.android.reader.view.AbsoluteLayout;

import java.util.List;

/**
 * ViewPager Adapter
 */
public class LayoutPagerAdapter extends PagerAdapter {

	List<AbsoluteLayout> layouts;

	public LayoutPagerAdapter(List<AbsoluteLayout> layouts) {
		this.layouts = layouts;
	}

	@Override
	public int getCount() {

		return layouts != null ? layouts.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(layouts.get(position), 0);
		return layouts.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		AbsoluteLayout alayout = layouts.get(position);
		((ViewPager) container).removeView(alayout);
		alayout.removeAllViews();
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so a list
		// given to setLayouts is picked up.
		return POSITION_NONE; // 重写PagerAdapter.getItemPosition()
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the very layout it added.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	public List<AbsoluteLayout> getLayouts() {
		return layouts;
	}

	public void setLayouts(List<AbsoluteLayout> layouts) {
		this.layouts = layouts;
	}

}
