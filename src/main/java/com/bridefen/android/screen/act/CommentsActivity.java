/*
 * Shows a book's comments in a pull-to-refresh list, paged by offset and page size. Pulling down
 * reloads from the start, pulling up appends the next page, and a submitted-comment broadcast
 * triggers a reload. The title bar's right button opens the review screen for the same book id.
 */
package com.bridefen.android.screen.act;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bridefen.android.models.Comment;
import com.bridefen.android.models.CommentList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.net.request.BookInfoCommentsExecutor;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.screen.adapter.CommentListAdapter;
import com.bridefen.android.screen.broadcast.BroadcastListener;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarImg;

import java.util.ArrayList;

public class CommentsActivity extends CommonActivity implements BroadcastListener,TitleBarImg.BarClickListener{
	
	private TitleBarImg titleBar;
	
	private PullToRefreshListView listView;
	
	private CommentListAdapter adapter;
	
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	
	/**
	 * Offset of the next page to request. It is reset to zero on a reload and advanced by pageSize
	 * after each successful result.
	 */
	private int offset;
	
	private int pageSize = 10;
	
	private int bookId;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_comments_list;
	}

	@Override
	public void initViews() {
		titleBar = (TitleBarImg) findViewById(R.id.activity_comments_bar);
		listView = (PullToRefreshListView) findViewById(R.id.comments_listview);
		adapter = new CommentListAdapter(this,comments);
		listView.setAdapter(adapter);
		registerBroadcast(this, "broadcast_action_submit_comments_ok");
	}

	@Override
	public void initData() {
		titleBar.setTitleAndImgs(getString(R.string.vc_comment), R.drawable.title_bar_back,
				R.drawable.comment_btn_bar);
		// Defaults to -1 when the caller passed no id, and that value is still sent to the loader.
		bookId = getIntent().getIntExtra("id", -1);
		// Starting the refresh shows the header (pull-to-refresh 2.1.1 calls no listener for it);
		// the first load runs here, as a pull down would start it.
		listView.setRefreshing(true);
		loadComments(bookId, false);
	}

	@Override
	public void bindListeners() {
		titleBar.setOnTitleBarImgListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComments(bookId, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadComments(bookId, true);
			}
		});
	}
	
	/**
	 * When handUp is true the next page is appended. When it is false, loading restarts at offset
	 * 0 and the list is replaced once results arrive.
	 */
	private void loadComments(int id,final boolean handUp){
		if(!handUp){
			offset = 0;
		}
		BookInfoCommentsExecutor executor = new BookInfoCommentsExecutor(
				this, id, offset, pageSize, new ResultListener() {
					@Override
					public void onError(Resource resource) {
						// Errors and empty results only end the refresh indicator; the list and
						// the offset stay as they were.
						listView.onRefreshComplete();
					}

					@Override
					public void onEmpty() {
						listView.onRefreshComplete();
					}

					@Override
					public void onResult(Object arg) {
						CommentList commentList = (CommentList) arg;
						// The offset grows by the page size, not by the number of comments
						// received; for example, after two loads of 10 it is 20.
						offset += pageSize;
						if(!handUp){
							comments.clear();
						}
						comments.addAll(commentList.getComments());
						listView.onRefreshComplete();
						adapter.notifyDataSetChanged();
						// Once the list holds at least the server's total, pull-up is turned off.
						// For example, a total of 23 with 20 loaded keeps BOTH, and the third page
						// bringing the count to 23 switches to pull-from-start only.
						if(commentList.getTotal() <= comments.size()){
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				});
		executor.start();
	}

	@Override
	public void onBarLeftClick() {
		finish();
	}

	@Override
	public void onBarRightClick() {
		Intent intent = new Intent();
		intent.setClass(this, ReviewActivity.class);
		intent.putExtra("id", bookId);
		startActivity(intent);
	}
	
	
	public void addSampleComments(){
		for(int i=0;i<11;i++){
			Comment comment = new Comment();
			comment.setName("User"+i);
			comment.setContent("是倒萨大师大师大师大师大师的撒的撒大");
			comments.add(comment);
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBroadcast(Intent intent) {
		// Any broadcast received here reloads from the first page and shows the header, the same
		// way initData does.
		listView.setRefreshing(true);
		loadComments(bookId, false);
	}

	
}
