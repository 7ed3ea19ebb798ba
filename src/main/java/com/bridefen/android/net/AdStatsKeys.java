/*
 * Event name constants for ad statistics, plus mutable static user fields shared across the
 * process.
 */
package com.bridefen.android.net;

/**
 * 广告统计的事件名，以及统计上报时带的当前用户
 */
public class AdStatsKeys {
	public static final String AD_EVENT = "ad_event";
	public static final String KEY_SHOW = "key_show";
	public static final String STAY_TIME = "stay_time";

	public static String userId;
	public static String userName;
	public static String token;
	public static String sessionKey;
}
