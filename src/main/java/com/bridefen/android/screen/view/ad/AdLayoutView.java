/*
 * Banner ad container that, when a string resource flag parses as true, sizes itself to the full
 * screen width at a 2:5 height ratio, builds a banner view from string resources, adds it as a
 * child and toggles visibility from the banner's show and close callbacks. When the flag is not
 * true it hides itself with GONE and creates no banner. The banner constructor casts the context
 * to Activity, so this view must be built or inflated with an Activity context.
 */
package com.bridefen.android.screen.view.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ads.sdk.listener.AdBannerListener;
import com.ads.view.AdBannerView;
import com.bridefen.android.common.DisplayUtil;
import com.bridefen.android.pad.test.R;

public class AdLayoutView extends RelativeLayout {

	private static final String TAG = "AdLayoutView";

	public AdLayoutView(Context context) {
		super(context);
		setupAd(context);
	}

	public AdLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAd(context);
	}

	/**
	 * Shared by both constructors and run during construction, so the flag and sizes are read once
	 * per instance.
	 */
	private void setupAd(Context context) {
		String isOpenAd = context.getResources().getString(
				R.string.ad_is_open_third_tiancai);
		boolean isOpen = Boolean.valueOf(isOpenAd);
		if (!isOpen) {
			setVisibility(View.GONE);
			return;
		}
		// Height is two fifths of the screen width using integer division, e.g. a width of 1080
		// gives 1080 * 2 / 5 = 432 pixels.
		LayoutParams params = new LayoutParams(
				DisplayUtil.getInstance(context).getScreenWidth(),
				DisplayUtil.getInstance(context).getScreenWidth() * 2 / 5);
		// Replaces any layout params the view already had, such as those inflated from XML
		// attributes.
		setLayoutParams(params);
		// 初始化广告信息
		final AdBannerView adView = new AdBannerView(
				(Activity) context,
				getResources().getString(
						com.bridefen.android.ad.R.string.ad_is_open_third_tiancai_appid),
				getResources()
						.getString(
								com.bridefen.android.ad.R.string.ad_is_open_third_tiancai_slotid_banner),
				Integer.parseInt(getResources().getString(
						com.bridefen.android.ad.R.string.ad_banner_width)),
				Integer.parseInt(getResources().getString(
						com.bridefen.android.ad.R.string.ad_banner_height)));
		// 添加广告view
		addView(adView);

		// 设置广告的监听：就绪时显示，取消时隐藏
		adView.setAdBannerListener(new AdBannerListener() {

			@Override
			public void onAdShow() {
				// A zero delay still defers the change to the looper of the thread that called
				// onAdShow, after the current message; new Handler() needs that thread to have a
				// Looper.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adView.setVisibility(VISIBLE);
						// Both the banner and this container become VISIBLE, since either may have
						// been hidden by an earlier close.
						AdLayoutView.this.setVisibility(VISIBLE);
						Log.d(TAG, "AD OnReady OnReady...");
					}
				}, 0);
			}

			@Override
			public void onAdClose() {
				// Hides both the ad view and this container; a later onAdShow shows them again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adView.setVisibility(GONE);
						AdLayoutView.this.setVisibility(GONE);
						Log.d(TAG, "AD OnAdCancel OnAdCancel...");
					}
				}, 0);
			}

			// Failures and clicks leave visibility as it is.
			@Override
			public void onAdFailed() {
			}

			@Override
			public void onAdClick() {

			}
		});

		// 初始化 设置
		adView.initViews();
	}

	/**
	 * Adds a 20dp dismiss icon, vertically centred near the right edge; tapping it hides this
	 * container but leaves the banner child's own visibility alone.
	 */
	private void addCloseButton(final Context context) {

		ImageView mBtnDism = new ImageView(context);
		mBtnDism.setPadding(DisplayUtil.dpToPx(context, 2.0F), DisplayUtil
				.dpToPx(context, 2.0F), DisplayUtil.dpToPx(context, 2.0F), DisplayUtil
				.dpToPx(context, 2.0F));
		mBtnDism.setImageResource(com.bridefen.android.screen.phone.sjywb.R.drawable.vc_ic_delete);
		RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(
				DisplayUtil.dpToPx(context, 20.0F),
				DisplayUtil.dpToPx(context, 20.0F));
		LP.addRule(RelativeLayout.CENTER_VERTICAL);
		// Puts the icon 30dp in from the screen's right edge, e.g. on a 1080px screen where 30dp
		// is 90px, 1080 - 90 = 990px, leaving 10dp beside the 20dp icon.
		LP.leftMargin = DisplayUtil.getInstance(context).getScreenWidth()
				- DisplayUtil.dpToPx(context, 30.0F);
		addView(mBtnDism, LP);
		mBtnDism.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AdLayoutView.this.setVisibility(GONE);
				Log.d(TAG, "AD OnAdCancel mBtnDism...");
			}
		});
	}

}
