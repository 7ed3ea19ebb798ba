/*
 * Implements ThirdAdTracker by passing the context on resume and pause, and the page name on page
 * start and end, to static methods of c.a.c; onPageEnd also prints the page name.
 */
package com.bridefen.android.thirdad.umeng;

import android.content.Context;

import com.bridefen.android.analytics.PageInfo;
import com.bridefen.android.analytics.ThirdAdTracker;

public class UmengTracker implements ThirdAdTracker {

    @Override
    public void onResume(Context context) {
        com.c.a.c.b(context);
    }

    @Override
    public void onPause(Context context) {
        com.c.a.c.a(context);
    }

    @Override
    public void onPageStart(PageInfo info) {
    	com.c.a.c.a(info.getPageName());
    }

    @Override
    public void onPageEnd(PageInfo info) {
    	com.c.a.c.b(info.getPageName());
    	System.out.println(info.getPageName());
    }
	
}
