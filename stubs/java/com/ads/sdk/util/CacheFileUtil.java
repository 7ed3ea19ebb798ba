package com.ads.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Stand-in for the ad SDK's creative cache: numbered PNG files in AdCache on the external storage. */
public class CacheFileUtil {
	private static File file(int index) {
		return new File(new File(Environment.getExternalStorageDirectory(), "AdCache"), "ad" + index + ".png");
	}

	public static void saveBitmap(Bitmap bitmap, int index) {
		File f = file(index);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtil.e("CacheFileUtil", "save " + f + ": " + e);
		}
	}

	/** The cached creative, or null when there is none. */
	public static Bitmap readBitmap(int index) {
		File f = file(index);
		return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}
}
