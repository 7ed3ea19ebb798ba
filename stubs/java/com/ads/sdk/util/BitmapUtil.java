package com.ads.sdk.util;

import android.graphics.Bitmap;

/** Stand-in for the ad SDK's bitmap helper: scales a creative to the given size. */
public class BitmapUtil {
	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
