/*
 * Logging helpers whose methods take a tag and a message and produce no output.
 */
package com.bridefen.android.util;

/**
 * 日志工具类，当前实现不输出日志
 * 
 */
public class LogUtil2 {

	private static final boolean DEBUG = false;

	public static void logInfo(String tag, String message) {
	}

	public static void logError(String tag, String message) {
	}

}
