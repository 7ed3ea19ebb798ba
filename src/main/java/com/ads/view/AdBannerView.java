/*
 * Builds a banner ad view that asks a bidding server for one creative, downloads and scales its
 * image, shows it with optional close, ad and source labels, and hides itself on close, failure or
 * timeout. Each constructor starts a thread that fetches the device IP and stores it with a
 * timestamp in preferences. initViews measures the display, calls requestAd and builds the
 * children; the request and download results come back as handler messages 2 (show), 3 (close) and
 * 4 (fail). adInfo, timeout, ip, scaledHeight and the three display flags are static, so every
 * instance shares them.
 */
package com.ads.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.sdk.model.AdInfo;
import com.ads.sdk.model.AdRequestFactory;
import com.ads.sdk.listener.AdBannerListener;
import com.ads.sdk.util.AdRequestUtil;
import com.ads.sdk.util.BitmapUtil;
import com.ads.sdk.util.EventTracker;
import com.ads.sdk.util.EventTracker.HttpCallback;
import com.ads.sdk.util.LogUtil2;
import com.ads.sdk.util.NetworkUtil;
import com.ads.sdk.util.PreferenceStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBannerView extends RelativeLayout {
	/**
	 * 当前Activity容器
	 */
	private Activity activity;
	/**
	 * Shared by every instance: each constructor replaces it with an empty AdInfo, and
	 * setAdInformation and requestAd replace it with the filled copy.
	 */
	private static AdInfo adInfo;

	/**
	 * 拉取广告超时时长
	 */
	private static int timeout = 10000;
	/**
	 * 是否显示关闭按钮(true显示,false不显示) 默认显示
	 */
	private static boolean showCountDown = true;
	/**
	 * 是否显示广告来源(true显示,false不显示) 默认显示
	 */
	private static boolean showCreativeSource = true;
	/**
	 * 是否显示广告标示(true显示,false不显示) 默认显示
	 */
	private static boolean showAdSource = true;
	/**
	 * 广告位ID
	 */
	private String slotId;
	/**
	 * 广告大小宽
	 */
	private int width;
	/**
	 * 广告大小高
	 */
	private int height;
	// 原始的ip
	private static String ip = "";
	/**
	 * 请求参数的appId
	 */
	private String appId;

	// 广告创意地址
	private String creativeUrl = "https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=446129991,1753863499&fm=23&gp=0.jpg";
	// 点击广告时调转的地址
	public String clickUrl;

	// 广告图片的地址
	public URL imageUrl;
	/**
	 * Null until initViews runs; handler case 2 sets the downloaded bitmap as its background.
	 */
	private ImageView imageView;
	/**
	 * 创意来源
	 */
	protected String creativeSource;
	/**
	 * Taken from the response's showUrl and reported once each time handler case 2 shows the
	 * banner.
	 */
	private String impressionUrl;

	public String adTag;

	/** 布局的位置 8底部,7顶部 **/
	private int viewGravity = 8;

	/**
	 * Written after the download and read by handler case 2 to build the drawable.
	 */
	private Bitmap bitmap;
	/**
	 * 缩放后图片的高度
	 */
	private static int scaledHeight;

	/**
	 * 手机的屏幕的宽高
	 */
	private int screenWidth;
	/**
	 * Both come from the default display in initViews; screenWidth becomes the shown width, and
	 * screenHeight sizes the close button margins.
	 */
	private int screenHeight;
	/**
	 * May be null; every callback on it is guarded.
	 */
	private AdBannerListener adBannerListener;
	// 请求参数对象
	private JSONObject bidRequest;
	/**
	 * Started in handler case 2; case 3 cancels it only if one exists.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * 关闭Textview
	 */
	private TextView closeButton;
	/**
	 * 创意来源Textview
	 */
	private TextView sourceLabel;

	public void setAdBannerListener(AdBannerListener adBannerListener) {
		this.adBannerListener = adBannerListener;
	}

	/**
	 * 把广告信息传入AdBannerView
	 *
	 * @param adInfo
	 */
	public void setAdInformation(AdInfo adInfo) {
		// Uses the current slotId, appId and size, so it must follow construction; requestAd fills
		// adInfo again before building the request.
		AdBannerView.adInfo = AdRequestUtil.fillAdInfo(adInfo, activity, slotId, appId, width, height);
	}

	public void setAdip(String ip) {
		// Null or empty input is ignored, keeping the previous value; the constructor thread
		// assigns ip unconditionally when it finishes, so it can overwrite a value set here.
		if (ip != null && !ip.equals("")) {
			LogUtil2.debug("Banner设置ip===" + ip);
			AdBannerView.ip = ip;
		}
	}

	/**
	 * 初始化一些View
	 */
	@SuppressLint("NewApi")
	public void initViews() {
		// Hides the banner first, through the same path as a close: any timer is cancelled and
		// onAdClose is called, so the view stays GONE until an image arrives.
		handler.sendEmptyMessage(3);

		Display display = activity.getWindowManager().getDefaultDisplay();
		// Pixel size of the whole display, read before requestAd so later messages can use it.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		LogUtil2.info("width", "" + screenWidth);

		// Only starts the request; its result reaches the view through handler messages, which use
		// the children built below.
		requestAd();

		// The requested size applies until handler case 2 replaces it; viewGravity 8 pins it to
		// the bottom, 7 to the top, and any other value adds no vertical rule.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		if (viewGravity == 8) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		} else if (viewGravity == 7) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		setLayoutParams(layoutParams);

		imageView = new ImageView(activity);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is told first; clickUrl stays null until a successful response, so
				// earlier clicks only notify.
				if (null != adBannerListener) {
					adBannerListener.onAdClick();
				}
				if (null != clickUrl) {
					LogUtil2.info("--clickUrl--", clickUrl);
					Uri uri = Uri.parse(clickUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
			}
		});
		// Added first so the labels added after it are drawn above the image.
		addView(imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		/*
		 * 添加关闭按钮
		 */
		closeButton = new TextView(activity);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Margins scale with screen height, e.g. 1920 px gives a top margin of 54 and a right
		// margin of 35.
		closeParams.setMargins(0, screenHeight / 35, screenHeight / 54, 0);
		closeButton.setLayoutParams(closeParams);
		closeButton.setBackgroundColor(0x55777777);
		closeButton.setText("关闭");
		closeButton.setTextSize(15);
		closeButton.setTextColor(Color.parseColor("#FFFFFF"));
		closeButton.setSingleLine(true);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routes through handler case 3, which cancels the countdown, calls onAdClose and
				// hides the banner.
				handler.sendEmptyMessage(3);
			}
		});

		// The button is always created, so onTick can update its text even when it is not added.
		if (showCountDown) {
			addView(closeButton);
		}

		/*
		 * 添加"广告"TextView
		 */
		TextView adLabel = new TextView(activity);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		adLabel.setLayoutParams(adParams);
		adLabel.setBackgroundColor(0x8C8C8C8C);
		adLabel.setTextSize(8);
		adLabel.setTextColor(Color.parseColor("#FFFFFF"));
		adLabel.setText("广告");
		adLabel.setSingleLine(true);
		// The show flags are read only here, so their setters must run before initViews.
		if (showAdSource) {
			addView(adLabel);
		}
		/*
		 * 添加创意来源TextView
		 */
		sourceLabel = new TextView(activity);
		RelativeLayout.LayoutParams sourceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		sourceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Shares the top-right corner with the close button, which is offset by its margins.
		sourceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sourceLabel.setLayoutParams(sourceParams);
		sourceLabel.setBackgroundColor(0x8C8C8C8C);
		sourceLabel.setTextSize(8);
		// Default text, replaced in handler case 2 when the response supplies a creative source.
		sourceLabel.setText("星联提供的广告");
		sourceLabel.setTextColor(Color.parseColor("#FFFFFF"));
		sourceLabel.setSingleLine(true);
		if (showCreativeSource) {
			addView(sourceLabel);
		}

	}

	/**
	 *
	 * @param context
	 * @param appId
	 *            AppID
	 * @param adId
	 *            广告ID
	 * @param width
	 *            广告宽度
	 * @param height
	 *            广告高度
	 */
	public AdBannerView(Activity context, String appId, String adId, int width, int height) {
		// Leaves the static timeout unchanged, so it keeps 10000 or whatever the other constructor
		// last set.
		super(context);

		activity = context;
		this.appId = appId;
		this.slotId = adId;
		this.width = width;
		this.height = height;
		adInfo = new AdInfo();
		/*
		 * 开启线程获取IP
		 */
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread; only a non-empty IP is stored, together with the time it
				// was stored.
				ip = NetworkUtil.fetchIp();
				if (!"".equals(ip)) {
					PreferenceStore.put(context, "AdViewIP", ip);
					long currentTimeMillis = System.currentTimeMillis();
					LogUtil2.debug("储存ip时间" + currentTimeMillis);
					PreferenceStore.put(context, "AdViewLastIpTime", currentTimeMillis);
				}
			}
		}).start();
	}

	/**
	 * 
	 * @param context
	 * @param appId
	 *            AppID
	 * @param adId
	 *            广告ID
	 * @param timeOut
	 *            广告没加载出来之前的关闭超时时间
	 * @param width
	 *            广告宽度
	 * @param height
	 *            广告高度
	 */
	public AdBannerView(Activity context, String appId, String adId, int timeOut, int width, int height) {
		super(context);

		// Static, so this changes the close countdown for all banners, not just this one.
		timeout = timeOut;
		activity = context;
		this.appId = appId;
		this.slotId = adId;
		this.width = width;
		this.height = height;
		/*
		 * 开启线程获取IP
		 */
		new Thread(new Runnable() {

			@Override
			public void run() {
				ip = NetworkUtil.fetchIp();
				if (!"".equals(ip)) {
					PreferenceStore.put(context, "AdViewIP", ip);
					long currentTimeMillis = System.currentTimeMillis();
					LogUtil2.debug("储存ip时间" + currentTimeMillis);
					PreferenceStore.put(context, "AdViewLastIpTime", currentTimeMillis);
				}
			}
		}).start();

		adInfo = new AdInfo();
	}

	/**
	 * 发送post请求，传入广告信息
	 */
	@SuppressWarnings("deprecation")
	private void requestAd() {

		// 补全广告信息
		adInfo = AdRequestUtil.fillAdInfo(adInfo, activity, slotId, appId, width, height);

		// 创意类型
		JSONArray creativeType = new JSONArray().put(0);
		// 广告规格类型
		JSONArray adSlotType = new JSONArray().put(1001001);

		// 数据对象
		bidRequest = AdRequestFactory.createBidRequest(adInfo, activity);
		// 数据对象的附加广告信息
		try {
			// A JSONException here is only printed, and the request is then sent without
			// bidAdSlotInfo.
			JSONObject bidAdSlotInfo = new JSONObject();
			bidAdSlotInfo.put("slotId", slotId);
			bidAdSlotInfo.put("adSlotType", adSlotType);
			bidAdSlotInfo.put("creativeType", creativeType);
			bidAdSlotInfo.put("width", width);
			bidAdSlotInfo.put("height", height);

			bidRequest.put("bidAdSlotInfo", bidAdSlotInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 判断网络是否可用
		if (NetworkUtil.isNetworkAvailable(activity)) {
			/* 网络顺畅 */

			LogUtil2.info("BannerlAdView", "准备post");
			// Posted only when the network is available; otherwise message 4 reports the failure
			// at once.
			EventTracker.post("http://ssp.adserver.example:9988/ssp-manager/bidding/ssp/process", bidRequest.toString(),
					new HttpCallback() {

						@Override
						public void onSuccess(String response) {

							try {
								LogUtil2.info("BannerlAdView", "-" + response);
								LogUtil2.info("POST返回字符串", "----" + response);
								// getString throws for any missing key, so a response lacking one
								// of the four fields ends in the catch and message 4.
								JSONObject jsonObject = new JSONObject(response);
								creativeUrl = jsonObject.getString("creativeUrl");
								clickUrl = jsonObject.getString("targetUrl");
								creativeSource = jsonObject.getString("creativeSource");
								impressionUrl = jsonObject.getString("showUrl");
								LogUtil2.info("imgurl", creativeUrl);
								LogUtil2.info("clickUrl", clickUrl);
								LogUtil2.info("creativeSource", creativeSource);
								LogUtil2.info("showUrl", impressionUrl);
								if (creativeUrl == null) {
									LogUtil2.error("imgurl", "imgurl==null");
								} else {
									imageUrl = new URL(creativeUrl);
									LogUtil2.debug("准备请求imgurl");
									// 创建URL对象，并将其转化成HttpURLConnection对象
									HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
									// Only HTTP 200 is accepted; any other code sends message 4.
									int code = conn.getResponseCode();
									if (code == 200) {
										LogUtil2.debug("imgurl==200");
										InputStream inputStream = conn.getInputStream();
										bitmap = BitmapFactory.decodeStream(inputStream);
										// Scales to the screen width held in adInfo and sets
										// scaledHeight before message 2 reads it; a null decode
										// result throws here and becomes message 4.
										bitmap = scaleBitmap(bitmap, adInfo.getDeviceInfo().getScreenWidth());
										inputStream.close();
										// Sent only after bitmap and scaledHeight are both set.
										handler.sendEmptyMessage(2);
										LogUtil2.info("--banner-bitmap--", "成功获取bitmap");
									} else {
										LogUtil2.debug("responseCode==" + code);
										handler.sendEmptyMessage(4);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4);
							}
						}

						@Override
						public void onFailure(Exception e) {
							// Only the listener is told; visibility is left as it was.
							LogUtil2.error("POST错误");
							if (null != adBannerListener) {
								adBannerListener.onAdFailed();
							}
						}
					}
			);
		} else {
			/* 网络不顺畅 */
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * 缩放图片至目标宽度，高度按比例缩放
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int target) {
		// Height follows the aspect ratio with integer division, e.g. a 640x100 image at target
		// 1080 gives 100*1080/640 = 168, so scaleX 1.6875 and scaleY 1.68.
		int bitMapWidth = bitmap.getWidth();
		int bitMapHeight = bitmap.getHeight();
		scaledHeight = (bitMapHeight * target) / bitMapWidth;

		Matrix matrix = new Matrix();
		float scaleX = (float) target / bitMapWidth;
		float scaleY = (float) scaledHeight / bitMapHeight;
		matrix.postScale(scaleX, scaleY);

		return Bitmap.createBitmap(bitmap, 0, 0, bitMapWidth, bitMapHeight, matrix, true);
	}

	public void setViewGravity(int places) {
		// Read only in initViews, so it must be set before that call.
		viewGravity = places;
	}

	/**
	 * Created with the no-argument constructor, so messages sent from worker threads are handled
	 * on the thread that built the view.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2: {// 显示图片
				// the shown size replaces the requested one; the gravity rule stays
				getLayoutParams().width = screenWidth;
				getLayoutParams().height = scaledHeight;
				requestLayout();
				bannerView.setVisibility(View.VISIBLE);
				// Each show starts a new countdown of timeout ms ticking once a second.
				countDownTimer = new CloseCountDown(timeout, 1000).start();

				Drawable sd = new BitmapDrawable(getResources(), bitmap);
				imageView.setBackground(sd);
				// A JSON null read with getString arrives as the text null, so that is treated
				// like a missing source.
				if (null != creativeSource && !"null".equals(creativeSource)) {
					sourceLabel.setText(creativeSource);
					LogUtil2.info("重新设置广告信息");
				}

				EventTracker.report(impressionUrl, null);

				if (null != adBannerListener) {
					adBannerListener.onAdShow();
				}
				break;
			}
				case 3: {// 关闭banner条
							// Reached from initViews, the close button and ImageLoadTask on a
							// non-200 image.
							if (null != countDownTimer) {
								countDownTimer.cancel();// banner关闭倒计时
							}
							if (null != adBannerListener) {
								adBannerListener.onAdClose();
							}
							bannerView.setVisibility(View.GONE);
							break;
						}
				case 4 : {// 没有联网
					// Reached when the network is unavailable, the image returns a non-200 code,
					// or parsing or downloading throws.
					if (null != adBannerListener) {
						adBannerListener.onAdFailed();
					}
					bannerView.setVisibility(View.GONE);
					break;
				}
			}
		}
	};

	/**
	 * 显示倒计时
	 *
	 * @param bool
	 *            (是否显示倒计时)
	 */
	public void setShowCountDownTimer(boolean bool) {
		// Static, so it affects every banner whose initViews runs afterwards.
		showCountDown = bool;
	}

	/**
	 * 设置是否显示创意来源(true显示,false不显示) 默认显示
	 *
	 * @param bool
	 */
	public void setShowCreativeSource(boolean bool) {
		showCreativeSource = bool;
	}

	/**
	 * 设置是否显示广告标识"广告"(true显示,false不显示) 默认显示
	 *
	 * @param bool
	 */
	public void setShowAdSource(boolean bool) {
		showAdSource = bool;
	}

	/*
	 * 关闭AdViewBanner的倒计时
	 */
	class CloseCountDown extends CountDownTimer {

		/**
		 * @param millisInFuture
		 * @param countDownInterval
		 */
		public CloseCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Hides the banner without calling onAdClose, unlike handler case 3.
			bannerView.setVisibility(View.GONE);
		}

		@Override
		public void onTick(long l) {
			if (null != closeButton) {
				// Integer division truncates, e.g. 4300 ms left shows 4.
				closeButton.setText("关闭(" + l / 1000 + ")");
			}
		}
	}

	/**
	 * Lets the handler and inner classes reach the view; the handler dereferences it only while
	 * handling a message, after construction has finished.
	 */
	AdBannerView bannerView = this;

	/**
	 * Downloads creativeUrl, resizes it with BitmapUtil to the screen size and sends message 2 on
	 * HTTP 200 or 3 otherwise; exceptions are only printed and send no message, and scaledHeight
	 * is not updated here.
	 */
	class ImageLoadTask extends Thread { // 重新开启子线程
		public void run() {
			try {

				if (creativeUrl == null) {
					LogUtil2.error("imgurl", "imgurl==null");
				} else {
					// 创建URL对象，并将其转化成HttpURLConnection对象
					HttpURLConnection conn = (HttpURLConnection) new URL(
							creativeUrl).openConnection();
					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream inputStream = conn.getInputStream();
						bitmap = BitmapFactory
								.decodeStream(inputStream);
						LogUtil2.info("重设图片尺寸");
						bitmap = BitmapUtil.resize(bitmap, screenWidth,
								screenHeight);
						LogUtil2.info("--bitmap--", "成功获取bitmap");
						handler.sendEmptyMessage(2);
					} else {
						LogUtil2.error("获取图片失败", "获取图片失败，返回码:" + code);
						handler.sendEmptyMessage(3);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
