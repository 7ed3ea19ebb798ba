/*
 * Checks how the paper's models parse server XML and a bundled page, how stored ad ids are
 * decoded, and which result codes raise a toast. Each test builds its input inline or reads it
 * from the app's assets under Robolectric, then asserts on the parsed objects or on the toasts
 * shown.
 */
package com.bridefen.android.vcpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bridefen.android.advertise.AdConfig;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.AdScreen;
import com.bridefen.android.models.NewsContentList;
import com.bridefen.android.models.NewsItem;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.parser.OpfParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The rules the paper and the ad engine read their replies by. */
@RunWith(RobolectricTestRunner.class)
public class PaperRulesTest {

	@Test
	public void newsListKeepsNewsAtTheThirdLevelAndTheirFirstPicture() throws Exception {
		// Taken before parsing, so a time the test expects to fall back to the current time must
		// be at or after it.
		long now = System.currentTimeMillis();
		// The news with id 9 sits directly under the root and not inside list, so a count of 2
		// means only third-level news are kept; news 1 has two pictures and only p1, the first, is
		// kept.
		NewsContentList list = new NewsContentList("<R><news id=\"9\"/><list>"
				+ "<news id=\"1\" name=\"a\" time=\"2026-03-01 08:00:00\"><picture url=\"p1\"/><picture url=\"p2\"/></news>"
				+ "<news id=\"2\" time=\"yesterday\"/></list></R>");

		assertEquals(2, list.getCount());
		NewsItem first = list.getNews().get(0);
		assertEquals(1, first.getId());
		assertEquals("p1", first.getPictureUrl());
		// News 2 has no picture, so its URL is null, and its unparseable time "yesterday" must
		// come out no earlier than now.
		assertNull(list.getNews().get(1).getPictureUrl());
		assertTrue(list.getNews().get(1).getTime().getTime() >= now);
	}

	@Test
	public void bundledPaperPageNamesEachChannelOnce() throws Exception {
		PageDtd front = new OpfParser().parse(RuntimeEnvironment.getApplication().getAssets().open("1280x800/front.xml"),
				new PageDtd());
		front.setPageId("front");
		// Cleared just before getTitles, so the titles can only come from the page parsed here.
		ArticleIndex.clearAll();

		// Channels are expected in page order, each named once.
		assertEquals(Arrays.asList("要闻", "体育", "科技"), new ArticleIndex().getTitles(front));
	}

	@Test
	public void adConfigGivesPlayModeAdsAndTheirFiles() throws Exception {
		// One ad with two files; interval is given but not checked.
		AdScreen screen = new AdScreen("<R><config play=\"2\" interval=\"100\" cycle=\"60\"/>"
				+ "<ads><ad key=\"k\" mime=\"ad/gif\" redirect=\"r\"><file url=\"u1\"/><file url=\"u2\"/></ad></ads></R>");

		assertEquals(2, screen.getPlay());
		assertEquals(60, screen.getCycle());
		assertEquals(1, screen.getSize());
		assertEquals("ad/gif", screen.getList().get(0).getMime());
		assertEquals("u2", screen.getList().get(0).getFiles().get(1).getUrl());
		// A non-numeric play value must make the constructor throw WrappedException. The
		// AssertionError below is thrown only if parsing succeeds, and the catch does not stop it
		// because it is not a WrappedException.
		try {
			new AdScreen("<R><config play=\"top\"/></R>");
			throw new AssertionError("parsed");
		} catch (WrappedException expected) {
		}
	}

	@Test
	public void adIdsAreDecodedOnlyWhenPresent() {
		Application app = RuntimeEnvironment.getApplication();
		// A non-empty value decodes to an ad id, while empty and null come back unchanged.
		assertEquals("ad1002", AdConfig.decryptValue(app, "120e48475253"));
		assertEquals("", AdConfig.decryptValue(app, ""));
		assertNull(AdConfig.decryptValue(app, null));
	}

	@Test
	public void resultCodesShowTheirMessageOrNone() {
		Application app = RuntimeEnvironment.getApplication();
		NetworkErrorMessages.showResultToast(app, 411);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// Code 3 shows no toast, so the count stays at the one shown for 411.
		NetworkErrorMessages.showResultToast(app, 3);
		assertEquals(1, ShadowToast.shownToastCount());
		// 499 raises a toast of its own.
		NetworkErrorMessages.showResultToast(app, 499);
		assertEquals("抱歉，出错了", ShadowToast.getTextOfLatestToast());
	}
}
