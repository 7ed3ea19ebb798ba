/*
 * Screen helpers: a lazily created singleton holding the screen width, read once from the
 * application context; a dp-to-pixel converter; and a double-click check that shares one static
 * timestamp across all callers.
 */
package com.bridefen.android.common;

import android.content.Context;
import android.os.SystemClock;

/**
 * 屏幕尺寸工具类
 */
public class DisplayUtil {

	private static DisplayUtil instance;
	private static long lastClickTime;
	private final int screenWidth;

	private DisplayUtil(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	public static DisplayUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayUtil(context.getApplicationContext());
		}
		return instance;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 两次点击间隔小于 500 毫秒时返回 true */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		boolean fast = now - lastClickTime < 500;
		// Updated on every call, so a rapid run of clicks keeps reporting fast.
		lastClickTime = now;
		return fast;
	}
}
