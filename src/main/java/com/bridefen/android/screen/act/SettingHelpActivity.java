/*
 * Shows a help page in a WebView, with a progress bar that follows loading and a back view that
 * closes the screen. The URL is built from three string resources: the http_prefix string, then
 * the helpWeb string formatted with the Lang string from the ad module's resources, then the
 * channel_code string.
 */
package com.bridefen.android.screen.act;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bridefen.android.screen.phone.sjywb.R;

public class SettingHelpActivity extends CommonActivity {
	private ProgressBar progressBar;
	private WebView webView;
	private View backView;

	@Override
	public int getLayoutId() {
		return R.layout.activity_setting_help;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.setting_help_progress);
		webView = (WebView) findViewById(R.id.setting_help_webview);
		backView = findViewById(R.id.share_setting_backview);

		// JavaScript is on and every zoom control is off. Wide viewport together with overview
		// mode makes the page fit the screen width.
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setDisplayZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	}

	@Override
	public void initData() {
		String perfix = getString(R.string.http_prefix);
		String channel = getString(R.string.channel_code);
		String html = getResources().getString(R.string.helpWeb,
				getString(com.bridefen.android.ad.R.string.Lang));
		// The three parts are joined with no separator, so the resources must carry any slashes or
		// query marks themselves. For example, prefix P, page H and channel C give "PHC".
		String url = new StringBuilder(perfix).append(html).append(channel)
				.toString();
		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// newProgress, from 0 to 100, is passed straight to the bar.
				SettingHelpActivity.this.progressBar.setProgress(newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this same WebView, and returning true tells the WebView the
				// load has been handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public void bindListeners() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		 // The page is blanked, the cache cleared and child views removed, all before destroy, and
		 // this runs before super.onDestroy.
		 webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
		 webView.clearCache(true);
		 webView.removeAllViews();
		 webView.destroy();
		super.onDestroy();
	}

}
