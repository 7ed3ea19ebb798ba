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

	/**
	 * Pages are kept as given; the adapter shows whatever this list holds.
	 */
	List<AbsoluteLayout> layouts;

	public LayoutPagerAdapter(List<AbsoluteLayout> layouts) {
		this.layouts = layouts;
	}

	@Override
	public int getCount() {

		return layouts != null ? layouts.size() : 0;
	}

	@Override
	public Object instantiateItem(View arg0, int arg1) {
		((ViewPager) arg0).addView(layouts.get(arg1), 0);
		return layouts.get(arg1);
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		AbsoluteLayout alayout = layouts.get(arg1);
		((ViewPager) arg0).removeView(alayout);
		// Child views are removed when a page leaves, so the layout must be refilled before it is
		// shown again.
		alayout.removeAllViews();
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
		// old ones.
		return POSITION_NONE; // 重写PagerAdapter.getItemPosition()
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	public List<AbsoluteLayout> getLayouts() {
		return layouts;
	}

	public void setLayouts(List<AbsoluteLayout> layouts) {
		this.layouts = layouts;
	}

}
