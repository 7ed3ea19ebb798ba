/*
 * Builds an AdBannerView inside a RelativeLayout on a Robolectric activity, then checks the layout
 * rule and size it takes. It then sends the view's own handler message and moves the main looper's
 * clock to see the close label appear and the banner hide. Each read casts the banner's params to
 * RelativeLayout.LayoutParams, which needs the banner to sit in a RelativeLayout.
 */
package com.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The banner as AdLayoutView places it: its gravity and size, and its close countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBannerViewTest {

	@Test
	public void aTopBannerTakesItsPlaceAndCountsDownToClose() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout parent = new RelativeLayout(activity);
		AdBannerView banner = new AdBannerView(activity, "app", "slot", 3000, 640, 100);
		parent.addView(banner);
		banner.setViewGravity(7);
		// The gravity is set before initViews, and the checks below read the params that result.
		banner.initViews();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// getRule returns 0 for a rule that is not set, so a nonzero value means the top alignment
		// is present.
		assertNotEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(640, params.width);
		assertEquals(100, params.height);

		// the ad server is not here: the view's own "show" message stands for its reply
		shadowOf(Looper.getMainLooper()).idle();
		// The idle above runs what initViews queued, so this message is handled after it.
		banner.handler.sendEmptyMessage(2);
		shadowOf(Looper.getMainLooper()).idle();
		// The params are read again rather than reusing the earlier object.
		params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertNotEquals("the gravity stays once the ad shows", 0, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
		// The label's own text is the assertion message, so a failure shows what it read.
		TextView close = (TextView) banner.getChildAt(1);
		assertTrue(close.getText().toString(), close.getText().toString().startsWith("关闭("));
		// idleFor moves the paused looper's clock by 4 s and runs every delayed message due within
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.GONE, banner.getVisibility());
	}
}
