package com.ads.sdk.listener;

/** Stand-in for the ad SDK's splash-ad callback, as com.ads.view.FullscreenAdView calls it. */
public interface FullscreenAdListener {
	void onAdLoaded();

	void onAdFailed();

	void onAdClicked();

	void onAdDismissed();
}
