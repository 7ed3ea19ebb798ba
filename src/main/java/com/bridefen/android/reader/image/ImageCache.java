package com.bridefen.android.reader.image;

import android.graphics.BitmapFactory;

public class ImageCache {

	/**
	 * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// A 4000x3000 image asked at 1000x700 gives 4: 1000x750 still covers the request, while 8
		// would give 500x375.
		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			// A request of 0 or less keeps 1, i.e. decoding at full size.
			while (reqWidth > 0 && reqHeight > 0 && options.outHeight / (inSampleSize * 2) >= reqHeight
					&& options.outWidth / (inSampleSize * 2) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
