package com.bridefen.android.pad.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridefen.android.AppConfig;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.vcpaper.PaperReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The two reader starts: "singlebook" opens Reader on the bundled book and turns a page;
 * "singlenews" fetches a user from the server, then opens PaperReader.
 */
public class StartsTest extends ServerSession {

	@Before
	public void media() {
		// the host plays every sound as one second long; a wrong-state call fails as on a device
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow
				.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
	}

	@Test
	public void singleBookOpensTheCoverAndTurnsToTheNextPage() throws Exception {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(Reader.class.getName(), intent.getComponent().getClassName());
		Reader reader = Robolectric.buildActivity(Reader.class, intent).setup().get();
		await(() -> hasText(reader.currentLayout, "第一期 · 样书"));
		assertEquals("cover", reader.currentNode.getPageId());

		// a swipe: the pager selects the next page, then comes to rest
		reader.viewPager.setCurrentItem(1, false);
		reader.new PageChangeListener().onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		await(() -> "story".equals(reader.currentNode.getPageId()) && reader.currentLayout.getChildCount() > 1);
	}

	@Test
	public void singleNewsFetchesAUserThenOpensThePaper() throws Exception {
		Activity start = Robolectric.buildActivity(StartPaperActivity.class).setup().get();
		await(() -> shadowOf(start).peekNextStartedActivity() != null);
		assertNotNull(AppConfig.loadUser(app).getUserId());
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals("singlenews", intent.getStringExtra("rootPath"));
		PaperReader paper = Robolectric.buildActivity(PaperReader.class, intent).setup().get();
		await(() -> paper.currentNode != null);
		assertTrue(start.isFinishing());
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
