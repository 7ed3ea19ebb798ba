/*
 * Schedules ad-fetch tasks for an AdLayout on the executor the layout passes in, and skips a new
 * request when the layout still holds a task for the same ad ID. Each scheduled task is registered
 * on the layout first, so the layout and the task can later check which request is current.
 */
package com.bridefen.android.advertise;

import android.content.Context;
import android.util.Log;

import com.bridefen.android.advertise.wigdet.AdLayout;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 广告的调度管理
 *
 */
public class AdLayoutManager {

    private static final String TAG = "AdLayoutMananger";
    private ScheduledExecutorService executor;
    
    public AdLayoutManager(ScheduledExecutorService scheduledExecutorService) {
		this.executor = scheduledExecutorService;
	}

    public void scheduleAdRequest(Context context, String adId, long delay,
                                  AdLayout layout, AdLoadListener listener) {
    	boolean shouldRequest = shouldRequest(adId, layout);
        Log.d(TAG, "checkAdTask downloading : " + shouldRequest);
        if (shouldRequest) {
            AdRequestTask requestTask = new AdRequestTask(context, adId, layout, listener);
            // The task is registered before scheduling, so shouldRequest sees it on the next call
            // and the task can confirm later that it is still the layout's current one.
            layout.setAdRequest(requestTask);
            Log.d(TAG, "run delay time : " + delay);
            // The delay is in milliseconds; AdLayout passes 0 for an immediate fetch and the
            // screen's cycle value to re-fetch periodically.
            executor.schedule(requestTask, delay, TimeUnit.MILLISECONDS);
        }
    }
    
    private static boolean shouldRequest(String adId, AdLayout layout) {
        boolean shouldRequest = true;
        // The layout keeps the task only weakly, so a cleared or collected task yields null and a
        // new request goes ahead.
        AdRequestTask request = layout.getAdRequest(layout);
        if (request != null) {
            String requestedAdId = request.adId;
            if (requestedAdId != null && requestedAdId == adId) {
                shouldRequest = false;
            }
        }
        return shouldRequest;
    }
    
    public void shutdown(){
    	executor.shutdownNow();
    }
}
