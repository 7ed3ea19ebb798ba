/*
 * Shop landing screen built around a swipeable cover gallery inside a pull-to-refresh scroll view.
 * updateChannel copies a channel's books, shows the order view for channels whose key is 2 and
 * rebuilds up to six GalleryItemView pages. onPageSelected then fills the name, date and fee
 * button for the page shown. The fee button hands the current book to DownloadHelper, and
 * refreshFee lets a caller redraw it after a download state change. A pull-down refresh is
 * forwarded to PullDownListener, and completeRefresh ends the spinner.
 */
package com.bridefen.android.screen.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.bridefen.android.down.DownloadServiceConnection;
import com.bridefen.android.models.Channel;
import com.bridefen.android.models.Content;
import com.bridefen.android.screen.adapter.PagePagerAdapter;
import com.bridefen.android.screen.callback.StateCheck;
import com.bridefen.android.screen.download.ChannelPurchaser;
import com.bridefen.android.screen.download.DownloadHelper;
import com.bridefen.android.screen.phone.sjywb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ShopGalleryView extends LinearLayout implements ViewPager.OnPageChangeListener,StateCheck{
	private ViewPager viewPager;
	private TextView nameText;
	private TextView timeText;
	private Button feeButton;
	/**
	 * Shared with pagerAdapter, so it is cleared and refilled in place and never reassigned.
	 */
	private List<GalleryItemView> pageViews = new ArrayList<GalleryItemView>();
	private PagePagerAdapter pagerAdapter;
	/**
	 * Own copy of the channel's books; index i matches gallery page i for the first six books.
	 */
	private List<Content> books = new ArrayList<Content>();
	/**
	 * Index into books of the page last selected; it is only set while books is non-empty.
	 */
	private int currentPosition;
	private PullToRefreshScrollView refreshView;
	private DownloadServiceConnection downloadService;
	private int viewWidth;
	private int viewHeight;
	private Context context;
	private PullDownListener pullDownListener;
	private Channel channel;
	private View orderView;

	public ShopGalleryView(Context context) {
		super(context);
		initView(context);
	}
	public ShopGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(viewPager != null){
			// The pager gets the full measured width and three fifths of the height, dividing
			// first: a height of 1004 gives 1004/5 = 200, then 600.
			viewPager.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight/5*3));
		}
		super.onLayout(changed, l, t, r, b);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_shop_gallery, this);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.bookshop_PullToRefresh);
        orderView = findViewById(R.id.bookshop_order);
		viewPager = (ViewPager) findViewById(R.id.view_shop_viewpager);
        pagerAdapter = new PagePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        nameText = (TextView) findViewById(R.id.view_shop_name_tv);
        timeText = (TextView) findViewById(R.id.view_shop_name_time);
        feeButton = (Button) findViewById(R.id.view_shop_fee_btn);
        // Seeds the tag with an Integer so the cast in the fee click handler works before any
        // state has been applied.
        feeButton.setTag(Integer.valueOf(0));
		bindListeners();
	}

	private void bindListeners() {
		viewPager.setOnPageChangeListener(this);
        orderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new ChannelPurchaser().purchase((Activity) context, channel.getCode());
			}
		});
        feeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against a tap before any book is loaded, when currentPosition is still 0
				// and books is empty.
				if(books != null && books.size() > currentPosition){
					DownloadHelper.onDownloadBtnClick((Activity) context, downloadService, feeButton, (Integer) feeButton.getTag(), books.get(currentPosition),true);
				}
			}
		});
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (pullDownListener != null) {
					pullDownListener.onPullDownRefresh();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
	}
	
	/**
	 * books must be non-null, since addAll reads it. The order view is updated before setData so
	 * both reflect the new channel.
	 */
	public void updateChannel(List<Content> books, Channel channel) {
		this.channel = channel;
		this.books.clear();
		this.books.addAll(books);
		updateOrderVisibility();
		setData(this.books);
	}
	
	private void updateOrderVisibility() {
		// Only a channel with key 2 gets the order view; INVISIBLE rather than GONE keeps its
		// space in the layout.
		if (channel != null && channel.getKey() == 2) {
			orderView.setVisibility(VISIBLE);
		} else {
			orderView.setVisibility(INVISIBLE);
		}
	}
	
	private void setData(List<Content> books) {
		if(pageViews.size() > 0){
			for (int i = 1; i < pageViews.size(); i++) {
				viewPager.removeView(pageViews.get(i));
			}
		}
		pageViews.clear();
		// No books gives one placeholder page with a null book, whose tap shows a toast, plus
		// placeholder texts.
		if(books.size() == 0){
			pageViews.add(0, new GalleryItemView(this.getContext(), "", null));
			nameText.setText(this.getResources().getString(R.string.vc_later_on));
			timeText.setText("");
			feeButton.setText("免费");
		}else if(books.size() > 0 && books.size() < 6){
			for (int i = 0; i < books.size(); i++) {
				pageViews.add(new GalleryItemView(this.getContext(), books.get(i).getCover(),books.get(i)));
			}
		}else{
			// the gallery shows at most six covers
			for (int i = 0; i < 6; i++) {
				pageViews.add(new GalleryItemView(this.getContext(), books.get(i).getCover(),books.get(i)));
			}
		}
		if(books.size() >= 0){
			if(books.size() == 0){
				pageViews.get(0).setCover("");
			}else{
				pageViews.get(0).setCover(books.get(0).getCover());
			}
			// Called directly because setCurrentItem(0) below does not report a selection when the
			// pager already shows page 0. Without this call, the texts from the previous channel
			// would stay.
			onPageSelected(0);
		}
		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// With no books only the placeholder texts are set; currentPosition and the fee button are
		// left as they were.
		if(books == null || books.size() == 0){
			nameText.setText(this.getResources().getString(R.string.vc_later_on));
			timeText.setText("");
			return;
		}
		this.currentPosition = position;
		Content book = books.get(position);
		nameText.setText(book.getName());
		// The download state is looked up by the id of the first package; a book with no packages
		// would throw here.
		int state = DownloadHelper.getDownloadState(context, book.getPackages().get(0).getId());
		DownloadHelper.updateButtonState(feeButton, state, books.get(position));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String format = sdf.format(book.getDate());
		timeText.setText(format);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * The answers to StateCheck are fixed: never ready and always busy, whatever the gallery
	 * holds.
	 */
	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean isBusy() {
		return true;
	}

	public void setDownServiceCon(DownloadServiceConnection downloadService) {
		this.downloadService = downloadService;
	}
	
	public void completeRefresh(){
		refreshView.onRefreshComplete();
	}
	
	public void completeLoadMore(){
		// Shows the refreshing indicator without a user pull. The listener call is posted, so it
		// runs on a later turn of the UI thread's message loop.
		refreshView.setRefreshing();
		// pull-to-refresh 2.1.1 calls no listener for a started refresh: the pull-down load runs
		// next, after the caller has taken the new channel
		refreshView.post(new Runnable() {
			@Override
			public void run() {
				if (pullDownListener != null) {
					pullDownListener.onPullDownRefresh();
				}
			}
		});
	}
	
	public void setOnPullDownToRefreshListener(PullDownListener listener){
		this.pullDownListener = listener;
	}
	
	public interface PullDownListener{
		public void onPullDownRefresh();
	}

	public void refreshFee(int oldState,int productId) {
		// Redraws the fee button only when the current book's first package id equals productId,
		// so state changes for other books leave the shown button alone.
		if(books != null && currentPosition< books.size() && books.get(currentPosition).getPackages().get(0).getId() == productId){
			DownloadHelper.updateButtonState(feeButton, oldState, books.get(currentPosition));
		}
	}
	

}
