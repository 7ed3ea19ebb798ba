package com.ads.sdk.util;

/** Stand-in for the ad SDK's second log helper: the same log as LogUtil under longer names. */
public class LogUtil2 {
	public static void debug(String msg) {
		LogUtil.d(msg);
	}

	public static void info(String msg) {
		LogUtil.i(msg);
	}

	public static void info(String tag, String msg) {
		LogUtil.i(tag, msg);
	}

	public static void error(String msg) {
		LogUtil.e(msg);
	}

	public static void error(String tag, String msg) {
		LogUtil.e(tag, msg);
	}
}
