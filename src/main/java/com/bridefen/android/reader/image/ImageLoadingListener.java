package com.bridefen.android.reader.image;

import android.graphics.Bitmap;
import android.view.View;

/** Hears how one image load into a view goes (ImageLoadExecutor / BitmapLoader). */
public interface ImageLoadingListener {
	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, String failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * ImageLoader never calls this; it reports only started, complete or failed.
	 */
	void onLoadingCancelled(String imageUri, View view);
}
