/*
 * Requests an interstitial ad from a bidding server, downloads and scales its creative image, and
 * shows it in a dialog. The constructor records the activity and slot parameters and starts a
 * background lookup of the client IP, which it stores in preferences. loadAd fills the ad info,
 * builds a JSON request with a slot description and posts it; on a usable response it fetches the
 * image into adBitmap, sets loaded, and signals the listener through handler messages (2 loaded, 4
 * failed). Callers check isLoaded before show2, which opens InterstitialDialog and reports the
 * impression URL; closing or clicking the dialog dismisses it and calls loadAd again. Slot, app
 * id, ad info, the loaded flag and the display toggles are static, so every instance shares them.
 */
package com.ads.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ads.sdk.listener.InterstitialAdListener;
import com.ads.sdk.model.AdInfo;
import com.ads.sdk.model.AdRequestFactory;
import com.ads.sdk.util.AdRequestUtil;
import com.ads.sdk.util.EventTracker;
import com.ads.sdk.util.EventTracker.HttpCallback;
import com.ads.sdk.util.LogUtil2;
import com.ads.sdk.util.NetworkUtil;
import com.ads.sdk.util.PreferenceStore;
import com.ads.sdk.widget.AdTextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插屏广告的逻辑实现
 */
public class InterstitialAdView {
    private static final String LOG_TAG = "InterstitialAdView";
    /**
     * Set from the server's creative URL in loadAd's success path just before the connection is
     * opened.
     */
    public URL imageUrl;
    public String adName;
    private String imageCacheKey;
    private ImageView imageView;
    private Bitmap adBitmap;

    /**
     * Overwritten by the server's creativeUrl on each successful response; InterstitialImageThread
     * downloads from whatever value it holds at that moment.
     */
    private String defaultImageUrl = "https://ss0.bdstatic.com/70cFuHSh_Q1YnxGkpoWK1HF6hhy/it/u=446129991,1753863499&fm=23&gp=0.jpg";
    /**
     * Sent in the slot description and to fillAdInfo; InterstitialImageThread also uses adWidth as
     * the target width for scaleBitmap.
     */
    private int adWidth;
    private int adHeight;

    // 每次加载只在第一次成功时通知监听器（loadAd重置）
    protected static int showCount = 1;

    private static String clientIp;// 客户端ip地址
    private static String slotId = "";
    private static String appId = "";
    /**
     * Static, so each new instance's constructor replaces it, and setAdInformation and loadAd
     * replace it again with the result of fillAdInfo.
     */
    private static AdInfo adInfo;

    private JSONObject requestJson;// 位置码广告加载的json请求参数

    protected String showUrl;// 服务端返回来的展示地址
    public String targetUrl;// 服务端返回来的点击地址
    protected String creativeSource;// 服务端返回来的广告来源

    private Activity activity;
    private InterstitialAdListener listener;
    /**
     * Static and shared by all instances; set to true only after a bitmap has been downloaded and
     * scaled.
     */
    private static boolean loaded = false;

    /**
     * These toggles are read when a dialog's onCreate runs, so a change affects dialogs created
     * afterwards, for every instance.
     */
    private static boolean showCloseButton = true;
    private static boolean showBrandText = true;
    private static boolean showAdLabel = true;// 是否显示广告标识

    /**
     * Stores the parameters, starts the IP lookup thread and resets the shared ad info, so
     * construction returns without waiting on the network.
     */
    public InterstitialAdView(final Activity activity, String appId, String slotId, int width, int height) {
        this.activity = activity;
        InterstitialAdView.appId = appId;
        InterstitialAdView.slotId = slotId;
        adWidth = width;
        adHeight = height;
        new Thread(new Runnable() {
            @Override
            public void run() {
                clientIp = NetworkUtil.getIpAddress();
                // An empty address means nothing is written, leaving any earlier stored IP and
                // timestamp in place.
                if (!"".equals(clientIp)) {
                    // 手机ip存储到本地
                    PreferenceStore.put(activity, "AdViewIP", clientIp);
                    // Milliseconds since the epoch, saved under AdViewLastIpTime next to the
                    // address so both can be read back later, as loadAd does when logging.
                    long curTime = System.currentTimeMillis();
                    LogUtil2.debug(LOG_TAG, "---储存ip时间" + curTime);
                    PreferenceStore.put(activity, "AdViewLastIpTime", curTime);
                    LogUtil2.debug(LOG_TAG,
                            "---AdViewLastIpTime=" + (Long) PreferenceStore.get(activity, "AdViewLastIpTime", 0L));
                }
            }
        }).start();

        // 获取adinfo
        adInfo = new AdInfo();
    }

    /**
     * Callbacks are delivered through the handler; a null listener is allowed because every call
     * site checks for null.
     */
    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * 设置用户信息
     */
    public void setAdInformation(AdInfo adInfo) {
        // fillAdInfo receives this instance's activity, slot, app id and size; loadAd passes the
        // result through fillAdInfo again before building each request.
        InterstitialAdView.adInfo = AdRequestUtil.fillAdInfo(adInfo, activity, slotId, appId, adWidth, adHeight);
    }

    /**
     * 加载位置码广告
     */
    public void loadAd() {
        // Resetting to 1 lets the next successful download send one loaded message; the success
        // path then bumps it to 2 so later successes in the same cycle stay silent.
        showCount = 1;
        adInfo = AdRequestUtil.fillAdInfo(adInfo, activity, slotId, appId, adWidth, adHeight);

        JSONArray creativeTypes = new JSONArray().put(0);// 创意类型
        JSONArray adSlotTypes = new JSONArray().put(1001003);// 广告形式
        // buildRequest supplies the base request object; the slot description is attached under
        // bidAdSlotInfo below.
        requestJson = AdRequestFactory.buildRequest(adInfo, activity);

        // 从文件中获取上次保存的ip值
        LogUtil2.debug(LOG_TAG, "AdViewLastIpTime=" + (Long) PreferenceStore.get(activity, "AdViewLastIpTime", 0L));
        LogUtil2.debug(LOG_TAG, "AdViewIP=" + (String) PreferenceStore.get(activity, "AdViewIP", ""));

        // A JSON error here is only printed, and the request is still posted without the slot
        // description.
        try {
            JSONObject bidslot = new JSONObject();
            bidslot.put("slotId", slotId);
            bidslot.put("adSlotType", adSlotTypes);
            bidslot.put("creativeType", creativeTypes);
            bidslot.put("width", adWidth);
            bidslot.put("height", adHeight);

            requestJson.put("bidAdSlotInfo", bidslot);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no connection nothing is posted and the listener gets onAdFailed through message 4.
        if (NetworkUtil.isNetworkConnected(activity)) {
            EventTracker.post("http://ssp.adserver.example:9988/ssp-manager/bidding/ssp/process",
                    requestJson.toString(), new HttpCallback() {
                        @Override
                        public void onSuccess(String strResult) {
                            try {
                                // A null or empty body is only logged, so neither a loaded nor a
                                // failed message is sent.
                                if (strResult != null && !strResult.isEmpty()) {
                                    // getString throws JSONException when any of the four keys is
                                    // absent; that is caught below and reported as a failure.
                                    JSONObject returnJson = new JSONObject(strResult);
                                    defaultImageUrl = returnJson.getString("creativeUrl");
                                    showUrl = returnJson.getString("showUrl");// 服务端返回来的展示地址
                                    targetUrl = returnJson.getString("targetUrl");// 服务端返回来的点击地址
                                    creativeSource = returnJson.getString("creativeSource");// 服务端返回来的广告来源

                                    if (defaultImageUrl == null) {
                                        LogUtil2.error(LOG_TAG, "imgurl==null");
                                    } else {
                                        // 访问图片的URL地址接口，获取图片
                                        imageUrl = new URL(defaultImageUrl);
                                        HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                                        int responseCode = conn.getResponseCode();
                                        // Only HTTP 200 leads to decoding; any other code ends
                                        // this path without sending a message.
                                        if (responseCode == 200) {
                                            InputStream is = conn.getInputStream();
                                            // 通过下载的流来构建一个bitmap图片
                                            adBitmap = BitmapFactory.decodeStream(is);
                                            // The target width comes from the device info's screen
                                            // width; see scaleBitmap for the resulting size.
                                            adBitmap = scaleBitmap(adBitmap, adInfo.getDevice().getScreenWidth());
                                            LogUtil2.info(LOG_TAG, "成功获取图片");

                                            // loaded is set before the message is sent, so
                                            // isLoaded already returns true when onAdLoaded runs.
                                            loaded = true;
                                            if (showCount == 1) {
                                                handler.sendEmptyMessage(2);
                                                showCount++;
                                            }
                                        }
                                    }
                                } else {
                                    LogUtil2.info(LOG_TAG, "返回为空:" + strResult);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Catches parse errors, bad URLs, connection errors and decode
                                // failures; BitmapFactory.decodeStream returns null for
                                // undecodable data, which then throws inside scaleBitmap and lands
                                // here as message 4.
                                handler.sendEmptyMessage(4);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            LogUtil2.error(LOG_TAG, "POST错误");
                            handler.sendEmptyMessage(4);
                        }
                    });
        } else {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * 对该插屏广告进行重新布局处理 <br>
     * bitmap:需要处理的bitmap <br>
     * newWidth:手机屏幕的宽度
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();// 得到图片的宽
        int height = bitmap.getHeight();// 得到图片的高
        // 按15:9的比例，缩放到宽度的80%
        int newHeight = (int) ((newWidth / 15 * 9) * 0.8);
        newWidth = (int) (newWidth * 0.8);

        // 计算出缩放比
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 矩阵缩放图片资源
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 最后需要的新的bitmap图片
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newBitmap;
    }

    /**
     * 用户调用该方法获取图片是否已经下载<br>
     * return true:代表已经下载好了，然后需要在判断该返回值是true时，需要显示插屏广告
     */
    public boolean isLoaded() {
        // Reads the shared static flag, so it reports a load made by any instance.
        return loaded;
    }

    /**
     * Does nothing until an image has loaded; each call that shows a dialog also reports showUrl
     * with no callback.
     */
    public void show2(Activity activity) {
        if (loaded) {
            new InterstitialDialog(activity).show();
            // 显示插屏广告需要忙的工作
            // 展示广告数量 进行展示统计接口调用
            EventTracker.report(showUrl, null);
        }
    }

    /**
     * 插屏显示的Dialog
     */
    public class InterstitialDialog extends Dialog {
        /**
         * Used to build every view and to start the browser intent when the image is clicked.
         */
        private Activity hostActivity;

        public InterstitialDialog(Activity activity) {
            super(activity);
            hostActivity = activity;
            // Android requires window features to be requested before content is set, so this is
            // done here, ahead of setContentView in onCreate.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Touches outside the dialog do not close it, leaving the close text and the image as
            // the ways out provided here.
            setCanceledOnTouchOutside(false);
            RelativeLayout rl = new RelativeLayout(hostActivity);
            this.setContentView(rl);

            // ======================================
            // 设置ImageView图片
            imageView = new ImageView(hostActivity);
            imageView.setBackgroundColor(0x00fecaeb);// 透明度+原色

            // The scaled bitmap becomes the image view's background; adBitmap must be non-null,
            // and show2 only opens the dialog once loaded is true.
            BitmapDrawable bd = new BitmapDrawable(hostActivity.getResources(), adBitmap);
            imageView.setBackground(bd);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            imageView.setLayoutParams(imageParams);
            rl.addView(imageView);

            // ======================================
            TextView textView = new AdTextView(hostActivity);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Close text sits in the top-left corner with 10 pixel margins.
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            closeParams.leftMargin = 10;
            closeParams.topMargin = 10;

            textView.setLayoutParams(closeParams);

            textView.setTextSize(15);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setText("关闭");
            textView.setSingleLine(true);

            // Closing dismisses the dialog, fires onAdClosed and starts loadAd, which resets
            // showCount so the next successful load notifies again.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    loadAd();
                }
            });

            // A click opens targetUrl in any browsable activity, then dismisses, fires onAdClicked
            // and reloads, as the close action does.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (targetUrl != null) {
                        Uri uri = Uri.parse(targetUrl); // 点击的链接地址
                        Intent intentBrowse = new Intent(Intent.ACTION_VIEW, uri);
                        intentBrowse.addCategory(Intent.CATEGORY_BROWSABLE);
                        hostActivity.startActivity(intentBrowse);
                    }

                    dismiss();
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    loadAd();
                }
            });

            // 关闭按钮
            if (showCloseButton) {
                // The close view is built and given its listener in every case; this flag only
                // decides whether it is added to the layout.
                rl.addView(textView);
            }

            // ======================================
            // 广告标识
            TextView tv_adLabel = new TextView(hostActivity);
            RelativeLayout.LayoutParams rlpAdLabel = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The ad label goes in the bottom-left corner.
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
                rl.addView(tv_adLabel);
            }
            // ======================================
            // 品牌文字
            TextView brandText = new TextView(hostActivity);
            RelativeLayout.LayoutParams brandParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Brand text goes top-right, on the side opposite the close text.
            brandParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            brandParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            brandText.setLayoutParams(brandParams);
            brandText.setBackgroundColor(0x8c8c8c8c);// 透明度+原色
            brandText.setTextSize(8);
            brandText.setText("星河提供的广告");
            brandText.setTextColor(Color.parseColor("#FFFFFF"));
            // The server source replaces the default text unless it is null or the literal "null",
            // which org.json's getString returns for a JSON null value.
            if (creativeSource != null && !"null".equals(creativeSource)) {
                brandText.setText(creativeSource);
                LogUtil2.info(LOG_TAG, "重新设置广告信息");
            }
            brandText.setSingleLine(true);
            if (showBrandText) {
                rl.addView(brandText);
            }

            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            int widthPixels = hostActivity.getApplicationContext().getResources().getDisplayMetrics().widthPixels; // 获取屏幕宽度

            // The window takes the bitmap's pixel size, so for a 1080-wide screen the dialog is
            // 864x518 and the image fills it exactly.
            lp.width = adBitmap.getWidth();
            lp.height = adBitmap.getHeight();
            dialogWindow.setAttributes(lp);
        }
    }

    // 利用线程加载插屏广告图片
    class InterstitialImageThread extends Thread {
        /**
         * Downloads from defaultImageUrl and scales to adWidth rather than the screen width; for
         * adWidth 600 the image becomes 480x288. A non-200 code sends message 4, while exceptions
         * are only printed.
         */
        public void run() {
            try {
                if (defaultImageUrl == null) {
                    LogUtil2.error(LOG_TAG, "imgurl==null");
                } else {
                    // 访问图片的URL地址接口，获取图片
                    HttpURLConnection conn = (HttpURLConnection) new URL(defaultImageUrl).openConnection();
                    int responseCode = conn.getResponseCode();
                    if (responseCode == 200) {
                        InputStream is = conn.getInputStream();
                        // 通过下载的流来构建一个bitmap图片
                        adBitmap = BitmapFactory.decodeStream(is);
                        adBitmap = scaleBitmap(adBitmap, adWidth);
                        LogUtil2.info(LOG_TAG, "成功获取bitmap");

                        // As in loadAd, loaded is set before message 2 and showCount limits
                        // notifications to one per load cycle.
                        loaded = true;
                        if (showCount == 1) {
                            handler.sendEmptyMessage(2);
                            showCount++;
                        }
                    } else {
                        LogUtil2.error(LOG_TAG, "获取图片失败，返回码:" + responseCode);
                        handler.sendEmptyMessage(4);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the looper of the constructing thread, so listener
     * callbacks run there, normally the main thread. Message 2 maps to onAdLoaded, 3 to onAdClosed
     * and 4 to onAdFailed; other codes are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    break;
                case 3:
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    break;
                case 4:
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    break;
            }
        }
    };

    /**
     * These setters change static flags, so the choice applies to every instance's dialogs created
     * afterwards.
     */
    public void setShowBrandText(boolean showBrandText) {
        InterstitialAdView.showBrandText = showBrandText;
    }

    public void setShowAdLabel(boolean showAdLabel) {
        InterstitialAdView.showAdLabel = showAdLabel;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        InterstitialAdView.showCloseButton = showCloseButton;
    }
}
