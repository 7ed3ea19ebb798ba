/*
 * Shows a full-screen splash ad and reports when it is over. Construction inflates the layout and
 * reads the slot id, app id, display time and size from string resources. It then builds a
 * FullscreenAdView on the host Activity and starts loading at once. If the ad fails or is
 * dismissed, onFinish is posted to the registered OpenAdListener. The listener is read only when
 * the callback fires, so it must be set before the ad finishes.
 */
package com.bridefen.android.screen.phone.sjywb;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ads.sdk.listener.FullscreenAdListener;
import com.ads.view.FullscreenAdView;

public class OpenAdLayout extends RelativeLayout {

    /**
     * Called on the UI thread after the ad fails to load or is dismissed.
     */
    public interface OpenAdListener {
        public void onFinish();
    }
	
    private static final String TAG = "OpenLayoutAD";

    private Button goButton;
    private LinearLayout adContainer;
    private OpenAdListener listener;
    private StartActivity.StartHandler startHandler;
    private int countdown = 5;
    
	public OpenAdLayout(Context context, StartActivity.StartHandler startHandler) {
        super(context);
        this.startHandler = startHandler;
        setupAd(context);
    }

    public OpenAdLayout(Context context) {
        super(context);
        setupAd(context);
    }
	
    private void setupAd(final Context context){
        countdown = 5;
        // Inflation attaches the layout to this view, so findViewById below searches its children.
        LayoutInflater.from(context).inflate(R.layout.layout_ad_open, this);
        adContainer = (LinearLayout) this.findViewById(R.id.vc_fa_ad_open);
        goButton = (Button) this.findViewById(R.id.vc_fa_ad_open_go);
        
		String access_code = getResources().getString(R.string.ad_is_open_third_tiancai_slotid_boot);
		String access_key = getResources().getString(R.string.ad_is_open_third_tiancai_appid);
		// These resources must hold plain integers; any other text makes parseInt throw
		// NumberFormatException while the view is being built.
		int max_show_time = Integer.parseInt(getResources().getString(R.string.ad_display_time));
    	int show_width = Integer.parseInt(getResources().getString(R.string.ad_display_width));
    	int show_height = Integer.parseInt(getResources().getString(R.string.ad_display_height));
		
		// The context must be an Activity, or this cast throws ClassCastException.
		FullscreenAdView fullscreenAdView= new FullscreenAdView((Activity) context,access_key,access_code,max_show_time,show_width,show_height);
		fullscreenAdView.setAdFullscreenListener(new FullscreenAdListener() {
			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdFailed() {
				if(listener != null){
                    // Posting through a view puts onFinish on the UI thread's queue, so the
                    // listener may change views whatever thread the SDK calls back on.
                    goButton.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish();
                        }
                    });
                }
			}

			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdDismissed() {
				if(listener != null){
                    goButton.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish();
                        }
                    });
                }
			}
		});

		// Loading starts inside the constructor, before a caller can call setAdID or
		// setOnAdOpenListener.
		fullscreenAdView.loadAd();
    	
    }
    
    public void setAdID(int adid){
        // The ad id is kept only as the container's view tag.
        adContainer.setTag(adid);
    }
    
    public void setOnAdOpenListener(OpenAdListener listener){
        this.listener = listener;
    }
}
