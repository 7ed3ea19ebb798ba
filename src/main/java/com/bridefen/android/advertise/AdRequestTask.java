/*
 * A Runnable that asks the bound ad service to enable an ad ID and then reports the outcome. It
 * holds its layout weakly and counts the result only while the layout still points back at this
 * task. A status of 0 posts a LayoutRefresher to the layout's UI thread and calls
 * onRequestSuccess; any other status calls onRequestFail. The context must implement
 * AdServiceProvider; otherwise no service is found and the request fails.
 */
package com.bridefen.android.advertise;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.bridefen.android.advertise.wigdet.AdLayout;
import com.bridefen.android.ad.IAdService;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class AdRequestTask implements Runnable {

    private static final String TAG = "AdRequest";
    private static final int RETRY_DELAY_MS = 300;
    /**
     * Weak, so a queued task does not keep a detached layout alive.
     */
    private final WeakReference<AdLayout> layoutRef;
    private AdLoadListener listener;
    private Context context;
	String adId;

    public AdRequestTask(Context context, String adId, AdLayout layout, AdLoadListener listener) {
    	this.context = context;
    	this.adId = adId;
        layoutRef = new WeakReference<AdLayout>(layout);
        this.listener = listener;
    }

    public void run() {
        Log.d(TAG, "run requestAd: " + adId);
        int retCode = fetchConfig(context);
        Log.d(TAG, "run get config code: " + retCode);
        // 0 is the only success code; -1 means no service was obtained or the remote call threw,
        // and other values come from the service.
        if (retCode == 0) {
            AdLayout layout = getLayout();
            if (layout == null){
            	listener.onRequestFail();
            }else{
            	layout.post(layout.new LayoutRefresher());
            	listener.onRequestSuccess();
            }
        }else{
        	listener.onRequestFail();
        }
    }

    private AdLayout getLayout() {
        AdLayout layout = layoutRef.get();
        // Once the layout has registered a newer task, this task is stale and run reports a
        // failure instead of refreshing the view.
        return this != layout.getAdRequest(layout) ? null : layout;
    }

    private int fetchConfig(Context cxt) {
    	int status = -1;
    	IAdService adService = getAdService(cxt);
    	if (adService == null) {
    		return status;
    	}
    	try {
			// This runs on the executor thread, and the value setEnabled returns becomes the
			// status that run checks.
			status = adService.setEnabled(adId, true);
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
        return status;
    }

    private void sleepRetry() {
        try {
            // An interrupt ends only this sleep; the loop in getAdService keeps retrying.
            TimeUnit.MILLISECONDS.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }
    
    private IAdService getAdService(Context cxt) {
    	int tryCount=0;
    	IAdService adService = null;
    	Log.d(TAG, "context class: "+cxt.getClass());
    	// The loop makes up to 5 attempts and sleeps 300 ms after each miss, so a service that is
    	// still binding has about 1.5 s to appear before null is returned.
    	if(AdServiceProvider.class.isAssignableFrom(cxt.getClass())){
    		Log.d(TAG, "is ad service mng ...");
    		AdServiceProvider adServiceMng = (AdServiceProvider) cxt;
    		do {
    			adService = adServiceMng.getAdService();
    			if(adService != null)
    				break;
    			tryCount++;
    			sleepRetry();
    		}while(tryCount<5);
    	}
    	Log.d(TAG, "getAdService tryCount: " + tryCount);
    	return adService;
    }

}
