/*
 * Contract for driving a ViewPager while also receiving its page-change events: binding a pager,
 * moving to a page, and resetting or refreshing pages.
 */
package com.bridefen.android.reader.view;

import android.support.v4.view.ViewPager;

public interface PagerController extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager viewPager);

    public void setCurrentItem(int item);

    public void scrollToPage(ViewPager activator, int page);

    public void resetPages();

    public void refreshPages();
    
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener);
}
