/*
 * Shows a paster video ad as a full overlay. The constructor starts a thread that stores the
 * device IP in preferences. resetAd then hides the view, adds the video, a click-catching cover, a
 * close button and labels, and prepares a bid request. startPlayback plays videoUrl, starts a
 * thread that puts the seconds left on the close button, and shows the view and notifies the
 * PasterVideoListener. State changes go through Handler message codes. playbackGeneration ties
 * each countdown thread to one playback, so a close or a newer playback ends it.
 */
package com.ads.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ads.sdk.data.AdInfo;
import com.ads.sdk.data.AdRequestFactory;
import com.ads.sdk.listener.PasterVideoListener;
import com.ads.sdk.widget.AdTextView;
import com.ads.sdk.util.AdRequestUtil;
import com.ads.sdk.util.EventTracker;
import com.ads.sdk.util.LogUtil2;
import com.ads.sdk.util.NetworkUtil;
import com.ads.sdk.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasterVideoAdView extends RelativeLayout {
	private VideoView videoView;
	private Activity activity;
	private PasterVideoAdView selfView;
	private String videoUrl;
	private static int displayDuration = 5000;
	private static final String logTag = "PasterVidowAdView";
	protected String clickUrl;
	private PasterVideoListener listener;
	private TextView closeButton;
	/**
	 * Static, so isAdShown reports the last show or hide by any PasterVideoAdView.
	 */
	private static boolean adShown = false;
	/**
	 * Static flags read by initViews. A setter affects only views built later, in every instance.
	 */
	private static boolean showCountDownView = true, showCreativeSource = true,
			showAdSource = true;
	private TextView providerLabel;
	private String adSourceName;
	private String extraInfo;
	private String adText;
	private String trackUrl;
	private static String ip;
	private JSONObject requestJson;
	private Bitmap adBitmap;
	private String appId;
	private String slotId;
	private int width, height;
	private static AdInfo adInfo = null;
	private String adId;
	/**
	 * Volatile because the countdown thread reads it while the main thread increments it on close
	 * and on each playback.
	 */
	private volatile int playbackGeneration;
	// 2: ad shown, 3: closed, 4: failed, 5: show view, 6: hide view
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				adShown = true;
				if (listener != null) {
					listener.onAdShow();
				}
				break;
			case 3:
				// Incrementing the generation makes the running countdown thread's loop test fail,
				// so that thread stops updating the close button.
				playbackGeneration++;
				if (listener != null) {
					listener.onAdClose();
				}
				// Close both from video completion and from the close button.
				selfView.setVisibility(GONE);
				break;
			case 4:
				if (listener != null) {
					listener.onAdFailed();
				}
				selfView.setVisibility(GONE);
				break;
			// Without a network the view stays hidden. Code 2, sent right after by startPlayback,
			// still sets adShown and calls onAdShow.
			case 5:
				if (NetworkUtil.isNetworkAvailable(activity)) {
					adShown = true;
					LogUtil2.logInfo(logTag, "显示开屏广告");
					selfView.setVisibility(VISIBLE);
				}
				break;
			case 6:
				adShown = false;
				selfView.setVisibility(GONE);

				break;
			}
		}
	};

	public void setPasterVideoAdViewListener(PasterVideoListener listener) {
		this.listener = listener;
	}

	public void setAdInformation(AdInfo info) {
		this.adInfo = AdRequestUtil.fillAdInfo(info, activity, slotId, appId, width,
				height);
	}

	public PasterVideoAdView(Activity activity, String appId, String slotId,
			int width, int height) {
		super(activity);
		this.activity = activity;
		this.selfView = this;
		this.appId = appId;
		this.slotId = slotId;
		this.width = width;
		this.height = height;

		// The IP lookup runs off the main thread. Only a non-empty result is stored, together with
		// the time it was stored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ip = NetworkUtil.getIpAddress();

				if (!"".equals(ip)) {
					PreferenceStore.put(activity, "AdViewIP", ip);
					long time = System.currentTimeMillis();
					LogUtil2.logDebug("储存ip时间" + time);
					PreferenceStore.put(activity,
							"AdViewLastIpTime", time);
				}
			}
		}).start();

		adInfo = new AdInfo();
		// Runs from the constructor, so the views and videoUrl exist before any startPlayback.
		resetAd();

	}

	/**
	 * Queues code 6 first, so the view is hidden and adShown cleared. Each call then adds another
	 * set of views to this layout.
	 */
	public void resetAd() {
		handler.sendEmptyMessage(6);
		initViews();
		prepareAd();
	}

	private void initViews() {
		videoView = new VideoView(activity);
		// When the video ends naturally, the ad closes through code 3, the same as with the close
		// button.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.sendEmptyMessage(3);
			}
		});

		RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(videoView, videoLayoutParams);
		ImageView coverImageView = new ImageView(activity);
		RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// ImageView.setAlpha(int) takes values from 0 to 255, so the cover is partly transparent.
		// Because it is added after the video, it sits above it and receives the taps.
		coverImageView.setAlpha(100);
		coverImageView.setLayoutParams(coverParams);
		coverImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil2.logInfo("点击");
				// Without a click URL a tap does nothing and the listener is not told. With one,
				// the browser intent fires before onAdClick.
				if (clickUrl != null) {
					Uri uri = Uri.parse(clickUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
					if (listener != null) {
						listener.onAdClick();
					}
				}
			}
		});
		addView(coverImageView);
		closeButton = new AdTextView(activity);
		android.widget.RelativeLayout.LayoutParams closeParams = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeParams.leftMargin = 10;
		closeParams.topMargin = 10;
		closeButton.setLayoutParams(closeParams);
		closeButton.setTextSize(15);
		closeButton.setTextColor(Color.parseColor("#FFFFFF"));
		closeButton.setText("关闭");
		closeButton.setSingleLine(true);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(3);
			}
		});
		if (showCountDownView) {
			addView(closeButton);
		}

		TextView sourceLabel = new TextView(activity);
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sourceLabel.setLayoutParams(params);
		sourceLabel.setBackgroundColor(0x8c8c8c8c);
		sourceLabel.setTextSize(8);
		sourceLabel.setText("星联提供的广告");
		if (adText != null && !"".equals(adText)) {
			sourceLabel.setText(adText);
		}
		sourceLabel.setTextColor(Color.parseColor("#FFFFFF"));
		sourceLabel.setSingleLine(true);
		if (showCreativeSource) {
			addView(sourceLabel);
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
			addView(adLabel);
		}

	}

	/**
	 * Builds the bid request from the shared AdInfo plus a bidAdSlotInfo for this slot, then
	 * points videoUrl at a packaged resource.
	 */
	private void prepareAd() {
		adInfo = AdRequestUtil.fillAdInfo(adInfo, activity, slotId, appId, width,
				height);
		JSONArray creativeTyepArray = new JSONArray().put(0);
		JSONArray adSlotTypeArray = new JSONArray().put(1001004);
		requestJson = AdRequestFactory.buildRequest(adInfo, activity);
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
		// Only reports failure through code 4; videoUrl is still set, so startPlayback can run
		// afterwards.
		if (!NetworkUtil.isNetworkConnected(activity)) {
			handler.sendEmptyMessage(4);
		}
		videoUrl = "android.resource://com.unioncast.etongadsdk/2130837508";
	}

	public boolean isAdShown() {
		return adShown;
	}

	/**
	 * Call after construction, so that videoView and videoUrl exist. Does nothing when videoUrl is
	 * empty.
	 */
	public void startPlayback() {
		if (!"".equals(videoUrl)) {
			Uri url = Uri.parse(videoUrl);
			videoView.setVideoURI(url);
			videoView.start();
			// Shows the remaining playback seconds on the close button once a second
			final int generation = ++playbackGeneration;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop ends when the ad closes, the activity finishes or a later call to
					// startPlayback starts a newer thread.
					while (generation == playbackGeneration && !activity.isFinishing()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Runs on the UI thread through runOnUiThread. For example, a
								// duration of 15000 and a position of 4300 leave 10700 ms, shown
								// as 10.
								int time = videoView.getDuration()
										- videoView.getCurrentPosition();
								time = time / 1000;
								closeButton.setText("关闭" + "(" + time + ")");
							}
						});
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
			// Code 5 shows the view, and code 2 records the show and calls onAdShow. Both are
			// handled after this method returns, in that order.
			handler.sendEmptyMessage(5);
			handler.sendEmptyMessage(2);
			// Posts a tracking event to trackUrl once per playback start.
			EventTracker.track(trackUrl, null);
		}
	}

	/**
	 * Counts down with a skip label and closes through code 3 when it finishes, the same path as
	 * the close button.
	 */
	class SkipCountDownTimer extends CountDownTimer {

		public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			handler.sendEmptyMessage(3);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (closeButton != null) {
				// Whole seconds left, rounded down; for example, 4999 ms shows 4.
				closeButton.setText("跳过("
						+ (millisUntilFinished / (1000)) + ")");
			}
		}

	}

	/**
	 * Writes the shared static flag; only views built by a later initViews see it.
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

	class PlaceholderThread extends Thread {
		@Override
		public void run() {
		}
	}
}
