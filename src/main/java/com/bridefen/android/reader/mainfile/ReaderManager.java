/*
 * Opens a book by parsing its content.opf, turns the navigation tree into catalog groups, page
 * records and one scrollable view per catalog page id, then fits the page to the device screen.
 * loadBook parses the book from assets or from a file and builds lists that it hands to the
 * ReaderLayout. It then attaches the page views to the pager found in viewPagerLayout and finishes
 * with applyDisplayMode. applyDisplayMode works out the page size and orientation, measures the
 * usable screen and picks a scale and offset from ReaderConfig.displayMode. It writes the results
 * into static screen fields, the pager and the layout. A single shared instance comes from
 * getInstance, and helper methods prepare cache directories and pick an asset folder that matches
 * the screen size.
 */
package com.bridefen.android.reader.mainfile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.layout.ReaderLayout;
import com.bridefen.android.reader.model.Book;
import com.bridefen.android.reader.model.ContentItem;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.PageItem;
import com.bridefen.android.reader.parser.OpfParser;
import com.bridefen.android.reader.parser.PaperFactory;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.reader.util.AssetUtils;
import com.bridefen.android.reader.util.ViewPagerAdapter;
import com.bridefen.android.reader.util.ViewStateManager;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.MyViewPager;
import com.bridefen.android.reader.view.ScrollLayout;
import com.bridefen.android.vcpaper.PaperReader;
import com.bridefen.android.vcpaper.data.ChannelInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@TargetApi(11)
@SuppressLint("NewApi")
public class ReaderManager {

    /**
     * Usable screen size in pixels. applyDisplayMode sets it from the window size minus the top
     * offset of the content view.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Page dpi; it starts at 96 and is replaced only when the book's display info gives a positive
     * value.
     */
    public static int dpi = 96;
    public static int screenDpi;
    /**
     * Holds one PageItem group per top-level navigation node, made of the node and its non-hidden
     * children. loadBook creates it only when null and appends to it on every load, so
     * clearCatalogs must empty it between books.
     */
    public ArrayList<ArrayList<PageItem>> catalog;
    /**
     * ChannelInfo blocks for top-level nodes whose index path is the hidden marker; loadBook
     * replaces this list on each load.
     */
    public List<ChannelInfo> hiddenItems;
    /**
     * Blocks for top-level nodes whose page reports isLoaded; they are handed to the layout
     * through setPageBlocks.
     */
    public List<ChannelInfo> bookmarkedItems;
    public static boolean doublePageMode;

    private static ReaderManager instance;
    /**
     * ContentItem entries for loaded, non-hidden nodes in navigation order. Like catalog, it is
     * only created when null and is otherwise appended to.
     */
    private List<ContentItem> navPoints;
    /**
     * Number of catalog page ids left after hidden nodes are removed; it decides how many pager
     * views are built.
     */
    private int pageCount;
    private Book bookInfo;
    private MyViewPager viewPager;
    private Button button;
    private ArrayList<View> pageViews;
    private View viewPagerLayout;
    /**
     * Offsets that applyDisplayMode computes for placing the scaled page on the screen; they are
     * negative in crop mode.
     */
    private int displayX;
    private int displayY;

    /**
     * Returns true only when content.opf parsed into a Book. On failure it shows a toast, finishes
     * the activity and returns false, so context must be an Activity. Source type 0 reads from
     * assets and 1 from the file system. resPathBeforeUnzip is joined directly to "content.opf",
     * so it needs a trailing separator.
     */
    public boolean loadBook(Context context, String resPathBeforeUnzip,
                            ReaderLayout config) {

        if (navPoints == null) {
            navPoints = new ArrayList<ContentItem>();
        }
        if (catalog == null) {
            catalog = new ArrayList<ArrayList<PageItem>>();
        }

        boolean openSuccess = false;
        ViewStateManager.initCurrentItem(context);
        OpfParser parser = new OpfParser();
        if (config.getSourceType() == 0) {
            InputStream inputStream = null;
            try {
                inputStream = new AssetUtils().openAsset(resPathBeforeUnzip
                                + "content.opf",
                        context);
                this.setBookInfo(parser.parse(inputStream));
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (config.getSourceType() == 1) {
            this.setBookInfo(parser
                    .parse(new File(
                            resPathBeforeUnzip + "content.opf")));
        }

        // The parsed book is also published through CommonApplication.bookInfo for other code.
        if (getBookInfo() != null) {
            openSuccess = true;

            config.setBasePath(resPathBeforeUnzip);
            config.setBook(getBookInfo());
            CommonApplication.bookInfo = getBookInfo();
            List<PageDtd> pages = new ArrayList<PageDtd>();
            hiddenItems = new ArrayList<ChannelInfo>();
            PaperFactory factory = new PaperFactory();
            bookmarkedItems = new ArrayList<ChannelInfo>();
            // Each top-level navigation node becomes a PageDtd: its type goes to coverPath, its
            // label to pageId and its path to indexPath.
            for (int i = 0; i < getBookInfo().getNavMap().getNodes().size(); i++) {
                ArrayList<PageItem> pageItems = new ArrayList<PageItem>();
                PageItem pageItem = new PageItem();
                PageDtd page = new PageDtd();
                page.setStatus(0);
                page.setNodeId(getBookInfo().getNavMap().getNodes().get(i).getId());
                page.setIndexPath(getBookInfo().getNavMap().getNodes().get(i).getPath());
                page.setCoverPath(getBookInfo().getNavMap().getNodes().get(i).getType());
                page.setPageId(getBookInfo().getNavMap().getNodes().get(i).getLabel());
                Log.e("InitReader", getBookInfo().getNavMap().getNodes().get(i).getLabel());
                page.setExpanded(getBookInfo().getNavMap().getNodes().get(i).isExpanded());
                page.setUrl(getBookInfo().getNavMap().getNodes().get(i).getUrl());
                page.setDescription(getBookInfo().getNavMap().getNodes().get(i).getDescription());
                // Only nodes with a non-empty type get a block from PaperFactory. If the factory
                // returns null, the hidden and loaded bookkeeping is skipped, but the node still
                // goes through the catalog steps below.
                if (!TextUtils.isEmpty(page.getCoverPath())) {
                    ChannelInfo block = factory.create(page.getCoverPath());
                    if (block != null) {
                        block.setName(page.getPageId());
                        page.setCode(block.getCode());
                        if ("Application/x-BrideFen-Hidden".equals(page
                                .getIndexPath())) {
                            this.hiddenItems.add(block);
                        }
                        if (page.isLoaded()) {
                            this.bookmarkedItems.add(block);
                        }
                    }
                }
                // A hidden node is removed from the book catalog's page ids, so it gets no
                // PageItem and no pager view. It is still added to pages after the children loop.
                if ("Application/x-BrideFen-Hidden".equals(page.getIndexPath())) {
                    this.getBookInfo().getCatalog().getPageIds().remove(page.getPageId());
                } else {
                    pageItem.setId(getBookInfo().getNavMap().getNodes().get(i).getId());
                    pageItem.setUrl(getBookInfo().getNavMap().getNodes().get(i).getUrl());
                    pageItems.add(pageItem);
                    if (page.isLoaded()) {
                        ContentItem ci = new ContentItem();
                        ci.setPageId(page.getPageId());
                        ci.setCoverPath(page.getCoverPath());
                        navPoints.add(ci);
                    }
                }

                // Only one level of children is walked; a child's own children are not read here.
                if (getBookInfo().getNavMap().getNodes().get(i).getChildren() != null
                        && getBookInfo().getNavMap().getNodes().get(i).getChildren()
                        .size() > 0) {
                    for (int j = 0; j < getBookInfo().getNavMap().getNodes()
                            .get(i).getChildren().size(); j++) {
                        PageItem pageItemChild = new PageItem();
                        PageDtd pageSub = new PageDtd();
                        pageSub.setStatus(0);
                        pageSub.setNodeId(getBookInfo().getNavMap().getNodes()
                                .get(i).getChildren().get(j)
                                .getId());
                        pageSub.setIndexPath(getBookInfo().getNavMap().getNodes()
                                .get(i).getChildren().get(j)
                                .getPath());
                        pageSub.setCoverPath(getBookInfo().getNavMap().getNodes()
                                .get(i).getChildren().get(j)
                                .getType());
                        pageSub.setPageId(getBookInfo().getNavMap().getNodes()
                                .get(i).getChildren().get(j)
                                .getLabel());
                        pageSub.setExpanded(getBookInfo().getNavMap().getNodes()
                                .get(i).getChildren().get(j)
                                .isExpanded());
                        pageSub.setUrl(getBookInfo().getNavMap().getNodes()
                                .get(i).getChildren().get(j)
                                .getUrl());
                        pageSub.setChild(true);
                        pageSub.setParent(page);
                        // A hidden child is removed from the page ids and put straight into the
                        // flat pages list. The continue skips addChild, so its parent never lists
                        // it.
                        if ("Application/x-BrideFen-Hidden".equals(pageSub
                                .getIndexPath())) {
                            this.getBookInfo().getCatalog().getPageIds()
                                    .remove(pageSub.getPageId());
                            pages.add(pageSub);
                            continue;
                        } else {
                            pageItemChild.setId(getBookInfo().getNavMap()
                                    .getNodes().get(i).getChildren()
                                    .get(j).getId());
                            pageItemChild.setUrl(getBookInfo().getNavMap()
                                    .getNodes().get(i).getChildren()
                                    .get(j).getUrl());
                            pageItems.add(pageItemChild);

                            if (pageSub.isLoaded()) {
                                ContentItem ci = new ContentItem();
                                ci.setPageId(pageSub.getPageId());
                                ci.setCoverPath(pageSub.getCoverPath());
                                navPoints.add(ci);
                            }
                        }

                        // A non-hidden child is attached to its parent and does not appear in
                        // pages on its own.
                        page.addChild(pageSub);
                    }
                }

                pages.add(page);

                // A group is added only when it holds at least one item, so a hidden parent whose
                // children are all hidden leaves no empty group.
                if (pageItems.size() > 0) {
                    catalog.add(pageItems);
                }
            }

            config.setCatalog(getBookInfo().getCatalog());
            config.setPages(pages);
            config.setContentItems(navPoints);
            config.setElements(catalog);
            config.setPageBlocks(bookmarkedItems);
            config.setLinkedPages(hiddenItems);
            // The page count is read after every hidden removal above, so it matches the visible
            // page ids.
            setPageCount(getBookInfo().getCatalog().getPageIds().size());

            setPageViews(new ArrayList<View>());

            if (ReaderConfig.copyRightPage
                    && !(context instanceof PaperReader)) {
                for (int i = 0; i < getPageCount() + 1; i++) {
                    doublePageMode = true;
                    ScrollLayout scroll = new ScrollLayout(context);
                    AbsoluteLayout absoluteLayout = new AbsoluteLayout(context);
                    scroll.addView(absoluteLayout);

                    getPageViews().add(scroll);
                }
            } else {
                for (int i = 0; i < getPageCount(); i++) {
                    doublePageMode = false;
                    ScrollLayout scroll = new ScrollLayout(context);
                    AbsoluteLayout absoluteLayout = new AbsoluteLayout(context);
                    scroll.addView(absoluteLayout);

                    getPageViews().add(scroll);
                }
            }

            // The pager is looked up inside viewPagerLayout, so setViewPagerLayout must be called
            // before loadBook.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getPageViews());
            setViewPager((MyViewPager) viewPagerLayout
                    .findViewById(R.id.viewpager));
            getViewPager().setAdapter(adapter);

            // Layout runs last because it moves and resizes the pager that was just found.
            applyDisplayMode(config, context);
        } else {
            Toast.makeText(context, context.getString(R.string.file_not_exist),
                    Toast.LENGTH_SHORT).show();
            ((Activity) context).finish();
        }
        return openSuccess;
    }

    /**
     * @param config 设置布局参数
     * @param context
     */
    @SuppressLint("NewApi")
    public void applyDisplayMode(ReaderLayout config, Context context) {

        // 拿到页面的宽和高
        int width = 0;
        // Width and height stay 0 if neither the display info nor the first page's style supplies
        // them.
        int height = 0;

        // Display info from the book takes priority. The orientation text "horizontal", in any
        // letter case, selects landscape, and every other value selects portrait.
        if (getBookInfo().getDisplayInfo() != null) {

            width = getBookInfo().getDisplayInfo().getWidth();
            height = getBookInfo().getDisplayInfo().getHeight();

            if (getBookInfo().getDisplayInfo().getDpi() > 0) {
                dpi = getBookInfo().getDisplayInfo().getDpi();
            }

            if ("horizontal".equalsIgnoreCase(getBookInfo().getDisplayInfo().getOrientation())) {
                ReaderConfig.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                ReaderConfig.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            // Get the page size from the first page.
            PageDtd first = config.findPage(context, config.getCatalog()
                    .getPageIds().get(0));

            // Without display info, the size comes from the first catalog page's style, and only a
            // page wider than it is tall gets landscape; a square page gets portrait. If that page
            // or its style is null, the orientation keeps its earlier value.
            if (first != null && first.getStyle() != null) {

                width = first.getStyle().getWidth();
                height = first.getStyle().getHeight();

                if (width > height) {
                    ReaderConfig.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    ReaderConfig.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
        }

        // Asks the activity for the chosen orientation; any other value leaves the current request
        // unchanged.
        switch (ReaderConfig.orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                // 设置横屏
                ((Activity) context)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                // 设置竖屏
                ((Activity) context)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // In Android, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT and
        // Configuration.ORIENTATION_PORTRAIT are both 1, so a portrait request takes this branch.
        // Each branch compares the display width with the display height minus the content view's
        // top offset. Portrait takes the larger as height and the smaller as width; for example,
        // 720x1280 with a top of 50 gives 1230 tall and 720 wide.
        if (ReaderConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖
            if (PaperReader.newsMode) {
                // In news mode the height comes from PaperReader.contentHeight instead of the
                // measured display.
                ReaderManager.screenHeight = PaperReader.contentHeight;
            } else {
                ReaderManager.screenHeight = (dm.widthPixels > dm.heightPixels
                        - ((Activity) context).getWindow().findViewById(
                        android.R.id.content).getTop()) ? dm.widthPixels
                        : dm.heightPixels
                                - ((Activity) context).getWindow()
                                        .findViewById(android.R.id.content)
                                        .getTop();
            }
            ReaderManager.screenWidth = (dm.widthPixels < dm.heightPixels
                    - ((Activity) context).getWindow().findViewById(
                    android.R.id.content).getTop()) ? dm.widthPixels
                    : dm.heightPixels
                            - ((Activity) context).getWindow()
                                    .findViewById(android.R.id.content)
                                    .getTop();
        } else {
            // 横
            if (PaperReader.newsMode) {
                ReaderManager.screenHeight = PaperReader.contentHeight;
            } else {
                // Landscape takes the smaller as height and the larger as width. Example: a
                // 1280x720 display with a top of 50 gives min(1280, 670) = 670 tall and 1280 wide.
                ReaderManager.screenHeight = (dm.widthPixels < dm.heightPixels
                        - ((Activity) context).getWindow().findViewById(
                        android.R.id.content).getTop()) ? dm.widthPixels
                        : dm.heightPixels
                                - ((Activity) context).getWindow()
                                        .findViewById(android.R.id.content)
                                        .getTop();
            }

            ReaderManager.screenWidth = (dm.widthPixels > dm.heightPixels
                    - ((Activity) context).getWindow().findViewById(
                    android.R.id.content).getTop()) ? dm.widthPixels
                    : dm.heightPixels
                            - ((Activity) context).getWindow()
                                    .findViewById(android.R.id.content)
                                    .getTop();
        }

        // On API levels 11 and 12 only, a fixed 48 pixels is taken off the height.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR1
                && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            ReaderManager.screenHeight -= 48;
        }

        ReaderManager.screenDpi = dm.densityDpi;

        // The fit scale is the smaller ratio, so the whole page fits. Example: a 768x1024 page on
        // a 720x1230 screen gives 0.9375 for width and about 1.201 for height, so the scale is
        // 0.9375.
        float scale;
        float scaleWidth = ((float) ReaderManager.screenWidth / width);
        float scaleHeight = ((float) ReaderManager.screenHeight / height);
        if (scaleWidth > scaleHeight) {
            scale = scaleHeight;
        } else {
            scale = scaleWidth;
        }

        // Continuing the example, the scaled page is 720x960, so displayX is 0 and displayY is
        // (1230 - 960) / 2 = 135.
        if (ReaderConfig.displayMode.equals(ReaderConfig.DISPLAY_MODE_CENTER)) {
            // center
            setDisplayX(ReaderManager.screenWidth > width * scale ? (int) ((ReaderManager.screenWidth - width * scale) / 2)
                    : 0);
            setDisplayY(ReaderManager.screenHeight > height * scale ? (int) ((ReaderManager.screenHeight - height * scale) / 2)
                    : 0);

        } else if (ReaderConfig.displayMode.equals(ReaderConfig.DISPLAY_MODE_ACTUAL_SIZE)) {
            // actual size
            if (scale > 1) {
                scale = 1;

                // page is smaller, need to center in windows.
                setDisplayX((ReaderManager.screenWidth - width) / 2);
                setDisplayY((ReaderManager.screenHeight - height) / 2);
            } else {
                setDisplayX(ReaderManager.screenWidth > width * scale ? (int) ((ReaderManager.screenWidth - width * scale) / 2)
                        : 0);
                setDisplayY(ReaderManager.screenHeight > height * scale ? (int) ((ReaderManager.screenHeight - height * scale) / 2)
                        : 0);
            }

        } else if (ReaderConfig.displayMode.equals(ReaderConfig.DISPLAY_MODE_CROP)) {
            // crop in center
            scale = (scaleWidth > scaleHeight ? scaleWidth : scaleHeight);
            setDisplayX(ReaderManager.screenWidth < width * scale ? (int) -((width * scale - ReaderManager.screenWidth) / 2)
                    : 0);
            setDisplayY(ReaderManager.screenHeight < height * scale ? (int) -((height * scale - ReaderManager.screenHeight) / 2)
                    : 0);

        } else {
            // center
            setDisplayX(ReaderManager.screenWidth > width * scale ? (int) ((ReaderManager.screenWidth - width * scale) / 2)
                    : 0);
            // These are the same centered offsets as mode "0"; every unmatched displayMode string
            // ends up here.
            setDisplayY(ReaderManager.screenHeight > height * scale ? (int) ((ReaderManager.screenHeight - height * scale) / 2)
                    : 0);

        }

        // For partFlip on API above 10 outside crop mode, the pager itself is moved to the offsets
        // and sized to the scaled page, and the layout receives 0 for both values. The context
        // must be a Reader to serve as the touch listener.
        if (ReaderConfig.partFlip
                && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1
                && !ReaderConfig.displayMode.equals(ReaderConfig.DISPLAY_MODE_CROP)) {

            getViewPager().setX(getDisplayX());
            getViewPager().setY(getDisplayY());
            getViewPager().getLayoutParams().height = (int) (height * scale);
            getViewPager().getLayoutParams().width = (int) (width * scale);

            config.setOrientation(0);

            config.setViewMode(0);

            getViewPagerLayout().setOnTouchListener((Reader) context);
        } else {

            // Otherwise the offsets go to the layout; in crop mode the pager is also pinned at the
            // origin and sized to the full screen.
            if (ReaderConfig.displayMode.equals(ReaderConfig.DISPLAY_MODE_CROP)) {
                // crop in center
                getViewPager().setX(0);
                getViewPager().setY(0);
                getViewPager().getLayoutParams().height = ReaderManager.screenHeight;
                getViewPager().getLayoutParams().width = ReaderManager.screenWidth;
            }

            config.setOrientation(getDisplayX());

            config.setViewMode(getDisplayY());
        }

        // The layout receives the unscaled page size, the scale through setLineSpacing, and the
        // screen height and width through setColumnCount and setFontSize.
        config.setPageWidth(width);
        config.setPageHeight(height);
        config.setLineSpacing(scale);
        config.setColumnCount(ReaderManager.screenHeight);
        config.setFontSize(ReaderManager.screenWidth);

        Log.v("InitReader", "Display mode area... screenW: "
                + ReaderManager.screenWidth + "... screenH: "
                + ReaderManager.screenHeight + "... displayX: " + getDisplayX()
                + "... displayY: " + getDisplayY() + "... contentW: " + width
                + "... contentH: " + height + "... scale:" + scale);

    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static ReaderManager getInstance() {
        if (instance == null) {
            instance = new ReaderManager();
        }
        return instance;
    }

    public MyViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(MyViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public Button getButton() {
        return button;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public Book getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(Book bookInfo) {
        this.bookInfo = bookInfo;
    }

    public ArrayList<View> getPageViews() {
        return pageViews;
    }

    public void setPageViews(ArrayList<View> pageViews) {
        this.pageViews = pageViews;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public View getViewPagerLayout() {
        return viewPagerLayout;
    }

    public void setViewPagerLayout(View viewPagerLayout) {
        this.viewPagerLayout = viewPagerLayout;
    }

    /**
     * When the root directory is missing, every subdirectory is created in one pass; otherwise
     * each one is checked and created only if absent.
     */
    public void createCacheDirectories() {
        File file = new File(StoragePaths.rootDir);
        if (!file.exists()) {
            file.mkdirs();
            new File(StoragePaths.baseDir).mkdirs();
            new File(StoragePaths.picDir).mkdirs();
            new File(StoragePaths.shelfDir).mkdirs();
            new File(StoragePaths.tempDir).mkdirs();
            new File(StoragePaths.shotsDir).mkdirs();
        } else {
            File baseFile = new File(StoragePaths.baseDir);
            if (!baseFile.exists()) {
                baseFile.mkdirs();
            }

            File picDir = new File(StoragePaths.picDir);
            if (!picDir.exists()) {
                picDir.mkdirs();
            }

            File shelfDir = new File(StoragePaths.shelfDir);
            if (!shelfDir.exists()) {
                shelfDir.mkdirs();
            }

            File tempDir = new File(StoragePaths.tempDir);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }

            File shotDir = new File(StoragePaths.shotsDir);
            if (!shotDir.exists()) {
                shotDir.mkdirs();
            }
        }
    }

    /**
     * The lists are emptied in place rather than replaced. This matters before another book is
     * loaded, because loadBook appends to navPoints and catalog instead of creating them again.
     */
    public void clearCatalogs() {
        if (this.navPoints != null) {
            this.navPoints.clear();
        }

        if (this.catalog != null) {
            this.catalog.clear();
        }

        if (this.pageViews != null) {
            this.pageViews.clear();
        }

        if (this.hiddenItems != null) {
            this.hiddenItems.clear();
        }

        if (this.bookmarkedItems != null) {
            this.bookmarkedItems.clear();
        }

    }

    @SuppressLint("SdCardPath")
    public void initCacheDir(Context context) {
        // Check SD card status
        String sdCardStatus = Environment.getExternalStorageState();

        // External storage counts as available only in the MEDIA_MOUNTED state.
        boolean sdAvailable = sdCardStatus.equals(Environment.MEDIA_MOUNTED);

        String packageName = context.getPackageName();
        String dirName = packageName;
        // dirName is the last package segment; for example, "a.b.reader" gives "reader". A name
        // with no dot, or one whose first dot is at index 0, is kept whole.
        int pos = packageName.indexOf(".");
        if (pos > 0) {
            dirName = packageName.substring(packageName.lastIndexOf(".") + 1);
        }

        // When storage is mounted, the base dir is a folder under the external storage root named
        // with dirName. Otherwise it sits in the app's private data folder named with the full
        // package name; both end in news/temp.
        StoragePaths.setBaseDir(sdAvailable ? Environment
                .getExternalStorageDirectory()
                + "/bridefen/"
                + dirName
                + "/news/temp"
                : "/data/data/" + context.getPackageName()
                + "/news/temp");
    }

    /**
     * find a specific asset resource directory for phone size
     *
     * @return the directory name
     */
    public String findAssetFolder(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        String retAssetFolder = "default/";
        int length;
        String[] sizes;

        // Lists the top-level asset entries; if listing fails, "default/" is returned.
        try {
            sizes = context.getResources().getAssets().list("");
            length = sizes.length;
        } catch (IOException e1) {
            return retAssetFolder;
        }

        int width;
        int height;
        // Height is always the long side, so the folder name and ratio come out the same in either
        // orientation.
        if (dm.heightPixels >= dm.widthPixels) {
            height = dm.heightPixels;
            width = dm.widthPixels;
        } else {
            width = dm.heightPixels;
            height = dm.widthPixels;
        }

        String exactScreen = height + "x" + width;
        // The ratio uses the long side over the short side, so it is the same in either
        // orientation.
        double screenRatio = (double) height / width;

        // An exact folder such as "1920x1080" wins, matched without regard to letter case.
        for (int i = 0; i < length; i++) {
            if (sizes[i].equalsIgnoreCase(exactScreen)) {
                retAssetFolder = sizes[i] + "/";
                return retAssetFolder;
            }
        }

        String desiredScreen = null;
        // Phone example: a 1080x1920 screen without an exact folder has a ratio of about 1.78,
        // which is above 1.7, so it picks "1280x720"; 480x800 has about 1.667, so it picks
        // "800x480".
        if (ReaderConfig.isPhone) {

            if (screenRatio > 1.7) {
                desiredScreen = "1280x720";
            } else if (screenRatio < 1.6) {
                desiredScreen = "1280x800";
            } else {
                desiredScreen = "800x480";
            }

        } else {

            // Pad example: 800x1280 has a ratio of 1.6, which lies between 1.45 and 1.65, so it
            // picks "1280x800"; 768x1024 has about 1.333, so it picks "1024x768".
            if (screenRatio > 1.65) {
                desiredScreen = "1024x600";
            } else if (screenRatio < 1.45) {
                desiredScreen = "1024x768";
            } else {
                desiredScreen = "1280x800";
            }

        }

        // If the chosen bucket folder is not among the assets, the result stays "default/".
        for (int i = 0; i < length; i++) {
            if (sizes[i].equalsIgnoreCase(desiredScreen)) {
                retAssetFolder = sizes[i] + "/";
                break;
            }
        }

        return retAssetFolder;
    }

    public int getDisplayX() {
        return displayX;
    }

    public void setDisplayX(int displayX) {
        this.displayX = displayX;
    }

    public int getDisplayY() {
        return displayY;
    }

    public void setDisplayY(int displayY) {
        this.displayY = displayY;
    }
}
