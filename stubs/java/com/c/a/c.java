package com.c.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics agent (the SDK's class names are kept: c here, a_2 for the
 * config). Nothing is sent: it keeps the session and page times on this device and writes each
 * ended session or page with its duration to the log while logging is on (e(true)).
 */
public class c {
	private static boolean logEnabled;
	private static boolean flagD;
	private static long sessionStart;
	private static final java.util.HashMap<String, Long> pageStarts = new java.util.HashMap<String, Long>();

	/** Logging of the recorded events on or off. */
	public static void e(boolean enabled) {
		logEnabled = enabled;
	}

	/** A switch ThirdAdConfig sets; nothing it changes is known here, so it is only kept. */
	public static void d(boolean enabled) {
		flagD = enabled;
	}

	/** Session resumed. */
	public static void b(Context context) {
		sessionStart = System.currentTimeMillis();
	}

	/** Session paused. */
	public static void a(Context context) {
		log("session " + context.getClass().getSimpleName(), sessionStart);
	}

	/** Page start. */
	public static synchronized void a(String page) {
		pageStarts.put(page, System.currentTimeMillis());
	}

	/** Page end. */
	public static synchronized void b(String page) {
		Long start = pageStarts.remove(page);
		if (start != null) log("page " + page, start);
	}

	private static void log(String what, long start) {
		if (logEnabled && start > 0) Log.i("Umeng", what + " " + (System.currentTimeMillis() - start) + " ms, app " + a_2.appKey + "/" + a_2.channel);
	}
}
