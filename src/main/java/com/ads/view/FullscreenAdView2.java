/*
 * Shows a full-screen splash ad inside a host Activity: it asks an ad server for a creative,
 * obtains the image from a local cache or by download, overlays it on the Activity's content, and
 * hides it when a countdown ends or the user skips. show() builds the child views and posts the
 * bid request. The HTTP callback and a download thread then hand results to the Handler as message
 * codes 2 to 6, which drive the loaded flag, visibility, the countdown and the listener callbacks.
 * Much of the state is static, so every instance reads and overwrites the same values.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.sdk.listener.FullscreenAdListener;
import com.ads.sdk.model.AdInfo;
import com.ads.sdk.model.AdRequestFactory;
import com.ads.sdk.util.AdRequestUtil;
import com.ads.sdk.util.BitmapCache;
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

/**
 * Lays the ad image and its overlay labels out in a RelativeLayout, and is itself the view added
 * to the Activity's content.
 */
public class FullscreenAdView2 extends RelativeLayout {
    private static final String LOG_TAG = "FullscreenAdViewNew";
    private int width;
    private int height;
    /**
     * Points to this same instance, so anonymous inner classes and the Handler can add, show or
     * hide the view without qualifying this.
     */
    private FullscreenAdView2 fullscreenView;

    private ImageView imageView;
    private TextView skipButton;
    private TextView adTextView;

    private String slotId; // 用于接受传递进来的参数
    private String appId;

    /**
     * Static and written by a background thread in either constructor, so it is shared by all
     * instances.
     */
    private static String clientIp;// 客户端ip地址

    private Activity activity;
    private JSONObject requestJson;

    private String creativeUrl;
    private String showUrl;// 服务端返回来的展示地址
    private String targetUrl;// 服务端返回来的点击地址
    private String creativeSource;// 服务端返回来的广告来源

    private Bitmap adBitmap;
    /**
     * Static. The six-argument constructor overwrites it for every instance, and later timers in
     * any instance use the new value.
     */
    private static int timeoutMillis = 5000;// 开屏广告显示时间，默认5秒
    /**
     * Static and replaced by each constructor. Whatever setAdInformation stores here becomes the
     * input that requestAd fills again before building the request.
     */
    private static AdInfo adInfo;
    private FullscreenAdListener listener;
    /**
     * Static. It is set by messages 2 and 5, cleared by message 6, and read by showAd and
     * isLoaded.
     */
    private static boolean loaded = false;
    private CountDownTimer skipTimer;

    /**
     * These static switches decide in initViews whether each overlay view is added. Nothing shown
     * in this class changes them from their defaults.
     */
    private static boolean showSkipButton = true;
    private static boolean showSourceText = true;
    private static boolean showAdLabel = true;// 是否显示广告标识

    /**
     * Stores the callback that the Handler and the click listener notify. It may stay null, and
     * every call site checks for that first.
     */
    public void setAdFullscreenListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    /**
     * Relies on activity, slotId, appId, width and height that the constructor has already set, so
     * it must be called after construction.
     */
    public void setAdInformation(AdInfo adInfo) {
        FullscreenAdView2.adInfo = AdRequestUtil.fillAdInfo(adInfo, activity, slotId, appId, width, height);
    }

    /**
     * 初始化开屏广告
     */
    public FullscreenAdView2(final Activity activity, String appId, String slotId, int width, int height) {
        // Only records its arguments. No views are built and nothing is requested until show() is
        // called.
        super(activity);
        this.activity = activity;
        this.fullscreenView = this;
        this.appId = appId;
        this.slotId = slotId;
        this.width = width;
        this.height = height;

        // Looks up the device IP off the calling thread, because the lookup may block. It stores
        // the IP and the time it was saved in preferences for later use.
        new Thread(new Runnable() {
            @Override
            public void run() {
                clientIp = NetworkUtil.getIpAddress();
                // The literal comes first, so the comparison cannot throw when clientIp is null.
                if (!"".equals(clientIp)) {
                    // 手机ip存储到本地
                    PreferenceStore.put(activity, "AdViewIP", clientIp);
                    long curTime = System.currentTimeMillis();
                    LogUtil2.log("储存ip时间" + curTime);
                    PreferenceStore.put(activity, "AdViewLastIpTime", curTime);
                }
            }
        }).start();
        // Resets the shared static adInfo, discarding anything a previous instance or an earlier
        // setAdInformation call put there.
        adInfo = new AdInfo();
    }

    /**
     * Does the same as the other constructor, and also takes the countdown length in milliseconds.
     */
    public FullscreenAdView2(final Activity activity, String appId, String slotId, int time, int width, int height) {
        super(activity);
        this.activity = activity;
        // Although written through this, it assigns the static field.
        this.timeoutMillis = time;
        this.fullscreenView = this;
        this.appId = appId;
        this.slotId = slotId;
        this.width = width;
        this.height = height;

        new Thread(new Runnable() {
            @Override
            public void run() {
                clientIp = NetworkUtil.getIpAddress();
                if (!"".equals(clientIp)) {
                    // 手机ip存储到本地
                    PreferenceStore.put(activity, "AdViewIP", clientIp);
                    long curTime = System.currentTimeMillis();
                    LogUtil2.log("储存ip时间" + curTime);
                    PreferenceStore.put(activity, "AdViewLastIpTime", curTime);
                }
            }
        }).start();
        adInfo = new AdInfo();
    }

    public void show() {
        // Queued rather than handled immediately, so message 6 is processed after initViews and
        // requestAd return. It still comes ahead of any later result message, so the view starts
        // hidden with loaded false.
        this.handler.sendEmptyMessage(6);
        // 1.定义好界面的布局以及点击事件
        initViews();
        // 2.把请求参数封装好，以及敦促服务器
        requestAd();// 请求服务端返回保存的广告数据
    }

    /**
     * 定义好界面的布局以及点击事件
     */
    private void initViews() {
        // Clicks open targetUrl in a browser only while a network connection exists. Without one,
        // the tap does nothing and onAdClicked is not called.
        imageView = new ImageView(activity);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击广告后获取广告地址，跳转到浏览器
                LogUtil2.info(LOG_TAG, "--clickUrl--" + targetUrl);
                if (NetworkUtil.isNetworkConnected(activity)) {
                    Uri uri = Uri.parse(targetUrl); // 点击的链接地址
                    Intent intentBrowse = new Intent(Intent.ACTION_VIEW, uri);
                    intentBrowse.addCategory(Intent.CATEGORY_BROWSABLE);
                    activity.startActivity(intentBrowse);

                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            }
        });

        // adBitmap may still be null here on a first show. Message 2 replaces this background once
        // the real image is ready.
        BitmapDrawable bd = new BitmapDrawable(getResources(), adBitmap);
        imageView.setBackground(bd);
        this.addView(imageView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        skipButton = new TextView(activity);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The margins are raw pixel values, not dp, so the offset looks different on screens of
        // different density.
        rlp.topMargin = 60;
        rlp.rightMargin = 20;
        skipButton.setLayoutParams(rlp);

        skipButton.setBackgroundColor(0x55777777);// 透明度+原色
        skipButton.setTextSize(15);
        skipButton.setTextColor(Color.parseColor("#FFFFFF"));
        skipButton.setSingleLine(true);

        // Cancels the countdown first, so its onFinish cannot send a second dismiss message after
        // the one sent here.
        skipButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (skipTimer != null) {
                    skipTimer.cancel();
                }
                handler.sendEmptyMessage(3);
            }
        });
        // The button is created and wired even when hidden. onTick still updates its text, but it
        // is not in the layout.
        if (showSkipButton) {
            this.addView(skipButton);
        }

        // 广告标识 //======================================================
        TextView tv_adLabel = new TextView(activity);
        RelativeLayout.LayoutParams rlpAdLabel = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlpAdLabel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlpAdLabel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tv_adLabel.setLayoutParams(rlpAdLabel);

        tv_adLabel.setBackgroundColor(0x8c8c8c8c);// 透明度+原色
        tv_adLabel.setTextSize(8);
        tv_adLabel.setTextColor(Color.parseColor("#FFFFFF"));
        tv_adLabel.setText("广告");
        tv_adLabel.setSingleLine(true);
        // 是否显示广告标识
        if (showAdLabel) {
            this.addView(tv_adLabel);
        }
        // 广告来源 //======================================================
        TextView tv_adSource = new TextView(activity);
        RelativeLayout.LayoutParams rlpAdSource = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlpAdSource.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlpAdSource.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv_adSource.setLayoutParams(rlpAdSource);
        tv_adSource.setBackgroundColor(0x8c8c8c8c);// 透明度+原色
        tv_adSource.setTextSize(8);
        tv_adSource.setTextColor(Color.parseColor("#FFFFFF"));
        // The source text is read only once, here. Message 2 later replaces only the image, not
        // this label.
        tv_adSource.setText(creativeSource);
        tv_adSource.setSingleLine(true);
        if (showSourceText) {
            this.addView(tv_adSource);
        }
    }

    /**
     * 封装请求参数，以及敦促服务端返回广告数据
     */
    private void requestAd() {
        // Merges the slot, app and size values into the shared adInfo before the common request
        // body is built from it.
        adInfo = AdRequestUtil.fillAdInfo(adInfo, activity, slotId, appId, width, height);
        // Each of these is a one-element JSON array, such as [0], because the request sends the
        // slot fields as lists.
        JSONArray creativeTypes = new JSONArray().put(0);// 创意类型
        JSONArray adSlotTypes = new JSONArray().put(1001004);// 广告形式
        requestJson = AdRequestFactory.buildRequest(adInfo, activity);
        try {
            JSONObject bidslot = new JSONObject();
            bidslot.put("slotId", slotId);
            bidslot.put("adSlotType", adSlotTypes);
            bidslot.put("creativeType", creativeTypes);
            bidslot.put("width", width);
            bidslot.put("height", height);

            // If any put fails, the exception is only printed, and the request still goes out
            // without a complete slot object.
            requestJson.put("bidAdSlotInfo", bidslot);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no network, the ad fails at once through message 4 and no request is made.
        if (NetworkUtil.isNetworkAvailable(activity)) {
            EventTracker.post("http://ssp.adserver.example:9988/ssp-manager/bidding/ssp/process",
                    requestJson.toString(), new HttpCallback() {
                        @Override
                        public void onSuccess(String strResult) {
                            try {
                                // A null or empty body counts as a failure (message 4). An
                                // exception from parsing or a missing key is only printed, so no
                                // message is sent.
                                if (strResult != null && !strResult.isEmpty()) {
                                    JSONObject returnJson = new JSONObject(strResult);
                                    LogUtil2.info(LOG_TAG, "strResult返回值" + strResult);

                                    // getString throws when a key is absent, so all four fields
                                    // must be present before any caching decision is made.
                                    creativeUrl = returnJson.getString("creativeUrl");
                                    showUrl = returnJson.getString("showUrl");// 服务端返回来的展示地址
                                    targetUrl = returnJson.getString("targetUrl");// 服务端返回来的点击地址
                                    creativeSource = returnJson.getString("creativeSource");// 服务端返回来的广告来源

                                    // 首先获取存储在缓存中的图片
                                    String imgStr = (String) PreferenceStore.get(activity, "FullscreenAdViewImgUrl",
                                            "");

                                    // 如果与现在服务端返回的存储在本地的图片不同，则重新把图片存储在本地
                                    if (!"".equals(imgStr) && !imgStr.equals(creativeUrl)) {
                                        // The cached creative URL is compared with the new one.
                                        // For example, cached "A" with new "B" triggers a
                                        // download, while cached "A" with new "A", or nothing
                                        // cached, tries the stored bitmap first.
                                        new FullscreenImageThread().start();
                                    } else {
                                        // When the cache is empty or unreadable and this returns
                                        // null, the code falls back to the same download thread.
                                        adBitmap = BitmapCache.load();
                                        // 首先判断是本地是否存在图片
                                        if (adBitmap == null) {
                                            // 在线程中重新下载图片并存储到本地
                                            new FullscreenImageThread().start();
                                        } else {
                                            // When the Handler runs on the UI thread, message 2 is
                                            // queued ahead of the runnable below, so loaded is
                                            // already true when showAd checks it.
                                            handler.sendEmptyMessage(2);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showAd();
                                                }
                                            });

                                        }
                                    }
                                } else {
                                    // A null or empty body is reported as a failure.
                                    handler.sendEmptyMessage(4);
                                    LogUtil2.info(LOG_TAG, "-----strResult为空-----" + strResult);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogUtil2.error(LOG_TAG, "POST错误");
                            // A failed POST hides the view and calls onAdFailed, the same as
                            // having no network.
                            handler.sendEmptyMessage(4);
                        }
                    });
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * 传入两个参数对图片进行自适应缩放<br>
     * bitmap为需要缩放的图片，<br>
     * newWidth为需要缩放为的宽度
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth) {
        // Keeps the aspect ratio. For example, a 720x1280 image with newWidth 1080 gives newHeight
        // 1080*1280/720 = 1920 and a scale of 1.5 on both axes. A zero width throws
        // ArithmeticException from the integer division.
        int width = bitmap.getWidth();// 得到图片的宽
        int height = bitmap.getHeight();// 得到图片的高
        // 有了宽高比例，对图片进行等比例缩放
        int newHeight = newWidth * height / width;
        // 计算出缩放比
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 矩阵缩放图片资源
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 最后需要的新的bitmap图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // Returns a new Bitmap and leaves the source bitmap as it was.
        return newBitmap;
    }

    /**
     * 用户调用该方法获取图片是否已经下载<br>
     * return true:代表已经下载好了，然后需要在判断该返回值是true时，需要显示开屏广告<br>
     * return false:该图片还没有下载好，需要做其他处理，如无论该开机广告，直接介入应用程序
     */
    public boolean isLoaded() {
        // Reports the shared static flag, so it can reflect another instance's state.
        return loaded;
    }

    /**
     * 展示开屏广告的方法
     */
    public void showAd() {
        // Does nothing unless message 2 or 5 has set loaded. Otherwise it attaches this view over
        // the Activity content at full size, starts the visible phase with message 5, and reports
        // the impression to showUrl.
        if (loaded) {
            // Must run on the UI thread, which is why both callers wrap this in runOnUiThread.
            activity.addContentView(fullscreenView,
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // 显示开屏广告需要忙的工作
            handler.sendEmptyMessage(5);

            // 展示广告数量 进行展示统计接口调用
            EventTracker.report(showUrl, null);
        }
    }

    // 倒计时器
    class SkipCountDownTimer extends CountDownTimer {
        /**
         * The first argument is the total display time. The second is how often the
         * remaining-seconds label is refreshed.
         */
        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 计时器结束的时候调用的方法
         */
        @Override
        public void onFinish() {
            // Running out of time dismisses the ad the same way as pressing skip.
            handler.sendEmptyMessage(3);
        }

        /**
         * 每隔参数2所指定的时间调用一次，更新跳过按钮上的剩余秒数
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (skipButton != null) {
                // Integer division rounds down. For example, 4800 ms left shows 4, and anything
                // under 1000 ms shows 0.
                skipButton.setText("跳过(" + millisUntilFinished / 1000 + ")");
            }
        }
    }

    /**
     * Bound to the thread that constructs the view. Every state change and listener call passes
     * through these message codes, so background threads never touch views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Image ready: marks the ad loaded, notifies the listener, and swaps in the
                // downloaded or cached bitmap.
                case 2:
                    loaded = true;
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    BitmapDrawable bd = new BitmapDrawable(getResources(), adBitmap);
                    imageView.setBackground(bd);
                    break;
                // Dismissal hides the view but leaves it attached to the Activity.
                case 3:
                    if (listener != null) {
                        listener.onAdDismissed();
                    }
                    fullscreenView.setVisibility(GONE);
                    break;
                // Failure also only hides the view, after onAdFailed.
                case 4:
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    fullscreenView.setVisibility(GONE);
                    break;
                // Sent by showAd. Without a connection, the view stays hidden and no countdown
                // starts.
                case 5:
                    if (NetworkUtil.isNetworkConnected(activity)) {
                        loaded = true;
                        LogUtil2.info(LOG_TAG, "显示开屏广告");
                        // The countdown starts only once the view is visible, ticking every 200 ms
                        // for timeoutMillis.
                        fullscreenView.setVisibility(VISIBLE);
                        // 启动计时器
                        skipTimer = new SkipCountDownTimer(timeoutMillis, 200).start();
                    }
                    break;
                // Reset sent at the start of show(), so a reused view begins hidden and unloaded.
                case 6:
                    loaded = false;
                    fullscreenView.setVisibility(GONE);
                    break;
            }
        }
    };

    /**
     * Downloads creativeUrl on its own thread, scales the image to the screen width, caches it,
     * and then takes the same path to display as a cache hit.
     */
    class FullscreenImageThread extends Thread {
        public void run() {
            try {
                // A null URL is only logged. No Handler message is sent.
                if (creativeUrl == null) {
                    LogUtil2.error(LOG_TAG, "imgurl==null");
                } else {
                    // 访问图片的URL地址接口，获取图片
                    HttpURLConnection conn = (HttpURLConnection) new URL(creativeUrl).openConnection();
                    // Only HTTP 200 is treated as success. Any other code is logged and ends the
                    // thread.
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        InputStream is = conn.getInputStream();
                        // 通过下载的流来构建一个bitmap图片
                        adBitmap = BitmapFactory.decodeStream(is);
                        // The screen width in pixels is the scaling target, so the height follows
                        // the image's own aspect ratio.
                        int windowsWidth = activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                        adBitmap = scaleBitmap(adBitmap, windowsWidth);
                        LogUtil2.info(LOG_TAG, "成功获取bitmap");

                        // 下载图片成功后，获取成功，本地化图片，并且要存放的是创意地址值，用作下一次继续访问服务端时候的对比内容
                        BitmapCache.save(adBitmap);
                        // Saves the URL whose image was just cached, so the next response can be
                        // compared against it to decide whether to download again.
                        PreferenceStore.put(activity, "FullscreenAdViewImgUrl", creativeUrl);
                        LogUtil2.info(LOG_TAG, "本地化图片图片储存成功");
                        // The bitmap is stored before this message is sent, so the Handler sees
                        // the new image.
                        handler.sendEmptyMessage(2);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAd();
                            }
                        });
                    } else {
                        LogUtil2.error(LOG_TAG, "获取图片失败，返回码:" + responseCode);
                    }
                }
            } catch (Exception e) {
                // A failed download or decode is only printed, and no Handler message follows.
                e.printStackTrace();
            }
        }
    }
}
