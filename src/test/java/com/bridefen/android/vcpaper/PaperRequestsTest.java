/*
 * Checks the e-paper part against the server ServerSession provides. Channels and channel news
 * come from executors passed to run, and comments come from ApiClient calls. The screen tests
 * drive the search, article, home and comment activities and wait for their asynchronous loads.
 * Views and resources come from the pad test R class.
 */
package com.bridefen.android.vcpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridefen.android.StartApp;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Channel;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.CommentList;
import com.bridefen.android.models.NewsContentList;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.screen.act.HomeActivity;
import com.bridefen.android.vcpaper.data.CommentAdapter;
import com.bridefen.android.vcpaper.executor.ChannelNewsListExe;
import com.bridefen.android.vcpaper.executor.FirstChannelsExe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The e-paper's requests: its channels, their news, search and the article it opens, the comments of a news item, and the news page. */
public class PaperRequestsTest extends ServerSession {

	@Test
	public void paperChannelsAreTheNewsAgencysChildren() throws Exception {
		// The third channel, index 2, is the news agency; its children come in the order yaowen,
		// tiyu, keji, and each names news as its parent.
		ChannelList list = (ChannelList) run(l -> new FirstChannelsExe(app, HttpHeaders.channelCode, true, l)).result;

		Channel agency = list.getChannels().get(2);
		assertEquals("NEWSAGENCY", agency.getType());
		List<String> codes = new ArrayList<String>();
		for (Channel c : agency.getChildren()) {
			codes.add(c.getCode() + "<" + c.getParent());
		}
		assertEquals("[yaowen<news, tiyu<news, keji<news]", codes.toString());
	}

	@Test
	public void channelNewsComeWithPictures() throws Exception {
		// The page size is a string resource parsed as an int, so a non-numeric value would throw
		// NumberFormatException here.
		NewsContentList news = (NewsContentList) run(l -> new ChannelNewsListExe(app, "yaowen", 0,
				Integer.parseInt(app.getString(R.string.vc_reader_newscontent_countl)), false, true, l)).result;

		assertEquals(2, news.getCount());
		assertEquals(2001, news.getNews().get(0).getId());
		assertEquals("地铁新线开通", news.getNews().get(0).getShortName());
		// The picture URL is a relative query that carries the item's id, 2001.
		assertEquals("?action=newsPicture&id=2001", news.getNews().get(0).getPictureUrl());
	}

	@Test
	public void searchScreenFindsANewsItemThatOpensItsArticle() throws Exception {
		SearchNewsActivity search = Robolectric.buildActivity(SearchNewsActivity.class).setup().get();
		((EditText) search.findViewById(R.id.vc_reader_search_edit)).setText("篮球");
		search.findViewById(R.id.vc_reader_search_btn).performClick();
		ListView found = search.findViewById(R.id.faviateNewsListItem);
		// The search answers asynchronously, and exactly one match is expected.
		await(() -> found.getAdapter().getCount() == 1);
		// Clicking the row view itself starts the article screen, and the intent it records is
		// then used to build NewsContentActivity.
		found.getAdapter().getView(0, null, found).performClick();

		NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		WebView web = article.findViewById(R.id.news_content_web);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		String page = new String(Files.readAllBytes(Paths.get(shadowOf(web).getLastLoadedUrl().substring("file://".length()))), "UTF-8");
		assertTrue(page.contains("市篮球联赛决赛落幕"));
	}

	@Test
	public void publishedCommentIsShownFirst() throws Exception {
		ApiClient client = ApiClient.getInstance(app);
		client.requestUser();
		client.publishComment(2001, -1, "支持");
		CommentList comments = client.getComments(2001, 0, 20);

		CommentAdapter adapter = new CommentAdapter(app);
		adapter.setComments(comments.getComments());
		// Two rows: one comment the item already had and the new one, which comes back first.
		assertEquals(2, adapter.getCount());
		TextView content = (TextView) adapter.getView(0, null, null).findViewById(R.id.comment_content);
		assertEquals("支持", content.getText().toString());
	}

	@Test
	public void homesNewsTabLoadsThePapersNewsPage() throws Exception {
		// Services are bound before HomeActivity is built; the tab at index 2 is the news tab.
		StartApp.bindServices();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioGroup) home.findViewById(R.id.tab_menu)).getChildAt(2).performClick();
		// The news fragment appears only after the click, so the wait runs until its web view can
		// be found.
		await(() -> home.findViewById(R.id.fragement_news_webview) != null);
		WebView web = home.findViewById(R.id.fragement_news_webview);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);

		assertEquals("http://127.0.0.1:18766/gateway?action=news&from=sjywb", shadowOf(web).getLastLoadedUrl());
		assertTrue(html(shadowOf(web).getLastLoadedUrl()).contains("<h2>城市地铁新线今日开通</h2><p>新线全长二十公里，设站十五座。</p>"));
	}

	@Test
	public void commentsPulledUpBeforeTheirFirstPageArrivesStillShowIt() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the first page is still on its way
		SeeCommentsActivity screen = Robolectric.buildActivity(SeeCommentsActivity.class,
				new Intent(app, SeeCommentsActivity.class).putExtra("newsId", 2001)).setup().get();
		screen.onLoadMore(); // the user pulls up the still empty list
		// The held tasks are replayed on the real pool, so the first page arrives only after the
		// load-more call.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		ListView list = screen.findViewById(R.id.comment_list);
		// The ListView wraps its adapter for header and footer rows, so the wrapped adapter's
		// count is the comment count.
		await(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
	}

	@Test
	public void theKeyboardsActionKeySubmitsTheComment() throws Exception {
		PaperReader.user = null; // no one signed in: a submit opens the sign-in screen
		WriteCommentsActivity screen = Robolectric.buildActivity(WriteCommentsActivity.class,
				new Intent(app, WriteCommentsActivity.class).putExtra("newsId", 2001)).setup().get();
		EditText edit = screen.findViewById(R.id.popup_comment_comment);
		edit.setText("支持");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE); // as the soft keyboard sends it, with no key event
		// The sign-in screen starting shows that the action key reached the submit path without
		// any key event.
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
