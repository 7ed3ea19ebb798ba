package com.bridefen.android.screen.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bridefen.android.screen.view.GalleryItemView;

import java.util.List;

public class PagePagerAdapter extends PagerAdapter {
	
	/**
	 * Number of pending getItemPosition calls that must still answer POSITION_NONE after the last
	 * refresh.
	 */
	private int refreshCount = 0;
	
	private List<GalleryItemView> pages;

	public PagePagerAdapter(List<GalleryItemView> pages) {
		super();
		this.pages = pages;
	}
	
	public void notifyDataSetChanged() {
		// Set before the super call, because the pager queries getItemPosition during that call.
		refreshCount = getCount();
		super.notifyDataSetChanged();
	}

	// Reports every page as changed once after a refresh so the pager rebuilds them
	@Override
	public int getItemPosition(Object object) {
		// Each call uses up one of the counts, so after getCount() calls pages fall back to the
		// default position answer.
		if (refreshCount > 0) {
			refreshCount--;
			return POSITION_NONE;
		}else {
			return super.getItemPosition(object);
		}
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are returned as their own key objects, so identity comparison matches a view to
		// its key.
		return view == object;
	}
	
	@Override
	 public void destroyItem(View container, int position, Object object) {
		// The destroyed page is its own key object, so it is removed directly even after the page list changed.
		((ViewPager)container).removeView((View) object);
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(pages.get(position));
		return pages.get(position);
	}
}
