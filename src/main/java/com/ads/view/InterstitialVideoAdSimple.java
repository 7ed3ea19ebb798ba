/*
 * Shows a locally stored video as an interstitial in a no-title dialog, with close, pause,
 * source-label and ad-tag overlays. The constructor stores slot and publisher ids and sizes in
 * static fields, starts a background lookup of the public IP that is saved to preferences, and
 * sets videoPath through preloadVideo. show4 then opens SimpleVideoDialog, whose onCreate builds
 * the layout, sizes the window from the video's first frame and starts a countdown thread. The
 * static flags changed by the three setters are read when onCreate runs, so they must be set
 * before show4, and they apply to every instance.
 */
package com.ads.view;

import android.app.Activity;
import android.app.Dialog;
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
import com.ads.sdk.listener.AdListener;
import com.ads.sdk.widget.AdTextView;
import com.ads.sdk.util.LogUtil2;
import com.ads.sdk.util.NetworkUtil;
import com.ads.sdk.util.PreferenceStore;

import java.net.URL;

import org.json.JSONObject;

/**
 *	  插屏广告
 */
public class InterstitialVideoAdSimple
{
	/**
	 * Inner, non-static dialog, so it reads the outer instance's videoPath, listener and adLabel
	 * as well as the static display flags; all of its content is built in onCreate rather than in
	 * the constructor.
	 */
	public class SimpleVideoDialog extends Dialog

	{
		/**
		 * Set in onCreate and read later by the pause button and the countdown callbacks, which
		 * can only run after onCreate has assigned it.
		 */
		private VideoView videoView;
		// 初始化

		public SimpleVideoDialog(Activity activity)

		{
			super(activity);
			// It has to be requested before setContentView in onCreate.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		}

		protected void onCreate(Bundle savedInstanceState)
		{
			// activity is the outer instance's field, which is the Activity given to its
			// constructor, not the one passed to show4.
			RelativeLayout rootLayout = new RelativeLayout(activity);
			setContentView(rootLayout);
			// Outside touches do not dismiss the dialog, so the close button, which also reports
			// onAdClosed, is the route out that notifies the listener.
			setCanceledOnTouchOutside(false);

			videoView = new VideoView(activity);
			// Added first so that every overlay added afterwards draws on top of the video in the
			// RelativeLayout.
			rootLayout.addView(videoView,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
			 // Everything below depends on a non-empty path; with an empty one the dialog holds
			 // only an empty VideoView with no overlays and no countdown.
			 if (!"".equals(videoPath)) {
		            Uri uri = Uri.parse(videoPath);
		            videoView.setVideoURI(uri);
		
					// 播放
					videoView.start();
					videoView.getDuration();
		
					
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
							// was set with setListener.
							if(listener!=null)
							{
								
								listener.onAdClosed();
							}
							SimpleVideoDialog.this.dismiss();
						}
					});
					
					// The close view is still created and still updated by the countdown when
					// hidden; only adding it to the layout depends on the flag.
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
							// resumes; the label text stays the same either way.
							if(videoView.isPlaying())
							{
								videoView.pause();
							}else{
								videoView.start();
							}
						}
					});
		
					// Added unconditionally, unlike the other three overlays, which each depend on
					// a static flag.
					rootLayout.addView(pauseTV);
		
					
					//得到当前窗体  
					Window window = getWindow();

					
					//得到窗体属性  
					WindowManager.LayoutParams params = window.getAttributes();

					
					
					//获取手机屏幕宽度
					DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
					// Overwrites the static screenWidth set by the constructor with the real
					// display width, so the sizing below uses the display width.
					screenWidth = displayMetrics.widthPixels;

			       //获取视频第一帧信息填充窗体
					MediaMetadataRetriever mmr = new MediaMetadataRetriever();
					// setDataSource throws for a missing file and getFrameAtTime may return null for
					// an unreadable one; the window then keeps its default size.
					android.graphics.Bitmap bitmap = null;
					try {
						mmr.setDataSource(videoPath);
						bitmap = mmr.getFrameAtTime();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					// When the frame cannot be read, the window keeps its default attributes and
					// the video fills whatever size that gives.
					if (bitmap != null) {
					LogUtil2.logInfo("视频第一针信息", "宽="+bitmap.getWidth()+"  高="+bitmap.getHeight());
					double bw=bitmap.getWidth();
					double bh=bitmap.getHeight();
					// The window is 80% of the screen width, and its height keeps the frame's
					// aspect ratio plus 6%: for a 1080-pixel screen and a 1920x1080 frame, nw=864,
					// sc=2.222, nh=486, so the window becomes 864 by (int)515.16=515.
					double nw=screenWidth*0.80;
					double sc=bw/nw;
					double nh=bh/sc;

			        params.width =(int) (screenWidth*0.80);   
			        params.height =(int)(nh*1.06);   

			        window.setAttributes(params);
					}
			        
			        // The countdown runs on its own thread and posts each label update to the UI
			        // thread, where views must be changed; the do-while makes it run at least
			        // once, then about once a second until the dialog stops showing or the
			        // activity finishes.
			        new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							
							//倒计时
							do{
								

								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Integer division truncates: a 30000 ms duration at
										// position 12500 ms gives 17500/1000=17, so the button
										// reads 关闭(17).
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
	 * The constructor's activity; the dialog builds its views on it and the IP thread uses it to
	 * write preferences.
	 */
	private Activity activity;
	private JSONObject adRequest;
	public URL imageUrl;
	public String clickUrl;
	private AdListener listener;
	/**
	 * Static, so it is shared by every instance; isReady returns it unchanged.
	 */
	private static boolean ready = false;
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
	 * object; what values 2 and 3 both report onAdReceived, 4 reports onAdFailed, any other value
	 * is ignored, and only 2 logs when no listener is set.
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
	private int adWidth;
	private int adHeight;
	private Integer retryCount;
	private int pendingStage;
	protected String ipAddress;
	protected String adText;
	
	private String adLabel;
	
	private String adSource;

	/**
	 * These statics are shared by every instance, so constructing a second one overwrites the ids
	 * and sizes of the first even though the constructor assigns them through this.
	 */
	private static AdInfo requestHelper;
	private static String slotId = "";
	private static String appId = "";
	private static int slotHeight;
	private static int screenWidth;
	private static final String TAG = "InterstitialVideoAdView";
	//文件缓存策略阶段
	private int cacheStage;
	
	private String videoPath;
	private String adSlot;
	
	/**
	 * Static display flags: a setter call on any instance changes them for all, and a dialog reads
	 * them once, when its onCreate runs.
	 */
	private static boolean showCloseButton = true;
	private static boolean showAdLabel = true;
	private static boolean showAdTag = true;
	
	public InterstitialVideoAdSimple(Activity activity, String publisherId,String slotId,int width,int height) {
		this.activity = activity;
		this.slotId = slotId;
		this.appId = publisherId;

		this.screenWidth = width;
		this.slotHeight = height;
		// The public-IP lookup runs off the calling thread; when the result is not the empty
		// string, the address and the store time in epoch milliseconds are saved to preferences
		// under AdViewIP and AdViewLastIpTime.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ipAddress = NetworkUtil.getPublicIp();// 获取公网ip
				if(!"".equals(InterstitialVideoAdSimple.this.ipAddress))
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
		
			// Called here so videoPath is already set when show4 is first called.
			preloadVideo();
		
	};
	
	public void setListener(AdListener listener){
		this.listener = listener;
	}
	
	public void preloadVideo()
	{
			
			// The path is only composed here; the file is first opened by the VideoView and the
			// frame retriever in the dialog's onCreate.
			String rootDir=Environment.getExternalStorageDirectory()+"";
		     videoPath = rootDir+"/"+"etongdata"+"/"+"kekoukele.mp4";
	}
	
	
	
	public boolean isReady(){
		return ready;
	}

	public void show4(Activity activity){
		// An empty path reports onAdFailed instead of showing; otherwise the activity passed here
		// becomes the dialog's window context.
		if("".equals(videoPath))
		{
			if(listener != null)
			{
				listener.onAdFailed();
			}
		}
		else
		{
				new SimpleVideoDialog(activity).show();
		}
	}
	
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
