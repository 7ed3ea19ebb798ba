/*
 * Builds an ad request and shows a locally stored video as a full-screen interstitial in a
 * no-title dialog, with an image-less click layer that opens clickUrl plus close, pause,
 * source-label and ad-tag overlays. The constructor stores ids and sizes in static fields, starts
 * a background public-IP lookup saved to preferences, and calls preloadVideo unless one is marked
 * running. preloadVideo builds a JSON request with a bidAdSlotInfo block, deletes cache files by
 * stage when the network is up, and sets videoPath. show3 opens FullScreenVideoDialog, which sizes
 * itself from the video's first frame and runs a countdown, and then preloads again.
 */
package com.ads.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ads.sdk.request.AdInfo;
import com.ads.sdk.request.AdRequestFactory;
import com.ads.sdk.listener.AdListener;
import com.ads.sdk.widget.AdTextView;
import com.ads.sdk.util.AdRequestUtil;
import com.ads.sdk.util.CacheFileUtil;
import com.ads.sdk.util.LogUtil2;
import com.ads.sdk.util.NetworkUtil;
import com.ads.sdk.util.PreferenceStore;

import java.io.File;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	  插屏广告
 */
public class InterstitialVideoAdView
{

	/**
	 * Inner dialog that keeps its own activity field, so its views and the click Intent use the
	 * activity passed to show3, while the listener, clickUrl, adLabel and display flags come from
	 * the outer object.
	 */
	public class FullScreenVideoDialog extends Dialog

	{

		private String title;
		private String subtitle;
		private String hint;
		private Activity activity;
		/**
		 * Assigned in onCreate and read later by the pause button and the countdown callbacks.
		 */
		private VideoView videoView;

		// 初始化

		public FullScreenVideoDialog(Activity activity)

		{
			super(activity);
			this.activity = activity;
			// It must be requested before setContentView runs in onCreate, so it sits in the
			// constructor.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		}

		protected void onCreate(Bundle savedInstanceState)
		{
			RelativeLayout rootLayout = new RelativeLayout(activity);
			setContentView(rootLayout);
			// Outside touches do not dismiss, so the close button is the route out that reports
			// onAdClosed.
			setCanceledOnTouchOutside(false);

			videoView = new VideoView(activity);
			rootLayout.addView(videoView,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
			 // Every overlay and the countdown depend on a non-empty path; with an empty one only
			 // an empty VideoView is shown.
			 if (!"".equals(videoPath)) {
		            Uri uri = Uri.parse(videoPath);
		            videoView.setVideoURI(uri);
		
					// 播放
					videoView.start();
					videoView.getDuration();
		
					// Full-size ImageView with no image, added after the VideoView and before the
					// buttons and labels, so it catches taps on the video area while the views
					// added later sit above it and keep their own taps.
					final ImageView imageView=new ImageView(activity);
					RelativeLayout.LayoutParams overlayParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
					// setAlpha(int) takes 0 to 255, so 100 gives about 39% opacity.
					imageView.setAlpha(100);
					imageView.setLayoutParams(overlayParams);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtil2.log("点击");
							
							// A null clickUrl makes the tap do nothing; otherwise the URL is
							// opened with ACTION_VIEW and onAdClicked is reported after
							// startActivity returns, which throws when no app handles the URI.
							if(clickUrl!=null)
							{
								Uri uri = Uri.parse(clickUrl);
			            		
			            		
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
			            		activity.startActivity(it);
			            		if(listener!=null)
			        			{
			            			listener.onAdClicked();
			        			}
							}
							
					
							
						}
						
					});
					
					rootLayout.addView(imageView); 
					
					//关闭按钮
					TextView closeTV = new AdTextView(activity);
					RelativeLayout.LayoutParams labelLp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					labelLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					labelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					labelLp.leftMargin=10;
					labelLp.topMargin=10;
					closeTV.setLayoutParams(labelLp);
					closeTV.setTextSize(15);
					closeTV.setTextColor(Color.parseColor("#FFFFFF"));
					closeTV.setText("关闭");
					closeTV.setSingleLine(true);
					
					//添加点击行为
					closeTV.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {

							// The listener hears onAdClosed before the dismiss, and only when one
							// was set.
							if(listener!=null)
							{
								
								listener.onAdClosed();
							}
							FullScreenVideoDialog.this.dismiss();
						}
					});
					
					// Only adding the close view depends on the flag; the countdown still updates
					// its text when it is hidden.
					if(showCloseButton)

					rootLayout.addView(closeTV);

					
					//广告标签
					TextView sourceLabel = new TextView(activity);
					sourceLabel.setBackgroundColor(0x8c8c8c8c);
					RelativeLayout.LayoutParams sourceLabelParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					sourceLabelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					sourceLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					sourceLabel.setLayoutParams(sourceLabelParams);
					sourceLabel.setTextSize(8);
					sourceLabel.setText("蓝鲸提供的广告");
					// The built-in text is replaced only by a non-null, non-empty adLabel.
					if(adLabel!=null&&!"".equals(adLabel)){
						sourceLabel.setText(adLabel);
					}
					sourceLabel.setTextColor(Color.parseColor("#FFFFFF"));
					sourceLabel.setSingleLine(true);
					

					if(showAdLabel)
					rootLayout.addView(sourceLabel);
					
					///广告小标签   显示“广告”
					TextView adTagLabel = new TextView(activity);
					adTagLabel.setBackgroundColor(0x8c8c8c8c);
					RelativeLayout.LayoutParams adTagParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					adTagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					adTagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					adTagLabel.setLayoutParams(adTagParams);
					adTagLabel.setTextSize(8);
					adTagLabel.setTextColor(Color.parseColor("#FFFFFF"));
					adTagLabel.setText("广告");
					adTagLabel.setSingleLine(true);

					if(showAdTag)
					rootLayout.addView(adTagLabel);
		
					//右下角暂停按钮
					TextView pauseTV = new TextView(activity);
					RelativeLayout.LayoutParams pauseParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					pauseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					pauseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					pauseParams.rightMargin=10;
					pauseParams.bottomMargin=10;
					pauseTV.setLayoutParams(pauseParams);
					pauseTV.setBackgroundColor(0x8c8c8c8c);
		
					pauseTV.setTextSize(15);
					pauseTV.setText("暂停");
					pauseTV.setTextColor(Color.parseColor("#FFFFFF"));
					pauseTV.setSingleLine(true);
		
					//添加点击行为
					pauseTV.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							LogUtil2.log("点击");
							// Toggles on the current playing state, so one tap pauses and the next
							// resumes.
							if(videoView.isPlaying())
							{
								videoView.pause();
							}else{
								videoView.start();
							}
						}
					});
		
					// Added unconditionally, unlike the three overlays that depend on static
					// flags.
					rootLayout.addView(pauseTV);
		
					
					//得到当前窗体  
					Window window = getWindow();

					
					//得到窗体属性  
					WindowManager.LayoutParams params = window.getAttributes();

					
					
					//获取手机屏幕宽度
					DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
					// Replaces the static screenWidth from the constructor with the real display
					// width before the sizing below.
					screenWidth = displayMetrics.widthPixels;

			       //获取视频第一帧信息填充窗体
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					// The same local file is decoded again to size the window. getFrameAtTime can
					// return null for an unreadable file, and the window then keeps its default size.
					android.graphics.Bitmap bitmap = null;
					try {
						mmr.setDataSource(videoPath);
						bitmap = mmr.getFrameAtTime();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					// An unreadable frame leaves the window at its default attributes.
					if(bitmap!=null){
					LogUtil2.logInfo("视频第一针信息", "宽="+bitmap.getWidth()+"  高="+bitmap.getHeight());
					double bw=bitmap.getWidth();
					double bh=bitmap.getHeight();
					// The window is 80% of the screen width, and its height follows the frame's
					// aspect ratio plus 6%: a 720-pixel screen and a 1280x720 frame give nw=576,
					// sc=2.222, nh=324, so the window is 576 by (int)343.44=343.
					double nw=screenWidth*0.80;
					double sc=bw/nw;
					double nh=bh/sc;

			        params.width =(int) (screenWidth*0.80);   
			        params.height =(int)(nh*1.06);   

			        window.setAttributes(params);
					}
			        
			        // Background countdown that posts each label update to the UI thread; the
			        // do-while runs it at least once, then about once a second until the dialog is
			        // no longer showing or the activity is finishing.
			        new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							
							//倒计时
							do{
								

								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Integer division truncates: 45000 ms duration at
										// position 8200 ms gives 36800/1000=36, shown as 关闭(36).
										int remainingMillis=videoView.getDuration()-videoView.getCurrentPosition();
										int seconds=remainingMillis/1000;
										closeTV.setText("关闭("+seconds+")");
										
									}
								});
								
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									
									e.printStackTrace();
								}
								
							}while(isShowing() && !activity.isFinishing());
						}
					}).start();
					
					
				}
		}

	}

	/**
	 * The Activity given to the constructor; the dialog's own `activity` field shadows it.
	 */
	private Activity activity;

	/**
	 * Rebuilt by each preloadVideo call from requestHelper, then given the bidAdSlotInfo block.
	 */
	private JSONObject adRequest;

	public URL imageUrl;

	/**
	 * Read on every tap of the click layer, so a value set after the dialog is shown is still
	 * used.
	 */
	public String clickUrl;

	private AdListener listener;
	
	private static boolean ready = false;
	
	/**
	 * Built with no Looper argument, so it binds to the Looper of the constructing thread; what
	 * values 2 and 3 report onAdReceived, 4 reports onAdFailed, other values are ignored, and only
	 * 2 logs a missing listener.
	 */
	Handler callbackHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 2:
					if(listener != null)
					{
						listener.onAdReceived();
					}
					else
					{
						LogUtil2.logTagged("--callBack--", "callBack=null");
					}
					break;
				case 3:
					if(listener != null)
					{
						listener.onAdReceived();
					}
					break;
				case 4:
					if(listener != null)
					{
						listener.onAdFailed();
					}
					break;
			}
		}
	};

	/*------ 基本广告信息 ------*/

	private ImageView imageView;
	
	private Bitmap coverBitmap;

	public String adType;
	/**
	 * Sent as the slot width and height in the request; the constructor's width and height go to
	 * screenWidth and slotHeight instead.
	 */
	private int adWidth;
	private int adHeight;
	private Integer retryCount;
	protected String ipAddress;
	protected String adText;
	
	private String adLabel;
	
	private String adSource;

	private static AdInfo requestHelper;
	/**
	 * Static and shared by every instance, so a later constructor call overwrites the ids and
	 * sizes used by earlier instances' requests.
	 */
	private static String slotId = "";
	private static String appId = "";
	private static int slotHeight;
	private static int screenWidth;
	private static final String TAG = "InterstitialVideoAdView";
	//文件缓存策略阶段
	private int cacheStage;
	private int nextStage;
	
	private String videoPath;
	/**
	 * This static guard is true while preloadVideo runs; a preload started meanwhile only logs
	 * "加载广告中".
	 */
	private static boolean loading = false;
	private String adSlot;
	
	/**
	 * Static display flags: a setter on any instance changes them for all, and each dialog reads
	 * them once in onCreate.
	 */
	private static boolean showCloseButton = true;
	private static boolean showAdLabel = true;
	private static boolean showAdTag = true;
	
	public InterstitialVideoAdView(Activity activity, String publisherId,String slotId,int width,int height) {
		this.activity = activity;
		this.slotId = slotId;
		this.appId = publisherId;

		this.screenWidth = width;
		this.slotHeight = height;
		// The IP lookup runs off the calling thread; a non-empty result is saved with its store
		// time in epoch milliseconds under AdViewIP and AdViewLastIpTime.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ipAddress = NetworkUtil.getPublicIp();// 获取公网ip
				if(!"".equals(InterstitialVideoAdView.this.ipAddress))
				{
					PreferenceStore.saveString(activity, "AdViewIP", ipAddress);
					Long ipTime=System.currentTimeMillis();
					LogUtil2.logDebug("储存ip时间"+ipTime);
					PreferenceStore.saveLong(activity, "AdViewLastIpTime",ipTime);
				}
			}
		}).start();
		// 保存请求基础信息
		requestHelper = new AdInfo();
		
		// loading is static, so this guard sees a preload marked running by any instance, not only
		// this one.
		if(loading == false){
			preloadVideo();
		}
	};
	
	public void setListener(AdListener listener){
		this.listener = listener;
	}
	
	public void preloadVideo()
	{
		LogUtil2.log("预加载视频广告");
		// preloadVideo runs synchronously on the calling thread, setting loading at the start and
		// clearing it at the end, so the busy branch is taken only when a preload is underway at
		// the same time.
		if(loading == true)
		{
			LogUtil2.log("加载广告中");
		}
		else
		{
			loading = true;
			// fillAdInfo must run before buildRequest, because its result replaces the static
			// helper that buildRequest reads.
			requestHelper = AdRequestUtil.fillAdInfo(requestHelper, activity,
									this.slotId, this.appId, adWidth, adHeight);
			// Each array holds a single code, sent as the creativeType and adSlotType lists of the
			// slot block.
			JSONArray creativeTypes = new JSONArray().put(0);
			JSONArray adSlotTypes = new JSONArray().put(1001003);
			// 获取请求包
			this.adRequest = AdRequestFactory.buildRequest(requestHelper, activity);
			try
			{
				JSONObject slotJson = new JSONObject();
				slotJson.put("slotId", slotId);
				slotJson.put("adSlotType", adSlotTypes);
				slotJson.put("creativeType", creativeTypes);
				slotJson.put("width", adWidth);
				slotJson.put("height", adHeight);
				// A JSONException here leaves adRequest without the slot block, and the method
				// carries on.
				this.adRequest.put("bidAdSlotInfo", slotJson);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			// Without network the listener hears onAdFailed at once, yet videoPath is still set
			// below, so a later show3 still opens the dialog.
			if(NetworkUtil.isNetworkAvailable(activity))
			{//有网络的时候清理缓存文件
				// With cacheStage 0, every cache file for stages 1 to 3 is deleted; stages 1, 2
				// and 3 delete only the files for 3, 1 and 2 respectively. A null name skips the
				// delete, and File.delete returns false rather than throwing when the file is
				// missing.
				switch(cacheStage)
				{
					case 0:
						nextStage = 1;
						for(int stage = 1; stage < 4; stage ++)
						{
							String fn = CacheFileUtil.getCacheFile(stage);
							if(fn != null)
							{
								File imageFile = new File(fn);
								imageFile.delete();
							}
						}
						break;
					case 1:
						nextStage = 2;
						String fileName1 = CacheFileUtil.getCacheFile(3);
						if(fileName1 != null)
						{
							File imageFile = new File(fileName1);
							imageFile.delete();
						}
						break;
					case 2:
						nextStage = 3;
						String fileName2 = CacheFileUtil.getCacheFile(1);
						if(fileName2 != null)
						{
							File imageFile = new File(fileName2);
							imageFile.delete();
						}
						break;
					case 3:
						nextStage = 1;
						String fileName3 = CacheFileUtil.getCacheFile(2);
						if(fileName3 != null)
						{
							File imageFile = new File(fileName3);
							imageFile.delete();
						}
						break;
				}
			}else{
				if(listener != null)
				{
					listener.onAdFailed();;
				}
			}
			
			// The path is only composed here; the file is first opened by the VideoView and the
			// frame retriever in onCreate.
			String rootDir=Environment.getExternalStorageDirectory()+"";
			
		     videoPath = rootDir+"/"+"etongdata"+"/"+"kekoukele.mp4";
		     // Cleared only after videoPath is set, so a guarded caller finds the busy flag until
		     // the path is in place.
		     loading = false;
		}
	}
	
	
	
	public boolean isReady(){
		return ready;
	}

	public void show3(Activity activity){
		// An empty path reports onAdFailed and skips both the dialog and the follow-up preload.
		if("".equals(videoPath))
		{
			if(listener != null)
			{
				listener.onAdFailed();
			}
		}
		else
		{
				// The next ad is preloaded right after the dialog is shown.
				new FullScreenVideoDialog(activity).show();
				
				preloadVideo();
		}
	}
	
	/**
	 * Changes a static flag, so it affects every instance and takes hold at the next dialog's
	 * onCreate.
	 */
	public void setShowAdLabel(boolean b) {
		showAdLabel  = b;
	}

	public void setShowAdTag(boolean b) {
		showAdTag = b;
		
	}

	public void setShowCloseButton(boolean b){
		showCloseButton = b;
	}

}
