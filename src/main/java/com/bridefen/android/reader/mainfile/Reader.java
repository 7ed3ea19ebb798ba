/*
 * Opens a book and shows it as an Android activity in a view pager, one pager item per catalog
 * page. Each item is a ScrollLayout of AbsoluteLayout screens: screen 0 is the page itself and
 * screens 1..n are its child pages. onCreate reads the launch extras into static and instance
 * fields and decides whether the book comes from storage or from assets. It then loads the book
 * through ReaderManager and PageLayoutBuilder and builds the pager, either at once or when the
 * online loader reports ready. Pages change through pager swipes, flings and jumpToBook, and every
 * change first runs resetPageState, which reports view time and records through AdReporter. Hidden
 * pages are overlays stacked in hiddenPages, and the back key leads through cleanup and goBack to
 * exit.
 */
package com.bridefen.android.reader.mainfile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.slidingmenu.lib.SlidingMenu;
import com.bridefen.android.ad.AdEngineService;
import com.bridefen.android.ad.IAdService;
import com.bridefen.android.advertise.AdServiceProvider;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.net.AdStatsKeys;
import com.bridefen.android.online.cache.BookCache;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.common.autoplay.PageScheduler;
import com.bridefen.android.reader.dialog.BgChangeDialog;
import com.bridefen.android.reader.layout.ActionButtonBuilder;
import com.bridefen.android.reader.layout.AdPageRenderer;
import com.bridefen.android.reader.layout.AudioLayoutItem;
import com.bridefen.android.reader.layout.BasePopupWindow;
import com.bridefen.android.reader.layout.ButtonElement;
import com.bridefen.android.reader.layout.CategoryMenu;
import com.bridefen.android.reader.layout.ContentLayoutItem;
import com.bridefen.android.reader.layout.CopyrightOverlay;
import com.bridefen.android.reader.layout.ImageLayoutItem;
import com.bridefen.android.reader.layout.LayoutItem;
import com.bridefen.android.reader.layout.MultiItemLayout;
import com.bridefen.android.reader.layout.PageBackground;
import com.bridefen.android.reader.layout.PageLayer;
import com.bridefen.android.reader.layout.PageLayout;
import com.bridefen.android.reader.layout.PageLayoutBuilder;
import com.bridefen.android.reader.layout.PageOverlay;
import com.bridefen.android.reader.layout.PageValidator;
import com.bridefen.android.reader.layout.ParagraphLayoutItem;
import com.bridefen.android.reader.layout.ReaderController;
import com.bridefen.android.reader.layout.SpecItemAdder;
import com.bridefen.android.reader.layout.VideoLayoutItem;
import com.bridefen.android.reader.log.ReaderLogger;
import com.bridefen.android.reader.model.ActionInfo;
import com.bridefen.android.reader.model.ActionParams;
import com.bridefen.android.reader.model.AdMaterial;
import com.bridefen.android.reader.model.AdPlaceholder;
import com.bridefen.android.reader.model.AdRecord;
import com.bridefen.android.reader.model.AudioItemData;
import com.bridefen.android.reader.model.Background;
import com.bridefen.android.reader.model.BookInfo;
import com.bridefen.android.reader.model.Frame;
import com.bridefen.android.reader.model.ImageContent;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.model.MediaElement;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.Region;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.reader.util.AdReporter;
import com.bridefen.android.reader.util.FileUtils;
import com.bridefen.android.reader.util.ImageLoadExecutor;
import com.bridefen.android.reader.util.ImageUtils;
import com.bridefen.android.reader.util.OnLineControlUtil;
import com.bridefen.android.reader.util.StyleMapper;
import com.bridefen.android.reader.util.ViewStateManager;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;
import com.bridefen.android.reader.view.MyViewPager;
import com.bridefen.android.reader.view.ScrollLayout;
import com.bridefen.android.reader.view.textview.SelectionMenu;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Main reading activity: shows the book's pages in a view pager, each page
 * being a scroll layout of screens.
 */
public class Reader extends Activity implements GestureDetector.OnGestureListener,
		View.OnTouchListener, AdServiceProvider {
	/**
	 * Screen layout shown now. It is static, so it is shared by every reader instance.
	 * updateCurrentNode, jumpToBook and loadChildPage set it, and it hosts new PageOverlay
	 * objects.
	 */
	public static AbsoluteLayout currentLayout;
	/**
	 * Pager positions written only by onPageSelected. onPageScrollStateChanged compares the two
	 * once the pager is idle to tell a real page turn from a drag that bounced back. They can
	 * differ from currentIndex until that idle event is handled.
	 */
	protected static int currentPage, previousPage;
	private static String TAG = "Reader";
	/**
	 * Activity class started on exit. onCreate takes it from the "FROM" extra only while it is
	 * null, so the first caller's value stands until goBack resets it.
	 */
	public static String goBackClassName = null;
	public static String bookName, rootPath;
	/**
	 * Null until the ad service connects, and again after it disconnects or when ads are disabled,
	 * so each caller must check it.
	 */
	public static IAdService adService = null;
	public static String channelCode;
	public static UserInfo user;
	public static String uid;
	/**
	 * Pager item of the current page. Its screen 0 holds the page and screens 1..n hold the page's
	 * children, added by addChildViews.
	 */
	public ScrollLayout pageScroll;
	/**
	 * Stack of open hidden-page overlays, with the topmost last; goBackToPrevious pops from the
	 * end.
	 */
	public List<PageOverlay> hiddenPages;
	public SlidingMenu slidingMenu;
	public OnLineControlUtil onlineLoader;
	public PageDtd currentNode;
	/**
	 * Page that was left, set by resetPageState. jumpToBook uses it as the return point when the
	 * first hidden page is opened.
	 */
	public PageDtd lastNode;
	public GestureDetector gestureDetector;
	/**
	 * Folder of the book, either on storage or relative to the assets, ending in "/".
	 * encryption.xml is looked up against it, and deleteTempFiles copies pages into it.
	 */
	public String tempPath;
	public String bookId;
    public String contentId;
	public PageLayoutBuilder pageLayoutBuilder;
	public AdRecord readRecords;
	public MyViewPager viewPager;
	protected ArrayList<View> pageViews;
	/**
	 * Ad material whose stay time is still open. onResume reports resumeTime minus adTime for it
	 * once, then clears it.
	 */
	public AdMaterial lastRecord;
	/**
	 * Action parameters gathered for the page. onResume rewrites every attribute value to the
	 * resume time, and saveReadRecords reports them.
	 */
	public List<ActionParams> pageRecords;
	public AdRecord shownRecords;
    public  long adTime;
    protected long resumeTime, pauseTime;
	/**
	 * Index into the catalog and pageViews that the reader acts on. A pager swipe copies
	 * currentPage into it only once the scroll settles.
	 */
	protected int currentIndex = 0;
	protected int pageCount = 0;
	public String lastPageId = "";
	/**
	 * Each of these lists holds at most the last grouped interaction layout rendered, because
	 * every add is preceded by a clear. They feed the layout exposure report.
	 */
	protected List<PageLayout> slipLayouts = null;
	protected List<MultiItemLayout> pageLayouts = null;
	/**
	 * Set when jumpToBook moves the pager itself, so the next idle event with a changed page is
	 * consumed instead of being treated as a user page turn.
	 */
	protected boolean skipPageChange = false;
	/**
	 * Group ids met while rendering the page. They are reported with the view time and cleared
	 * when the page is left.
	 */
	protected List<String> visitedIds;
	/**
	 * Id of the page the hidden pages were opened from, or null while no hidden page is open.
	 */
	protected String hiddenPath;
	protected ChannelList bookModel;
	/**
	 * Created only when the menu is visible and there is no channel code. Its drawer is toggled on
	 * double tap and closed by the back key.
	 */
	protected ReaderController doubleTapHelper;
	/**
	 * The default handler from before the first reader replaced it; every reader's handler passes
	 * exceptions on to it.
	 */
	private static final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * Taken from the "online" extra. It decides whether the pager waits for the online loader and
	 * whether exit runs ExitTask.
	 */
	private boolean online = false;
	/**
	 * Spinner shown while ExitTask runs. finishOrExit checks whether it is showing so a second
	 * task is not started.
	 */
	private ProgressDialog exitDialog;
    protected ServiceConnection adConnection;
    /**
     * Default share types. A comma-separated "shareTypes" extra replaces them; for example "1,3"
     * becomes {"1","3"}.
     */
    public static String[] shareTypes = new String[]{"4", "2"};
	/**
	 * Creates the per-instance collections, the gesture detector and the ad connection. onCreate
	 * must call it before bindService, which needs adConnection, and before any page renders into
	 * visitedIds or pageRecords. It replaces currentNode with an empty PageDtd.
	 */
	public void initFields() {
		Log.v(TAG, "start.......");
		currentNode = new PageDtd();
		gestureDetector = new GestureDetector(this);
		visitedIds = new ArrayList<String>();
		pageRecords = new ArrayList<ActionParams>();
		readRecords = new AdRecord();
		shownRecords = new AdRecord();
		adConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.v(TAG, "service...");
				adService = IAdService.AdServiceStub.asInterface(service);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				adService = null;
			}
		};
		hiddenPages = new ArrayList<PageOverlay>();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate...");
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before any content view is set; setContentView
		// runs later, in initViewPager.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Change default exception handler action
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Any uncaught exception on any thread runs cleanup, then the previous default
				// handler receives the exception.
				Log.e(TAG, "Uncaught exception", ex);
				try {
					cleanup();
				} finally {
					if (previousHandler != null) {
						previousHandler.uncaughtException(thread, ex);
					}
				}
			}
		});
		// Defaults come from resources first, so the extras below and the test JSON can override
		// them.
		ReaderConfig.loadFromResources(this);
		Bundle bundle = getIntent().getExtras();
		Log.e(TAG, "Reader Initialization ...");
		if (bundle != null) {
			if (goBackClassName == null) {
				goBackClassName = bundle.getString("FROM");
			}
			bookId = bundle.getString("key"); // 书籍id
			rootPath = bundle.getString("rootPath"); // 主目录名称
			bookName = bundle.getString("NAME"); // 文件夹名称
			channelCode = bundle.getString("channel_code");
			online = bundle.getBoolean("online");
			// Later checks win, so 1 selects a storage book and 0 selects assets. For example, a
			// book name together with a channel code ends at 0.
			if (bookName != null) {
				ReaderConfig.readFromSdcard = 1;
			}
			if (rootPath != null && rootPath.equalsIgnoreCase("singlenews")) {
				ReaderConfig.readFromSdcard = 0;
			}
			if(!TextUtils.isEmpty(channelCode)){
				ReaderConfig.readFromSdcard = 0;
			}
            String shareTypeStr = bundle.getString("shareTypes");
            if(shareTypeStr != null){
                shareTypes = shareTypeStr.split(",");
            }
			contentId = bundle.getString("CONTENTID");
			// Start page index. initViewPager clamps it to the last page.
			currentIndex = bundle.getInt("next");
			uid = bundle.getString("uid");
			user = (UserInfo) bundle.getSerializable("user");
			// In test mode the JSON options are applied last, over both the resources and the
			// extras.
			if (bundle.getBoolean("isReadTest")) {
				String quick_set = bundle.getString("readerOption");
				ReaderConfig.loadFromJson(quick_set);
			}
		} else {
			ReaderConfig.readFromSdcard = 0;
		}
		final ReaderManager mgr = ReaderManager.getInstance();
		mgr.initCacheDir(this);
		initFields();
		// The service is bound here and unbound in onDestroy under the same flag. adService stays
		// null until onServiceConnected runs.
		if (ReaderConfig.adEnabled) {
			Log.v(TAG, "guang gao qi dong ...");
			Intent serviceIntent = new Intent(this, AdEngineService.class);
			bindService(serviceIntent, adConnection, Context.BIND_AUTO_CREATE);
		} else {
			adService = null;
		}

		// Clear the temporary files from the predefined directory *
		deleteTempFiles();
		if (ReaderConfig.logEnabled) {
			String logPath;
			// With no root path, logs go under the external storage "bridefen" folder, named after
			// the last segment of the package name.
			if (rootPath == null || "".equals(rootPath)) {
				String pkgClassName = getPackageName();
				String subName = pkgClassName;
				// For example, "a.b.reader" gives "reader". A name without a dot, or with a dot
				// only at position 0, is used whole.
				if (pkgClassName.indexOf(".") > 0) {
					subName = pkgClassName.substring(pkgClassName
							.lastIndexOf(".") + 1);
				}
				logPath = Environment.getExternalStorageDirectory()
						+ "/bridefen/" + subName + File.separator
						+ ReaderConfig.logPath;
			} else {
				logPath = rootPath + ReaderConfig.logPath;
			}
			ReaderLogger.getInstance().setLogPath(logPath);
			ReaderLogger.getInstance().init();
			ReaderLogger.getInstance().setVersion(getString(R.string.Version_Num_Client));
		}

		// This is the same condition that later installs the double-tap menu toggle, so the menu
		// layout and its gesture always go together.
		if (ReaderConfig.menuVisible && channelCode == null) {
			mgr.setViewPagerLayout(getLayoutInflater().inflate(
					R.layout.main_viewpage_layout, null));
		} else {
			mgr.setViewPagerLayout(getLayoutInflater().inflate(
					R.layout.main_viewpage_layout_no_menu, null));
		}
		int readFlag = ReaderConfig.readFromSdcard;
		// There are three locations: a "singlebook" root uses either the configured book path or
		// "default/", a root with a book name uses the shelf folder, and anything else uses the
		// asset folder ReaderManager finds.
		if (rootPath != null && rootPath != "" && rootPath.equalsIgnoreCase("singlebook")) {
			if (readFlag == 1) {
				tempPath = ReaderConfig.bookPath;
			} else {
				tempPath = "default/";
			}
			mgr.createCacheDirectories();
		} else if (rootPath != null && bookName != null) {
			StoragePaths.setBaseDir(rootPath);
			tempPath = StoragePaths.shelfDir + bookName + "/";
		} else {
			tempPath = mgr.findAssetFolder(this);
			mgr.createCacheDirectories();
		}	
		StoragePaths.cameraDir += bookName + "/";
		// loadMode becomes 1 when encryption.xml sits beside the book, checked as a file for
		// storage books and as an asset otherwise. A failed asset open leaves it at 0.
		int loadMode = 0;
		if (readFlag == 1) {
			File file = new File(tempPath + "encryption.xml");
			if (file.exists()) {
				loadMode = 1;
			}
		} else {
			AssetManager assetManager = this.getAssets();
			InputStream inputStream = null;
			try {
				inputStream = assetManager.open(tempPath + "encryption.xml");
				loadMode = 1;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Load the book's info with the page layout builder
		if (pageLayoutBuilder == null) {
			pageLayoutBuilder = new PageLayoutBuilder();
		}
		pageLayoutBuilder.setChapterId(bookName);
		pageLayoutBuilder.setCacheDir(bookId);
		pageLayoutBuilder.setLoadMode(loadMode);
		pageLayoutBuilder.setSourceType(readFlag);
		pageLayoutBuilder.setBookModel(bookModel);
		// If the load fails, the method returns before any content view is set and before the
		// pager is built.
		boolean ret = mgr.loadBook(this, tempPath, pageLayoutBuilder);
		if (!ret) {
			Log.d(TAG, "Init Reader return false");
			return;
		} else {
			// In online mode the pager is built only from the loader's ready callback, so no page
			// rendering happens before the service is usable.
			if (online) {
				onlineLoader = new OnLineControlUtil(this,
						new OnLineControlUtil.ServiceReadyCallback() {

							@Override
							public void onServiceReady() {
								initViewPager();
							}
						});
			} else {
				initViewPager();
			}
		}
    }
    
    /**
     * Wires the pager to PageChangeListener, clamps the start index, renders the start page and
     * its neighbours, and only then shows the layout. For example, with pageCount 10 and a start
     * index of 12, the reader opens on index 9.
     */
    public void initViewPager() {
        final ReaderManager mgr = ReaderManager.getInstance();

        viewPager = mgr.getViewPager();
        viewPager.setOnPageChangeListener(new PageChangeListener());
        pageCount = mgr.getPageCount();

        if(currentIndex >= pageCount) {
            currentIndex = pageCount-1;
        }
        // the new pager starts here, whatever page an earlier reader left the static position at
        currentPage = currentIndex;

        // updateCurrentNode inside refreshCurrentPage replaces this first-page node with the page
        // at currentIndex.
        currentNode = pageLayoutBuilder.findPage(this, mgr.getBookInfo().getCatalog().getPageIds().get(0));
        pageViews = mgr.getPageViews();
        refreshCurrentPage();

        this.setContentView(mgr.getViewPagerLayout());
        // The posted Runnable runs after this method returns, by which time doubleTapHelper has
        // been created at its end.
        if(ReaderConfig.firstAppearMenu){
            // open menu
            mgr.getViewPagerLayout().post(new Runnable() {
                @Override
                public void run() {
                    doubleTapHelper.drawer.toggle();
                }
            });
        }
        // The bitmap cache is told the current background's source, so its image counts as the
        // page in use.
        if(currentNode.getStyle() != null)
            BitmapCache.getInstance().setExcludeSuffix((currentNode.getStyle().getSrc()));
        else
            // as in jumpToBook: a page without a background keeps no suffix an earlier reader left
            BitmapCache.getInstance().setExcludeSuffix("");

        // The double-tap listener and the ReaderController are set up only for the menu layout
        // chosen in onCreate.
        gestureDetector.setIsLongpressEnabled(true);
        if(ReaderConfig.menuVisible && channelCode == null) {
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    doubleTapHelper.drawer.toggle();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }
            });
            doubleTapHelper = new ReaderController(this, pageLayoutBuilder);
        }
    }

	/**
	 * Renders every item of the page into parent, but only when the page is currentNode by
	 * case-insensitive id, so neighbour pages keep just their backgrounds. It restarts resumeTime,
	 * which opens the view-time span that the leave-time reports measure. Items go in as layers,
	 * images, videos, interactions, buttons, action buttons, audio, special regions, ads, text and
	 * finally the bottom menu; later views are drawn above earlier ones.
	 */
	protected void loadPageContent(PageDtd page, AbsoluteLayout parent) {
		Log.d("PaperReader", "updatePage parent :" + page.getPageId());
		if (currentNode == null || parent == null
				|| page.getPageId() == null
				|| !page.getPageId().equalsIgnoreCase(currentNode.getPageId()))
			return;
		resumeTime = System.currentTimeMillis();
		LoadOptions options = new LoadOptions();
		options.setPageId(page.getPageId());
		// Group id of the background
		if (page.getStyle() != null && page.getStyle().getGroup() != null) {
			visitedIds.add(page.getStyle().getGroup().getId());
		}
		// Layer layout items.
		if (page.getFrames() != null && page.getFrames().size() > 0) {
			for (Frame frame : page.getFrames()) {
				if (frame.getGroup() != null) {
					visitedIds.add(frame.getGroup().getId());
				}
				PageLayer layer = new PageLayer(frame);
				// When the parent carries a hide-page callback, layers are attached with that
				// callback instead of rendered plainly.
				if (parent.getHidePageCallBack() == null) {
					layer.render(this, parent, pageLayoutBuilder, options);
				} else {
					layer.attach(this, parent, pageLayoutBuilder, options,
							parent.getHidePageCallBack());
				}
			}
		}
		// Image layout items.
		if (page.getImageList() != null && page.getImageList().size() > 0) {
			for (ImageItem image : page.getImageList()) {
				if (image.getGroup() != null) {
					visitedIds.add(image.getGroup().getId());
				}
				ContentLayoutItem layout = new ContentLayoutItem(image);
				layout.render(this, parent, pageLayoutBuilder, options);
			}
		}

		// Video layout items.
		if (page != null && page.getMediaList().size() > 0) {
			for (MediaElement videoItem : page.getMediaList()) {
				VideoLayoutItem video = new VideoLayoutItem(videoItem);
				video.render(this, parent, pageLayoutBuilder, options);
			}
		}
		// Slip or swipe view layout items.
		if (page.getInteractions() != null && page.getInteractions().size() > 0) {
			for (Interaction inter : page.getInteractions()) {
				if (inter.getItems() != null) {
					// Interactions with empty entries render as a multi-page PageLayout. Otherwise
					// a "slip" type renders as a PageLayout and any other type as a
					// MultiItemLayout. Only grouped ones are kept for the exposure report.
					if (PageValidator.hasEmptyEntries(inter)) {
						PageLayout slip = new PageLayout(inter);
						slip.setMultiPage(true);
						slip.render(this, parent, pageLayoutBuilder, options);
						if (inter.getGroup() != null) {
							if (slipLayouts != null) {
								slipLayouts.clear();
								slipLayouts.add(slip);
							} else {
								slipLayouts = new ArrayList<PageLayout>();
								slipLayouts.add(slip);
							}
						}
					} else {
						if ("slip".equals(inter.getType())) {
							PageLayout slip = new PageLayout(inter);
							slip.render(this, parent, pageLayoutBuilder, options);
							if (inter.getGroup() != null) {
								if (slipLayouts != null) {
									slipLayouts.clear();
									slipLayouts.add(slip);
								} else {
									slipLayouts = new ArrayList<PageLayout>();
									slipLayouts.add(slip);
								}
							}
						} else {
							MultiItemLayout pager = new MultiItemLayout(inter);
							pager.render(this, parent, pageLayoutBuilder,
									options);
							if (inter.getGroup() != null) {
								if (pageLayouts != null) {
									pageLayouts.clear();
									pageLayouts.add(pager);
								} else {
									pageLayouts = new ArrayList<MultiItemLayout>();
									pageLayouts.add(pager);
								}
							}

						}
					}
				}
			}
		}
		// Button layout items
		if (page.getPanels() != null && page.getPanels().size() > 0) {
			for (BookInfo buttonCon : page.getPanels()) {
				ButtonElement btnLayout = new ButtonElement(buttonCon);
				btnLayout.render(this, parent, pageLayoutBuilder, options);
			}
		}
		// Action button layout items
		if (page.getHeaders() != null && page.getHeaders().size() > 0) {
			StyleMapper styleMapper = new StyleMapper();
			for (ActionInfo action : page.getHeaders()) {
				// A style of 0 means the action has no button style, and it is not drawn.
				int style = styleMapper.mapStyle(action);
				if (style != 0) {
					ActionButtonBuilder actionButton = new ActionButtonBuilder(action, style);
					actionButton.render(this, parent, pageLayoutBuilder, options);
				}
			}
		}

		// Audio layout items
		if (page.getSegments() != null && page.getSegments().size() > 0) {
			for (AudioItemData audioData : page.getSegments()) {
				AudioLayoutItem audioItem = new AudioLayoutItem(audioData);
				audioItem.render(this, parent, pageLayoutBuilder, options);
			}
		}

		// Special item layout items
		if (page.getRegions() != null && page.getRegions().size() > 0) {
			for (Region specCon : page.getRegions()) {
				SpecItemAdder specLayout = new SpecItemAdder(specCon);
				specLayout.render(this, parent, pageLayoutBuilder, options);
			}
		}

		// Ad layout items
		if (page.getLinks() != null && page.getLinks().size() > 0) {
			for (AdPlaceholder ad : page.getLinks()) {
				AdPageRenderer adLayout = new AdPageRenderer(ad);
				adLayout.render(this, parent, pageLayoutBuilder, options);
			}
		}

		// Text content.
		if (page.getTexts() != null && page.getTexts().size() > 0) {
			for (ImageContent content : page.getTexts()) {
				ParagraphLayoutItem text = new ParagraphLayoutItem(content);
				text.render(this, parent, pageLayoutBuilder, options);
			}
		}

		// Bottom category menu.
		if (ReaderConfig.bottomMenu) {
			CategoryMenu menuBar = new CategoryMenu();
			menuBar.addCategoryButtons(this, parent, pageLayoutBuilder);
		}
	}

	/**
	 * Prepares one screen and, through loadPageContent, renders the page's items. A page that is
	 * not read-only in online mode is handed to the online loader instead. The image-item filter
	 * gets a depth of hiddenPages.size() + 1 for a hidden page, since it sits one level above the
	 * overlays already stacked, and hiddenPages.size() otherwise.
	 */
	public AbsoluteLayout buildPageLayout(PageDtd pageNode,
			ScrollLayout scrollView, AbsoluteLayout parent) {
		if (pageNode == null)
			return parent;
		Log.d("PaperReader", "updatePage getPageLayout :" + pageNode.getPageId());
		if (pageNode.getIndexPath().equalsIgnoreCase("Application/x-BrideFen-Hidden")) {
			ViewStateManager.getInstance().filterImageItems(currentIndex,
					scrollView.getCurScreen(), hiddenPages.size() + 1);
		} else {
			// An ordinary page ends any hidden-page stack, so the depth passed below is 0.
			hiddenPages.clear();
			hiddenPath = null;
			ViewStateManager.getInstance().filterImageItems(currentIndex,
					scrollView.getCurScreen(), hiddenPages.size());
		}
		
		// The hidden-page index is passed as -1 and a retry is started. An ordinary page passes
		// its index and shows progress.
		if (onlineLoader != null && !pageNode.isReadOnly()) {
			if (pageNode.getIndexPath().equalsIgnoreCase("Application/x-BrideFen-Hidden")) {
				onlineLoader.updateTurn(-1, scrollView.getCurScreen(),
						pageNode.getHiddenPath());
				onlineLoader.retry();
			} else {
				onlineLoader.updateTurn(currentIndex,
						scrollView.getCurScreen(), pageNode.getHiddenPath());
				onlineLoader.showProgress();
			}
		} else {
			// When the cache holds no match for the exclude suffix, the old background view at
			// position 0 is replaced with a freshly rendered one. A successful render flags the
			// newest cache item with 1.
			if (!BitmapCache.getInstance().containsSuffixMatch() && parent.getChildCount() > 0) {
				parent.removeViewAt(0);
				// Render the background image of the selected page.
				LoadOptions options = new LoadOptions();
				options.setPageId(pageNode.getPageId());
				if (pageNode.getStyle() != null) {
					ImageLayoutItem img = new ImageLayoutItem(pageNode.getStyle());
					if (img.render(this, parent, pageLayoutBuilder, options)) {
						if(!BitmapCache.getInstance().getItems().isEmpty()){
							BitmapCache.getInstance().getItems().lastElement().setFlag(1);
						}
					}
				}
			}
			// Swiping is re-enabled here, since jumpToBook turns it off while a hidden overlay is
			// shown.
			viewPager.setFling(true);
			scrollView.setScrollFlag(true);
			parent.setOnTouchListener(this);
			
			if (pageNode.getTemplate() != null) {
				// The autoplay scheduler starts from the current page index and screen, with the
				// same hidden depth rule as the image-item filter.
				PageScheduler scheduler = new PageScheduler();
				scheduler.setStartX(currentIndex);
				scheduler.setStartY(scrollView.getCurScreen());
				if (pageNode.getIndexPath().equalsIgnoreCase(
						"Application/x-BrideFen-Hidden")) {
					scheduler.start(this, pageLayoutBuilder,
							pageNode.getTemplate(),  parent, hiddenPages.size() + 1);
				} else {
					scheduler.start(this, pageLayoutBuilder,
							pageNode.getTemplate(),  parent, hiddenPages.size());
				}
			}
			loadPageContent(pageNode, parent); // Rendering the layout items of the current page.

		}
		return parent;
	}

	/**
	 * Returns screen 0 of page pIndex, or null when the index is out of range or has no view. A
	 * screen with more than one child is treated as already rendered and only gets its child
	 * screens ensured. Otherwise its content is built and the page view is logged. The list of
	 * hidden overlays is emptied, but the overlays themselves are not removed.
	 */
	public AbsoluteLayout getPageLayout(int pIndex) {
		if (pIndex < 0 || pIndex > pageCount - 1)
			return null;
		hiddenPages.clear();
		if (pageViews != null && pIndex >= pageViews.size()) {
			return null;
		}
		ScrollLayout scroll = (ScrollLayout) pageViews.get(pIndex);
		AbsoluteLayout layout = (AbsoluteLayout) scroll.getChildAt(0);
		PageDtd node = null;

		if (layout.getChildCount() > 1) {
			node = pageLayoutBuilder.findPage(this, pageLayoutBuilder.getCatalog().getPageIds().get(pIndex));
			if (node == null) {
				return layout;
			}
			addChildViews(node);
		} else {
			if (pIndex != pageCount) {
				node = pageLayoutBuilder.findPage(this,pageLayoutBuilder.getCatalog().getPageIds().get(pIndex));
				if (node == null) {
					return layout;
				}
				addChildViews(node);
				buildPageLayout(node, scroll, layout);
			}
			ReaderLogger.getInstance().logPage(currentIndex, node);
			
			layout.setFocusable(true);
			layout.setLongClickable(true);
			gestureDetector.setIsLongpressEnabled(true);
			
		}
		return layout;
	}

	/**
	 * Runs on back key and on any uncaught exception. It releases the online loader, stops the
	 * image executor, reports and saves what the page still holds, clears records, ids and temp
	 * files, stops media, frees bitmaps, resets the static pager position and leaves through
	 * goBack.
	 */
	public void cleanup() {
		if (onlineLoader != null) {
			onlineLoader.release();
		}
		// The shared image executor is shut down; ImageLoadExecutor.load starts a new one for the
		// next book.
		ImageLoadExecutor.getInstance().executor.shutdown();
		pauseTime = System.currentTimeMillis();
		// Page view time is reported before records are saved and temp files are deleted, while
		// currentNode still holds the page being left; the copyright end page has no node and,
		// as in resetPageState, nothing to report.
		if (currentNode != null) {
			AdReporter.getInstance().reportPageView(visitedIds, resumeTime,
					pauseTime, currentNode.getPageId(), this);
			saveReadRecords();
		}
		clearRecords();
		visitedIds.clear();
		deleteTempFiles();
		ViewStateManager.getInstance().stopImageItems();
		ViewStateManager.getInstance().clearSecondaryItems();
		currentPage = 0;
		BitmapCache.getInstance().clearAll();
		goBack();
	}
 
	/**
	 * The first back press closes an open drawer; otherwise back exits through cleanup. Returning
	 * true keeps the default back handling from also finishing the activity.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (doubleTapHelper != null && doubleTapHelper.drawer != null
					&& doubleTapHelper.drawer.isOpened()) {
				doubleTapHelper.drawer.close();
			} else {
				cleanup();
			}
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/**
	 * Only RESULT_OK results are handled. A camera result is loaded from the saved file for the
	 * page id, and a gallery result is imported from the returned data. Either failure shows a
	 * toast, and success does nothing further here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case BgChangeDialog.CAMERA_REQUEST_CODE:

				boolean loaded = ImageUtils
						.loadBackground(currentNode.getPageId());
				
				if (loaded == false) {
					Toast.makeText(this, getString(R.string.change_fail),
							Toast.LENGTH_SHORT).show();
					return;
				}
				break;
			case BgChangeDialog.GALLERY_REQUEST_CODE:
				 
				boolean imported = ImageUtils.importBackground(this, data,
						currentNode.getPageId());
				
				if (imported == false) {
					Toast.makeText(this, getString(R.string.change_fail),
							Toast.LENGTH_SHORT).show();
					return;
				}

				break;
			}
		}
	}

	/**
	 * Feeds every touch to the gesture detector. A NullPointerException raised inside it is
	 * swallowed and the touch reported as unhandled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (gestureDetector != null && event != null) {
			try {
				return gestureDetector.onTouchEvent(event);
			} catch (NullPointerException e) {
				// Ignore
			}
		}
		return false;
	}

	/**
	 * Returning true on the first touch keeps the later events of the gesture coming through
	 * onTouch, which onFling depends on.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Acts only when page zoom is on and the platform is Honeycomb or later. The dominant axis
	 * decides the action: for example, dx 120 and dy -40 is horizontal, and a positive dx goes to
	 * the previous page. Bounds checks stop it at the first and last pages and screens.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (!ReaderConfig.pageZoomIn || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return false;
		// Horizontal swipes turn the page, vertical ones change the screen
		if (Math.abs(e2.getX() - e1.getX()) > Math
				.abs(e2.getY() - e1.getY())) {
			if (e2.getX() - e1.getX() > 0 && currentIndex > 0) {
				switchPage(currentIndex - 1);
			} else if (e2.getX() - e1.getX() < 0
					&& currentIndex + 1 < pageCount) {
				switchPage(currentIndex + 1);
			}
		} else {
			if (e2.getY() - e1.getY() > 0 && pageScroll.getCurScreen() > 0) {
				pageScroll.snapToScreen(pageScroll.getCurScreen() - 1);
				pageScroll.postScreenUpdate();
			} else if (e2.getY() - e1.getY() < 0
					&& pageScroll.getCurScreen() + 1 < pageScroll.getChildCount()) {
				pageScroll.snapToScreen(pageScroll.getCurScreen() + 1);
				pageScroll.postScreenUpdate();
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) { }

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) { }

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Returns null when the asset cannot be opened. openFd only works for assets stored
	 * uncompressed in the package.
	 */
	public AssetFileDescriptor openAsset(String filepath) {
		AssetManager am = getAssets();
		AssetFileDescriptor afd = null;
		try {
			afd = am.openFd(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return afd;
	}

	/**
	 * Switch to the page with the given index.
	 */
	public void switchPage(int nextIndex) {
		if (currentIndex == nextIndex) {
			return;
		}
		resetPageState();
		currentIndex = nextIndex;
		viewPager.setCurrentItem(currentIndex);
		loadPage(nextIndex);
		if (nextIndex < pageCount - 1) {
			loadPage(nextIndex + 1);
		}
		if (nextIndex > 0) {
			loadPage(nextIndex - 1);
		}
	}

	/**
	 * Jump to the page with the given id.
	 */
	public void jumpToBook(String pageId) {
		int next = 0;
		/**
		 * If the "next" page is equal to current page, do nothing.
		 */
		if (currentNode.getPageId().equalsIgnoreCase(
				pageLayoutBuilder.findPage(this, pageId).getPageId()))
			return;
		/**
		 * Going back to the page the hidden pages were opened from
		 */
		if (!TextUtils.isEmpty(hiddenPath)
				&& hiddenPath.equalsIgnoreCase(pageId)) {
			viewPager.setFling(true);
			pageScroll.setScrollFlag(true);
			currentNode = pageLayoutBuilder.findPage(this, hiddenPath);

			for (PageOverlay pg : hiddenPages) {
				pg.removeOverlay();
			}
			hiddenPages.clear();
			hiddenPath = null;
			if (BasePopupWindow.popup != null && BasePopupWindow.popup.isShowing()) {
				BasePopupWindow.popup.dismiss();
			}
			return;
		}
		// Case-insensitive linear search. When the id is not in the catalog, as happens for child
		// pages, currentIndex keeps its value until the parent search below.
		for (int i = 0; i < pageLayoutBuilder.getCatalog().getPageIds().size(); i++) {
			if (pageLayoutBuilder.getCatalog().getPageIds().get(i)
					.equalsIgnoreCase(pageId)) {
				currentIndex = i;
				break;
			}
		}
		// This must run before currentNode is replaced, because it copies the page being left into
		// lastNode and reports on it.
		resetPageState();

		if (pageLayoutBuilder.findPage(this, pageId) != null) {
			/**
			 * Fill in the current node with the book's page information
			 */
			currentNode = pageLayoutBuilder.findPage(this, pageId);
			if (currentNode.getStyle() != null) {
				BitmapCache.getInstance().setExcludeSuffix(
						pageLayoutBuilder.findPage(this, pageId).getStyle().getSrc());
			} else {
				BitmapCache.getInstance().setExcludeSuffix("");
			}
			/**
			 * Hidden page
			 */
			if ("Application/x-BrideFen-Hidden".equalsIgnoreCase(currentNode
					.getIndexPath())) {
				if (hiddenPages.size() > 0) {
					int size = hiddenPages.size();
				 
					for (int i = 0; i < size; i++) {
						PageOverlay pg = hiddenPages.get(i);
						if (pg.getPageName().equalsIgnoreCase(pageId)) {
							/**
							 * Remove the hidden page with the same name as the
							 * next page and all hidden pages after it
							 */
							int index = hiddenPages.lastIndexOf(pg);
							int len = hiddenPages.size();
							for (int j = index + 1; j <= len; j++) {
								hiddenPages.remove(i).removeOverlay();
							}
							break;
						}
					}
				} else {
					// When the first hidden page opens, its origin is lastNode, which
					// resetPageState set just above.
					hiddenPath = lastNode.getPageId();
				}
				/**
				 * Constructing the PageOverlay Object and add it to hidden
				 * page's vector
				 */
			 
				PageOverlay pg = new PageOverlay(this, currentLayout,
						pageLayoutBuilder, currentNode);
				hiddenPages.add(pg);
				// Swiping is disabled while the overlay shows. The origin route above,
				// goBackToPrevious and buildPageLayout turn it back on.
				viewPager.setFling(false);
				pageScroll.setScrollFlag(false);
				return;
			}
		 
			// Empties every screen of the target pager item and keeps the layout of the screen now
			// scrolled to as currentLayout.
			pageScroll = (ScrollLayout) pageViews.get(currentIndex);
			/**
			 * Release the layout items from the child layout
			 */
			for (int m = 0; m < pageScroll.getChildCount(); m++) {
				AbsoluteLayout abso = (AbsoluteLayout) pageScroll.getChildAt(m);

				abso.removeAllViews();

				if (pageScroll.getCurScreen() == m) {
					currentLayout = abso;
				}
			}
			clearPageViews(currentIndex - 1);
			clearPageViews(currentIndex + 1);
			/**
			 * If the page is a child page
			 */
			if (currentNode.getChildPageIndex() > 0) { 
				/**
				 * The screen index of the child page
				 */
				next = currentNode.getChildPageIndex();
				skipPageChange = true;
				/**
				 * Retrieve the index of the parent page.
				 */
				for (int i = 0; i < pageLayoutBuilder.getCatalog().getPageIds()
						.size(); i++) {
					if (pageLayoutBuilder.getCatalog().getPageIds().get(i)
							.equalsIgnoreCase(currentNode.getParent()
									.getPageId())) {
						int old = currentIndex;
						currentIndex = i;
						if (old == currentIndex)
							skipPageChange = false;
						break;
					}
				}
				pageScroll = (ScrollLayout) pageViews.get(currentIndex);
				/**
				 * If the parent of the current node does exist, the screens
				 * for the parent's children are added
				 */
				if (currentNode.getParent() != null) {
					addChildViews(currentNode.getParent());
				}
				currentLayout = (AbsoluteLayout) pageScroll
						.getChildAt(next);
				/**
				 * Clears all of the background view of the current screen
				 */
				clearPageViews(currentIndex);
				// Order matters here: the suffix is set and the nearby views cleared, then the
				// child screen is rendered, then the backgrounds of the screens on either side are
				// drawn.
				prepareChildPage(next);
				loadChildPage(next);
				preloadChildPage(next - 1);
				preloadChildPage(next + 1);
			} else {
				// An ordinary page gets its background first, and then the empty screens for its
				// children.
				loadPage(currentIndex);
				
				addChildViews(currentNode);
			}
			/**
			 * The background of the next scrolling index will be loaded *
			 */
			loadPage(currentIndex + 1);
			loadPage(currentIndex - 1);
			/**
			 * The child scrolling view of the current scrolling view will be
			 * loaded *
			 */
			if (currentNode.getChildren() != null) {
				preloadChildPage(1);
			}
			/**
			 * Jumps to the current screen *
			 */ 
			viewPager.setCurrentItem(currentIndex);
		 
			// next is still 0 for an ordinary page, so the scroll returns to its first screen.
			if (next != -1) {
				pageScroll.setToScreen(next);
			}
		}
	}
    
    @Override
	protected void onPause() {
		Log.v(TAG, "onPause");
		pauseTime = System.currentTimeMillis();
		ViewStateManager.getInstance().pauseImageItems();
		ViewStateManager.getInstance().pauseSecondaryItems();
		if (ViewStateManager.currentItem != null) {
			ViewStateManager.currentItem.pause();
		}
		ViewStateManager.getInstance().pauseOtherPlayers(null);
		ViewStateManager.getInstance().pauseOtherPageViews(null);
		// Report the visited ids and interactive layout exposure for current page (none on the
		// copyright end page, which has no node).
		if (currentNode != null) {
			AdReporter.getInstance().reportPageView(visitedIds, resumeTime,
					pauseTime, currentNode.getPageId(), this);
			AdReporter.getInstance().reportLayoutExposure(slipLayouts, pageLayouts,
					resumeTime, pauseTime, currentNode.getPageId(), this);
			saveReadRecords();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		resumeTime = System.currentTimeMillis();
		// 修改时间戳
		if (!pageRecords.isEmpty()) {
			for (ActionParams ad : pageRecords) {
				Map<String, String> parames = ad.getAttributes();
				for (Map.Entry<String, String> entry : parames.entrySet()) {
					entry.setValue("" + resumeTime);
					Log.v(TAG, "" + resumeTime);
				}

			}
		}
		// 将上次广告的停留时间
		if (adService != null && adTime > 0 && lastRecord != null) {
			try {
				adService.saveAd(AdStatsKeys.STAY_TIME, "1", lastRecord.getId(),
						resumeTime, resumeTime
								- adTime, contentId, currentNode.getPageId());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			lastRecord = null;
		}
		ViewStateManager.getInstance().resumeImageItems();
		ViewStateManager.getInstance().resumeOtherPlayers(null);
		ViewStateManager.getInstance().playSecondaryItems();
		if (ViewStateManager.currentItem != null) {
			ViewStateManager.currentItem.start();
		}
		ViewStateManager.getInstance().refreshOtherPageViews(null);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestry...???");
		ViewStateManager.getInstance().stopImageItems();
		ViewStateManager.getInstance().stopOtherPlayers(null);
		ViewStateManager.getInstance().stopGifs();
		ViewStateManager.getInstance().clearSecondaryItems();
		if (ReaderConfig.adEnabled) {
			Log.v(TAG, "广告服务解除绑定");
			unbindService(adConnection);
		}
		ViewStateManager.getInstance().stopGifs();
		ViewStateManager.getInstance().stopImageViews();
		ReaderManager.getInstance().clearCatalogs();
		super.onDestroy();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Monitor the orientation movements of the mobile's screen
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("isRun", "onConfigurationChanged");
		/* 横竖屏转换 */
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d("isRun", "当前屏幕切换成横屏显示");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("isRun", "当前屏幕切换成竖屏显示");
		}
	}

	/**
	 * Screen 0 (or less) goes back to the parent page and rebuilds it through getPageLayout. For a
	 * screen n > 0 the node becomes child n-1 of the parent, or of currentNode itself when it has
	 * no parent; for example, screen 2 is child index 1. That child is then rendered into screen
	 * n.
	 */
	public void loadChildPage(int next) {
		if (next <= 0) { // 没有该索引则是首页
			/** If the current node has a parent, * */
			if (currentNode.getParent() != null) {
				currentNode = currentNode.getParent();
			}
			getPageLayout(currentIndex);
		} else {
			/** If the current node is null or both has no parent and children, * */
			if (currentNode == null
					|| (currentNode.getParent() == null && (currentNode
							.getChildren() == null || currentNode.getChildren()
							.size() < 1))) {
				return;
			}
			if (currentNode.getParent() == null) {
				if (currentNode.getChildren().get(next - 1) != null) {
					currentNode = currentNode.getChildren().get(
							next - 1);
				}
			} else {
				currentNode = currentNode.getParent().getChildren()
						.get(next - 1);
			}
			currentLayout = (AbsoluteLayout) pageScroll.getChildAt(next);
			ReaderLogger.getInstance().logPage(currentIndex, currentNode);
			buildPageLayout(currentNode, pageScroll, currentLayout);
			currentLayout.setFocusable(true);
			currentLayout.setLongClickable(true);
			gestureDetector.setIsLongpressEnabled(true);
		}
	}

	/**
	 * Draws only the background of screen index, through renderLayout; index 0 (or less) loads the
	 * main page background instead. An index past the child count resolves no id and draws
	 * nothing.
	 */
	public void preloadChildPage(int index) {
		AbsoluteLayout layout = (AbsoluteLayout) pageScroll
				.getChildAt(index);
		String id = null;
		if (index <= 0) {
			loadPage(currentIndex);
		} else {
			if (currentNode.getParent() == null
					&& index <= currentNode.getChildren().size()) {
				if (currentNode.getChildren().get(index - 1) != null) {
					id = currentNode.getChildren().get(
							index - 1).getPageId();
				}
			} else if (index <= currentNode.getParent().getChildren().size()) {
				id = currentNode.getParent().getChildren().get(
						index - 1).getPageId();
			}
			if (id != null) {
				renderLayout(pageLayoutBuilder.findPage(this, id), layout);
			}
		}
	}

	/**
	 * Adds one empty screen per child, but only while the scroll has a single screen, so repeated
	 * calls never add duplicates. Screens 1..n then match children 0..n-1.
	 */
	public void addChildViews(PageDtd page) {
		if (page.getChildren() != null && pageScroll.getChildCount() == 1) {
			for (int i = 0; i < page.getChildren().size(); i++) {
				AbsoluteLayout layout = new AbsoluteLayout(this);
				pageScroll.addView(layout);
			}
		}
	}

	public void preloadAround(int index) {
		preloadChildPage(index + 1);
		preloadChildPage(index - 1);
		/* The background of the next scrolling index will be loaded */
		loadPage(currentIndex + 1);
		loadPage(currentIndex - 1);
	}

	/**
	 * Picks the exclude and current suffix: the background of child next-1, or the parent's
	 * background for screen 0. It then clears the neighbour pages and the screens on either side,
	 * and preloads screen next unless the cache already has a suffix match.
	 */
	public void prepareChildPage(int next) {
		lastPageId = "";
		deleteTempFiles();
		PageDtd parent = pageLayoutBuilder.findPage( this, pageLayoutBuilder
				.getCatalog().getPageIds().get(currentIndex));
		String excludeSuffix = "";
		if (parent.getChildren() != null) {
			if (next > 0
					&& parent.getChildren().get(next - 1).getStyle() != null) {
				excludeSuffix = parent.getChildren().get(next - 1)
						.getStyle().getSrc();
				BitmapCache.getInstance().setExcludeSuffix(excludeSuffix);
				BitmapCache.getInstance()
						.setCurrentSuffix(excludeSuffix);
			}

		}
		if (next == 0) {
			if (parent.getStyle() != null) {
				excludeSuffix = parent.getStyle().getSrc();
			}
			BitmapCache.getInstance().setExcludeSuffix(excludeSuffix);
			BitmapCache.getInstance()
			.setCurrentSuffix(excludeSuffix);
		}
		clearPageViews(currentIndex - 1);
		clearPageViews(currentIndex + 1);
		if (next + 1 < pageScroll.getChildCount()) {
			AbsoluteLayout layout = (AbsoluteLayout) pageScroll
					.getChildAt(next + 1);
			layout.removeAllViews();
		}
		if (next - 1 > -1) {
			AbsoluteLayout layout = (AbsoluteLayout) pageScroll
					.getChildAt(next - 1);
			layout.removeAllViews();
		}

		if (!BitmapCache.getInstance().containsSuffixMatch()) {
			preloadChildPage(next);
		}
	}

	public void loadPage(int index) {
		if (index > pageCount || index < 0)
			return;
		if (index == pageCount) {
			try {
				ScrollLayout scrollView = (ScrollLayout) pageViews.get(index);
				AbsoluteLayout newLayout = (AbsoluteLayout) scrollView
						.getChildAt(0);
				new CopyrightOverlay().addCopyrightLayer(this, newLayout,
						pageLayoutBuilder,bookName);
			} catch (Exception e) {
			}
			return;
		}
		PageDtd page = pageLayoutBuilder.findPage(
				this,
				pageLayoutBuilder.getCatalog().getPageIds().get(
						index));
		if (pageViews != null) {
			if (pageViews.size() <= index)
				return;
		}
		/** Retrieve and attach the parent layout associated with the current index * */
		ScrollLayout scrollView = (ScrollLayout) pageViews.get(index);
		AbsoluteLayout layout = (AbsoluteLayout) scrollView
				.getChildAt(0);
		/**
		 * Skip if the layout already shows the background, or the thumbnail
		 * of a page that is not read-only
		 * */
		if (layout.getChildCount() >= 1
				&& ((layout.getChildAt(0).getTag() != null && ((String) layout
						.getChildAt(0).getTag())
						.equalsIgnoreCase(ImageLayoutItem.bgViewTag))
						|| (layout.getChildAt(0).getTag() != null
								&& ((String) layout.getChildAt(0).getTag())
										.equalsIgnoreCase(ImageLayoutItem.thumbnailTag) && !page
									.isReadOnly()))) {
			return;
		}
		// the thumbnail of a page that has become ready gives way to its background
		if (layout.getChildCount() >= 1 && ImageLayoutItem.thumbnailTag.equals(layout.getChildAt(0).getTag()))
			layout.removeViewAt(0);
		PageBackground.setPageBackground(this, layout);
		layout.setTag(R.id.tag_first, page.getPageId());
		// The background is rendered locally when offline, for a read-only page, or when the page
		// has no name. Otherwise the name is loaded as a thumbnail URL.
		if (onlineLoader == null || page.isReadOnly()
				|| TextUtils.isEmpty(page.getName())) {
			// Render current background image content to the layout instance.
			LoadOptions options = new LoadOptions();
			options.setPageId(page.getPageId());
			if (page.getStyle() != null) {
				ImageLayoutItem img = new ImageLayoutItem(page.getStyle());
				if (img.render(this, layout, pageLayoutBuilder, options)) {
					if(!BitmapCache.getInstance().getItems().isEmpty()){
						BitmapCache.getInstance().getItems().lastElement().setFlag(1);
					}
				}
			} else if ("Application/x-BrideFen-Hidden".equalsIgnoreCase(page
					.getIndexPath())) {
				layout.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			addImageView(layout, page.getName());
		}
	}

	/**
	 * Same background choice as loadPage, but it skips only on an existing background view and
	 * does not replace thumbnails or tag the layout.
	 */
	public void renderLayout(PageDtd pageNode, AbsoluteLayout parent) {
		if (parent.getChildCount() >= 1
				&& parent.getChildAt(0).getTag() != null && ((String) parent
						.getChildAt(0).getTag())
						.equalsIgnoreCase(ImageLayoutItem.bgViewTag)) {
			return;
		}
		PageBackground.setPageBackground(this, parent);
		// Render the background image of the selected page.
		if (onlineLoader == null || pageNode.isReadOnly()
				|| TextUtils.isEmpty(pageNode.getName())) {
			LoadOptions options = new LoadOptions();
			options.setPageId(pageNode.getPageId());
			if (pageNode.getStyle() != null) {
				ImageLayoutItem img = new ImageLayoutItem(pageNode.getStyle());
				img.render(this, parent, pageLayoutBuilder, options);
				if(!BitmapCache.getInstance().getItems().isEmpty()){
					BitmapCache.getInstance().getItems().lastElement().setFlag(1);
				}
			} else {
				if ("Application/x-BrideFen-Hidden".equalsIgnoreCase(pageNode
					.getIndexPath())) {
					parent.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		} else {
			addImageView(parent, pageNode.getName());
		}
	}

	/**
	 * Adds a full-page image loaded through ImageLoadExecutor and stretched with FIT_XY. The
	 * thumbnail tag lets loadPage recognise it and replace it later.
	 */
	public void addImageView(AbsoluteLayout parent, String url) {
		ImageView background = new ImageView(this);
		android.widget.AbsoluteLayout.LayoutParams params = LayoutItem.createLayoutParams(pageLayoutBuilder,
				0, 0, pageLayoutBuilder.getPageWidth(),
				pageLayoutBuilder.getPageHeight());
		ImageLoadExecutor.getInstance().load(background, this, pageLayoutBuilder,
				url, null, params, null);
		background.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		background.setTag(ImageLayoutItem.thumbnailTag);
		parent.addView(background, params);
	}

	/**
	 * Clears the layout items of the page views at the given index.
	 */
	protected void clearPageViews(int index) {
		if ((ReaderManager.doublePageMode)
				&& index + 1 > pageCount) {
			return;
		} else if (!ReaderManager.doublePageMode
				&& index + 1 > pageCount) {
			return;
		} else if (index < 0 || index == pageCount) {
			return;
		} else if (pageViews != null && pageViews.size() == 0) {
			return;
		} else {
			ScrollLayout scrollView = (ScrollLayout) pageViews.get(index);
			// 清除其child子空间的图层
			for (int m = 0; m < scrollView.getChildCount(); m++) {
				AbsoluteLayout l = (AbsoluteLayout) scrollView.getChildAt(m);
				l.removeAllViews();
				// a view removed during its fade-in is drawn on until the fade ends, but its bitmap is released below
				l.clearDisappearingChildren();
			}
			if (currentIndex < pageCount) {
				PageDtd pageNode = pageLayoutBuilder.findPage( this,
						pageLayoutBuilder.getCatalog().getPageIds()
								.get(currentIndex));
				if (pageNode != null && pageNode.getPageId() != null
						&& !pageNode.getPageId().equalsIgnoreCase("")) {
					BitmapCache.getInstance().releaseNotTaggedWith(
							pageNode.getPageId());
				} else {
					BitmapCache.getInstance().clearAll();
				}
			}
		}
	}

	/**
	 * The backgrounds of the pages next to the current one will be loaded *
	 */
	public void loadAdjacentPages() {
		loadPage(currentPage + 1);
		loadPage(currentPage - 1);
	}

	/**
	 * Refreshes the node and screen for currentIndex, draws the background, builds the content,
	 * loads the neighbours and preloads the first child screen. Index 0 has no previous page and
	 * is already where the pager starts, so setCurrentItem is skipped.
	 */
	public void refreshCurrentPage() {
		updateCurrentNode();
		loadPage(currentIndex);
		getPageLayout(currentIndex);
		
		if (currentIndex == 0) {
			loadPage(currentIndex + 1);
		} else {
			// The background of the next scrolling index will be loaded *
			loadPage(currentIndex + 1);
			loadPage(currentIndex - 1);
			viewPager.setCurrentItem(currentIndex);
		}
		if (currentIndex != pageCount && currentNode.getChildren() != null) {
			preloadChildPage(1);
		}
	}

	/**
	 * Takes the current node, scroll layout and layout from the current index.
	 */
	public void updateCurrentNode() {
		if (pageLayoutBuilder.getCatalog().getPageIds().size() > currentIndex) {
			currentNode = pageLayoutBuilder.findPage(
					this,
					pageLayoutBuilder.getCatalog().getPageIds()
							.get(currentIndex));
		} else {
			currentNode = null;
		}
		pageScroll = (ScrollLayout) pageViews.get(currentIndex);
		currentLayout = (AbsoluteLayout) pageScroll.getChildAt(0);
	}

	/**
	 * Release the state of the current page before leaving it.
	 */
	public void resetPageState() {
		if (currentNode == null)
			return;
		/** Clear the layer items of the current page */
		lastNode = null;
		lastNode = currentNode;
		ViewStateManager.getInstance().stopGifs();
		ViewStateManager.getInstance().stopImageViews();
		ViewStateManager.getInstance().stopOtherPlayers(null);
		ViewStateManager.getInstance().reset();
		ViewStateManager.getInstance().clearSecondaryItems();
		pauseTime = System.currentTimeMillis();
		// Report the visited ids for the current page.
		AdReporter.getInstance().reportPageView(visitedIds, resumeTime,
				pauseTime, currentNode.getPageId(), this);
		visitedIds.clear();
		saveReadRecords();
		clearRecords();
		AdReporter.getInstance().reportLayoutExposure(slipLayouts, pageLayouts,
				resumeTime, pauseTime, currentNode.getPageId(), this);
		if (pageLayouts != null) {
			pageLayouts.clear();
		}
		if (slipLayouts != null) {
			slipLayouts.clear();
		}
		lastPageId = "";
		deleteTempFiles();
		ViewStateManager.getInstance().refreshOtherPageViews(null);
		ViewStateManager.getInstance().resetReader();
		ViewStateManager.getInstance().clearPageViews();
		pageScroll.resetZoom();
		if (BasePopupWindow.popup != null && BasePopupWindow.popup.isShowing()) {
			BasePopupWindow.popup.dismiss();
		}
		SelectionMenu.getInstance(this).hide(); // 分享对话按钮
	}

	public void onPageChanged() { }

	/** Save read records */
	public void saveReadRecords() {
		AdReporter.getInstance().reportElementGroups(pageRecords,
				currentNode.getPageId(), this);
	}

	public void saveRecordsOf(AdRecord record) {
		AdReporter.getInstance().reportVideoPlay(record, currentNode.getPageId(),
				this);
	}

	/**
	 * Records are cleared only while an ad service is bound; otherwise they stay for the next
	 * report.
	 */
	public void clearRecords() {
		if (adService != null && pageRecords.size() > 0) {
			pageRecords.clear();
		}
	}

	/**
	 * Must only be called while a hidden page is stacked; with an empty list, remove(-1) throws.
	 * It pops the top entry without removing its overlay view. The node then becomes the origin
	 * page, with swiping back on, or the page of the new top overlay.
	 */
	public void goBackToPrevious() {
		/**
		 * Go to the hidden page that is below the current hidden page
		 */
		resetPageState();
		hiddenPages.remove(hiddenPages.size() - 1);
		/**
		 * If there is no other hidden pages over current page then use the
		 * previous recorded page as associated current page node
		 */
		if (hiddenPages.size() == 0) {
			viewPager.setFling(true);
			pageScroll.setScrollFlag(true);
			currentNode = pageLayoutBuilder.findPage(this, hiddenPath);
		} else {
			/**
			 * Used the other hidden page as the current page node
			 */
			currentNode = pageLayoutBuilder.findPage(this,
					hiddenPages.get(hiddenPages.size() - 1).getPageName());
		}
		ViewStateManager.getInstance().filterImageItems(currentIndex,
				pageScroll.getCurScreen(), hiddenPages.size());
	}

	/**
	 * Clears all the temporary files that have been previously saved within a
	 * predefined directory *
	 */
	public void deleteTempFiles() {
		Log.v(TAG, "shan chu wen jia temp");
		FileUtils f = new FileUtils();
		if (!TextUtils.isEmpty(tempPath)) {
			f.copyPagesTo(tempPath);
		}
		f.deleteChildren(new File(StoragePaths.tempDir));
	}

	/**
	 * With a caller class, it starts that activity and clears the name; if the class cannot be
	 * found, nothing is started but the reader still exits. Without one, it returns RESULT_OK with
	 * the page index as "defaultBookMark" and the user. The exit always uses a fade-out
	 * transition.
	 */
	public void goBack() {
		System.out.println("Reader goBack from :" + goBackClassName);
		if (goBackClassName != null && !goBackClassName.equals("")) {
			Intent intent = null;
			try {
				intent = new Intent(this, Class.forName(goBackClassName));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					bundle.putSerializable("user", user);
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
			goBackClassName = null;
			// Online mode finishes from ExitTask after cleanup; the finish() below runs only
			// outside online mode.
			finishOrExit();
		} else {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				bundle.putInt("defaultBookMark", currentIndex);
				bundle.putSerializable("user", user);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
			}
			finishOrExit();
		}
		overridePendingTransition(0, android.R.anim.fade_out);
		if (!online) {
			finish();
		}
	}

	@Override
	public IAdService getAdService() {
		return adService;
	}

	public void refreshCurrentPages() {
		/**
		 * Clear the layer items of the current page
		 */
		clearPageViews(currentPage - 1);
		clearPageViews(currentPage);
		clearPageViews(currentPage + 1);
		BitmapCache.getInstance().clearAll();
		renderLayout(currentNode, currentLayout);
		buildPageLayout(currentNode, pageScroll, currentLayout);
	}

	/**
	 * Online exit runs ExitTask at most once at a time. Offline exit finishes at once.
	 */
	public void finishOrExit() {
		if (online) {
			if (exitDialog == null || !exitDialog.isShowing()) {
				new ExitTask().execute();
			}
		} else {
			finish();
		}
	}

	/**
	 * Online mode only. In the background it stops the download, deletes the cached book and
	 * clears the shelf folder except its temp content, then dismisses the spinner and finishes.
	 * bookName must parse as an integer, or parseInt throws on the worker thread.
	 */
	class ExitTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			exitDialog = new ProgressDialog(Reader.this);
			exitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			exitDialog.setMessage("正在退出");
			exitDialog.setCancelable(false);
			exitDialog.show();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			onlineLoader.stopDownload(Integer.parseInt(bookName));
			BookCache.deleteBook(Integer.parseInt(bookName));
			File shelf = new File(StoragePaths.shelfDir + bookName);
			FileUtils.deleteExceptTemp(shelf);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onExitFinished(result);
		}

		protected void onExitFinished(Integer result) {
			if (exitDialog != null) {
				exitDialog.dismiss();
			}
			finish();
		}

	}
	
	/**
	 * onPageSelected records each position. The work happens when the scroll turns idle, so a drag
	 * that returns to the same page changes nothing.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			Log.v(TAG, "onPageScrollStateChanged:"+state);
			if(state == ViewPager.SCROLL_STATE_IDLE) {
				// No page change on idle means an edge was hit: index 0 shows the first-page toast
				// and the last view shows the last-page toast. This only happens without a sliding
				// menu.
				if (previousPage == currentPage){
					if(slidingMenu == null){
						if (currentIndex == 0) {
	                        Toast.makeText(Reader.this,
	                                getString(R.string.the_first_page),
	                                Toast.LENGTH_SHORT).show();
	                    } else if (currentIndex == pageViews.size() - 1) {
	                        Toast.makeText(Reader.this,
	                                getString(R.string.the_last_page),
	                                Toast.LENGTH_SHORT).show();
	                    }
						skipPageChange = false;
					}
                } else {
                    if (skipPageChange) {
                        skipPageChange = false;
                    } else {
                        // A real page turn: leave the old page, point at the new one, set its
                        // background suffix, clear the neighbours' old views, then draw the new
                        // page, its neighbours and its first child screen.
                        resetPageState();
                        currentIndex = currentPage;
                        if (currentIndex != pageCount) {
                            PageDtd page = pageLayoutBuilder.findPage(viewPager.getContext(), pageLayoutBuilder.getCatalog().getPageIds().get(currentIndex));
                            Background bg = page.getStyle();
                            if (bg != null && bg.getSrc() != null) { 
                                BitmapCache.getInstance()
                                        .setExcludeSuffix(bg.getSrc());
                            }
                        }
                        updateCurrentNode();

                        clearPageViews(currentPage - 1);
                        clearPageViews(currentPage + 1);

                        /**
                         * The background of the next scrolling index will be
                         * loaded
                         */
                        loadPage(currentPage);
                        getPageLayout(currentPage);
                        loadAdjacentPages();
                        if (currentIndex != pageCount
                                && currentNode.getChildren() != null) {
                            preloadChildPage(1);
                        }
                        // A page reached by swiping always opens on its first screen.
                        pageScroll.setToScreen(0);
                        // previousPage now equals currentPage, so a later idle event with no
                        // selection is seen as no change. For example, dragging right on page 0
                        // shows the first-page toast.
                        previousPage = currentPage;
                        onPageChanged();
                        Log.d("PaperReader", "onPageChangeListener 翻页");
                    }
                }
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Log.v(TAG, "onPageScrolled:"+position+" "+positionOffset+" "+positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int pIndex) {
			Log.v(TAG, "onPageSelected:"+pIndex);
			// previousPage and currentPage are static: each reader's pager starts currentPage at
			// its start page (initViewPager).
			previousPage = currentPage;
			currentPage = pIndex;
			// On the first page the sliding menu takes swipes over the whole screen. On any other
			// page only its margin does, which leaves swipes to the pager.
			if(slidingMenu != null){
				switch(pIndex){
				case 0:
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				default:
					slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					break;
				}
			}
		}
	}

}
