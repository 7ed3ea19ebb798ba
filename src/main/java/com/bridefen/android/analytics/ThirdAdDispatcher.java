/*
 * Forwards lifecycle and page events to one tracker picked from ThirdAdConfig's static flags.
 * Every method builds a fresh tracker on each call. Umeng wins when both flags are on, Baidu is
 * used only otherwise, and with neither flag set the event is dropped. Because the flags start
 * false, events sent before ThirdAdConfig.init are ignored.
 */
package com.bridefen.android.analytics;

import android.content.Context;

import com.bridefen.android.thirdad.baidu.BaiduTracker;
import com.bridefen.android.thirdad.umeng.UmengTracker;

/**
 * 第三方统计分发类
 * 
 */
public class ThirdAdDispatcher {

	public ThirdAdDispatcher() {
	}

	public static void onResume(Context context) {

		ThirdAdTracker thirdAdTrackerImpl = null;
		if (ThirdAdConfig.umengEnabled) {
			thirdAdTrackerImpl = new UmengTracker();
		} else if (ThirdAdConfig.baiduEnabled) {
			thirdAdTrackerImpl = new BaiduTracker();
		}
		
		if(thirdAdTrackerImpl != null){
			thirdAdTrackerImpl.onResume(context);
		}
	}

	public static void onPause(Context context) {
		

		ThirdAdTracker thirdAdTrackerImpl = null;
		if (ThirdAdConfig.umengEnabled) {
			thirdAdTrackerImpl = new UmengTracker();
		} else if (ThirdAdConfig.baiduEnabled) {
			thirdAdTrackerImpl = new BaiduTracker();
		}
		
		if(thirdAdTrackerImpl != null){
			thirdAdTrackerImpl.onPause(context);
		}
	}

	/**
	 * PageInfo is passed through unchanged; the Umeng tracker reads only its page name.
	 */
	public static void onPageStart(PageInfo info) {

		ThirdAdTracker thirdAdTrackerImpl = null;
		if (ThirdAdConfig.umengEnabled) {
			thirdAdTrackerImpl = new UmengTracker();
		} else if (ThirdAdConfig.baiduEnabled) {
			thirdAdTrackerImpl = new BaiduTracker();
		}
		
		if(thirdAdTrackerImpl != null){
			thirdAdTrackerImpl.onPageStart(info);
		}
	}

	public static void onPageEnd(PageInfo info) {

		ThirdAdTracker thirdAdTrackerImpl = null;
		if (ThirdAdConfig.umengEnabled) {
			thirdAdTrackerImpl = new UmengTracker();
		} else if (ThirdAdConfig.baiduEnabled) {
			thirdAdTrackerImpl = new BaiduTracker();
		}
		
		if(thirdAdTrackerImpl != null){
			thirdAdTrackerImpl.onPageEnd(info);
		}
	}


}
