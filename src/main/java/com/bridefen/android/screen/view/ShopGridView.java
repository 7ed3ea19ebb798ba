/*
 * Book grid for a shop channel with pull-up loading. setUpdate replaces the grid's contents, and
 * item taps open BookInfoActivity with the tapped book. A pull from the bottom is forwarded to
 * PullUpListener until completeRefresh ends it. A scroll listener records whether the first row is
 * the first visible item, and isReady uses that through isTopItemVisible to tell a StateCheck
 * caller whether the grid sits at its very top.
 */
package com.bridefen.android.screen.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bridefen.android.models.Content;
import com.bridefen.android.screen.adapter.BookShopGridAdapter;
import com.bridefen.android.screen.act.BookInfoActivity;
import com.bridefen.android.screen.callback.StateCheck;
import com.bridefen.android.screen.phone.sjywb.R;

import java.util.ArrayList;
import java.util.List;

public class ShopGridView extends LinearLayout implements StateCheck{
	private static final String TAG = "ShopGridView";
	private PullToRefreshGridView gridView;
	private List<Content> books = new ArrayList<Content>();
	private BookShopGridAdapter adapter;
	private Context context;
	/**
	 * Set by onScroll: true while item 0 is the first visible item, even if it is partly scrolled
	 * off.
	 */
	private boolean isAtTop;
	private PullUpListener pullUpListener;

	public ShopGridView(Context context) {
		super(context);
		initView(context);
	}
	public ShopGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_shop_grid, this);
		gridView = (PullToRefreshGridView) findViewById(R.id.view_shop_gridview);
        adapter = new BookShopGridAdapter(books, this.context);
        gridView.setAdapter(adapter);
		bindListeners();
	}

	private void bindListeners() {
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				System.out.println("---------------------------:"+firstVisibleItem);
				if(firstVisibleItem == 0){
					isAtTop = true;
				}else{
					isAtTop = false;
				}
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				if(books != null){
					// position indexes books directly, matching the adapter that shares this list.
					intent.putExtra("content", books.get(position));
				}
				intent.setClass(getContext(), BookInfoActivity.class);
				getContext().startActivity(intent);
			}
		});
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (pullUpListener != null) {
					pullUpListener.onPullUpRefresh();
				}
			}
		});
	}

	public void setUpdate(List<Content> books) {
		setData(books);
	}

	private void setData(List<Content> books) {
		// The adapter was built on this same list, so it is cleared and refilled in place before
		// notifying; books must be non-null.
		this.books.clear();
		this.books.addAll(books);
		adapter.notifyDataSetChanged();
	}
	@Override
	public boolean isReady() {
		return isTopItemVisible();
	}
	@Override
	public boolean isBusy() {
		return false;
	}
	

	public boolean isTopItemVisible() {
		boolean result = true;
		// An empty grid counts as being at the top, so result stays true.
		if(adapter == null || adapter.isEmpty()){
			Log.d(TAG, "isFirstItemVisible. Empty View...");
		}else if(isAtTop){
			// The first visible child of the inner grid is compared against the inner grid's top.
			final GridView refreshableGrid = gridView.getRefreshableView();
			final View firstVisibleChild = refreshableGrid.getChildAt(0);
			if (firstVisibleChild != null) {
				// True when the first child's top is not above the grid's top. With a grid top of
				// 0, a child scrolled 10 pixels up has a top of -10, giving false.
				result = firstVisibleChild.getTop() < refreshableGrid.getTop() ? false : true;
			}else{
				// When no child has been laid out yet, the grid is treated as not at the top.
				result = false;
			}
		}else{
			// Any first visible item other than 0 means the grid is scrolled down.
			result = false;
		}
		return result;
	}
	
	public void completeRefresh(){
		gridView.onRefreshComplete();
	}
	
	public void setOnPullUpToRefreshListener(PullUpListener listener){
		this.pullUpListener = listener;
	}
	
	public interface PullUpListener{
		public void onPullUpRefresh();
	}

}
