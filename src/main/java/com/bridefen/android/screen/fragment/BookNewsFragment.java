/*
 * Shows a configured web page in a WebView under a title bar whose left button goes back in
 * history and whose right button opens a share popup. Every load, first or by link, passes through
 * appendMarking and loadPage, which records pageUrl and posts the load. When web_into_js is true,
 * an injected script reads the page's description and share image meta tags through a JavaScript
 * bridge, and the popup opens once both answers arrive. Otherwise it opens at once with the app
 * icon as cover.
 */
package com.bridefen.android.screen.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bridefen.android.common.FileUtils;
import com.bridefen.android.common.StringUtil;
import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.dialog.SharePopupWindow;
import com.bridefen.android.models.Content;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.screen.callback.PairCallback;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarImg;

public class BookNewsFragment extends BaseFragment implements PairCallback,
		TitleBarImg.BarClickListener {

	private TitleBarImg titleBar;
	private ProgressBar progressBar;
	private WebView webView;

	private String pageUrl;
	private String pageTitle;
	private String coverPath;
	/**
	 * Boolean.valueOf makes only "true", in any case, enable the bridge; initView sets it before
	 * initWebView reads it.
	 */
	private Boolean jsEnabled;

	/**
	 * False from when a load is posted until onPageFinished; while it is false the share button
	 * only shows a toast.
	 */
	private boolean pageLoaded;

	/**
	 * Answers received from the two queryMeta calls of one share click; zeroed before they run and
	 * again once it reaches 2.
	 */
	private int jsCallCount;
	private String shareImageUrl;
	private String shareDesc;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_news, container, false);
	}

	@Override
	public void initView(View view) {
		jsEnabled = Boolean
				.valueOf(getResources().getString(R.string.web_into_js));

		titleBar = (TitleBarImg) view.findViewById(R.id.fragment_news_titelbar);

		progressBar = (ProgressBar) view
				.findViewById(R.id.fragment_news_progress);
		initWebView(view);
		loadInitialPage();
	}

	@Override
	public void setupTitleBar() {
		titleBar.setTitleAndImgs(getString(R.string.vc_tab_menu_news),
				R.drawable.title_bar_back, R.drawable.zx_share);
		titleBar.setShowLeftImg(false);
		String pageTileConfig = getResources().getString(R.string.web_title);
	    if (!StringUtil.isBlank(pageTileConfig)){
	    	titleBar.setTitle(pageTileConfig);
	    }
	}

	@Override
	public void setListeners() {
		titleBar.setOnTitleBarImgListener(this);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView(View view) {
		webView = (WebView) view.findViewById(R.id.fragement_news_webview);
		WebSettings websetting = webView.getSettings();

		websetting.setJavaScriptEnabled(true);
		websetting.setJavaScriptCanOpenWindowsAutomatically(true);
		websetting.setBuiltInZoomControls(false);
		websetting.setSupportZoom(false);
		websetting.setDisplayZoomControls(false);
		websetting.setLoadWithOverviewMode(true);
		websetting.setUseWideViewPort(true);
		if (jsEnabled){
			// The injected queryMeta script calls window.stub.jsMethod, so this name must match
			// it.
			webView.addJavascriptInterface(new NewsJsBridge() , "stub");
		}
	}

	private void loadInitialPage() {
		
		String cmsUrl = getResources().getString(R.string.web_url);
		pageUrl = appendMarking(cmsUrl);
		// The load is posted, so the WebViewClient set below is already in place when it runs, and
		// its onPageFinished handles this first page too.
		loadPage(appendMarking(cmsUrl));
		showProgress();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println(appendMarking(url));
				// Every link is taken over: the marked URL is loaded instead, and returning true
				// stops the WebView from loading the unmarked one.
				pageLoaded = false;
				loadPage(appendMarking(url));
				showProgress();
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pageLoaded = true;
				if (jsEnabled) {
					// defines queryMeta(), which reports a meta tag's content back through the "stub" bridge
					view.loadUrl("javascript:function queryMeta(metaname) { metas =window.parent.document.getElementsByTagName('meta'); for(i=0;i<metas.length;i++){ if(metas[i].name==metaname)  {window.stub.jsMethod( metas[i].content);return;}};window.stub.jsMethod(null);}");
				}
				updateBackButton();
				progressBar.setVisibility(View.GONE);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				pageTitle = title;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}
		});
	}

	private void loadPage(final String url) {
		// pageUrl changes at once; the pageLoaded reset and the load itself run later from the
		// view's message queue.
		this.pageUrl = url;
		webView.post(new Runnable() {
			@Override
			public void run() {
				pageLoaded = false;
				webView.loadUrl(url);
			}
		});

	}

	/**
	 * Adds the web_marking string as a query parameter, with ? when the URL has none and &
	 * otherwise: with marking m=1, "page" becomes "page?m=1" and "page?x=2" becomes
	 * "page?x=2&m=1". A blank marking leaves the URL unchanged.
	 */
	private String appendMarking(String url) {
		String pageMark = getResources().getString(R.string.web_marking);
		if (!StringUtil.isBlank(pageMark)) {
			if (url.indexOf("?") == -1) {
				url += "?" + pageMark;
			} else {
				url += "&" + pageMark;
			}
		}
		return url;
	}

	private void showProgress() {
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBarLeftClick() {
		webView.goBack();

	}

	@Override
	public void onBarRightClick() {
		if (!pageLoaded) {
			ToastUtil.show("页面正在加载...");
		} else if (jsEnabled) {
			jsCallCount=0;
			shareImageUrl = null;
		    shareDesc=null;
			
			// Each call makes queryMeta report exactly once through jsMethod, with null when the
			// tag is absent, so two answers are expected.
			webView.loadUrl("javascript:queryMeta('Description')");
			webView.loadUrl("javascript:queryMeta('share-news-image')");
		} else {
			// Saves the app icon bitmap through FileUtils and keeps the returned path in coverPath
			// for the popup.
			prepareCover();
			SharePopupWindow pop = new SharePopupWindow(getActivity());
			Content data = new Content();
			String pageMarking = getResources().getString(R.string.web_marking);
			if (pageTitle != null) {
				data.setName(pageTitle);
			}

			data.setDesc("样例资讯站"+pageMarking);
			data.setCover(null);
			pop.showShareWithNames(data, pageUrl,coverPath);
			System.out.println("murl="+pageUrl+"  coverPath="+coverPath);
			pop.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
		}
	}

	private void prepareCover() {
		Bitmap iconBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.vc_app_icon);
		coverPath = FileUtils.saveBitmapAsJpeg(iconBmp,
				StoragePaths.appIconDir, "appico");
	}

	private void updateBackButton() {
		if (webView.canGoBack()) {
			titleBar.setShowLeftImg(true);
		} else {
			titleBar.setShowLeftImg(false);
		}
	}

	@Override
	public void onResult(String desc, String cover) {
		System.out.println(cover);
		SharePopupWindow pop = new SharePopupWindow(getActivity());
		Content data = new Content();
		if (pageTitle != null) {
			data.setName(pageTitle);
		}
		data.setDesc(desc);
		data.setCover(cover);
		pop.showShareWithName(data, pageUrl);
		System.out.println("setdata:"+pageUrl);
		pop.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
	}

	private class NewsJsBridge {

		/** Receives meta values from queryMeta(); shares once both queries have answered. */
		@JavascriptInterface
		@SuppressLint("DefaultLocale")
		public void jsMethod(String value) {
			jsCallCount = jsCallCount + 1;
			// A value starting with http is taken as the image URL and any other non-blank value
			// as the description; null or blank answers still count toward the two.
			if (value != null && value.trim().toLowerCase().startsWith("http")) {
				shareImageUrl = value;
			} else if (value != null && !value.trim().equalsIgnoreCase("")) {
				shareDesc = value;
			}

			if (jsCallCount==2) {
				final String desc = shareDesc;
				final String cover = shareImageUrl;
				// JavaScript interface methods run off the UI thread, so the popup is built
				// through post; the values are copied first because the fields are reset on the
				// next click.
				webView.post(new Runnable() {
					@Override
					public void run() {
						BookNewsFragment.this.onResult(desc, cover);
					}
				});
				jsCallCount = 0;
			}
			Log.d("BookNewsFragment", "js return:"+value);
		}

	}
}
