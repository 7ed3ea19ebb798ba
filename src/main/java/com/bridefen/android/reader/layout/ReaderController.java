/*
 * Drives the reader's sliding control drawer. It finds the drawer's views in the hosting Activity,
 * wires the exit, back, share and catalogue buttons, and fills the drawer with either a seek bar
 * and thumbnail gallery (horizontal display) or a list of content titles (vertical display).
 * Navigation ends on the UI thread in Reader.switchPage or Reader.jumpToBook. Thumbnails load
 * through one single-thread executor, which is shut down by the close listener, the buttons,
 * thumbnail clicks and mode changes, and recreated when the drawer opens. pageCount is set only in
 * setupSeekBar, and the adapter and listeners compare positions against it to tell real pages from
 * the end-page slot.
 */
package com.bridefen.android.reader.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.mainfile.ReaderManager;
import com.bridefen.android.reader.model.ContentItem;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.model.PageItem;
import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.share.ScreenshotShare;
import com.bridefen.android.reader.util.ThumbnailLoader;
import com.bridefen.android.reader.view.MultiDirectionSlidingDrawer;
import com.bridefen.android.reader.view.MyGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ReaderController {
    /**
     * The drawer's open and close listeners, set in the constructor, build the thumbnail views and
     * tear down the executor.
     */
    public MultiDirectionSlidingDrawer drawer;
    /**
     * Taken from settings.getFontSize() in the constructor and used only to make the seek bar 90
     * percent of it wide.
     */
    private int screenWidth;
    private int screenHeight;
    private LinearLayout handle;
    /**
     * Side length in pixels of each square page thumbnail, computed at the end of the constructor.
     */
    private int thumbSize;
    private TextView titleView;
    private SeekBar seekBar;
    FrameLayout configMenuContent;
    private ReaderConfig settings;
    private Context context;
    private Reader reader;
    private String pageId;
    /**
     * Number of page ids in the catalog, assigned in setupSeekBar; positions at or beyond it mean
     * the end page.
     */
    private int pageCount;
    /**
     * Gallery position most recently selected, first set from the reader's current index in
     * setupGallery.
     */
    private int currentPosition;
    /**
     * setupSeekBar adds titleView and seekBar here on each call.
     */
    private List<View> views;
    private ListView listView;
    private MyGallery thumbsGallery;
    LinearLayout galleryLayout;
    LinearLayout listLayout;
    private boolean landscape;
    /**
     * Runs ThumbnailLoader tasks one at a time. Once shut down it rejects new tasks and cannot be
     * restarted, which is why onDrawerOpened replaces it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private static String TAG = "ControllerWindow";

    /**
     * Sets pageCount before building the gallery, because the adapter's getView reads it to decide
     * which positions are real pages.
     */
    private void setupSeekBar(final Context context, final ReaderConfig config) {

        pageCount = config.getCatalog().getPageIds().size();
        setupGallery(context, config);

        int count = reader.getCurrentIndex();
        int pageCountTemp = pageCount;

        // In double-page mode one slot past the last page stands for the end page: with 20 pages
        // the max becomes 20, and progress 20 shows the end-page title.
        if (ReaderManager.doublePageMode) {
            pageCountTemp = pageCount + 1;
        }

        views.add(titleView);

        seekBar.setMax(pageCountTemp - 1);
        seekBar.setProgress(count);

        views.add(seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                final int progress = seekBar.getProgress();
                Log.v(TAG, "seekBar 选择了 ..." + progress);
                try {
                    // The new thread only posts back to the UI thread, where the drawer is closed
                    // and the page switch runs.
                    new Thread() {
                        public void run() {
                            ((Activity) context).runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            if (com.bridefen.android.reader.mainfile.ReaderConfig.autoDisappear) {
                                                drawer.close();

                                            }
                                            reader.switchPage(progress);
                                        }
                                    });
                        }
                    }.start();
                } catch (Exception ex) {
                    Log.v(TAG, ex.getMessage());
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                Log.v(TAG, "seekBai--- onProgressChanged : " + progress);
                // Positions at or past pageCount belong to the end-page slot, which has no catalog
                // entry to look up.
                if (progress >= pageCount) {
                    titleView.setText(context.getString(R.string.end_page));
                    thumbsGallery.setSelection(progress);
                } else {
                    // Real pages are looked up by catalog id so the title can be shown, and the
                    // gallery selection follows the seek bar.
                    PageDtd item = config
                            .findPage(context, config.getCatalog().getPageIds()
                                    .get(progress));
                    titleView.setText(item.getCoverPath());
                    thumbsGallery.setSelection(progress);
                }
            }

        });
    }

    private void setupListView(final Context context, final ReaderConfig config) {
        listView.setScrollingCacheEnabled(false);

        if (com.bridefen.android.reader.mainfile.ReaderConfig.isPhone) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    R.layout.list_item_phone, getPageTitles(config));
            listView.setAdapter(adapter);
            // List width is a fraction of settings.getFontSize(): 0.5 on phones, 0.3 on wide pads
            // and 0.4 on tall pads; with 800, a phone list is 400 pixels wide.
            listView.getLayoutParams().width = (int) (config.getFontSize() * 0.5);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    R.layout.list_item_pad, getPageTitles(config));
            listView.setAdapter(adapter);
            if (config.getPageWidth() > config.getPageHeight())
                listView.getLayoutParams().width = (int) (config.getFontSize() * 0.3);
            else
                listView.getLayoutParams().width = (int) (config.getFontSize() * 0.4);
        }

        // Titles come from getContentItems in order (see getPageTitles), so the clicked position
        // indexes the same list to find the target page id.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                drawer.close();
                reader.jumpToBook(config.getContentItems().get(position)
                        .getPageId());

            }
        });
        // Alpha 128 makes the list background half transparent over the page behind it.
        listView.setBackgroundColor(android.graphics.Color.argb(128, 56, 56, 67));
    }

    /**
     * Handles the catalogue button. It goes to the title page named by config.getTitleKey(), or to
     * page 0 when showFirstPage is set or when that page is missing or has no style.
     */
    private void openCurrentPage(final Context context, final ReaderConfig config) {
        // Stops any further thumbnail loads before the drawer is left.
        executor.shutdown();
        try {
            new Thread() {
                public void run() {
                    ((Activity) context).runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    // When the drawer is not shown, nothing happens.
                                    if (drawer.isShown()) {
                                        drawer.close();
                                        if (com.bridefen.android.reader.mainfile.ReaderConfig.showFirstPage) {
                                            reader.switchPage(0);
                                        } else if (config.findPage(context,
                                                config.getTitleKey()) == null
                                                || config
                                                        .findPage(context,
                                                                config.getTitleKey())
                                                        .getStyle() == null) {
                                            reader.switchPage(0);
                                        } else {
                                            reader.jumpToBook(config
                                                    .getTitleKey());
                                        }
                                    }
                                }
                            });
                }
            }.start();
        } catch (Exception ex) {
            Log.v(TAG, ex.getMessage());
        }
    }

    /**
     * Every view lookup casts context to Activity, so context must be the Activity whose layout
     * contains these ids.
     */
    public ReaderController(final Context context, ReaderConfig settings) {

        this.context = context;
        this.settings = settings;

        drawer = ((MultiDirectionSlidingDrawer) ((Activity) context)
                .findViewById(R.id.drawer));
        // reader stays null unless context is a Reader; every navigation call in this class goes
        // through it.
        if (context instanceof Reader)
            reader = (Reader) context;
        screenWidth = settings.getFontSize();
        screenHeight = settings.getColumnCount();

        thumbsGallery = (MyGallery) ((Activity) context)
                .findViewById(R.id.thumbs_gallery);
        listView = (ListView) ((Activity) context)
                .findViewById(R.id.listview);
        views = new ArrayList<View>();
        configMenuContent = (FrameLayout) ((Activity) context)
                .findViewById(R.id.vc_reader_config_menu_content_layout);
        titleView = (TextView) ((Activity) context)
                .findViewById(R.id.title_textview);
        seekBar = (SeekBar) ((Activity) context)
                .findViewById(R.id.thumbs_seekbar);
        // The seek bar is 90 percent of screenWidth wide, so 800 gives 720 pixels.
        seekBar.getLayoutParams().width = (int)(screenWidth*0.9);
        handle = (LinearLayout) ((Activity) context).findViewById(R.id.handle);
        final ImageView handleImage = (ImageView) ((Activity) context)
                .findViewById(R.id.handle_image);

        Button exitButton = (Button) ((Activity) context)
                .findViewById(R.id.vc_reader_exit);

        final ControllerWindowDisplay displayWindow = (ControllerWindowDisplay) ((Activity) context)
                .findViewById(R.id.vc_reader_config_menu_display);
        displayWindow.setOnDisplayListener(new DisplayListener());

        Button shareButton = (Button) ((Activity) context)
                .findViewById(R.id.vc_reader_share);
        if (!com.bridefen.android.reader.mainfile.ReaderConfig.shareFunction) {
            shareButton.setVisibility(View.GONE);
        }
        Button backButton = (Button) ((Activity) context)
                .findViewById(R.id.vc_reader_back);
        Button catalogueButton = (Button) ((Activity) context)
                .findViewById(R.id.vc_reader_catalogue);

        galleryLayout = (LinearLayout) ((Activity) context)
                .findViewById(R.id.vc_reader_config_menu_gallerylayout);
        listLayout = (LinearLayout) ((Activity) context)
                .findViewById(R.id.vc_reader_config_menu_listlayout);
        // The list panel starts hidden, and the gallery panel shows until onOrientationChanged
        // switches to vertical.
        listLayout.setVisibility(View.GONE);
        LinearLayout content = (LinearLayout) ((Activity) context)
                .findViewById(R.id.content);
        // An empty listener still makes the content panel clickable, so taps on it are consumed
        // there.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        drawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                handleImage.setImageResource(R.drawable.top_mune_down);

                Animation rotateAnimation = AnimationUtils.loadAnimation(
                        context, R.drawable.arrowrote);
                handleImage.setAnimation(rotateAnimation);

                handle.setBackgroundColor(Color.TRANSPARENT);
                // After shutdown, tasks already queued still run, but tasks submitted by later
                // getView calls are rejected and those thumbnails keep the default icon.
                executor.shutdown();

            }
        });

        drawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                handle.setBackgroundColor(context.getResources().getColor(
                        R.color.vc_reader_controller_bg));

                handleImage.setImageResource(R.drawable.top_mune_up);

                Animation rotateAnimation = AnimationUtils.loadAnimation(
                        context, R.drawable.arrowrote);
                handleImage.setAnimation(rotateAnimation);

                // Replaces the executor closed by an earlier close or navigation so new thumbnails
                // can load again.
                if (executor.isShutdown()) {
                    executor = Executors.newSingleThreadExecutor();
                }

                // Rebuilds whichever content the display window currently shows; setupSeekBar also
                // rebuilds the gallery through setupGallery.
                if (displayWindow.isHorizontal()) {
                    setupSeekBar(context, settings);
                    displayWindow.setHorizontal();
                } else {
                    if (titleView != null) {
                        setupGallery(context, settings);
                        displayWindow.setVertical();
                    }
                }
            }
        });

        // landscape is true when the page is at least as wide as tall, which includes square
        // pages.
        if (settings.getPageHeight() > settings.getPageWidth())
            this.landscape = false;
        else
            this.landscape = true;

        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executor.shutdown();
                drawer.close();
                // Exit shuts the loader and closes the drawer before asking the reader to clean
                // up.
                reader.cleanup();

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                executor.shutdown();
                drawer.close();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                 // Takes and shares a screenshot before the drawer closes.
                 ScreenshotShare shareUtil = new ScreenshotShare(shareButton);
                 shareUtil.saveAndShare(context);
                drawer.close();
                executor.shutdown();
            }

        });
        catalogueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openCurrentPage(context, settings);
            }

        });

        // In landscape mode, four thumbnails plus 10px spacing fit the width: with width 800,
        // thumbSize is (800-40)/4 = 190.
        if (this.landscape) {
            thumbsGallery.setSpacing(10);
            // Portrait uses no spacing and a quarter of the width: with 800, thumbSize is 200.
            thumbSize = (settings.getFontSize() - 40) / 4;
        } else {
            thumbsGallery.setSpacing(0);
            thumbSize = settings.getFontSize() / 4;
        }

    }

    /**
     * Receives choices made in ControllerWindowDisplay and switches the drawer between the gallery
     * panel and the list panel.
     */
    private class DisplayListener implements ControllerWindowDisplay.OnDisplayListener {

        @Override
        public void onOrientationChanged(boolean isHorizontal) {
            if (isHorizontal) {
                listLayout.setVisibility(View.GONE);
                // Horizontal display rebuilds the seek bar and gallery before showing the gallery
                // panel.
                setupSeekBar(context, settings);
                galleryLayout.setVisibility(View.VISIBLE);
            } else {
                setupListView(context, settings);
                galleryLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onModeSelected(String mode) {
            // The display mode is applied to settings first; the UI-thread step then stops
            // loading, redraws the current pages and closes the drawer.
            ReaderManager.getInstance().applyDisplayMode(
                    settings, context);
            reader.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    executor.shutdown();
                    reader.refreshCurrentPages();
                    drawer.close();
                }
            });
        }
    }

    /**
     * Supplies one vertical column per page to the gallery, holding one thumbnail for each
     * PageItem of that page, and the end-page image at positions from pageCount on.
     */
    class ThumbnailAdapter extends BaseAdapter {
        private Context context;
        private ReaderConfig settings;

        public ThumbnailAdapter(Context context, ReaderConfig settings) {
            this.context = context;
            this.settings = settings;
        }

        public int getCount() {
            // One extra item for the end page
            if (ReaderManager.doublePageMode) {
                return settings.getElements().size() + 1;
            } else {
                return settings.getElements().size();
            }
        }

        /**
         * Item and id are both the position; getView reads the pages from settings itself.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView != null) {
                view = convertView;
            } else {
                view = new ScrollView(context);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);

                // Positions below pageCount are real pages; the extra last position in double-page
                // mode is handled by addThumbnail.
                if (position < pageCount) {
                    ArrayList<PageItem> elements = settings
                            .getElements().get(position);

                    for (int j = 0; j < elements.size(); j++) {
                        PageItem element = elements.get(j);
                        com.bridefen.android.reader.view.ImageView thumbNail = new com.bridefen.android.reader.view.ImageView(
                                context);
                        // The default icon shows until the ThumbnailLoader task replaces it.
                        thumbNail.setImageResource(R.drawable.vc_reader_defaulticon);
                        thumbNail.setLayoutParams(new Gallery.LayoutParams(
                                thumbSize, thumbSize));

                        ThumbnailLoader task = new ThumbnailLoader(thumbNail,
                                position, context, settings, element.getThumbnailPath());

                        try {
                            // After shutdown the task is rejected and only logged, so the default
                            // icon stays.
                            executor.execute(task);
                        } catch (RejectedExecutionException e) {
                            Log.v(TAG, "submit task fail");
                        }

                        thumbNail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // PageClickListener reads the page id stored under tag_first to decide
                        // where to navigate.
                        thumbNail.setTag(R.id.tag_first,
                                element.getPageId());
                        thumbNail
                                .setOnClickListener(new PageClickListener());

                        layout.addView(thumbNail);
                    }

                    ((ViewGroup) view).addView(layout);
                    // Each column is one thumbnail wide and fills the gallery's height.
                    view.setLayoutParams(new Gallery.LayoutParams(thumbSize,
                            ViewGroup.LayoutParams.FILL_PARENT));

                    view.setTag(position);
                } else {
                    addThumbnail(view, layout, settings);
                }
            }
            return view;
        }
    }

    /**
     * Installs a fresh adapter, selects the reader's current page, and releases cached thumbnails
     * far from it.
     */
    private void setupGallery(final Context context, final ReaderConfig config) {
        ThumbnailAdapter adapter = new ThumbnailAdapter(context, config);
        thumbsGallery.setAdapter(adapter);

        // The selection and currentPosition both start at the reader's current index.
        thumbsGallery.setSelection(reader.getCurrentIndex());
        currentPosition = reader.getCurrentIndex();

        // The pages next to the current one stay in the pager showing their bitmaps, so only
        // thumbnails far from the current page are released.
        BitmapCache.getInstance().releaseThumbnailsExceptNear(currentPosition);

        thumbsGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {

                Log.v(TAG, "gallery---onItemSelected ： " + position);

                currentPosition = position;
                // Keeps the title and seek bar in step with the gallery, and releases cached
                // thumbnails far from the newly selected position.
                if (position >= pageCount) {
                    titleView.setText(context.getString(R.string.end_page));
                    seekBar.setProgress(position);
                    BitmapCache.getInstance().releaseThumbnailsExceptNear(position);

                } else {
                    PageDtd item = config
                            .findPage(context, config.getCatalog().getPageIds()
                                    .get(position));
                    titleView.setText(item.getCoverPath());
                    seekBar.setProgress(position);
                    BitmapCache.getInstance().releaseThumbnailsExceptNear(position);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Navigates to the page whose id is stored under tag_first on the clicked thumbnail.
     */
    public class PageClickListener implements View.OnClickListener {

        public void onClick(View v) {
            pageId = (String) v.getTag(R.id.tag_first);
            // The shutdown comes before the id check, so it happens on every click, including
            // clicks that return early.
            executor.shutdown();
            if (pageId == null || pageId.isEmpty()) {
                return;
            }

            try {

                new Thread() {
                    public void run() {
                        ((Activity) context).runOnUiThread(

                                new Runnable() {
                                    public void run() {
                                        // Navigation runs only while the drawer is shown, and
                                        // closes it first.
                                        if (drawer.isShown()) {
                                            drawer.close();
                                            // The id -1 maps to index pageCount, the end-page slot
                                            // after the last page.
                                            if (pageId.equals("-1")) {
                                                reader.switchPage(pageCount);
                                            } else {
                                                reader.jumpToBook(pageId);
                                            }
                                        }
                                    }
                                });

                    }
                }.start();
            } catch (Exception ex) {
                Log.v(TAG, ex.getMessage());
            }

        }

    }

    /**
     * Keeps the order of config.getContentItems(), so list positions match content item indices in
     * onItemClick.
     */
    private List<String> getPageTitles(ReaderConfig config) {

        List<String> data = new ArrayList<String>();
        List<ContentItem> contentItems = config.getContentItems();
        for (int i = 0; i < contentItems.size(); i++) {
            data.add(contentItems.get(i).getTitle());
        }

        return data;
    }

    // Thumbnail shown for the end page
    private void addThumbnail(View view, LinearLayout layout,
            ReaderConfig config) {
        com.bridefen.android.reader.view.ImageView thumbnail = new com.bridefen.android.reader.view.ImageView(
                context);
        switch (com.bridefen.android.reader.mainfile.ReaderConfig.orientation) {
        case 0:
            thumbnail.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.landscape));
            break;
        case 1:
            thumbnail.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.read_end));
            break;
        default:
            thumbnail.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.landscape));
            break;
        }

        thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbnail.setOnClickListener(new PageClickListener());

        // Fixed pixel sizes: 224x168 in landscape with a 15px top margin, otherwise 150x200 on
        // phones and 168x224 on pads.
        if (landscape) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(224,
                    168);
            lp.topMargin = 15;
            thumbnail.setLayoutParams(lp);
        } else {
            if (com.bridefen.android.reader.mainfile.ReaderConfig.isPhone) {
                thumbnail.setLayoutParams(new Gallery.LayoutParams(150, 200));
            } else {
                thumbnail.setLayoutParams(new Gallery.LayoutParams(168, 224));
            }
        }

        layout.addView(thumbnail);

        ((ViewGroup) view).addView(layout);
        // The column is wider than the image it holds: 250 in landscape, 150 on phones and 210 on
        // pads, always filling the gallery's height.
        if (landscape) {
            view.setLayoutParams(new Gallery.LayoutParams(250,
                    Gallery.LayoutParams.MATCH_PARENT));
        } else {
            if (com.bridefen.android.reader.mainfile.ReaderConfig.isPhone) {
                view.setLayoutParams(new Gallery.LayoutParams(150,
                        Gallery.LayoutParams.MATCH_PARENT));
            } else {
                view.setLayoutParams(new Gallery.LayoutParams(210,
                        Gallery.LayoutParams.MATCH_PARENT));
            }
        }
    }
}
