/*
 * Shows one article in a WebView, downloading it as a zip into a per-id cache folder under the
 * temp directory if no HTML file is there yet. onPreExecute hides the progress view and shows the
 * loading view. doInBackground runs loadContent, which returns 0 on success, 1 for an HTTP
 * failure, 2 for a wrapped or unzip failure, or the code of a CodedException. onPostExecute hands
 * that code to showResult. On failure showResult shows the progress view and a toast; on success
 * it sets a link handler and loads the page, swapping in the stylesheet from the style.css asset
 * when it can be opened.
 */
package com.bridefen.android.reader.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridefen.android.AppConfig;
import com.bridefen.android.exception.CodedException;
import com.bridefen.android.exception.HttpException2;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.net.ApiClient;
import com.bridefen.android.reader.layout.ContentLayoutItem;
import com.bridefen.android.reader.mainfile.ReaderConfig;
import com.bridefen.android.util.FileUtils;
import com.bridefen.android.util.ZipUtil;
import com.bridefen.android.vcpaper.NetworkErrorMessages;
import com.bridefen.android.vcpaper.PaperVideoPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class NewsContentTask extends AsyncTask {
	private int cacheId;
	private View loadingView;
	private WebView webView;
	
	private String url;
	private View progressView;
	private Context context;
	private static String TAG = "NewsContentTask";
	private boolean skipLoad = false;

	protected Object doInBackground(Object[] params) {
		// The task must be executed with String arguments, because params is cast to String[]; the
		// download address comes from the url field.
		return loadContent((String[]) params);
	}

	protected void onPostExecute(Object result) {
		// loadContent returns an Integer on every path, so this cast matches.
		showResult((Integer) result);
	}

	public NewsContentTask(Context context, WebView wv, View loadingView, View progressView,
			String url, int cacheId) {
		this.progressView =progressView;
		this.context = context;
		this.url = url;
		this.cacheId = cacheId;
		this.webView = wv;
		this.loadingView = loadingView;
	}

	protected void onPreExecute() {
		if (progressView != null) {
			progressView.setVisibility(View.INVISIBLE);
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	protected Integer loadContent(String... url) {
		Integer result;
		ApiClient apiClient = ApiClient.getInstance(context);
		try {
			// 创建目标文件夹
			String shelfDir = AppConfig.getTempDir(context)+"/."+cacheId;
			String tmpIndex = ReaderUtils.findHtmlFile(shelfDir);
			// Any HTML file found in the folder counts as cached content; nothing checks that the
			// folder is complete.
			if (tmpIndex!=null && tmpIndex.length()>0) {
				// 已缓存，无需下载
			} else {
				boolean f = new File(AppConfig.getTempDir(context)).exists();
				if (!f) {
					f = new File(AppConfig.getTempDir(context)).mkdirs();
				}
				
				// Every task downloads to the same fixed "temp" path, which is cleared first.
				String tmpZipPath = AppConfig.getTempDir(context) + "/" + "temp";
				if (new File(tmpZipPath).exists()) {
					new File(tmpZipPath).delete();
				}
				apiClient.download(context, this.url, tmpZipPath);
				ZipUtil unZipper = new ZipUtil();
				try {
					if(new File(tmpZipPath).exists()) {
						// The old cache folder is deleted only once a download file exists, and
						// then the zip is extracted in its place.
						FileUtils.delete(new File(shelfDir));
					}
					new File(tmpZipPath).mkdirs();					
					unZipper.extractZip(new File(tmpZipPath),new File(shelfDir));
				} catch (Exception e) {
					// Any extraction failure reports 2, the same code as a WrappedException.
					result = 2;
					return result;
				}
			}
			result = 0;
		} catch (HttpException2 e) {
			result = 1;
		} catch (WrappedException e1) {
			result = 2;
		} catch (CodedException e2) {
			// The exception's own code is passed on unchanged to the toast in showResult.
			result = e2.getErrorCode();
		}
		return result;
	}

	protected void showResult(Integer result) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		// The progress view becomes visible again and the toast message is chosen by the result
		// code.
		if (skipLoad || result != 0) { // 加载失败
			if (progressView != null) {
				progressView.setVisibility(View.VISIBLE);
			}
			NetworkErrorMessages.showResultToast(context, result);
			return;
		}
		
		if (webView != null && webView.getSettings()!=null) {
			
			ReaderUtils.configureWebView(webView);
			
			webView.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.v(TAG,url);
					// tel: links are only stopped; video links open the player with the URL in the
					// "fileName" extra; http links load in this WebView; mailto: links open the
					// mail handler. Returning true means the WebView never navigates on its own,
					// so other schemes are ignored.
					if (url != null && url.startsWith("tel:")) {
						view.stopLoading();
					} else if (url.toLowerCase().endsWith(".mp4") 
							||url.toLowerCase().endsWith(".3gp")
							||url.toLowerCase().endsWith(".flv")){
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(context,PaperVideoPlayerActivity.class);
						intent.putExtra("fileName", "" + uri);
						context.startActivity(intent);
						view.stopLoading();
					} else if (url!=null && url.toLowerCase().startsWith("http")) {
						webView.loadUrl(url);
					} else if (url!=null && url.startsWith("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						context.startActivity(intent);
						view.stopLoading();
					}
					return true;
				}
				
			});
			// Sets the cache folder's modified time to now each time it is shown.
			new File(AppConfig.getTempDir(context)+"/."+ cacheId).setLastModified(new Date().getTime());
			String tmpIndex = ReaderUtils.findHtmlFile(AppConfig.getTempDir(context)+"/."+ cacheId);
			
			// When style.css can be opened, the index file is read and its style block rewritten;
			// otherwise the file is loaded as is.
			InputStream is = new AssetUtils().openAsset("style.css", context);
			String text = null;
			if (is!=null) {
				try{
					FileInputStream fis = new FileInputStream(tmpIndex);
					byte[] data = new byte[1024];
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int readLen = 0;
				    while((readLen = fis.read(data)) != -1) {
				    	bos.write(data, 0, readLen);
				    }
				    
				    // Converts the bytes with the platform default charset.
				    text = bos.toString();
				    bos.close();
				    fis.close();
				}catch(FileNotFoundException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
				
				if (text!=null) {
					// The stylesheet is read once into the static ContentLayoutItem.cachedText and
					// reused by later tasks.
					if (ContentLayoutItem.cachedText==null) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int readLen = 0;
						byte[] data = new byte[1024];
				        try {
							while((readLen = is.read(data)) != -1) {
								bos.write(data, 0, readLen);
							}
							bos.close();
					        is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				        ContentLayoutItem.cachedText = bos.toString();
					}
					
					StringBuffer sb = new StringBuffer(text);
					// Replaces everything from the first "body" up to, but not including,
					// "</STYLE>" with the cached CSS. Both strings must be present, with "body"
					// first and matched case-sensitively, or replace throws. Example:
					// "<STYLE>body{x}</STYLE>" becomes "<STYLE>" + CSS + "</STYLE>".
					sb.replace(text.indexOf("body"), text.indexOf("</STYLE>"), ContentLayoutItem.cachedText);
					String base = "file://" + new File(tmpIndex).getParent();
					// The base must end in "/" so that relative image and link paths resolve
					// inside the article's folder.
					base = base.endsWith("/")?base:(base+"/");
					webView.loadDataWithBaseURL(base, sb.toString(), ReaderConfig.htmlMimeType, ReaderConfig.htmlEncoding,null);
				}
			} else {
				webView.loadUrl("file://" + tmpIndex);
			}
			
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		}
	}

}
