package com.ads.sdk.util;

import android.util.Log;

/** Stand-in for the ad SDK's log helper, over android.util.Log (tag "AdSdk" unless given). */
public class LogUtil {
	private static final String TAG = "AdSdk";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
