/*
 * Shows a fixed list of views as pager pages, using each view itself as its page key. Pages are
 * added to and removed from the container by position in the list.
 */
package com.bridefen.android.screen.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {

	
	private ArrayList<View> views;

	public ViewListPagerAdapter(ArrayList<View> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		// One page per view in the list.
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key is the view itself, so matching is by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is looked up again by position, so the list must still hold it at that index
		// when the page is destroyed.
		container.removeView(views.get(position));
	}

	
	
}
