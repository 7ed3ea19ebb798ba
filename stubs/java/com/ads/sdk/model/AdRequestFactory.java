package com.ads.sdk.model;

import android.app.Activity;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad SDK's bid request builder: the JSON body of an ad request from an AdInfo
 * (the caller adds the slot part). buildRequest and createBidRequest are one job under two names.
 */
public class AdRequestFactory {
	public static JSONObject buildRequest(AdInfo info, Activity activity) {
		JSONObject request = new JSONObject();
		try {
			request.put("appId", info.appId);
			request.put("packageName", activity.getPackageName());
			JSONObject device = new JSONObject();
			device.put("os", "android");
			device.put("osVersion", Build.VERSION.RELEASE);
			device.put("model", Build.MODEL);
			device.put("screenWidth", info.getDeviceInfo().screenWidth);
			device.put("screenHeight", info.getDeviceInfo().screenHeight);
			device.put("ip", info.getDeviceInfo().ip);
			request.put("device", device);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	public static JSONObject createBidRequest(AdInfo info, Activity activity) {
		return buildRequest(info, activity);
	}
}
