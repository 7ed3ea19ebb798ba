/*
 * Builds the child view for one ad and records how long that ad is shown. The constructor copies
 * the ad's fields and derives the directory its files live in from the screen id. It then decodes
 * the first resource according to the mime string: a still image with a fade-in, or a GifView;
 * other mime strings add no child. Callers bracket each showing with markShowStart and
 * markShowEnd. The second call sends the elapsed time, and any counted clicks, through the
 * IAdService that the Context supplies when it is an AdServiceProvider.
 */
package com.bridefen.android.advertise.wigdet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridefen.android.ad.IAdService;
import com.bridefen.android.advertise.AdConfig;
import com.bridefen.android.advertise.AdServiceProvider;
import com.bridefen.android.models.AdAction;
import com.bridefen.android.models.AdFile;
import com.bridefen.android.net.AdStatsKeys;
import com.bridefen.android.reader.common.gif.GifView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

public class AdView extends LinearLayout{
	private static final String logTag = "AdView";
	private String key;
	private String mime;
	private String redirectUrl;
	private String adContent;
	private String adSource;
	private String adExtra;
	private String basePath;
	/**
	 * Counts handled clicks since the last report; markShowEnd clears it after it reports a
	 * nonzero count.
	 */
	private int touchTimes;
	private List<AdFile> resources;
	/**
	 * Zero means no showing is open, and markShowEnd does nothing until markShowStart sets it
	 * again.
	 */
	private long startTime;
	private long endTime;
	private long duration;
	private String screenId;
	private String pageId;

	public AdView(Context context,  AdAction ad, String adScreenId) {
		this(context, null, ad, adScreenId);
	}

	public AdView(Context context, AttributeSet attrs, AdAction ad, String adScreenId) {
		this(context, attrs, ad, adScreenId, null);
	}

	/**
	 * screenId has to be set before setAdAction, which derives basePath from it. pageId has to be
	 * set before loadContent, which hands it to the GifView.
	 */
	public AdView(Context context, AttributeSet attrs, AdAction ad, String adScreenId, String page) {
		super(context, attrs);
		screenId = adScreenId;
		setAdAction(ad);
		setPageId(page);
		loadContent();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the first child is checked, since loadContent adds at most one; a GifView there is
		// told to stop when the view leaves the window.
		View view = this.getChildAt(0);
		if(view != null && view instanceof GifView){
			((GifView)view).setRun(false);
		}
		super.onDetachedFromWindow();
	}

	private void reportEvent(String key, long startTime, long time) {
		// When the Context does not provide the service, the event is dropped without any message;
		// a RemoteException is printed and swallowed.
		if(AdServiceProvider.class.isAssignableFrom(getContext().getClass())){
			IAdService helper = ((AdServiceProvider)(getContext())).getAdService();
			try {
				helper.saveAd(AdStatsKeys.AD_EVENT, "2", key, startTime, time, " ", " ");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void reportEventWithCount(String key, long startTime, long time, int clickCount) {
		if(AdServiceProvider.class.isAssignableFrom(getContext().getClass())){
			IAdService helper = ((AdServiceProvider)(getContext())).getAdService();
			try {
				helper.saveAdWithFlag(AdStatsKeys.AD_EVENT, "2", key, startTime, time, clickCount, " ", " ");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the constructor runs loadContent, so calling this later updates the fields and basePath
	 * but leaves the shown child as it was.
	 */
	public void setAdAction(AdAction ad) {
		key = ad.getKey();
		mime = ad.getMime();
		redirectUrl = ad.getRedirectUrl();
		adContent = ad.getLaunchType();
		adSource = ad.getNetwork();
		adExtra = ad.getAnimation();
		resources = ad.getFiles();
		basePath = AdConfig.createAdPath(getContext(), screenId);
	}

	@Override
	public boolean performClick() {
		// A click counts only when super handled it, meaning a click listener ran, and only when
		// the redirect URL is non-empty.
		boolean flag = super.performClick();
		if(flag){
			if(redirectUrl == null || redirectUrl.equals(""))
				return flag;
			touchTimes++;
		}
		return flag;
	}

	private void loadContent() {
		touchTimes = 0;
		// An ad without resources gets no child at all; otherwise only the first resource is used.
		if(resources == null || resources.size() <= 0)
			return;
		if(mime.equals("ad/image")){
			if(isNotEmpty(resources.get(0).getLocalName())){
				// The local name is appended to basePath with no separator added. decodeFile
				// returns null when the file cannot be decoded, which leaves the ImageView blank.
				Bitmap image = BitmapFactory.decodeFile(basePath + resources.get(0).getLocalName());
				addImageView(image);
			}
		}
		else if(mime.equals("ad/video")){
		}
		else if(mime.equals("ad/gif")){
			if(isNotEmpty(resources.get(0).getLocalName())){
				addGifView();
			}
		}
		else if(mime.equals("ad/text")){
		}
	}

	private void addImageView(Bitmap image) {
		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(image);
		// FIT_XY stretches the bitmap to the view's full size without keeping its aspect ratio.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(iv, lp);
		AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(300);
		iv.startAnimation(fadeIn);
	}

	private void addGifView() {
		try {
			// If the file is missing, the exception is printed and no child is added, so the ad
			// stays empty.
			BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(basePath + resources.get(0).getLocalName()));
			GifView gifView = new GifView(getContext(), basePath + resources.get(0).getLocalName(), pageId);
			gifView.setGifImage(inputStream);

			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(gifView, lp);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private boolean isNotEmpty(String str){
		return str != null && !str.equals("");
	}



	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public int getTouchTimes() {
		return touchTimes;
	}

	public void setTouchTimes(int touchTimes) {
		this.touchTimes = touchTimes;
	}

	public void markShowStart() {
		startTime = System.currentTimeMillis();
	}

	public void markShowEnd() {
		// Example: a showing started at 1000 ms and ended at 4500 ms reports a duration of 3500
		// together with that start time.
		if(startTime > 0){
			endTime = System.currentTimeMillis();
			duration = endTime - startTime;
			// The stored key goes through AdConfig.decryptValue before it is logged and reported.
			String adKey = AdConfig.decryptValue(getContext(), key);
			if(touchTimes > 0){
				Log.d(logTag, adKey+"____________"+startTime+"________"+duration+"__________"+touchTimes);
				reportEventWithCount(adKey, startTime, duration, touchTimes);
				startTime = 0l;
				endTime = 0l;
				// Resetting the count here keeps clicks from one showing out of the next report.
				touchTimes = 0;
			}
			else{
				Log.d(logTag, adKey+"____________"+startTime+"________"+duration+"__________");
				reportEvent(adKey, startTime, duration);
				startTime = 0l;
				endTime = 0l;
			}
		}
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
}
