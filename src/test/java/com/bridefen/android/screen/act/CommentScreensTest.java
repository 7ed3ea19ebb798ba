/*
 * Drives the comments list screen and the review screen through Robolectric against the server
 * ServerSession provides, seeding data first with executors passed to run. Row counts subtract the
 * ListView's header and footer views so that only comment rows are counted. PreRegisterExe runs
 * before any submit; the empty-comment test skips it and still gets the refusal toast.
 */
package com.bridefen.android.screen.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.bridefen.android.models.Comment;
import com.bridefen.android.models.CommentList;
import com.bridefen.android.net.request.BookInfoCommentSubmitExecutor;
import com.bridefen.android.net.request.BookInfoCommentsExecutor;
import com.bridefen.android.net.request.PreRegisterExe;
import com.bridefen.android.net.request.ServerSession;
import com.bridefen.android.screen.phone.sjywb.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The comments screen and the review screen, against the replacement server. */
public class CommentScreensTest extends ServerSession {

	/**
	 * Puts the book id into the id extra and builds the activity through setup(), which takes it
	 * through create, start and resume.
	 */
	private <T extends android.app.Activity> T open(Class<T> type, int id) {
		Intent intent = new Intent(app, type).putExtra("id", id);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** What a pull up on the list does: the screen's refresh listener gets onPullUpToRefresh. */
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView list) throws Exception {
		// Reads the library's private listener field by name and calls it directly, with no touch
		// gesture; if the field is renamed, getDeclaredField throws NoSuchFieldException.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
	}

	@Test
	public void commentsScreenLoadsPagesOfTenAndPullUpAppendsTheRest() throws Exception {
		run(l -> new PreRegisterExe(app, l));
		// Eleven comments, one more than a page, so the first load fills a page of ten and only a
		// pull-up brings the eleventh.
		for (int i = 1; i <= 11; i++) {
			final int n = i;
			run(l -> new BookInfoCommentSubmitExecutor(app, 105, 5, "评论" + n, l));
		}
		CommentsActivity screen = open(CommentsActivity.class, 105);
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.comments_listview);
		final ListView rows = list.getRefreshableView();
		// The adapter is set asynchronously, hence the null check; header and footer rows are
		// subtracted, so 10 means ten comments.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		// Newest first: the last one submitted, number 11, sits in the first row after the
		// headers.
		assertEquals("评论11", ((Comment) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getContent());

		pullUp(list);
		await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 11);
		// After the pull-up the oldest, number 1, is at offset 10, which is the 11th comment row.
		assertEquals("评论1", ((Comment) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 10)).getContent());
		// all comments are in: pull-up is off
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
	}

	@Test
	public void reviewScreenSubmitsTheRatingAndTellsTheCommentsScreen() throws Exception {
		run(l -> new PreRegisterExe(app, l));
		CommentsActivity comments = open(CommentsActivity.class, 101);
		final ListView rows = ((PullToRefreshListView) comments.findViewById(R.id.comments_listview)).getRefreshableView();
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 3);
		// before is the raw adapter count, headers and footers included; those rows stay fixed, so
		// one new comment makes it before + 1.
		final int before = rows.getAdapter().getCount();

		ReviewActivity review = open(ReviewActivity.class, 101);
		RatingBar stars = review.findViewById(R.id.reviewe_seekbar);
		assertEquals(5, stars.getRating(), 0); // the stars sent when left untouched
		stars.setRating(4);
		((EditText) review.findViewById(R.id.activity_review_edit)).setText("画得真好");
		// The right-hand title bar button submits the review, and the screen finishes once the
		// submit succeeds.
		review.findViewById(R.id.widget_title_bar_lay_right).performClick();
		await(review::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// the comments screen reloads on the broadcast
		await(() -> rows.getAdapter().getCount() == before + 1);
		Comment newest = (Comment) rows.getAdapter().getItem(rows.getHeaderViewsCount());
		assertEquals("画得真好", newest.getContent());
		// Page 0 with size 1 is read straight from the server, so the check proves the comment was
		// stored and not only shown.
		CommentList stored = (CommentList) run(l -> new BookInfoCommentsExecutor(app, 101, 0, 1, l)).result;
		assertEquals("画得真好", stored.getComments().get(0).getContent());
	}

	@Test
	public void reviewScreenRefusesAnEmptyComment() throws Exception {
		ReviewActivity review = open(ReviewActivity.class, 104);
		review.findViewById(R.id.widget_title_bar_lay_right).performClick();
		// Idling the main looper runs the posted work, so the toast exists before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(review.isFinishing());
	}

	@Test
	public void reviewScreenSendsAgainAfterAFailedSubmit() throws Exception {
		run(l -> new PreRegisterExe(app, l));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is saved so it can be put back after the offline attempt.
		NetworkInfo online = cm.getActiveNetworkInfo();
		ReviewActivity review = open(ReviewActivity.class, 104);
		((EditText) review.findViewById(R.id.activity_review_edit)).setText("再试一次");
		// With no active network the submit fails, and the screen stays open for a second try.
		shadowOf(cm).setActiveNetworkInfo(null);
		review.findViewById(R.id.widget_title_bar_lay_right).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Same button, same text: the retry must send again and this time finish the screen.
		review.findViewById(R.id.widget_title_bar_lay_right).performClick();
		await(review::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
	}
}
