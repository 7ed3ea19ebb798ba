/*
 * Keeps the last successful bitmap for each image URI in a map, dropping it when a later load of
 * that URI fails or is cancelled; the methods that touch the map are synchronized so callbacks
 * from different threads do not interleave.
 */
package com.bridefen.android.reader.image;

import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** The default load listener: keeps each loaded bitmap in memory under its path. */
public class MemoryImageCache implements ImageLoadingListener {
	private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public synchronized void onLoadingFailed(String imageUri, View view, String failReason) {
		bitmaps.remove(imageUri);
	}

	@Override
	public synchronized void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		bitmaps.put(imageUri, loadedImage);
	}

	@Override
	public synchronized void onLoadingCancelled(String imageUri, View view) {
		bitmaps.remove(imageUri);
	}
}
