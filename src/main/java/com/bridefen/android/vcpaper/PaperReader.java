/*
 * Runs a paper-style reader screen that draws each page node onto an AbsoluteLayout and keeps the
 * channel list and each channel's news list current from the network. On create it seeds bookModel
 * and channelList from PaperCache, then fetchChannelList downloads the channel tree, flattens
 * news-agency levels, caches it and calls loadChannelPages. loadChannelPages starts one
 * ChannelNewsListExe per channel title of the current node, and each callback fills its slot in
 * loadResults. Once no slot is -1, notifyLoadDone posts to handler, which dismisses the loading
 * dialog and, if isChannelChanged reports new content, rebinds channelList and redraws. In
 * handler, what 0 shows the dialog, 2 dismisses it, and any other value carries a result code in
 * arg2.
 */
package com.bridefen.android.vcpaper;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.base.util.Prefs;
import com.slidingmenu.lib.SlidingMenu;
import com.bridefen.android.AppConfig;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Channel;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.NewsContentList;
import com.bridefen.android.models.NewsItem;
import com.bridefen.android.models.Resource;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.dialog.LoadingDialog;
import com.bridefen.android.reader.layout.AudioLayoutItem;
import com.bridefen.android.reader.layout.ActionButtonBuilder;
import com.bridefen.android.reader.layout.ButtonElement;
import com.bridefen.android.reader.layout.CategoryMenu;
import com.bridefen.android.reader.layout.ContentLayoutItem;
import com.bridefen.android.reader.layout.MultiItemLayout;
import com.bridefen.android.reader.layout.PageLayer;
import com.bridefen.android.reader.layout.PageLayout;
import com.bridefen.android.reader.layout.SpecItemAdder;
import com.bridefen.android.reader.layout.VideoLayoutItem;
import com.bridefen.android.reader.mainfile.CommonApplication;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.mainfile.ReaderConfig;
import com.bridefen.android.reader.mainfile.ReaderManager;
import com.bridefen.android.reader.model.ActionInfo;
import com.bridefen.android.reader.model.AudioItemData;
import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.MediaElement;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.Region;
import com.bridefen.android.reader.model.Section;
import com.bridefen.android.reader.util.StyleMapper;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.storage.NewsDatabase;
import com.bridefen.android.vcpaper.executor.ChannelNewsListExe;
import com.bridefen.android.vcpaper.executor.FirstChannelsExe;
import com.bridefen.android.vcpaper.data.ChannelData;
import com.bridefen.android.vcpaper.data.ChannelItem;
import com.bridefen.android.vcpaper.menu.ContentLayoutBuilder;
import com.bridefen.android.vcpaper.menu.MenuController;
import com.bridefen.android.vcpaper.menu.PageChecker;
import com.bridefen.android.vcpaper.menu.PaperListLayout;
import com.bridefen.android.vcpaper.menu.PaperMenuLoader;
import com.bridefen.android.vcpaper.menu.PopupPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaperReader extends Reader {
	
	private static final String TAG = "PaperReader";
	
	/**
	 * Thirty minutes in milliseconds (1,800,000); used only in onCreate to decide whether to
	 * rewrite the "lastTime" preference.
	 */
	private static final long REFRESH_INTERVAL = 30 * 60 * 1000;
	/**
	 * Page id of the latest load round; notifyLoadDone only posts a redraw while this still equals
	 * the current node's page id, so a round for a page the user has left is not drawn.
	 */
	String currentChannelCode;
	/**
	 * Static, so it is shared by every instance; taken from the "height" intent extra and left at
	 * 0 when the extra is absent.
	 */
	public static int contentHeight;
	public static boolean newsMode ;
	/**
	 * Freshest downloaded channel list; isChannelChanged compares it against bookModel to decide
	 * whether a redraw is needed.
	 */
	private ChannelList channelList = null;
	private LoadingDialog loadingDialog;
	/**
	 * Shut down in onDestroy, after which the pool rejects new tasks.
	 */
	public ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * Becomes false in onDestroy; late network callbacks check it so they neither show the dialog
	 * nor post results.
	 */
	private boolean alive = true;
	/**
	 * One slot per channel title in the current load round: -1 pending, 0 success, any other value
	 * an error code. Each call to loadChannelPages replaces the array.
	 */
	private volatile int[] loadResults;
	/**
	 * Page index as text, set by openChannelPage and consumed by the next loadPageContent, which
	 * clears it.
	 */
	private String pendingPage;
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Creates the dialog lazily and shows it only while the activity is alive and the
			// dialog is not already showing.
			if (msg.what == 0) {
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(PaperReader.this);
					}
					if(alive){
						loadingDialog.show();
					}
				}
			} else if (msg.what == 2) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}else {	
				
				// Any what other than 0 and 2 is a load report. Example: arg2 7 from an onError
				// slot falls to the access-error toast and then the dismiss below.
				Log.e(TAG, "net work over................."+msg.arg2);
				if (msg.arg2 == 0) {
					pageLayoutBuilder.setBookModel(channelList);
					refreshCurrentPages();
				} else if(msg.arg2==3){
					pageLayoutBuilder.setBookModel(channelList);
					refreshCurrentPages();
					// Returning here keeps the dialog open, unlike code 0, which reaches the
					// dismiss below.
					return;
				} 
				else if(msg.arg2==1){
					Toast.makeText(
							PaperReader.this,
							getString(R.string.network_not_available),
							Toast.LENGTH_SHORT).show();
				} else if(msg.arg2!=3){
					Toast.makeText(
							PaperReader.this,
							getString(R.string.network_access_error),
							Toast.LENGTH_SHORT).show();
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		}
	};
	
	/**
	 * Draws every element list of the node in a fixed order: frames, images or text, media,
	 * interactions, panels, headers, audio, regions, then the optional category menu. It also
	 * records link ids in visitedIds and shares one LoadOptions, carrying the page id, with all
	 * renderers.
	 */
	@Override
	protected void loadPageContent(PageDtd currentNode,
			AbsoluteLayout pageLayout) {
		Log.d("PaperReader","updatePage child :"+currentNode.getPageId());
		// Nothing is drawn without a target layout and a page id.
		if(pageLayout == null || currentNode.getPageId() == null )return;
		resumeTime = System.currentTimeMillis();
		final LoadOptions options = new LoadOptions();
		options.setPageId(currentNode.getPageId());
		if (currentNode.getStyle()!=null && currentNode.getStyle().getLink()!=null)
	 		visitedIds.add(currentNode.getStyle().getLink().getId());
		if (currentNode.getFrames() != null && currentNode.getFrames().size() > 0) {
			for (Frame frame : currentNode.getFrames()) {
				if (frame.getLink()!=null){ 
					visitedIds.add(frame.getLink().getId());
				}
				PageLayer pageLayer = new PageLayer(frame);
				pageLayer.render(PaperReader.this, pageLayout, pageLayoutBuilder, options);
			}
		}
		if (currentNode.getImageList() != null && currentNode.getImageList().size() > 0) {
			for (ImageItem image : currentNode.getImageList()) {
				
				// An image whose source is empty or looks like markup is parsed as text content by
				// TextLayoutPaper rather than drawn as a picture.
				if (TextUtils.isEmpty(image.getSource())|| image.getSource().startsWith("<")||image.getSource().endsWith(">")) {
					TextLayoutPaper text = new TextLayoutPaper(image);
					ChannelData data = text.parseContent();
					if(data.getTitle()==null||data.getTitle().equalsIgnoreCase("")){
						data.setTitle(currentNode.getColumnName());
					}
					// Applies a page index left by openChannelPage. With pendingPage "3": no tags
					// gives tags ["3"], tags ["5"] become ["3"], and tags ["abc"] fail the number
					// parse, so the index goes straight to the text layout instead.
					if(pendingPage!=null){
						if(data.getTags().size()==0){
							data.getTags().add(pendingPage);
						}
						else{
							try {
								Integer page = new Integer(data.getTags().get(0));
							} catch (NumberFormatException e) {
								text.setPageIndex(new Integer(pendingPage).intValue());
								text.render(PaperReader.this, pageLayout, pageLayoutBuilder, options);
								// Skips the render below, which would otherwise draw this text a
								// second time.
								continue;
							}
							catch(Exception e){
								
							}
							data.getTags().set(0,pendingPage);
						}
					}
					text.render(PaperReader.this, pageLayout, pageLayoutBuilder, options);
				} else {
					// Only real images record their link id here; text items parsed above do not.
					if (image.getLink()!=null) {
						visitedIds.add(image.getLink().getId());
					}
					ContentLayoutItem imageItem = new ContentLayoutItem(image);
					imageItem.render(this, pageLayout, pageLayoutBuilder, options);
				}
			}
		}
		// Cleared after the image pass, so a pending page affects a single page load.
		pendingPage = null;
		if (currentNode!=null && currentNode.getMediaList().size() > 0) {
			for (MediaElement item : currentNode.getMediaList()) {
				VideoLayoutItem videoLayoutItem = new VideoLayoutItem(item);
				videoLayoutItem.render(this, pageLayout, pageLayoutBuilder, options);
			}
		}
		// Layout choice per interaction, tested in this order: ContentLayoutBuilder for a single
		// image list, PaperListLayout for a list marker, image-mode PageLayout for an empty image
		// slot, plain PageLayout for "slip" events, and MultiItemLayout otherwise.
		if (currentNode.getInteractions() != null && currentNode.getInteractions().size() > 0) {
			for (Interaction interaction : currentNode.getInteractions()) {
				if(PageChecker.hasSingleImageList(interaction,this)){
					ContentLayoutBuilder builder = new ContentLayoutBuilder(interaction,currentNode);
					// arrange runs before render so the builder has its layout ready when it
					// draws.
					builder.arrange(pageLayoutBuilder);
					builder.render(PaperReader.this, pageLayout, pageLayoutBuilder,options);
				}
				else{
					// an image source in the first section mentioning a list marks a list layout
					boolean containsList = false;
					// Reads the first section without a size check, so every interaction reaching
					// this branch needs at least one section.
					List<Section> sections=interaction.getSections();
					if(sections.get(0).getImages()!=null)
					    for(ImageItem image:sections.get(0).getImages()){
					    	String temp = image.getSource();
					    	temp.trim();
					    	if(temp.contains("列表")){
					    		containsList = true;
					    		break;
					    	}
					    }
					
					if(containsList){
						PaperListLayout interactionLayout = new PaperListLayout(interaction);
						List<ChannelItem> listItems = interactionLayout.parseItems();
						for(ChannelItem listItem:listItems){
							// List items without a cover get the page's column name as their
							// cover.
							if(listItem.getCover()==null){
								listItem.setCover(currentNode.getColumnName());
							}
						}
						interactionLayout.render(PaperReader.this, pageLayout, pageLayoutBuilder, options);
					}
					else{
						if(PageChecker.hasEmptyImageSlot(interaction,this)){
							PageLayout pageLayerParser = new PageLayout(interaction);
							pageLayerParser.setPageInfo(currentNode);
							pageLayerParser.setImageMode(true);
							pageLayerParser.render(PaperReader.this, pageLayout, pageLayoutBuilder,options);
						}
						else if("slip".equals(interaction.getEventType())){
							PageLayout pageLayerParser = new PageLayout(interaction);
							pageLayerParser.setPageInfo(currentNode);
							pageLayerParser.render(PaperReader.this, pageLayout, pageLayoutBuilder,options);
						}
						else{
							MultiItemLayout multiItemLayout = new MultiItemLayout(interaction);
							multiItemLayout.setExtraData(currentNode);
							multiItemLayout.render(PaperReader.this, pageLayout, pageLayoutBuilder, options);
						}

					}

				}
			}
		}
		if (currentNode.getPanels() != null && currentNode.getPanels().size() > 0) {
			for (BookInfo panel : currentNode.getPanels()) {
				ButtonElement pl = new ButtonElement(panel);
				pl.render(PaperReader.this, pageLayout, pageLayoutBuilder, options);
			}
		}

		if (currentNode.getHeaders() != null && currentNode.getHeaders().size() > 0) {
			StyleMapper styleMapper = new StyleMapper();
			for (ActionInfo header : currentNode.getHeaders()) {
				// A style of 0 means the header has no button form, so it is skipped.
				int style = styleMapper.map(header);
				if (style == 0)
					continue;
				ActionButtonBuilder builder = new ActionButtonBuilder(header, style);
				builder.render(PaperReader.this, pageLayout, pageLayoutBuilder, options);
			}
		}
		if (currentNode.getSegments() != null && currentNode.getSegments().size() > 0) {
			for (AudioItemData audio : currentNode.getSegments()) {
				AudioLayoutItem audioPlayer = new AudioLayoutItem(audio);
				audioPlayer.render(PaperReader.this, pageLayout, pageLayoutBuilder, options);
			}
		}
		if (currentNode.getRegions() != null && currentNode.getRegions().size() > 0) {
			for (Region region : currentNode.getRegions()) {
				SpecItemAdder regionPager = new SpecItemAdder(region);
				regionPager.render(PaperReader.this, pageLayout, pageLayoutBuilder, options);
			}
		}
		
		
		if(ReaderConfig.bottomMenu){
			new CategoryMenu().addCategoryButtons(this, pageLayout, pageLayoutBuilder);
		}
		// Uses the activity's currentNode field, not the parameter, so the title follows the page
		// the reader is on even while a neighbour page is being drawn.
		PaperMenuLoader.setTitleText(this.currentNode.getColumnName());
	}

	/**
	 * Loads and lays out the pages on either side of currentPage; refreshCurrentPages calls it
	 * after every base refresh.
	 */
	public void preloadNeighbors() {
		loadPage(currentPage + 1);
		loadPage(currentPage - 1);
		getPageLayout(currentPage + 1);
		getPageLayout(currentPage - 1);
	}
	
    @Override
    protected void onStart() {
    	// The timestamp is static on CommonApplication, so any earlier refresh in the process
    	// counts. onCreate has already called loadChannels, so once the interval has passed this
    	// starts a second fetch.
    	long now = System.currentTimeMillis();
    	long periodTime =now-CommonApplication.lastRefreshTime;
    	if(periodTime>getResources().getInteger(R.integer.interval_time)){
    		channelList = null;
    		loadChannels();
    		CommonApplication.lastRefreshTime = now;
    	}
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy; from here on loadChannel returns 7 and notifyLoadDone posts
		// nothing.
		alive = false;
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		PaperCache.clearAll();
		executor.shutdown();
		channelList = null;
		ArticleIndex.clearAll();
		Log.d("PaperReader", "onDestroy...");
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Extras are read before super.onCreate so the static fields are set before the base
		// reader builds its pages.
		contentHeight = intent.getIntExtra("height", 0);
		newsMode = intent.getBooleanExtra("isNews",false);
		long lastTime = Prefs.getLong(this, "lastTime", 0l);
		long currentTime = System.currentTimeMillis();
		// Rewrites the stored time only when it is more than 30 minutes old. A value written 20
		// minutes ago is kept; one written 40 minutes ago is replaced.
		if(currentTime - lastTime > REFRESH_INTERVAL ){
			Prefs.putLong(this, "lastTime", currentTime);
		}
		// A cached list goes into both bookModel and channelList before super.onCreate, so it is
		// in place when the base class starts.
		ChannelList cached = PaperCache.readChannelList(this, "channel_list");
		if(cached != null) {
			bookModel = cached;
			channelList = cached;
		}
		super.onCreate(savedInstanceState);
		PaperMenuLoader.getInstance().showPageTitleMenu(this, pageLayoutBuilder);
		NewsDatabase dbHelper = new NewsDatabase(this);
		// Favourites are copied into PaperCache, then the database helper is closed.
		List<NewsItem> list = dbHelper.getFavorites();
		PaperCache.setNewsList(list);
		dbHelper.close();
		
		loadChannels();
		// The sliding menu is built only when ReaderManager already holds book info.
		if(ReaderManager.getInstance().getBookInfo()!=null){
			setupSlidingMenu();
		}
	}
	
	private void setupSlidingMenu() {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// The behind offset is the part of the content left visible, so the menu panel is 125dp
		// wide.
		slidingMenu.setBehindOffset(ReaderManager.screenWidth - dpToPx(125));
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.vc_reader_news_slidingmune);
		MenuController	menuController = new MenuController();
		menuController.bindMenu(slidingMenu, this);
	}
	
	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 125dp at density 1.5 is 187.5,
	 * plus 0.5, giving 188.
	 */
	private int dpToPx(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int)(dp * scale + 0.5f);
	}

	
	/**
	 * Reloads the current page and its neighbours. At index 0 only the next page is loaded and the
	 * pager position is not set. Otherwise both neighbours load and the pager moves to
	 * currentIndex.
	 */
	@Override
	public void refreshCurrentPage() {
	    updateCurrentNode();
	   loadPage(currentIndex);
		       getPageLayout(currentIndex);
		       if (currentIndex ==0){
		    	   loadPage(currentIndex + 1);
		    	   getPageLayout(currentIndex + 1);
		       }
		       else{
		        loadPage(currentIndex + 1);
			    getPageLayout(currentIndex + 1);
		        loadPage(currentIndex - 1);
			    getPageLayout(currentIndex - 1);
			    viewPager.setCurrentItem(currentIndex);
		       }
			  // Child pages are preloaded only when this is not the page at pageCount and the node
			  // has children.
			  if(currentIndex!=pageCount&&currentNode.getChildren()!=null){
				     preloadChildPage(1);
			 }
	}
	
	
	/**
	 * Channels whose news list came back null or empty; every later loadChannel call removes them
	 * from channelList and resets its total. No code here clears this list.
	 */
	private List<Channel> failedChannels = new ArrayList<Channel>();

	/**
	 * Copies cached channel lists into both bookModel and channelList. It redraws if the fresh
	 * list was updated, and otherwise shows the loading dialog while downloads run.
	 */
	public void prepareChannels(String pageId) {
		// Channel titles for the current node, as ArticleIndex derives them.
		ArticleIndex ai = new ArticleIndex();
		ArrayList<String> al = ai.getTitles(currentNode);
		if (al != null && al.size() > 0) {
			boolean updated = false;
			for (int i = 0; i < al.size(); i++) {
				Channel saved = PaperCache.readChannel(this, al.get(i));
				if (saved != null) {
					if (bookModel!=null) {
						Channel viewedChannel = ArticleIndex.findChannel(
								bookModel.getChannels(), al.get(i));
						if (viewedChannel != null) {
							viewedChannel.setMeta(saved.getMeta());
						}
					}
					if (channelList != null) {
						Channel channel = ArticleIndex.findChannel(
								channelList.getChannels(), al.get(i));
						if (channel != null) {
							channel.setMeta(saved.getMeta());
						}
						// Set whenever channelList exists and a cached channel was read, even if
						// the channel is not found in it.
						updated = true;
					}
				}
			}
			if (updated) {
				runOnUiThread(new Runnable() {
					public void run() {
						pageLayoutBuilder.setBookModel(channelList);
						refreshCurrentPages();
					}
				});
			}else{
				Message msg0 = new Message();
				msg0.what = 0;
				handler.sendMessage(msg0);
			}
		}else{
			Message msg0 = new Message();
			msg0.what = 0;
			handler.sendMessage(msg0);
		}
	}

	@SuppressLint("UseValueOf")
	private void loadChannelPages(ArrayList<String> al, String pageId) {
		prepareChannels(pageId);
		currentChannelCode = pageId;
		if (al != null && al.size() > 0) {
			// An empty title list allocates nothing, so the previous round's array stays in place.
			loadResults =  new int[new Integer(al.size())];
			// -1 marks a channel whose load has not finished yet
			for(int i = 0;i<loadResults.length;i++){
				loadResults[i] = -1;
			}
			for (int i = 0; i < loadResults.length; i++) {
				// loadChannel returns -1 when its request is started; the request's callback then
				// fills the slot, so the slot is left untouched here.
				int result = loadChannel(al.get(i), i);
				if (result != -1) {
					loadResults[i] = result;
				}
			}
		}
	}
	/**
	 * Returns false as soon as any slot is -1, true when there is at least one slot and none is
	 * pending, and false for an empty array.
	 */
	private boolean allPagesLoaded(){
		boolean flag = false;
		for(int i = 0;i<loadResults.length;i++){
			if(loadResults[i]== -1)
				return flag;
			else
				flag = true;
		}
		return flag;
	}
	private void notifyLoadDone(){
		// Only the callback that fills the last pending slot gets past this check.
		if(!allPagesLoaded())
			return;
		if(!alive)
			return;
		Message msg0 = new Message();
		msg0.what = 2;
		handler.sendMessage(msg0);
		// Redraws only if the content changed and this round still belongs to the page being
		// shown.
		if(isChannelChanged(currentNode.getPageId())&&currentChannelCode.equals(currentNode.getPageId())){
			Message msg = new Message();
			msg.what = 1;
			msg.arg2 = 0; 
			// arg2 ends up as the last non-zero slot: [0,7,0] gives 7, the error toast, while
			// [0,0] gives 0, a rebind and redraw.
			for(int i=0;i<loadResults.length;i++){
				int result = loadResults[i];
				if(result!=0)
					msg.arg2=result;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns 0 when the channel was already downloaded, and -1 when the request was started; its
	 * callback then fills the slot. It returns 7 when the activity is gone or the channel code is
	 * not in channelList. Callers treat any other non-zero value as an error.
	 */
	private  int loadChannel(final String channelPgId, final int slot) {
		Log.e("PaperReader", "dowork ing ..."+alive);
		// No channel list means nothing to fetch, and the slot counts as done.
		if(channelList==null || channelList.getTotal() <= 0)
			return 0;
		
		if(!alive){
			Log.e("PaperReader", "dowork："+channelPgId);
			bookModel = null;
			return 7;
		}
		int result = 0;
		// A flagged title was already downloaded in an earlier round, so no request is made and
		// the result stays 0.
		if (ArticleIndex.isFlagged(channelPgId)) {
			
			Channel channel = ArticleIndex.findChannel(channelList.getChannels(),
					channelPgId);
			if (channel != null) {
				Log.d("PaperReader", channel.getName()+"当前请求频道列表(以下载)");
			}
			
			
		}else{
			final Channel newChannel = ArticleIndex.findChannel(
					channelList.getChannels(), channelPgId);
			if(newChannel == null)
				return 7;
			Log.d("PaperReader", newChannel.getName()+"当前请求频道列表(未下载)");
			if(alive == false){
				bookModel = null;
				return 7;
			}
			// The callback keeps the array of the round that started it, so a late reply writes
			// into that round's array, not a newer one.
			final int[] results = loadResults;
			ChannelNewsListExe exe = new ChannelNewsListExe(this, newChannel.getCode(), 0,
					Integer.parseInt(getString(R.string.vc_reader_newscontent_countl)), false, true, new ResultListener() {	
				@Override
				public void onResult(final Object object) {
					NewsContentList newsList = (NewsContentList) object;
					if((newsList != null) && newsList.count > 0){
						String url = newsList.news.get(0).getPictureUrl();
						// Creates the app directory when the first news item carries a picture URL
						// and the directory does not exist yet.
						if ((url!=null) && (new File(AppConfig.getAppDir(PaperReader.this)).exists()==false)) {
							new File(AppConfig.getAppDir(PaperReader.this)).mkdirs();
						}
					}
					if (newsList == null || newsList.count < 1) {
						failedChannels.add(newChannel);
					}
					// The list is stored even when it is null, then cached under the channel page
					// id and flagged, so later rounds skip this channel.
					newChannel.setMeta(newsList);
					PaperCache.writeObject(PaperReader.this,channelPgId,newChannel);
					ArticleIndex.setFlag(channelPgId);
					results[slot] = 0;
					notifyLoadDone();
				}
				
				@Override
				public void onEmpty() {
					// An empty reply counts as success but is neither cached nor flagged, so the
					// next round requests it again.
					results[slot] = 0;
					notifyLoadDone();
				}
				
				@Override
				public void onError(Resource error) {
					results[slot] = 7;
					notifyLoadDone();
				}	
			});
			exe.start();
			result = -1;
			
		}
		// Prunes failed channels on every call and keeps the total equal to the list size.
		for (int i = 0; i < failedChannels.size(); i++) {
			if (channelList!=null) {
				channelList.getChannels().remove(failedChannels.get(i));
			}
		}
		if (channelList!=null) {
			channelList.setTotal(channelList.getChannels().size());
		}
		return result;
	}

	public void loadChannels() {
		fetchChannelList();
	}

	/**
	 * Initialises AppConfig from string resources once, when no app code is set yet; channel_level
	 * is parsed as an int.
	 */
	private void fetchChannelList() {
		if (AppConfig.appCode == null) {
			AppConfig.initializeAndGet(this, getResources().getString(
					R.string.http_prefix), getResources().getString(
					R.string.app_code), getResources().getString(
					R.string.channel_code), getResources().getString(
					R.string.lang), getResources().getString(
					R.string.Client_Type), getResources().getString(
					R.string.Version_Num), new Integer(getResources()
					.getString(R.string.channel_level)).intValue());
		}
		FirstChannelsExe exe = new FirstChannelsExe(this, HttpHeaders.channelCode,
				true, new ResultListener() {
					@Override
					public void onResult(Object object) {
						channelList = (ChannelList) object;
						if (channelList != null
								&& channelList.getTotal() > 0) {

							// descend into news agency children to reach the real channels
							List<Channel> channels = channelList
									.getChannels();
							// Walks down NEWSAGENCY channels through their first child until a
							// non-agency channel or a childless agency is reached; channels
							// becomes the deepest list found. Example: [A agency → [B agency → [C,
							// D]]] becomes [C, D] with total 2. The scan stops at a childless
							// agency.
							for (int i = 0; i < channelList.getTotal(); i++) {
								Channel ch = channelList.getChannels().get(i);
								while (ch.getType().equalsIgnoreCase(
										"NEWSAGENCY")
										&& ch.getChildren() != null
										&& !ch.getChildren().isEmpty()) {
									channels = ch.getChildren();
									ch = channels.get(0);
								}

								if (ch.getType().equalsIgnoreCase("NEWSAGENCY")) {
									break;
								}
							}
							channelList.setChannels(channels);
							channelList.setTotal(channels.size());
						}
						if (channelList!=null && channelList.getTotal()>0) {
							// Takes the parent of the first flattened channel as channelCode.
							channelCode = (channelList.getChannels().get(0)).getParent();
						}
						
						// Caches the list, refreshes list views and pending images, redraws, then
						// starts the news load for the current page.
						PaperCache.writeObject(PaperReader.this, "channel_list", channelList);
						LoadOptions options = new LoadOptions();
						options.setPageId(currentNode.getPageId());
						PaperCache.refreshListViews(pageLayoutBuilder);
						PaperCache.renderPendingImages(PaperReader.this, pageLayoutBuilder, options);
						refreshCurrentPages();
						loadChannelPages(
								new ArticleIndex()
										.getTitles(currentNode),
								currentNode.getPageId());
						return;
					}


					// An empty reply starts no channel load round.
					@Override
					public void onEmpty() {
					}
					
					@Override
					public void onError(Resource error) {
						// On error, the round still runs against whatever channelList already
						// holds, such as the cached copy.
						loadChannelPages(
								new ArticleIndex()
										.getTitles(currentNode),
								currentNode.getPageId());
					}
					
				});
		exe.start();
	}
	
	
	/**
	 * True when ArticleIndex has no title list for pageId. Otherwise only flagged titles are
	 * checked, viewed against fresh: a channel or meta present only in the fresh list, differing
	 * counts or differing first news ids make it true. A null bookModel also makes it true at the
	 * first flagged title.
	 */
	public boolean isChannelChanged(String pageId){
		boolean flag = false;
		String channelCode = pageId;
		ArrayList<String> titles = ArticleIndex.newsCache.get(channelCode);
		if(titles==null){
			flag = true;
		}
		else {
			for (int i = 0; i < titles.size(); i++) {
				if(ArticleIndex.isFlagged(titles.get(i))){
					if (bookModel == null) {
						return true;
					}
					
					Channel viewedChannel = ArticleIndex.findChannel(bookModel.getChannels(), titles.get(i));
						if (channelList != null) {
							Channel freshChannel = ArticleIndex.findChannel(channelList.getChannels(), titles.get(i));
							if(viewedChannel==null&&freshChannel!=null){
								flag = true;
								break;
							}
							else if(viewedChannel!=null&&freshChannel!=null){
								NewsContentList viewedMeta = viewedChannel.getMeta();
								NewsContentList freshMeta = freshChannel.getMeta();
								if(viewedMeta==null&&freshMeta!=null){	
									flag = true;
									break;
								}
								else if(viewedMeta!=null&&freshMeta!=null){
									if(viewedMeta.getCount() != freshMeta.getCount()){
										flag = true;
										break;
									}
									else if(viewedMeta.getNews()!=null && freshMeta.getNews()!=null && viewedMeta.getNews().get(0)!=null && freshMeta.getNews().get(0)!=null){
										if(viewedMeta.getNews().get(0).getId()!=freshMeta.getNews().get(0).getId()){
											flag = true;
											break;
										}
									}
								}
							}
						}
				}
			}
		}
		
		return flag;
	}

	/**
	 * False when either list is null and true when the totals differ; otherwise it compares
	 * channels by position. Example: old X with first news id 10 and new X with first id 11
	 * returns true. Codes that differ, or meta present on only one side, also return true.
	 */
	public boolean isChannelListChanged(ChannelList old, ChannelList newList) {
		boolean res = false;
		if ((old == null) || (newList == null)) {
			return res;
		}
		if (old != null && old.getChannels()!=null) {
			if (old.getTotal() != newList.getTotal()) {
				res = true;
				return res;
			}
			int index = 0;
			while (index < old.getTotal()) {
				Channel o = old.getChannels().get(index);
				Channel n = newList.getChannels().get(index);
				if (o.getCode() == null || !o.getCode().equals(n.getCode())) {
					res = true;
					break;
				}
				if(o.getMeta()!=null && o.getMeta().getCount()>=1){
					if(n.getMeta() == null ||n.getMeta().getCount()<1){
						res = true;
						break;
					}
					else{
						NewsItem news1 = o.getMeta().getNews().get(0);
						NewsItem news2 = n.getMeta().getNews().get(0);
						if(news1.getId()!= news2.getId()){
							res = true;
							break;
						}
					}
				}
				else if(n.getMeta() != null && n.getMeta().getCount()>0) {
					res = true;
					break;
				}
				index++;
			}
		} else {
			if (newList != null && newList.getTotal() >= 1) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * pageIndex 2 becomes pendingPage "2" for the next loadPageContent. The old page id goes into
	 * hiddenPath, and a preview opens on the page found for channelCode.
	 */
	public void openChannelPage(String channelCode, int pageIndex) {
		 pendingPage = 	(pageIndex+"");
		hiddenPath = this.currentNode.getPageId();
		
		currentNode =pageLayoutBuilder.findPage(this, channelCode);
		new PopupPreview(this, this.currentLayout, pageLayoutBuilder,
				currentNode);
	}

	/**
	 * Acts only after a channel list exists, and starts a load round when any non-null title of
	 * the new page is not yet flagged. Pages with no titles, or only flagged ones, trigger
	 * nothing.
	 */
	@Override
	public void onPageChanged() {
		if(channelList != null){
			boolean flag = true;
			ArticleIndex ai = new ArticleIndex();
			ArrayList<String> al = ai.getTitles(currentNode);
			if (al != null && al.size() > 0) {
				for (int i = 0; i < al.size(); i++) {
					if(al.get(i)!=null && !ArticleIndex.isFlagged(al
							.get(i))){
						flag = false;
						break;
					}
				}
			}
			if (!flag) {
			loadChannelPages(
					new ArticleIndex().getTitles(currentNode),
					currentNode.getPageId());
			}
		}
	}
	
	@Override
	public AbsoluteLayout getPageLayout(int index) {
		return super.getPageLayout(index);
	}
	
	
	@Override
	public void resetPageState() {
		super.resetPageState();
		// Also drops the holders kept in PaperCache.
		PaperCache.clearHolders();
	}

	@Override
	public void refreshCurrentPages() {
		super.refreshCurrentPages();
		preloadNeighbors();
	}
}
