package com.ads.sdk.listener;

/** Stand-in for the ad SDK's banner callback, as com.ads.view.AdBannerView calls it. */
public interface AdBannerListener {
	void onAdClick();

	void onAdShow();

	void onAdClose();

	void onAdFailed();
}
