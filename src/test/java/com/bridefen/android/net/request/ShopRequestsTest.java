/*
 * Checks the shop's read and rating requests against the replacement server's data: the channel
 * tree under the app's channel code, paged contents with packages and covers, paged comments, and
 * a submitted rating. Paging takes a start index and a page size, so with four journal contents a
 * page of 3 at 0 and a page at 3 together cover all four.
 */
package com.bridefen.android.net.request;

import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;

import com.bridefen.android.models.Channel;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.Comment;
import com.bridefen.android.models.CommentList;
import com.bridefen.android.models.Content;
import com.bridefen.android.models.ContentList;
import com.bridefen.android.models.Score;
import com.bridefen.android.net.ApiClient;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShopRequestsTest extends ServerSession {

	@Test
	public void channelsGiveTheShopTreeUnderTheAppsCode() throws Exception {
		ChannelList list = (ChannelList) run(l -> new BookShopColumnExecutor(app, "channels",
				app.getString(com.bridefen.android.R.string.Channel_Code), false, l)).result;

		List<String> top = new ArrayList<String>();
		// Each top-level channel is written as code/type to check order and type together. The
		// second channel, mcp, has key 2.
		for (Channel c : list.getChannels()) {
			top.add(c.getCode() + "/" + c.getType());
		}
		assertEquals("[journal/JOURNAL, mcp/MCPCONTENT, news/NEWSAGENCY]", top.toString());
		assertEquals("weekly", list.getChannels().get(0).getChildren().get(0).getCode());
		assertEquals(2, list.getChannels().get(1).getKey());
	}

	@Test
	public void contentsComePagedWithPackagesAndCovers() throws Exception {
		ContentList first = (ContentList) run(l -> new BookShopListsExecutor(app, "journal", 0, 3, true, true, null, l)).result;
		ContentList rest = (ContentList) run(l -> new BookShopListsExecutor(app, "journal", 3, 3, true, true, null, l)).result;

		assertEquals(4, first.getTotal());
		assertEquals(3, first.getCount());
		// The second page at index 3 holds only the fourth content, id 105.
		assertEquals(1, rest.getCount());
		assertEquals(105, rest.getContents().get(0).getId());
		Content paid = first.getContents().get(1);
		assertEquals(1.5f, paid.getPackages().get(0).getFee(), 0f);
		assertEquals("?action=download&id=1002", paid.getPackages().get(0).getUrl());

		// The cover value is a relative query like the package url. ApiClient downloads it into
		// the cache dir, and decoding it as a 30-pixel-wide image proves a real picture arrived.
		File cover = new File(app.getCacheDir(), "cover.png");
		ApiClient.getInstance(app).download(app, paid.getCover(), cover.getPath());
		assertEquals(30, BitmapFactory.decodeFile(cover.getPath()).getWidth());
	}

	@Test
	public void commentsComePagedNewestFirst() throws Exception {
		CommentList first = (CommentList) run(l -> new BookInfoCommentsExecutor(app, 101, 0, 2, l)).result;
		CommentList rest = (CommentList) run(l -> new BookInfoCommentsExecutor(app, 101, 2, 2, l)).result;

		assertEquals(3, first.getTotal());
		// Newest first: the first page of two starts with "还可以", and the oldest comment, "很好看", is
		// alone on the page at index 2.
		assertEquals("读者丙", first.getComments().get(0).getUserName());
		assertEquals("还可以", first.getComments().get(0).getContent());
		assertEquals(1, rest.getCount());
		assertEquals("很好看", rest.getComments().get(0).getContent());
	}

	@Test
	public void aSubmittedRatingAddsTheCommentAndGivesTheNewCount() throws Exception {
		// Preregistering gives the rating a session user. The count is read before and after, so
		// the check holds whatever earlier runs left on book 104.
		run(l -> new PreRegisterExe(app, l));
		int before = ((CommentList) run(l -> new BookInfoCommentsExecutor(app, 104, 0, 1, l)).result).getTotal();

		Score score = (Score) run(l -> new BookInfoCommentSubmitExecutor(app, 104, 4, "画得不错", l)).result;

		assertEquals(before + 1, score.getCommentCount());
		Comment newest = ((CommentList) run(l -> new BookInfoCommentsExecutor(app, 104, 0, 1, l)).result)
				.getComments().get(0);
		assertEquals("画得不错", newest.getContent());
		// The preregistered user has an empty login name and appears as 匿名 on the new comment.
		assertEquals("匿名", newest.getUserName());
	}
}
