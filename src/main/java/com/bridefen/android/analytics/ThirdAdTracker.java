package com.bridefen.android.analytics;

import android.content.Context;

public interface ThirdAdTracker {

    /**
     * 程序 or Activity 跳转到前台
     */
    public void onResume(Context context);

    /**
     * 页面统计start
     */
    public void onPageStart(PageInfo info);

    /**
     * 程序 or Activity 跳转到后台
     */
    public void onPause(Context context);
    
    /**
     * 页面统计end
     */
    public void onPageEnd(PageInfo info);

}
