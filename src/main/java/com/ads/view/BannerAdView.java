/*
 * Shows a banner ad inside this layout. buildLayout measures the screen, sends a bid request
 * through prepareRequest, and builds the image, close button and labels in a container pinned to
 * the top or bottom edge. The bid reply sets the image, click and source fields, and
 * ImageLoadThread then downloads and scales the image off the main thread. Every outcome reaches
 * the Handler as a message code, which shows or hides the view, notifies the AdBannerListener and
 * starts the auto-hide countdown. Set the listener, gravity and show flags before buildLayout,
 * because the layout reads them only once.
 */
package com.ads.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.sdk.data.AdInfo;
import com.ads.sdk.data.AdRequestFactory;
import com.ads.sdk.listener.AdBannerListener;
import com.ads.sdk.util.AdRequestUtil;
import com.ads.sdk.util.EventTracker;
import com.ads.sdk.util.EventTracker.HttpCallback;
import com.ads.sdk.util.LogUtil2;
import com.ads.sdk.util.NetworkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdView extends RelativeLayout {
	/**
	 * Static, so every BannerAdView shares one AdInfo. Each constructor replaces it, and
	 * prepareRequest fills it with this view's slot, app id and size.
	 */
	private static AdInfo adInfo;
	private Activity activity;
	private CountDownTimer countDownTimer;
	private RelativeLayout adContainer;
	private ImageView adImage;
	private String adTypeName;
	/**
	 * Default image URL, replaced by the creative of the bid reply before ImageLoadThread downloads
	 * it.
	 */
	private String imageUrl = "https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=446129991,1753863499&fm=23&gp=0.jpg";
	private String extraText;
	public String clickUrl;
	public URL targetUrl;
	public String appId2;
	protected String adDescription;
	private Bitmap adBitmap;
	private int screenWidth;
	private int screenHeight;
	private JSONObject requestJson;
	/**
	 * Static, so the six-argument constructor overwrites it for every instance built afterwards.
	 * Each loaded image starts a CloseCountDownTimer of this length.
	 */
	private static int countDownMillis = 10000;
	// 8 places the banner at the bottom, 7 at the top
	private int gravity = 8;
	private AdBannerListener bannerListener;
	private BannerAdView rootView;
	private TextView providerLabel;
	private TextView closeButton;
	/**
	 * The three show flags are static, so a setter on one view changes them for all views.
	 * buildLayout reads them only while it adds the views.
	 */
	private static boolean showCountDownView = true;
	private static boolean showCreativeSource = true;
	private static boolean showAdSource = true;
	private String appId;
	private String slotId;
	private int width, height;
	// 2: image loaded, 3: closed, 4: failed
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				rootView.setVisibility(VISIBLE);
				BitmapDrawable bd = new BitmapDrawable(getResources(), adBitmap);
				adImage.setBackgroundDrawable(bd);

				// For a JSON null, getString yields the text "null", so both checks keep the
				// default provider text in that case.
				if (null != adDescription && !"null".equals(adDescription)) {
					providerLabel.setText(adDescription);
					LogUtil2.logInfo("重新设置广告信息");
				}
				if (bannerListener != null) {
					bannerListener.onAdShow();
				}
				// Started only once the image is shown, and a close through code 3 cancels it.
				// When it runs out, it hides only adContainer and tells the listener nothing.
				countDownTimer = new CloseCountDownTimer(countDownMillis, 200);
				countDownTimer.start();
				break;
			case 3:
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				if (bannerListener != null) {
					bannerListener.onAdClose();
				}
				rootView.setVisibility(GONE);
				break;
			case 4:
				if (bannerListener != null) {
					bannerListener.onAdFailed();
				}
				rootView.setVisibility(GONE);
				break;
			}
		}
	};

	/**
	 * Only stores its arguments; nothing is requested or laid out until buildLayout.
	 */
	public BannerAdView(Activity activity, String appId, String slotId,
			int width, int height) {
		super(activity);

		this.activity = activity;
		this.appId = appId;
		this.slotId = slotId;
		this.width = width;
		this.height = height;
		rootView = this;
		adInfo = new AdInfo();
	}

	/**
	 * Same as the five-argument form, but it also sets the shared countdown length. For example,
	 * 5000 makes every later banner hide 5 s after its image shows.
	 */
	public BannerAdView(Activity activity, String appId, String slotId,
			int countDownMills, int width, int height) {
		super(activity);
		countDownMillis = countDownMills;
		this.activity = activity;
		this.appId = appId;
		this.slotId = slotId;
		this.width = width;
		this.height = height;
		rootView = this;
		adInfo = new AdInfo();
	}

	public void setAdBannerListener(AdBannerListener listener) {
		this.bannerListener = listener;
	}

	/**
	 * Replaces the shared AdInfo with the result of AdRequestUtil.fillAdInfo for this view's slot,
	 * app id and size. prepareRequest fills it again during buildLayout.
	 */
	public void setAdInformation(AdInfo info) {
		this.adInfo = AdRequestUtil.fillAdInfo(info, activity, slotId, appId, width,
				height);
	}

	/**
	 * Reads gravity and the show flags at this point, so setters called later do not change the
	 * views built here.
	 */
	public void buildLayout() {
		// Queued first, so the view is hidden and onAdClose is delivered before any later code 2
		// or 4 from this load is handled.
		handler.sendEmptyMessage(3);
		WindowManager wm = activity.getWindowManager();
		Display disp = wm.getDefaultDisplay();
		screenWidth = disp.getWidth();
		screenHeight = disp.getHeight();
		LogUtil2.logInfo("width", "" + screenWidth);
		// Runs before the views exist. Its results arrive only as handler messages, which are
		// handled after this method returns.
		prepareRequest();
		adContainer = new RelativeLayout(activity);
		android.widget.RelativeLayout.LayoutParams containerParams = new android.widget.RelativeLayout.LayoutParams(
				width, height);
		// Values other than 8 and 7 add no rule, so the container sits at the layout's top-left.
		if (8 == gravity) {
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else if (7 == gravity) {
			containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		addView(adContainer, containerParams);
		adImage = new ImageView(activity);

		adImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener hears every click, even before a click URL has arrived. The browser
				// intent fires only once the bid reply has set clickUrl.
				if (bannerListener != null) {
					bannerListener.onAdClick();
				}
				if (clickUrl != null) {
					LogUtil2.logInfo("--clickUrl--", clickUrl);
					Uri uri = Uri.parse(clickUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
				}
			}
		});
		android.widget.RelativeLayout.LayoutParams imageParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		adContainer.addView(adImage, imageParams);

		closeButton = new TextView(activity);
		android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The margins scale with screen height. For example, 1920 px gives a 54 px top margin and
		// a 35 px right margin. The provider label shares the top-right corner with no margins.
		layoutParams.setMargins(0, screenHeight / 35, screenHeight / 54, 0);
		closeButton.setLayoutParams(layoutParams);
		closeButton.setBackgroundColor(0x55777777);
		closeButton.setTextSize(15);
		closeButton.setTextColor(Color.parseColor("#FFFFFF"));
		closeButton.setSingleLine(true);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the same path as any close: it cancels the countdown, notifies the
				// listener and hides the whole banner.
				handler.sendEmptyMessage(3);
			}
		});
		if (showCountDownView) {
			adContainer.addView(closeButton);
		}

		TextView adLabel = new TextView(activity);
		android.widget.RelativeLayout.LayoutParams adLabelParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adLabelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		adLabel.setLayoutParams(adLabelParams);
		adLabel.setBackgroundColor(0x8c8c8c8c);
		adLabel.setTextSize(8);
		adLabel.setTextColor(Color.parseColor("#FFFFFF"));
		adLabel.setText("广告");
		adLabel.setSingleLine(true);

		if (showAdSource) {
			adContainer.addView(adLabel);
		}

		providerLabel = new TextView(activity);
		android.widget.RelativeLayout.LayoutParams providerParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		providerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		providerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		providerLabel.setLayoutParams(providerParams);
		providerLabel.setBackgroundColor(0x8c8c8c8c);
		providerLabel.setTextSize(8);
		providerLabel.setText("星联提供的广告");
		providerLabel.setTextColor(Color.parseColor("#FFFFFF"));
		providerLabel.setSingleLine(true);

		if (showCreativeSource) {
			adContainer.addView(providerLabel);
		}

	}

	/**
	 * Runs off the main thread. It downloads imageUrl, scales the image to screen width and hands
	 * it over with code 2. A non-200 reply sends code 3, and any exception sends code 4.
	 */
	class ImageLoadThread extends Thread {
		@Override
		public void run() {
			try {
				if (imageUrl == null) {
					LogUtil2.logError("imgurl", "imgurl==null");
				} else {
					URL url = new URL(imageUrl);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					int responesCode = con.getResponseCode();
					if (responesCode == HttpURLConnection.HTTP_OK) {
						InputStream is = con.getInputStream();
						// decodeStream returns null for undecodable data, and scaleBitmap then
						// throws; the catch reports that as a failure.
						adBitmap = BitmapFactory.decodeStream(is);
						adBitmap = scaleBitmap(adBitmap, screenWidth);
						LogUtil2.logInfo("--bitmap--", "成功获取bitmap");
						handler.sendEmptyMessage(2);
					} else {
						LogUtil2.logError("获取图片失败", "获取图片失败，返回码:"
								+ responesCode);
						handler.sendEmptyMessage(3);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4);
			}
		}
	}

	private void prepareRequest() {
		adInfo = AdRequestUtil.fillAdInfo(adInfo, activity, slotId, appId, width,
				height);
		JSONArray creativeTyepArray = new JSONArray().put(0);
		JSONArray adSlotTypeArray = new JSONArray().put(1001001);
		requestJson = AdRequestFactory.buildRequest(adInfo, activity);
		// A JSONException here is only logged, so the request can go out without bidAdSlotInfo.
		try {
			JSONObject json = new JSONObject();
			json.put("slotId", slotId);
			json.put("adSlotType", adSlotTypeArray);
			json.put("creativeType", creativeTyepArray);
			json.put("width", width);
			json.put("height", height);
			requestJson.put("bidAdSlotInfo", json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Failure is reported at once through code 4, while buildLayout goes on to add the views
		// anyway. Otherwise the bid request is sent, and its reply names the image to load.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			handler.sendEmptyMessage(4);
		} else {
			EventTracker.post("http://ssp.adserver.example:9988/ssp-manager/bidding/ssp/process", requestJson.toString(),
					new HttpCallback() {
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject reply = new JSONObject(response);
								// getString throws when any of the three keys is missing. That
								// lands in the catch and reports code 4 instead of loading an
								// image.
								imageUrl = reply.getString("creativeUrl");
								clickUrl = reply.getString("targetUrl");
								adDescription = reply.getString("creativeSource");
								// Started only after the fields above are set, so the thread sees
								// the image URL from this reply.
								new ImageLoadThread().start();
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(4);
							}
						}

						@Override
						public void onFailure(Exception e) {
							handler.sendEmptyMessage(4);
						}
					});
		}
	}

	/**
	 * Scales to newWidth and keeps the aspect ratio using integer math. For example, a 600x200
	 * image at newWidth 1080 gets height 1080*200/600 = 360, a factor of 1.8 on both axes. A zero
	 * source width throws ArithmeticException.
	 */
	public static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		int newHeight = newWidth * height / width;
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				true);
	}

	/**
	 * Takes effect only at the next buildLayout: 8 pins the banner to the bottom, 7 to the top.
	 */
	public void setViewGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * Ticks on the thread that started it, every 200 ms.
	 */
	class CloseCountDownTimer extends CountDownTimer {

		public CloseCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			adContainer.setVisibility(GONE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (closeButton != null) {
				// Shows whole seconds left, rounded down; for example, 9800 ms shows 9.
				closeButton.setText("关闭(" + (millisUntilFinished / (1000)) + ")");
			}
		}
	}

	/**
	 * Writes the shared static flag, so it changes every banner laid out afterwards.
	 */
	public void setShowCreativeSource(boolean showCreativeSource) {
		this.showCreativeSource = showCreativeSource;
	}

	public void setShowAdSource(boolean showAdSource) {
		this.showAdSource = showAdSource;
	}

	public void setShowCountDownTimer(boolean showCountDownTimer) {
		this.showCountDownView = showCountDownTimer;
	}
}
