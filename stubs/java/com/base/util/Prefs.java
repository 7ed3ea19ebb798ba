package com.base.util;

import android.content.Context;
import android.preference.PreferenceManager;

/** Stand-in for a small preferences library: long values in the app's default SharedPreferences. */
public class Prefs {
	public static long getLong(Context context, String key, long defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).apply();
	}
}
