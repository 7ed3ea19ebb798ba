/*
 * Reads and writes a single integer setting, POPUP_ADVWEB, in the private SETTING_INFOS shared
 * preferences. Reads return 0 until a value has been saved, and each save is committed before it
 * is logged.
 */
package com.bridefen.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SettingPrefs {
	private String TAG = "ClientSettingShared";
	
	private final static String PREFS_NAME = "SETTING_INFOS";
	private SharedPreferences prefs = null;
	
	public SettingPrefs(Context context) {
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	public int getAdvWebSetting() {
		Log.d(TAG, "getAdvWebSetting");
		return this.prefs.getInt("POPUP_ADVWEB", 0);
	}
	public void setAdvWebSetting(int setValue) {
		// commit writes synchronously, and its boolean result is not checked.
		this.prefs.edit().putInt("POPUP_ADVWEB", setValue).commit();
		Log.d(TAG, "saveAdvWebSetting");
	}
}
