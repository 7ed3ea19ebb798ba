/*
 * Static helpers that build an explicit Intent for a target Activity class and start it,
 * optionally with string extras or for a result. Each method throws NullPointerException on a null
 * source or target before it builds the Intent.
 */
package com.bridefen.android.screen.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bridefen.android.cache.Pair;

public class ActivityLauncher {

	/**
	 * <p>打开一个 Activity</p>
	 */
	public static void start(Context formContext, Class<? extends Activity> toActivity) {
		if (formContext == null)
			throw new NullPointerException("formContext 不能为 null");
		if (toActivity == null)
			throw new NullPointerException("toActivity 不能为 null");

		Intent intent = new Intent(formContext, toActivity);
		// When the caller passes the application context rather than an Activity,
		// FLAG_ACTIVITY_NEW_TASK is added, because Android needs it to start an Activity from
		// outside an Activity.
		if (formContext.equals(formContext.getApplicationContext())) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		formContext.startActivity(intent);

	}
	
	/**
	 * <p>打开 Activity，并带参数</p>
	 */
	@SafeVarargs
	public static void startWithParams(Context formContext, Class<? extends Activity> toActivity,
			Pair<String, String>... params) {
		if (formContext == null)
			throw new NullPointerException("formContext 不能为 null");
		if (toActivity == null)
			throw new NullPointerException("toActivity 不能为 null");

		Intent intent = new Intent(formContext, toActivity);
		// Each Pair becomes a String extra keyed by getFirst(). A repeated key keeps the later
		// value, and a null element in the array throws.
		if (params != null && params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				Pair<String, String> param = params[i];
				intent.putExtra(param.getFirst(), param.getSecond());
			}
		}

		if (formContext.equals(formContext.getApplicationContext())) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		formContext.startActivity(intent);
	}

	/**
	 * <p>打开 Activity，并获得返回的结果</p>
	 */
	@SafeVarargs
	public static void startForResult(Activity formActivity, Class<? extends Activity> toActivity, int requestCode,
			Pair<String, String>... params) {
		if (formActivity == null)
			throw new NullPointerException("formActivity 不能为 null");
		if (toActivity == null)
			throw new NullPointerException("toActivity 不能为 null");

		Intent intent = new Intent(formActivity, toActivity);
		if (params != null && params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				Pair<String, String> param = params[i];
				intent.putExtra(param.getFirst(), param.getSecond());
			}
		}
		// No NEW_TASK flag is added here: the caller is an Activity, and the result comes back to
		// it under requestCode.
		formActivity.startActivityForResult(intent, requestCode);

	}
}
