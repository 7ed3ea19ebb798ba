/*
 * Feeds a ViewPager from a list of views and frees page images when a page leaves. Each view must
 * be a ScrollLayout whose children are all AbsoluteLayouts tagged with a BitmapCache key under
 * R.id.tag_first, because destroyItem casts to exactly that shape.
 */
package com.bridefen.android.reader.util;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ScrollLayout;

import java.util.List;

/**
 * ViewPager Adapter
 */
public class ViewPagerAdapter extends PagerAdapter {
	private static final String TAG = "MyPagerAdapter";
	List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		// The returned view doubles as the page key that isViewFromObject compares by identity.
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
		// Before each child is cleared, the bitmaps cached under its tag key are released, so a
		// re-created page has to load them again.
		ScrollLayout sl = (ScrollLayout) views.get(position);
		for (int i = 0; i < sl.getChildCount(); i++) {
			AbsoluteLayout al = (AbsoluteLayout) sl.getChildAt(i);
			BitmapCache.getInstance().releaseTagged(((String)al.getTag(R.id.tag_first)));
			al.removeAllViews();
		}
		Log.v(TAG, "xiao shi");
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is destroyed and re-created on notifyDataSetChanged, which also releases
		// their cached bitmaps.
		return POSITION_NONE; // 重写PagerAdapter.getItemPosition()
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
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

	public List<View> getViews() {
		return views;
	}

	public void setViews(List<View> views) {
		this.views = views;
	}

}
