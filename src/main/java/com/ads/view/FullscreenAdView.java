/*
 * Shows a full-screen splash ad over an activity, using an ad cached on an earlier launch and
 * prefetching the next one. loadAd reads the current slot number from PreferenceStore and, if that
 * slot's bitmap and stored URLs are all present, shows them. It then calls requestAd, which saves
 * the POST response under the following slot (1, 2, 3, then back to 1), and ImageDownloadThread
 * saves the fetched image there too. Visibility changes and the loaded, dismissed and failed
 * callbacks go through messageHandler, so they run in send order after loadAd returns. Several
 * fields are static and shared by every instance.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.sdk.model.AdInfo;
import com.ads.sdk.model.AdRequestFactory;
import com.ads.sdk.listener.FullscreenAdListener;
import com.ads.sdk.util.AdRequestUtil;
import com.ads.sdk.util.CacheFileUtil;
import com.ads.sdk.util.EventTracker;
import com.ads.sdk.util.LogUtil;
import com.ads.sdk.util.NetworkUtil;
import com.ads.sdk.util.PreferenceStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏广告
 */
public class FullscreenAdView extends RelativeLayout {
    /**
     * Pixel width of the display, read in loadAd; ImageDownloadThread scales downloaded images to
     * it, so requestAd must only run after loadAd has set it.
     */
    private int screenWidth;
    private Activity activity;
    private FullscreenAdView adView;
    /**
     * Static, so the request info is shared by all instances; each constructor replaces it with a
     * new AdInfo.
     */
    private static AdInfo adInfo;
    /**
     * Set from the constructors' background thread and saved to PreferenceStore together with the
     * save time.
     */
    private static String clientIp;
    private FullscreenAdListener fullscreenListener;
    private JSONObject requestJson;
    private String clickUrl;//点击跳转路径
    private String showUrl, imgUrl;//展示路径
    /**
     * Countdown length in milliseconds; static, so the six-argument constructor also changes it
     * for instances created later with the five-argument constructor.
     */
    private static int showDurationMs = 5000;
    /**
     * Read by showAd and isAdShowing; messages 2 and 5 set it true and message 6 clears it.
     */
    private static boolean adShowing = false;//广告是否正在展示
    private static boolean skipEnabled = true;//跳过是否显示跳过
    private static boolean sourceTextEnabled = true;//是否显示广告来源
    private static boolean adLabelEnabled = true;//是否显示广告标签，广告
    private String slotId, appId;//广告位，APPID
    private int adWidth, adHeight;
    private String creativeSource;//广告来源
    /**
     * Slot number read from FullscreenAdViewNum in loadAd: 0 means nothing is cached yet,
     * otherwise 1 to 3. requestAd and ImageDownloadThread unbox it in switch statements, so it
     * must be set before they run.
     */
    private Integer adIndex;
    private Bitmap adBitmap;//广告图片
    private ImageView adImageView;//广告视图
    private TextView skipView;//跳过按钮
    private SkipTimer skipTimer;//倒计时
    //监听器 ,用于返回状态
    public void setAdFullscreenListener(FullscreenAdListener listener) {
        this.fullscreenListener = listener;
    }

    //设置广告请求信息
    public void setAdInformation(AdInfo info) {
        // Runs the given info through AdRequestUtil.fillAdInfo with this view's slot, app id and
        // size; requestAd passes the stored result through fillAdInfo again before each request.
        adInfo = AdRequestUtil.fillAdInfo(info, activity, slotId, appId, adWidth, adHeight);
    }

    /**
     * Keeps the current showDurationMs. The IP thread is not awaited, so loadAd may run before the
     * IP is stored; the IP and the current time in milliseconds are saved only when the IP is
     * non-empty.
     */
    public FullscreenAdView(Activity activity, String appId, String slotId, int adWidth, int adHeight) {
        super(activity);
        this.activity = activity;
        adView = this;
        this.appId = appId;
        this.slotId = slotId;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        //获取IP地址,子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                clientIp = NetworkUtil.getIpAddress();
                if (!"".equals(clientIp)) {
                    //clientIp存入SP
                    PreferenceStore.put(activity, "AdViewIP", clientIp);
                    long times = System.currentTimeMillis();
                    LogUtil.d("储存ip时间" + times);
                    PreferenceStore.put(activity, "AdViewLastIpTime", times);
                }
            }
        }).start();
        adInfo = new AdInfo();
    }

    /**
     * Same as the five-argument constructor, but it first sets the shared countdown length in
     * milliseconds.
     */
    public FullscreenAdView(Activity activity, String appId, String slotId, int showDuration, int adWidth, int adHeight) {
        super(activity);
        this.activity = activity;
        showDurationMs = showDuration;
        adView = this;
        this.appId = appId;
        this.slotId = slotId;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        //获取IP地址,子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                clientIp = NetworkUtil.getIpAddress();
                if (!"".equals(clientIp)) {
                    //clientIp存入SP
                    PreferenceStore.put(activity, "AdViewIP", clientIp);
                    long times = System.currentTimeMillis();
                    LogUtil.d("储存ip时间" + times);
                    PreferenceStore.put(activity, "AdViewLastIpTime", times);
                }
            }
        }).start();
        adInfo = new AdInfo();
    }


    public void loadAd() {
        // Queued first, so the view is hidden and adShowing cleared before the messages 2, 5 or 4
        // sent later in this call are handled.
        messageHandler.sendEmptyMessage(6);

        screenWidth = activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        adImageView = new ImageView(activity);
        // Zero on first launch; after each successful prefetch, ImageDownloadThread advances it to
        // the slot it just filled.
        adIndex = (Integer) PreferenceStore.get(activity, "FullscreenAdViewNum", 0);
        Log.i("FullscreenAdViewNum", adIndex + "");
        // Nothing is cached, so this fetches an ad for next time and reports failure now, which
        // also hides the view.
        if (adIndex == 0) {
            //APP首次开启
            LogUtil.i("首次启动");
            requestAd();//请求广告
            messageHandler.sendEmptyMessage(4);
        } else {
            //直接显示已有广告
            adBitmap = CacheFileUtil.readBitmap(adIndex);//调取文件中的bitmap
            // The cached bitmap and the three stored strings all use the same slot suffix; for
            // example, slot 2 reads FullscreenAdViewClickUrl2.
            clickUrl = (String) PreferenceStore.get(activity, "FullscreenAdViewClickUrl" + adIndex, "");
            showUrl = (String) PreferenceStore.get(activity, "FullscreenAdViewShowUrl" + adIndex, "");
            creativeSource = (String) PreferenceStore.get(activity, "FullscreenAdViewCreativeSource" + adIndex, "");

            Log.i("mClickUrl" + adIndex, clickUrl);
            Log.i("mShowUrl" + adIndex, showUrl);
            Log.i("creativeSource" + adIndex, creativeSource);

            // If the image or any string is missing, this falls back to the first-launch path, so
            // a slot missing any piece is not shown.
            if (adBitmap == null || "".equals(clickUrl) || "".equals(showUrl) || "".equals(creativeSource)) {

                LogUtil.e("获取数据失败");
                requestAd();
                messageHandler.sendEmptyMessage(4);
            } else {
                // Must be true before showAd, which checks it right away; the queued message 6
                // clears it later and message 2 sets it again.
                adShowing = true;
                adImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        LogUtil.i("--clickUrl--", clickUrl);
                        // Without a network the tap does nothing and onAdClicked is not reported.
                        if (NetworkUtil.isNetworkAvailable(activity)) {
                            Uri uri = Uri.parse(clickUrl);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            activity.startActivity(intent);
                            if (fullscreenListener != null) {
                                fullscreenListener.onAdClicked();
                            }
                        }
                    }
                });

                BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), adBitmap);
                adImageView.setBackground(backgroundDrawable);
                // Queues the onAdLoaded callback; it runs after message 6 and before the show
                // message queued by showAd.
                messageHandler.sendEmptyMessage(2);
                addView(adImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                //跳过按钮
                skipView = new TextView(activity);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                //设定位置
                layoutParams.addRule(ALIGN_PARENT_TOP);
                layoutParams.addRule(ALIGN_PARENT_RIGHT);
                //设置RelativeLayout的margin
                layoutParams.topMargin = 60;
                layoutParams.rightMargin = 20;
                skipView.setLayoutParams(layoutParams);
                skipView.setBackgroundColor(0x55777777);
                //设置字体大小
                skipView.setTextSize(15);
                //设置字体颜色
                skipView.setTextColor(Color.parseColor("#FFFFFF"));
                skipView.setSingleLine(true);
                //点击事件,发送消息跳过显示
                skipView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Cancelling stops the countdown, so onFinish does not send a second
                        // dismiss message.
                        if (skipTimer != null) {
                            skipTimer.cancel();
                        }
                        messageHandler.sendEmptyMessage(3);
                    }
                });
                //是否显示跳过
                if (skipEnabled) {
                    // The skip, label and source views are built every time, but each is attached
                    // only when its static flag is true.
                    addView(skipView);
                }
                //广告标签
                TextView adTagView = new TextView(activity);
                LayoutParams layoutParamsAd = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParamsAd.addRule(ALIGN_PARENT_BOTTOM);
                layoutParamsAd.addRule(ALIGN_PARENT_LEFT);
                adTagView.setLayoutParams(layoutParamsAd);
                adTagView.setBackgroundColor(0x8c8c8c8c);
                //设置字体大小
                adTagView.setTextSize(8);
                //设置字体颜色
                adTagView.setTextColor(Color.parseColor("#FFFFFF"));
                adTagView.setText("广告");
                adTagView.setSingleLine(true);
                if (adLabelEnabled) {
                    addView(adTagView);
                }
                //广告来源
                TextView creativeSourceTv = new TextView(activity);
                LayoutParams layoutParamsText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                //设定位置
                layoutParamsText.addRule(ALIGN_PARENT_TOP);
                layoutParamsText.addRule(ALIGN_PARENT_RIGHT);
                creativeSourceTv.setLayoutParams(layoutParamsText);
                creativeSourceTv.setBackgroundColor(0x8c8c8c8c);
                //设置字体大小
                creativeSourceTv.setTextSize(8);
                //设置字体颜色
                creativeSourceTv.setTextColor(Color.parseColor("#FFFFFF"));
                // Anchored top-right with no margins, so it sits above the skip button, which has
                // a 60-pixel top margin.
                creativeSourceTv.setText(creativeSource);
                creativeSourceTv.setSingleLine(true);
                // After this, showAd attaches the view with the cached ad and requestAd prefetches
                // the next ad into the following slot.
                if (sourceTextEnabled) {
                    addView(creativeSourceTv);
                }

                //本地有广告，承载视图直接显示
                showAd();
                //请求新广告供下次展示
                requestAd();
            }
        }
    }


    //请求广告
    private void requestAd() {
        // Relies on adIndex and screenWidth having been set by loadAd, its only caller.
        adInfo = AdRequestUtil.fillAdInfo(adInfo, activity, slotId, appId, adWidth, adHeight);
        JSONArray creativeType = new JSONArray().put(0);
        JSONArray adSlotType = new JSONArray().put(1001004);
        // The slot description is added under bidAdSlotInfo; a JSONException is only printed, and
        // the request is still sent.
        requestJson = AdRequestFactory.buildRequest(adInfo, activity);

        try {
            JSONObject bidAdSlotInfo = new JSONObject();
            bidAdSlotInfo.put("slotId", slotId);
            bidAdSlotInfo.put("adSlotType", adSlotType);
            bidAdSlotInfo.put("creativeType", creativeType);
            bidAdSlotInfo.put("width", adWidth);
            bidAdSlotInfo.put("height", adHeight);
            //存入json
            requestJson.put("bidAdSlotInfo", bidAdSlotInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no connection this reports failure and hides the view; on the first-launch path
        // loadAd also sends message 4 after this returns.
        if (NetworkUtil.isNetworkConnected(activity)) {
            EventTracker.post("http://ssp.adserver.example:9988/ssp-manager/bidding/ssp/process", requestJson.toString(),
                    new EventTracker.HttpCallback() {
                        @Override
                        public void onSuccess(String strResult) {
                            try {
                                // The four fields are read with getString, which throws
                                // JSONException if one is missing; the catch prints it and nothing
                                // is stored or downloaded.
                                if (strResult != null && !strResult.isEmpty()) {
                                    JSONObject jsonObject = new JSONObject(strResult);
                                    //strResult返回数据打印
                                    LogUtil.i("strResult返回值", strResult);
                                    imgUrl = jsonObject.getString("creativeUrl");
                                    String showUrl = jsonObject.getString("showUrl");
                                    String targetUrl = jsonObject.getString("targetUrl");
                                    String sourceName = jsonObject.getString("creativeSource");
                                    // The metadata goes to the slot after the one being shown: 0
                                    // and 3 write slot 1, 1 writes slot 2 and 2 writes slot 3. For
                                    // example, while slot 3 is showing, the next ad is written to
                                    // slot 1; any other value stores nothing.
                                    switch (adIndex) {
                                        case 0:
                                            PreferenceStore.put(activity, "FullscreenAdViewShowUrl1", showUrl);
                                            PreferenceStore.put(activity, "FullscreenAdViewClickUrl1", targetUrl);
                                            PreferenceStore.put(activity, "FullscreenAdViewCreativeSource1", sourceName);
                                            break;
                                        case 1:
                                            PreferenceStore.put(activity, "FullscreenAdViewShowUrl2", showUrl);
                                            PreferenceStore.put(activity, "FullscreenAdViewClickUrl2", targetUrl);
                                            PreferenceStore.put(activity, "FullscreenAdViewCreativeSource2", sourceName);
                                            break;
                                        case 2:
                                            PreferenceStore.put(activity, "FullscreenAdViewShowUrl3", showUrl);
                                            PreferenceStore.put(activity, "FullscreenAdViewClickUrl3", targetUrl);
                                            PreferenceStore.put(activity, "FullscreenAdViewCreativeSource3", sourceName);
                                            break;
                                        case 3:
                                            PreferenceStore.put(activity, "FullscreenAdViewShowUrl1", showUrl);
                                            PreferenceStore.put(activity, "FullscreenAdViewClickUrl1", targetUrl);
                                            PreferenceStore.put(activity, "FullscreenAdViewCreativeSource1", sourceName);
                                            break;
                                    }

                                    LogUtil.i("SPUtils", "SPUtils储存成功");
                                    LogUtil.i("--showUrl--" + String.valueOf(adIndex), showUrl);
                                    LogUtil.i("--clickUrl--" + String.valueOf(adIndex), targetUrl);
                                    LogUtil.i("--imgurl--" + String.valueOf(adIndex), imgUrl);

                                    // The slot pointer advances only after the image is saved, so
                                    // if the download fails, the next launch still reads the
                                    // current, unchanged slot.
                                    new ImageDownloadThread().start();//下载图片
                                } else {
                                    // An empty body counts as failure and hides the view, even
                                    // while it is showing the cached ad.
                                    messageHandler.sendEmptyMessage(4);
                                    LogUtil.i("-----strResult为空-----'" + strResult + "'");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Exception e) {
                            // A failed POST is only logged; no listener callback is sent.
                            LogUtil.e("POST错误");
                        }
                    });
        } else {
            messageHandler.sendEmptyMessage(4);
        }
    }

    /**
     * 按目标宽度等比缩放bitmap图片
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        // The integer height keeps the aspect ratio: a 720x1280 image scaled to 1080 wide gives
        // 1080*1280/720 = 1920, a factor of 1.5 on both axes. A zero width would divide by zero.
        int height = origin.getHeight();
        int width = origin.getWidth();
        //按比例缩放
        int newHeight = newWidth * height / width;
        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, (float) newHeight / height);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    /**
     * Returns the static flag, so it reflects whichever instance changed it last.
     */
    public boolean isAdShowing() {
        return adShowing;
    }


    //显示视图
    public void showAd() {
        // Attaches only when loadAd found a complete cached ad; the view covers the activity's
        // content but stays hidden until message 5 is handled.
        if (adShowing) {
            activity.addContentView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The impression URL is reported as soon as the view is attached, before message 5
            // checks the network.
            messageHandler.sendEmptyMessage(5);
            //上报展示路径
            EventTracker.trackUrl(showUrl, null);
        }
    }

    /**
     * 广告倒计时
     */
    class SkipTimer extends CountDownTimer {

        public SkipTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs when the full showDurationMs has passed without the skip button cancelling the
         * timer.
         */
        @Override
        public void onFinish() {
            messageHandler.sendEmptyMessage(3);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //每隔0.2秒更新时间
            if (skipView != null) {
                // Whole seconds, rounded down: with 4800 ms left the button shows 4.
                skipView.setText("跳过(" + millisUntilFinished / 1000 + ")");
            }
        }
    }

    //下载服务器返回的图片
    class ImageDownloadThread extends Thread {
        @Override
        public void run() {
            try {
                // imgUrl is set only by requestAd's success handler, just before this thread
                // starts.
                if (imgUrl == null) {
                    LogUtil.e("imgurl", "imgurl==null");
                } else {
                    URL url = new URL(imgUrl);
                    //获取链接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only HTTP 200 is accepted; any other code is logged and the slot pointer
                    // stays unchanged.
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        InputStream inputStream = conn.getInputStream();
                        // If the stream cannot be decoded, decodeStream returns null and
                        // scaleBitmap then throws; the catch leaves the slot pointer unchanged.
                        adBitmap = BitmapFactory.decodeStream(inputStream);
                        adBitmap = scaleBitmap(adBitmap, screenWidth);
                        LogUtil.i("--bitmap--", "成功获取bitmap");
                        // Uses the same slot mapping as requestAd: the image is saved to the slot
                        // that just received the strings, then FullscreenAdViewNum points to that
                        // slot, so slots 1, 2 and 3 repeat in turn.
                        switch (adIndex) {
                            case 0: {
                                CacheFileUtil.saveBitmap(adBitmap, 1);
                                PreferenceStore.put(activity, "FullscreenAdViewNum", 1);
                                break;
                            }
                            case 1: {
                                CacheFileUtil.saveBitmap(adBitmap, 2);
                                PreferenceStore.put(activity, "FullscreenAdViewNum", 2);
                                break;
                            }
                            case 2: {
                                CacheFileUtil.saveBitmap(adBitmap, 3);
                                PreferenceStore.put(activity, "FullscreenAdViewNum", 3);
                                break;
                            }
                            case 3: {
                                CacheFileUtil.saveBitmap(adBitmap, 1);
                                PreferenceStore.put(activity, "FullscreenAdViewNum", 1);
                                break;
                            }

                        }
                        LogUtil.i("本地化图片", "图片储存成功");
                    } else {
                        LogUtil.e("获取图片失败", "获取图片失败，返回码:" + responseCode);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * view; messages are handled there in send order.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Message 2: the cached ad is in place.
                case 2:
                    adShowing = true;
                    //广告可见
                    if (fullscreenListener != null) {
                        fullscreenListener.onAdLoaded();
                    }
                    break;
                // Message 3 comes from the skip button or from the finished countdown.
                case 3:
                    //跳过广告
                    if (fullscreenListener != null) {
                        fullscreenListener.onAdDismissed();
                    }
                    adView.setVisibility(GONE);
                    break;
                // Message 4: no usable cached ad, an empty response or no connection.
                case 4:
                    //广告关闭
                    if (fullscreenListener != null) {
                        fullscreenListener.onAdFailed();
                    }
                    adView.setVisibility(GONE);
                    break;

                case 5:
                    //网络正常
                    if (NetworkUtil.isNetworkAvailable(activity)) {
                        adShowing = true;
                        LogUtil.i("显示开屏广告");
                        adView.setVisibility(VISIBLE);
                        // Ticks every 200 ms so the skip label updates promptly.
                        skipTimer = new SkipTimer(showDurationMs, 200);
                        skipTimer.start();
                    }

                    break;

                // Message 6 is sent first by loadAd.
                case 6:
                    //隐藏承载视图
                    adShowing = false;
                    adView.setVisibility(GONE);
                    break;
            }
        }
    };

}
