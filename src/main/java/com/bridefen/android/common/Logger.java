/*
 * Thin static wrappers that pass the tag, the message and an optional throwable straight to
 * android.util.Log at debug, info or error level.
 */
package com.bridefen.android.common;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logError(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
