/*
 * Shows a paged list of comments for one news item, whose id comes from the "newsId" intent extra
 * (0 if absent). onCreate sets up the title bar, the list and the write button, then starts a
 * CommentLoadTask for the first 20 comments. Later pages come from onLoadMore, and a RESULT_OK
 * return from WriteCommentsActivity starts a fresh first-page load. Each task fetches on a
 * background thread into the shared commentData field. Back on the UI thread, showComments hands
 * that data to the adapter and decides whether load-more stays enabled. Only the latest task is
 * kept in loadTask, and onLoadMore cancels it before starting the next.
 */
package com.bridefen.android.vcpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.models.Comment;
import com.bridefen.android.models.CommentList;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.view.PaperListView;
import com.bridefen.android.vcpaper.data.CommentAdapter;

import java.util.List;

public class SeeCommentsActivity extends Activity implements
		PaperListView.IXListViewListener {
	private CommentAdapter commentAdapter;
	private CommentList commentData;
	private ProgressBar progressBar;
	private PaperListView commentListView;
	Button writeButton;
	private int newsId;
	private SeeCommentsActivity.CommentLoadTask loadTask;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.vc_reader_comment_list);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// －－－－－－－－－－－－－－－－恢复标题部分内容－－－－－－－－－－－－－－－
		Intent intent = getIntent();
		String backButtonString = intent.getStringExtra("backName");
		newsId = intent.getIntExtra("newsId", 0);

		Button backButton = (Button) findViewById(R.id.newsfavilatelisttitle_back);
		// A missing or empty "backName" extra leaves the back button with the label set in the
		// layout.
		if (backButtonString != null && !backButtonString.equals("")) {
			backButton.setText(backButtonString);
		}

		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				SeeCommentsActivity.this.finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.newsfavilatelisttitle_title);
		title.setText(getString(R.string.vc_reader_comment));

		writeButton = (Button) findViewById(R.id.newsfavilatelisttitle_rightbtn);
		writeButton.setVisibility(View.VISIBLE);
		writeButton.setText(getString(R.string.write_comment));
		writeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent(SeeCommentsActivity.this,
						WriteCommentsActivity.class);
				it.putExtra("newsId", newsId);
				// The result comes back in onActivityResult, which reads only the result code and
				// ignores request code 0.
				startActivityForResult(it, 0);
				overridePendingTransition(R.anim.push_left_in, 0);
			}
		});
		commentListView = (PaperListView) findViewById(R.id.comment_list);

		commentListView.setXListViewListener(this);

		if (commentAdapter == null) {
			commentAdapter = new CommentAdapter(this);
		}

		commentListView.setAdapter(commentAdapter);
		// Only the bottom load-more gesture is enabled, and onRefresh has an empty body.
		commentListView.setPullRefreshEnable(false);
		commentListView.setPullLoadEnable(true);

		progressBar = (ProgressBar) findViewById(R.id.loading_progress);

		// A start of 0 makes the task replace commentData instead of appending to it.
		loadComments(this, 0, 20);

	}

	/**
	 * RESULT_OK reloads from offset 0 with count 20 and replaces the whole list, so a comment just
	 * written can appear. Any other result, including a cancel, changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			loadComments(this, 0, 20);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs after every load, on the UI thread. commentData is still null only when no fetch has
	 * succeeded yet. Count is the number of comments loaded so far and total is the server's
	 * total: 40 of 45 keeps load-more on, while 45 of 45 turns it off.
	 */
	private void showComments() {
		// 首次加载失败时没有数据
		if (commentData == null) {
			commentListView.setPullLoadEnable(false);
			return;
		}
		if (commentData.getCount() == 0) {
			Toast.makeText(this, getString(R.string.no_comment),

			Toast.LENGTH_SHORT).show();
			commentListView.setPullLoadEnable(false);
			return;
		} else {
			if (commentData.getCount() >= commentData.getTotal()) {
				commentListView.stopLoadMore();
				commentListView.setPullLoadEnable(false);
			} else {
				commentListView.setPullLoadEnable(true);
			}
			List<Comment> comments = commentData.getComments();
			if (commentAdapter == null) {
				commentAdapter = new CommentAdapter(this);
			}
			// The full list is passed on each call, and notifyDataSetChanged redraws the rows.
			commentAdapter.setComments(comments);
			commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads one page given by a start offset and a count; the String params are not read. It
	 * yields 0 on success, 1 for HttpException2, 2 for WrappedException, or the CodedException's
	 * error code.
	 */
	class CommentLoadTask extends AsyncTask<String, Integer, Integer> {
		int start;
		int count;

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			return fetchComments(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		public CommentLoadTask(int start, int count) {
			this.start = start;
			this.count = count;
		}

		protected Integer fetchComments(String... params) {

			ApiClient apiClient = ApiClient
					.getInstance(SeeCommentsActivity.this);
			try {
				// A non-zero start means a later page. Its comments are appended to commentData
				// and its count is added on, so the next onLoadMore offset moves forward. For
				// example, 20 plus a second page of 20 gives 40, and the next page starts at 40.
				if (start != 0) {
					CommentList morePage = apiClient.getComments(newsId,
							start, count);
					for (Comment comment : morePage.getComments()) {
						commentData.getComments().add(comment);
					}
					// 累加已加载的评论数目
					commentData.setCount(commentData.getCount()
							+ morePage.getCount());
				} else {
					// This assignment is skipped when the call throws, so after a failed first
					// load commentData stays null.
					commentData = apiClient.getComments(newsId, start, count);
				}
			} catch (HttpException2 e) {
				return 1;
			} catch (WrappedException e) {
				return 2;
			} catch (CodedException e) {
				return e.getErrorCode();
			}
			return 0;
		}

		/**
		 * The list state is refreshed even after a failure so load-more matches the data held. The
		 * footer spinner is stopped, and any non-zero code becomes a toast.
		 */
		protected void handleResult(Integer result) {
			progressBar.setVisibility(View.GONE);
			showComments();
			commentListView.stopLoadMore();
			if (result != 0) {
				NetworkErrorMessages.showResultToast(SeeCommentsActivity.this,
						result);
			}
		}
	}

	/**
	 * Starts a new task and stores it in loadTask. A task that is already running is not cancelled
	 * here.
	 */
	public void loadComments(Context context, int start, int count) {

		loadTask = new CommentLoadTask(start, count);
		loadTask.execute();
	}

	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.push_right_out);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// commentData is non-null only after a task has run, so loadTask is set whenever this
		// branch runs. The next page starts at the loaded count and asks for 20.
		if (commentData != null && commentData.getTotal() > commentData.getCount()) {
			loadTask.cancel(true);
			loadTask = new CommentLoadTask(commentData.getCount(), 20);
			loadTask.execute();
		} else {
			// When there is no data or nothing left to fetch, the footer stops and the gesture is
			// turned off.
			commentListView.stopLoadMore();
			commentListView.setPullLoadEnable(false);
		}
	}
}
