/*
 * Implements ThirdAdTracker for the Baidu option by only printing each event name to standard
 * output; it keeps no state and ignores the context and page info.
 */
package com.bridefen.android.thirdad.baidu;

import android.content.Context;

import com.bridefen.android.analytics.PageInfo;
import com.bridefen.android.analytics.ThirdAdTracker;

public class BaiduTracker implements ThirdAdTracker {
	
	@Override
	public void onResume(Context context) {
        System.out.println("百度: onResume");
    }

	@Override
    public void onPause(Context context) {
    	System.out.println("百度: onPause");
    }

	@Override
	public void onPageStart(PageInfo info) {
        System.out.println("百度: onPageStart");
	}

	@Override
	public void onPageEnd(PageInfo info) {
        System.out.println("百度: onPageEnd");		
	}

}
