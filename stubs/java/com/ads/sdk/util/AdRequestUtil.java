package com.ads.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.ads.sdk.model.AdInfo;

/** Stand-in for the ad SDK's request helper: fills an AdInfo with the slot and this device. */
public class AdRequestUtil {
	public static AdInfo fillAdInfo(AdInfo info, Activity activity, String slotId, String appId, int width, int height) {
		if (info == null) info = new AdInfo();
		info.slotId = slotId;
		info.appId = appId;
		info.width = width;
		info.height = height;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		info.getDeviceInfo().screenWidth = metrics.widthPixels;
		info.getDeviceInfo().screenHeight = metrics.heightPixels;
		info.getDeviceInfo().ip = (String) PreferenceStore.get(activity, "AdViewIP", "");
		return info;
	}
}
