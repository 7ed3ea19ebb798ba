/*
 * A LinearLayout that shows one ad slot, whose ID comes from its tag. Setting the tag builds the
 * slot's cache directory and schedules a fetch through AdLayoutManager, and the AdRequestTask then
 * calls back onRequestSuccess or onRequestFail. On success, a LayoutRefresher posted to the UI
 * thread reads the serialized AdScreen file and rebuilds the child carousel. After each success
 * with a readable screen, the next fetch is scheduled after the screen's cycle. Detaching shuts
 * down the executor; attaching again creates a new executor and reloads.
 */
package com.bridefen.android.advertise.wigdet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bridefen.android.advertise.AdConfig;
import com.bridefen.android.advertise.AdLayoutManager;
import com.bridefen.android.advertise.AdLoadListener;
import com.bridefen.android.advertise.AdRequestTask;
import com.bridefen.android.models.AdAction;
import com.bridefen.android.models.AdScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * <p>
 * 广告布局组件
 * <br>
 * <p>本组件可直接添加到Layout Xml中进行使用。</p>
 * <p>通过设置android:tag指定本布局应加载的广告位ID。</p>
 * <p>每个布局仅加载和展现一个广告位广告</p>
 * <p>
 * <code>
 * &lt;AdLayout
 * 	android:id="@+id/top_ad"
 *	android:layout_width="fill_parent"
 *	android:layout_height="@dimen/adLayoutheight"
 *	android:gravity="center_vertical"
 *	android:tag="广告位ID" &gt;
 *
 * &lt;/AdLayout&gt;
 * </code>
 * </p>
 */
public class AdLayout extends LinearLayout implements AdLoadListener {
	
	private String pageId;
	private static final int DEFAULT_STATE = 1;
    protected static final String TAG = "AdLayout";
    /** 
	 * 广告数据存储缓存目录
	 */
	private String adDirectory = null;
	/**
	 * Never set in this class, so loadAd takes the request path; when true, a valid cached screen
	 * is shown at once before it is refreshed.
	 */
	private boolean useCache = false;
    public AdScreen adScreen;
    private String adId;
    private WeakReference<AdRequestTask> requestRef;
    private AdLoadListener adListener;
    /**
     * One worker thread per layout; AdLayoutManager schedules on it and onDetachedFromWindow shuts
     * it down.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    AdLayoutManager layoutManager = new AdLayoutManager(scheduler);
    
    /**
     * Create an Ad Layout with context.
     */
    public AdLayout(Context context, AttributeSet attrs) {
    	super(context, attrs);
        // When the layout is inflated from XML, android:tag carries the ad ID; createAdPath runs
        // before loadAd because getAdScreen reads from adDirectory.
        if (getTag() != null) {
        	adId = getTag().toString();
        	adDirectory = AdConfig.createAdPath(context, adId);
        	Log.d(TAG, "init ad ID:" + adId);
        	loadAd(context);
        }
    }

   /**
    * Creae an Ad Layout with context only.
    */
    public AdLayout(Context context) {
        this(context, null);
    }
    
    /**
     * Set the tag with AD ID.
     */
    @Override
    public void setTag(Object tag) {
    	super.setTag(tag);
    	// The tag must be non-null; an empty string keeps the old directory and schedules nothing.
    	adId = tag.toString();
		if(!TextUtils.isEmpty(adId)){
			adDirectory = AdConfig.createAdPath(getContext(), adId);
			Log.d(TAG, "setTag ID:" + adId);
			loadAd(getContext());
		}
    }
    
    /**
     * Load AD content.
     */
    private void loadAd(Context context){    	
		adScreen = getAdScreen();
    	if(useCache){
    		if(adScreen != null){
    			// The cached screen is shown at once and then refreshed by a zero-delay request.
    			post(new LayoutRefresher());
        		layoutManager.scheduleAdRequest(context, adId, 0, this, this);
    		}else{
    			requestAd(context);
    		}
    	}else{
    		requestAd(context);
    	}
    }
    
    private void requestAd(Context context){
    	if(!TextUtils.isEmpty(adId))
    		layoutManager.scheduleAdRequest(context, adId, 0, this, this);
    }

    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Only a scheduler shut down by onDetachedFromWindow is replaced, and the manager is
    	// rebuilt with it because it holds the old executor; on first attachment the executor made
    	// at construction is kept.
    	if(scheduler.isShutdown()){
    		scheduler = Executors.newScheduledThreadPool(1);
    		layoutManager = new AdLayoutManager(scheduler);
    		loadAd(getContext());
    	}
    }

    @Override
    protected void onDetachedFromWindow() {
    	// shutdownNow interrupts a running task and drops queued ones; clearing the weak task
    	// reference lets a later loadAd pass shouldRequest.
    	scheduler.shutdownNow();
    	if(requestRef != null)
    		requestRef.clear();
    	super.onDetachedFromWindow();
    }
    
    @SuppressWarnings("deprecation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		View child;
		// Each child is measured with this layout's own specs, so a child may take the full
		// available size.
		for(int i=0;i<count;i++){
			child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child;
		int count = getChildCount();
		for(int i =0;i<count;i++){
			child = getChildAt(i);
			if(child.getVisibility()!=View.GONE){
				// Each visible child is placed at the top-left corner at its measured size, so
				// children overlap instead of stacking as in a LinearLayout.
				child.layout(0,0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	public class LayoutRefresher implements Runnable{

		@Override
		public void run() {
			// This runs on the UI thread via post; the old carousel is removed without a layout
			// request, and the addView below triggers one.
			removeAllViewsInLayout();
            View contentView = getScreenView();
            if (contentView != null) {
                addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            invalidate();
		}
		
	}
	
    /**
     * 从文件中获取ADScreen
     */
    public AdScreen getAdScreen() {
    	AdScreen adScreen = null;
		// The cache file is named by the ad ID inside the ad's own directory, e.g. .../AD/7/7.
		String fileName = adDirectory+adId;
		File file = new File(fileName);
		if(file == null || !file.exists()) {
			Log.d(TAG, "ad files not exists ...");
			return null;
		}
		ObjectInputStream is = null;
		Log.d(TAG, "ad files exists ...");
		try {
			is = new ObjectInputStream(new FileInputStream(adDirectory+adId));
			adScreen = (AdScreen) is.readObject();
			long expire = adScreen.getExpireTime();
			
			Log.d(TAG, "ad expires time : "+expire+"-"+System.currentTimeMillis());
			// An expire time of zero or less counts as expired, as does one already passed; both
			// return null, just as a missing file does.
			if(expire > 0 && System.currentTimeMillis() < expire){
				return adScreen;
			}else{
				return null;
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally{
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Reached only after a read or cast failure; the finally block closes the stream in every
		// case.
		return null;
	}
    
    public View getScreenView() {    	
    	// Reloads from disk on each call and overwrites the field, so the view is built from the
    	// latest cached file.
    	adScreen = getAdScreen();
    	if(adScreen == null)
    		return null;
		long expire = adScreen.getExpireTime();
		if(expire - System.currentTimeMillis()<=0){
			return null;
		}
		List<AdAction> adContentList = adScreen.getList();
    	if(adContentList != null && adContentList.size() > 0){
			List<AdView> adViewList = new ArrayList<AdView>();
			for(AdAction action : adContentList){
				Log.d(TAG, "getScreenView action type: "+action.getLaunchType());
				final AdView adView = new AdView(getContext(), action, adId);
    			adView.setPageId(pageId);
				adView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				// A click handler is attached only when the AdView built children and has a
				// non-empty redirect URL.
				if(adView.getChildCount()>0 && adView.getRedirectUrl() != null && !adView.getRedirectUrl().equals("")){
					adView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (adView.getRedirectUrl() != null && !adView.getRedirectUrl().equals("")) {
							    Intent resultIntent = new Intent();
							    resultIntent.setAction(Intent.ACTION_VIEW);
							    String redirectStr = URLDecoder.decode(adView.getRedirectUrl());
							    StringBuilder redirectStrBuilder = new StringBuilder();
							    redirectStrBuilder.append("http://www.redirect.example/url.jsp?url=");
							    if(!redirectStr.contains("http") && !redirectStr.contains("https"))
							    	redirectStrBuilder.append("http://");
							    redirectStrBuilder.append(redirectStr);
							    Uri data = Uri.parse(redirectStrBuilder.toString());
							    resultIntent.setData(data);
							    getContext().startActivity(resultIntent);
							}
						}
					});
				}
				adViewList.add(adView);
			}
			
			AdapterView view = null;
			if(adViewList != null && adViewList.size()>0){
				AdAdapter adapter = new AdAdapter(getContext());
				adapter.setItems(adViewList);
				// An unknown play code leaves view null, so no carousel is shown.
				switch (adScreen.getPlay()) {
				case AdConfig.LAYOUT_TYPE_LEFT_AUTO:
				case AdConfig.LAYOUT_TYPE_LEFT_SCROLL:
					LeftAutoAdView leftAutoView = new LeftAutoAdView(getContext());
					view = leftAutoView;
					leftAutoView.setIntervalTime(adScreen.getInterval());
					leftAutoView.setAdapter(adapter);
					
					// Modes 1 and 3 share LeftAutoAdView, and only mode 3 turns scrolling on.
					if(adScreen.getPlay() == AdConfig.LAYOUT_TYPE_LEFT_SCROLL){
						leftAutoView.setScroll(true);
					}else if(adScreen.getPlay() == AdConfig.LAYOUT_TYPE_LEFT_AUTO){
						leftAutoView.setScroll(false);
					}

	    			final List<AdView> leftAdViews = adViewList;
					leftAutoView.setTimeListener(new LeftAutoAdView.LeftAutoTimeListener() {
						
						@Override
						public void onPageChange(int oldIndex,int newIndex) {
							// A page change ends the show timing of the outgoing ad and starts it
							// for the incoming one; a negative new index ends the timing without
							// starting any.
							leftAdViews.get(oldIndex).markShowEnd();
							if(newIndex>=0)
								leftAdViews.get(newIndex).markShowStart();
						}
					});
					break;
				case AdConfig.LAYOUT_TYPE_THUMBNAIL:
					ThumbnailAutoView thumbnailView = new ThumbnailAutoView(getContext());
					view = thumbnailView;
					thumbnailView.setIntervalTime(adScreen.getInterval());
					thumbnailView.setAdScreen(adScreen);
					thumbnailView.setScreenId(adId);
					thumbnailView.setAdapter(adapter);
					break;
				case AdConfig.LAYOUT_TYPE_TOP_AUTO:
					TopAutoAdView topAutoView = new TopAutoAdView(getContext());
					view = topAutoView;
					topAutoView.setIntervalTime(adScreen.getInterval());
					topAutoView.setAdapter(adapter);

	    			final List<AdView> topAdViews = adViewList;
					topAutoView.setTimeListener(new TopAutoAdView.OnPageChangeListener() {
						
						@Override
						public void onPageChanged(int oldIndex, int newIndex) {
							topAdViews.get(oldIndex).markShowEnd();
							if(newIndex>=0)
								topAdViews.get(newIndex).markShowStart();
						}
					});
					break;
				}
			}else{
				return null;
			}
			return view;
    	}
    	return null;
    }
    
    /**
     * The argument is not used; the result is null when no task was set, the reference was
     * cleared, or the task was collected.
     */
    public AdRequestTask getAdRequest(AdLayout layout) {
    	return requestRef != null ? requestRef.get() : null;
    }

    public void setAdRequest(AdRequestTask task) {
    	requestRef = new WeakReference<AdRequestTask>(task);
    }
	
	@Override
	public void onRequestSuccess() {
		Log.d(TAG, "onRequestSuccess:" + adId);
		// The outer listener gets onRequestSuccess only if the refreshed file holds at least one
		// action; otherwise it gets onRequestNull.
		adScreen = getAdScreen();
		if(adScreen != null && adScreen.getList()!=null && adScreen.getList().size()>0){
			if(adListener != null) adListener.onRequestSuccess();
		}else{
			if(adListener != null) adListener.onRequestNull();
		}
		// The reference is cleared before rescheduling so shouldRequest accepts the next task for
		// the same ID.
		if(requestRef != null)
			requestRef.clear();
		// getCycle() is used as the delay in ms, so the slot keeps refreshing while attached; an
		// unreadable or expired file ends the cycle.
		if(adScreen != null && !scheduler.isShutdown())
			layoutManager.scheduleAdRequest(getContext(), adId, adScreen.getCycle(), this, this);
	}

	@Override
	public void onRequestFail() {
		// A failure does not reschedule; a new fetch starts only through setTag or through loadAd
		// on reattach.
		if(requestRef != null)
			requestRef.clear();
		Log.d(TAG, "onRequestFail:" + adId);
		if(adListener != null) adListener.onRequestFail();
	}

	@Override
	public void onRequestNull() {
		if(adListener != null) adListener.onRequestNull();
		Log.d(TAG, "onRequestFilseNull: is null");
	}

    public String getPageId() {
		return pageId;
	}

	/**
     * 设置页面标识
     */
    public void setPageId(String pageId){
    	this.pageId=pageId;
    }
    
    public void setAdListener(AdLoadListener adListener) {
		this.adListener = adListener;
	}
    
}
