package com.bridefen.android.reader.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bitmap cache's release rules, with the current page's image set as excludeSuffix the way
 * the Reader sets it (the page's src, while the cache holds whole paths).
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapCacheTest {

	@Test
	public void theCurrentPagesImageSurvivesReleasesAwayFromIt() {
		BitmapCache cache = BitmapCache.getInstance();
		cache.clearAll();
		String path = "/sdcard/book/OPS/images/p3.jpg";
		Bitmap page = cache.createFromPixels("3", path, new int[4], 2, 2, Bitmap.Config.ARGB_8888, 1);
		cache.setExcludeSuffix("images/p3.jpg");
		// the thumbnail strip loads the same file under its thumb tag
		cache.createFromPixels("3thumb", path, new int[4], 2, 2, Bitmap.Config.ARGB_8888, 1);
		Bitmap other = cache.createFromPixels("20thumb", "/sdcard/book/OPS/images/p20.jpg", new int[4], 2, 2,
				Bitmap.Config.ARGB_8888, 1);

		cache.releaseThumbnailsExceptNear(30);
		assertTrue("a far page's thumbnail is released", other.isRecycled());
		assertFalse("the current page's image stays", page.isRecycled());

		cache.releaseAllExceptNear(30);
		cache.releaseByPath(path);
		assertFalse(page.isRecycled());
		cache.setExcludeSuffix("");
		cache.clearAll();
	}
}
