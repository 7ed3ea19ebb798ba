package com.c.a;

/** Stand-in for the Umeng analytics config (see com.c.a.c): the app key and channel. */
public class a_2 {
	static String appKey;
	static String channel;

	public static void a(String key) {
		appKey = key;
	}

	public static void b(String channelName) {
		channel = channelName;
	}
}
