/*
 * Runs the shop screen: a channel drawer, a vertical pager with a gallery and a grid of books, and
 * a title bar that opens the drawer and moves the pager. setupTitleBar starts the channel request,
 * and its first journal or content channel becomes the current channel. Pull-down refresh and the
 * comment-submitted broadcast then reload that channel's first page through loadBooks, and pull-up
 * appends the next one, all into one list shared by the gallery and the grid.
 */
package com.bridefen.android.screen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.down.DownloadServiceConnection;
import com.bridefen.android.models.Channel;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.Content;
import com.bridefen.android.models.ContentList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.net.request.BookShopColumnExecutor;
import com.bridefen.android.net.request.BookShopListsExecutor;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.screen.broadcast.BroadcastListener;
import com.bridefen.android.screen.broadcast.BroadcastReceiverHelper;
import com.bridefen.android.screen.callback.IndexListener;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.screen.view.ShopGalleryView;
import com.bridefen.android.screen.view.ShopGridView;
import com.bridefen.android.screen.view.ShopMenuDrawer;
import com.bridefen.android.widget.TitleBarImg;
import com.bridefen.android.widget.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class BookShopFragment extends BaseFragment implements DrawerLayout.DrawerListener,
		BroadcastListener, IndexListener, ShopGalleryView.PullDownListener,
		ShopGridView.PullUpListener, ShopMenuDrawer.ChannelSelectListener, TitleBarImg.BarClickListener {

	private TitleBarImg titleBar;
	private DrawerLayout drawerLayout;
	private ShopMenuDrawer menuDrawer;
	private VerticalViewPager viewPager;

	private ShopGalleryView galleryView;
	private ShopGridView shopGridView;

	/**
	 * Offset of the next page to request; reset to 0 for a fresh load and advanced by pageSize
	 * after each successful response.
	 */
	private int pageOffset = 0;
	private int pageSize = 12;
	/**
	 * One list filled by loadBooks and handed to both the gallery and the grid.
	 */
	private List<Content> books = new ArrayList<Content>();
	public ArrayList<View> pagerViews = new ArrayList<View>();
	private Channel channel;
	/**
	 * Last page index from the pager; 0 and 1 decide what the right title bar button does.
	 */
	private int tabIndex;
	private BroadcastReceiverHelper receiverHelper;

	private DownloadServiceConnection downloadService;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_book_shop, container, false);
	}

	@Override
	public void initView(View view) {
		titleBar = (TitleBarImg) view
				.findViewById(R.id.fragment_book_shop_titelbar);
		drawerLayout = (DrawerLayout) view
				.findViewById(R.id.fragment_book_shop_drawerlayout);
		menuDrawer = (ShopMenuDrawer) view
				.findViewById(R.id.fragment_book_shop_mune_drawer);
		viewPager = (VerticalViewPager) view
				.findViewById(R.id.fragment_book_shop_vpager);
		galleryView = (ShopGalleryView) view
				.findViewById(R.id.fragment_book_shop_gallery);
		shopGridView = (ShopGridView) view
				.findViewById(R.id.fragment_book_shop_grid);
		
		receiverHelper=new BroadcastReceiverHelper(getActivity());
		// Any broadcast with this action reloads the first page through onBroadcast; the receiver
		// is unregistered in onDestroy.
		receiverHelper.register(this, "broadcast_action_submit_comments_ok");
	}

	@Override
	public void setupTitleBar() {
		titleBar.setTitleAndImgs("最新", R.drawable.left_pull_bar,
				R.drawable.upright_pull_bar);
		// Passes on a connection given before the view existed; setDownloadService covers the
		// later case.
		galleryView.setDownServiceCon(downloadService);
		loadChannels();
		setDrawerLocked(true);
	}

	@Override
	public void setListeners() {
		titleBar.setOnTitleBarImgListener(this);
		drawerLayout.setDrawerListener(BookShopFragment.this);
		menuDrawer.setOnShopMenuListener(BookShopFragment.this);
		viewPager.setOnViewPagerListener(BookShopFragment.this);
		galleryView.setOnPullDownToRefreshListener(BookShopFragment.this);
		shopGridView.setOnPullUpToRefreshListener(BookShopFragment.this);
	}

	private void loadChannels() {
		BookShopColumnExecutor shopExecuter = new BookShopColumnExecutor(
				getActivity(), "channels", getString(com.bridefen.android.ad.R.string.Channel_Code),false,
				new ResultListener() {

					@Override
					public void onResult(Object result) {
						if (result != null) {
							List<Channel> channels = ((ChannelList) result)
									.getChannels();
							// only journal and content channels are listed in the menu
							List<Channel> newchannels = new ArrayList<Channel>();
							for (int i = 0; i < channels.size(); i++) {
								if (channels.get(i).getType()
										.equals("JOURNAL")||channels.get(i).getType()
										.equals("MCPCONTENT")) {
									newchannels.add(channels.get(i));
									menuDrawer.setChannels(newchannels, 0);
								}
							}
							// The first kept channel becomes the default and is loaded. If no
							// channel matches, none is chosen and nothing loads.
							if (!newchannels.isEmpty()) {
								channel = newchannels.get(0);
								galleryView.completeLoadMore();
							}
						}
					}

					// An empty or failed channel request leaves channel null, and loadBooks then
					// sends no request at all.
					@Override
					public void onEmpty() {

					}

					@Override
					public void onError(Resource error) {

					}

				});
		shopExecuter.start();
	}

	private void loadBooks(final Channel channel, final boolean append) {
		if (channel != null) {
			// A fresh load starts at offset 0; an append keeps the offset the last response
			// advanced to, so after two pages of 12 it asks for offset 24.
			if (append == false) {
				pageOffset = 0;
			}
			BookShopListsExecutor columnrequest = new BookShopListsExecutor(
					getActivity(), channel.getCode(), pageOffset, pageSize,
					true, true,null, new ResultListener() {

						@Override
						public void onResult(Object result) {

							if (result != null) {
								ContentList cList = (ContentList) result;
								// Advanced by the full page size even when fewer items came back.
								pageOffset = pageOffset + pageSize;

								// An append adds the page at the end; a fresh load replaces the
								// whole list, so both views show only the first page again.
								if (append) {
									books.addAll(cList.getContents());
								} else {
									books.clear();
									books.addAll(cList.getContents());
								}

								galleryView.updateChannel(books,channel);
								shopGridView.setUpdate(books);
								galleryView.completeRefresh();
								shopGridView.completeRefresh();
							}

						}

						// No result or an error still ends both refresh indicators, and the offset
						// and list stay as they were.
						@Override
						public void onEmpty() {
							galleryView.completeRefresh();
							shopGridView.completeRefresh();
						}

						@Override
						public void onError(Resource error) {
							if (error != null) {
								ToastUtil.show(error.getTitle());
							}
							galleryView.completeRefresh();
							shopGridView.completeRefresh();
						}
					});

			columnrequest.start();
		}
	}

	@Override
	public void onIndexChanged(int tag) {
		this.tabIndex = tag;
		// Titles and right icons for the first two pages; other indexes keep the previous title
		// bar but are still stored.
		if (tag == 0) {
			titleBar.setTitleAndImgs("最新", R.drawable.left_pull_bar,
					R.drawable.upright_pull_bar);
		} else if (tag == 1) {
			titleBar.setTitleAndImgs("往期", R.drawable.left_pull_bar,
					R.drawable.bookshop_news);
		}

	}

	@Override
	public void onChannelSelected(Channel channel) {
		galleryView.completeLoadMore();
		// The new channel is used by the next pull or broadcast; the current books stay until
		// then.
		this.channel = channel;
		drawerLayout.closeDrawers();
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	private void setDrawerLocked(boolean lock) {
		if (lock) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void onBarLeftClick() {
		if (drawerLayout.isDrawerOpen(menuDrawer)) {
			drawerLayout.closeDrawers();
		} else {
			drawerLayout.openDrawer(menuDrawer);
		}
	}

	@Override
	public void onBarRightClick() {
		// On the first page the right button scrolls to the next page, on the second to the
		// previous one; other indexes do nothing.
		if (tabIndex == 0) {
			viewPager.scrollToNextPage(0);
		} else if (tabIndex == 1) {
			viewPager.scrollToPrePage(0);
		}
	}

	public void setDownloadService(DownloadServiceConnection downloadService) {
		// May arrive before or after view creation; the gallery is updated now only if it is
		// already bound.
		this.downloadService = downloadService;
		if (this.galleryView != null) {
			galleryView.setDownServiceCon(this.downloadService);
		}
	}

	@Override
	public void onPullDownRefresh() {
		loadBooks(channel, false);
	}

	@Override
	public void onPullUpRefresh() {
		loadBooks(channel, true);
	}

	@Override
	public void onBroadcast(Intent intent) {
		loadBooks(channel, false);
	}

	@Override
	public void onDestroy() {
     // Errors from unregistering are ignored.
     if(receiverHelper!=null){
    	 try {
			getActivity().unregisterReceiver(receiverHelper);
		} catch (Exception e) {
		}
 		super.onDestroy();
     }
	}
	
	public void selectGalleryItem(int state,int productId) {
		// Forwards a state and product id to the gallery's refreshFee; the view must already
		// exist.
		galleryView.refreshFee(state,productId);
	}
}
