package com.ads.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ad SDK's settings store: values in the SharedPreferences file "ad_sdk", kept
 * as their own type (String, Integer, Long); get() reads a key as the default's type.
 */
public class PreferenceStore {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("ad_sdk", Context.MODE_PRIVATE);
	}

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof Integer) editor.putInt(key, (Integer) value);
		else if (value instanceof Long) editor.putLong(key, (Long) value);
		else editor.putString(key, String.valueOf(value));
		editor.apply();
	}

	public static Object get(Context context, String key, Object defValue) {
		SharedPreferences p = prefs(context);
		if (defValue instanceof Integer) return p.getInt(key, (Integer) defValue);
		if (defValue instanceof Long) return p.getLong(key, (Long) defValue);
		return p.getString(key, (String) defValue);
	}
}
