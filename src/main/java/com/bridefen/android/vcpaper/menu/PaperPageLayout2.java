/*
 * Builds a ViewPager of image pages from an Interaction's sections, one AbsoluteLayout per
 * section, filling each page lazily with a thumbnail made from the section's image whose source
 * contains a marker string. Pages around the current index are loaded when the view is created and
 * whenever scrolling settles on a new page; user-driven changes are forwarded to the outer
 * PageLayout through turnPage. Thumbnails are kept in PaperCache holders keyed by channel title
 * and position, and a click opens the linked page matching that title and tag. When the
 * interaction is consumed and has a positive timestamp, a Handler advances the pager every
 * timestamp milliseconds until a touch clears it.
 */
package com.bridefen.android.vcpaper.menu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bridefen.android.models.NewsItem;
import com.bridefen.android.reader.layout.PageLayout;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.Section;
import com.bridefen.android.reader.util.LayoutPagerAdapter;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.CirclePageIndicator;
import com.bridefen.android.reader.view.ImageView;
import com.bridefen.android.reader.view.PagerController;
import com.bridefen.android.vcpaper.ItemViewHolder;
import com.bridefen.android.vcpaper.PaperCache;
import com.bridefen.android.vcpaper.PaperReader;
import com.bridefen.android.vcpaper.TextLayoutPaper;
import com.bridefen.android.vcpaper.data.ChannelData;
import com.bridefen.android.vcpaper.data.ChannelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperPageLayout2 {
	public ViewPager viewPager;
	private List<AbsoluteLayout> pageLayouts;
	public PagerController pageIndicator;
	private PageLayout pageController;

	private Interaction pageData;
	private Context context;
	private ReaderConfig pageFactory;
	private LoadOptions itemLayout;
	/**
	 * Index of the page shown, set in onPageSelected; previousPage lets the idle-state handler
	 * tell whether the page changed.
	 */
	protected int currentPage;
	protected int previousPage;
	public int pageCount;
	/**
	 * Decides whether a settled page change is forwarded to pageController; set by touches, by
	 * auto play and by scrollByPage's byuser flag.
	 */
	public boolean userDragging;
	/**
	 * Non-null while auto play runs; a touch sets it to null, which stops the next queued message
	 * from rescheduling.
	 */
	private Handler autoPlayHandler;

	public View createView(PageLayout layout, Interaction pageData,
			Context context, ReaderConfig config,
			LoadOptions imageLoadParams, android.widget.AbsoluteLayout.LayoutParams lp) {
		this.pageController = layout;
		this.context = context;
		this.pageFactory = config;
		this.itemLayout = imageLoadParams;
		this.pageData = pageData;
		viewPager = new ViewPager(context);
		pageLayouts = new ArrayList<AbsoluteLayout>();
		// One page per section; only the current and next pages are filled before the adapter is
		// attached, the rest as the user reaches them.
		pageCount = pageData.getSections().size();
		for (int i = 0; i < pageCount; i++) {
			AbsoluteLayout layer = new AbsoluteLayout(context);
			pageLayouts.add(layer);
		}
		loadPage(currentPage);
		loadPage(currentPage + 1);
		viewPager.setAdapter(new LayoutPagerAdapter(pageLayouts));
		pageIndicator = new CirclePageIndicator(context);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setOnPageChangeListener(pageChangeListener);
		if (pageData.isConsumed() && pageData.getTimestamp() > 0) {
			startAutoPlay();
		}
		return viewPager;
	}

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				final boolean changed = currentPage != previousPage;
				// Equal pages yield -1 here, but direction is only used when changed is true.
				final int direction = currentPage>previousPage?1:-1;
				previousPage = currentPage;
				if (changed) {
					loadPage(currentPage);
					loadPage(currentPage + 1);
					loadPage(currentPage - 1);
				}
				// The outer page controller is told to turn only for user-driven moves that changed
				// the page; the post defers the call until the pager has finished its own layout pass.
				if(userDragging && changed){
				viewPager.post(new Runnable() {
					
					public void run() {
						pageController.turnPage(direction,true);
						
					}
				});
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Reader reader = null;
			if (context instanceof Reader) {
				reader = (Reader) context;
			}
			// Asks the reader's pager and scroll containers not to intercept touches while this
			// pager scrolls, so the swipe stays with this inner pager.
			if (reader != null) {
				reader.viewPager.requestDisallowInterceptTouchEvent(true);
				reader.pageScroll.requestDisallowInterceptTouchEvent(true);
			}
		}

		public void onPageSelected(int position) {
			previousPage = currentPage;
			currentPage = position;
		}

	};

	/**
	 * Position is the first tag parsed as an integer minus one; an empty tag list, an unparsable
	 * tag or a tag of "0" leaves it at -1 and null is returned, so loadPage adds nothing. E.g. tag
	 * "3" gives position 2.
	 */
	private ImageView createImageView(final Context context,
			ReaderConfig config, final ChannelData channelData,
			LoadOptions imageLoadParams, ImageItem imageItem) {
		int position = -1;
		ImageView image = new ImageView(context);
		if(channelData.getTags().size()>0){
		try {
			position = new Integer(channelData.getTags().get(0)) - 1;
		} catch (NumberFormatException e) {

		} catch (Exception e) {

		}
		}
		if (position == -1) {
			return null;
		}

		final int pos = position;
		NewsItem item = config.findChannelItem(position,
				channelData.getTitle());
		ItemViewHolder holder = null;
		// Holders are keyed by channel title and then position and created on first use, so later
		// calls for the same pair reuse one holder and replace its thumbnail.
		if (!PaperCache.getHolders().containsKey(channelData.getTitle())) {
			Map<Integer, ItemViewHolder> holders = new HashMap<Integer, ItemViewHolder>();
			holder = new ItemViewHolder();
			holders.put(position, holder);
			PaperCache.getHolders().put(channelData.getTitle(), holders);
		} else {
			Map<Integer, ItemViewHolder> holders = PaperCache.getHolders().get(
					channelData.getTitle());
			if (holders.containsKey(position)) {
				holder = holders.get(position);
			} else {
				holder = new ItemViewHolder();
				holders.put(position, holder);
			}
		}

		Frame frame = new Frame();

		// add data
		if (item != null && item.getPictureUrl() != null) {
			channelData.setPosition(item.getId());
			frame.setSource(item.getPictureUrl());
		} else {
			channelData.setPosition(0);
			frame.setSource("");

		}
		frame.setLeft(imageItem.getLeft());
		frame.setTop(imageItem.getTop());
		frame.setWidth(imageItem.getWidth());
		frame.setHeight(imageItem.getHeight());
		frame.setTarget(imageItem.getLabel());
		frame.setResource(channelData);
		// render image
		final PaperImageItem imageLayoutItem = new PaperImageItem(frame);
		imageLayoutItem.setImageView(image);
		// A null root makes PaperImageItem fill this image view without rendering a layer of its
		// own.
		imageLayoutItem.loadImage(context, null, config,
				imageLoadParams);
		holder.setThumbnail(image);
		setClick(context, image, config, pos, channelData);

		return image;
	}

	/**
	 * Targets outside 0 to pageCount - 1 are ignored, though userDragging has already been
	 * updated.
	 */
	public void scrollByPage(int increament, boolean byuser) {
		userDragging = byuser;
		if (currentPage + increament < 0
				|| currentPage + increament >= pageCount) {
			return;
		}
		viewPager.setCurrentItem(currentPage + increament);

	}

	private void setClick(Context context2, ImageView image,
			ReaderConfig channel, int curPage, ChannelData channelResource) {
		final Context context = context2;
		final ChannelData channelData = channelResource;
		final ReaderConfig config = channel;
		final int position = curPage;

		// Returns false so the touch still reaches the click listener; a NullPointerException,
		// such as when the pager has no parent yet, is swallowed.
		image.setOnTouchListener(new View.OnTouchListener() {

			
			public boolean onTouch(View v, MotionEvent event) {
				Reader reader = null;
				try {
				
					// a touch stops the auto play
					autoPlayHandler = null;
					userDragging = true;
					if (context instanceof Reader) {
						reader = (Reader) context;
					}
					if (reader != null) {
						reader.viewPager
								.requestDisallowInterceptTouchEvent(true);
						reader.pageScroll
								.requestDisallowInterceptTouchEvent(true);
					}
					viewPager.getParent().requestDisallowInterceptTouchEvent(
							true);
				} catch (NullPointerException e) {

				}
				return false;
			}
		});

		image.setOnClickListener(new View.OnClickListener() {

			
			// The context is cast to PaperReader. Among linked pages whose title matches
			// case-insensitively, one whose page tag equals the first tag wins at once; otherwise
			// the last title match is used. position + 1 turns the index back into the tag's
			// value.
			public void onClick(View v) {
				PaperReader reader = (PaperReader) context;
				String idName = null;
				for (ChannelInfo pair : config.getLinkedPages()) {
					if (pair.getTitle().equalsIgnoreCase(channelData.getTitle())) {
						if (pair.getPageTag() != null
								&& pair.getPageTag().equalsIgnoreCase(
										channelData.getTags()
												.get(0))) {
							idName = pair.getIdName();
							break;
						} else {
							idName = pair.getIdName();
						}
					}
				}
				if (idName != null) {
					reader.openLinkedPage(idName, position + 1);
				}
			}
		});
	}

	/**
	 * Skips indexes outside the pages and pages that already hold a child, so loading neighbours
	 * again never duplicates a thumbnail.
	 */
	public void loadPage(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= pageCount) {
			return;
		}
		AbsoluteLayout layout = pageLayouts.get(pageIndex);
		if (layout.getChildCount() > 0) {
			return;
		}

		Section section = pageData.getSections().get(pageIndex);
		ImageItem data = null;
		for (ImageItem item : section.getImages()) {
			if (item.getSource().contains("图片")) {
				data = item;
				break;
			}

		}
		if (data == null) {
			return;
		}
		TextLayoutPaper textLayoutPaper = new TextLayoutPaper(data);
		ChannelData channelData = textLayoutPaper.parseContent();
		// An empty title falls back to the outer page's channel name, which is also the key for
		// holders and linked-page matching.
		if (channelData.getTitle() == null
				|| channelData.getTitle().equalsIgnoreCase("")) {
			channelData.setTitle(this.pageController.getPageInfo().getChannelName());
		}
		ImageView image = createImageView(context, pageFactory, channelData,
				itemLayout, data);
		if (image == null) {
			return;
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		layout.addView(image, lp);

	}

	/**
	 * Each handled message moves one page on and queues another after timestamp milliseconds; e.g.
	 * with 3 pages, from page 2 it goes to page 0. The null check lets a touch end the loop.
	 */
	public void startAutoPlay() {
		// moves one page forward per interval, wrapping to the first page
		autoPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (autoPlayHandler != null) {
					userDragging = true;
					viewPager
							.setCurrentItem(currentPage + 1 >= pageCount ? 0
									: currentPage + 1);
					sendMessageDelayed(autoPlayHandler.obtainMessage(0),
							pageData.getTimestamp());
				}
			}

		};

		Message message = autoPlayHandler.obtainMessage(0);
		autoPlayHandler.sendMessageDelayed(message, pageData.getTimestamp());
		
	}

}
