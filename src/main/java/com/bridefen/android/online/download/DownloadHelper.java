/*
 * Fetches one book's files from the server into basePath/id/name with xUtils POST requests. Each
 * file is first written to a ".vc" file and renamed once the fetch ends. Every request goes
 * through download, which keeps the fetching map: a caller asking for a path already on its way is
 * queued behind the running fetch instead of starting another. When the fetch ends, done takes the
 * path out of the map and every queued caller hears the same outcome. downloadOpf, fetchOpf and
 * downloadResource only build the POST body and adapt the callback.
 */
package com.bridefen.android.online.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.online.DownloadListener;
import com.bridefen.android.online.cache.resource.OnlineItem;
import com.bridefen.android.reader.mainfile.CommonApplication;
import com.bridefen.android.util.LogUtil2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @category 下载 opf 及页面资源
 *
 */
public class DownloadHelper {
	private static final String TAG = "NetWorking";
	public static interface ResourceCallback {
		/**
		 * Receives SUCCESS with data TRUE, or the error code from download, which is an HTTP
		 * status or -1.
		 */
		public void onResult(TaskResult result);
	}
	
	//优先级线程池
	private static final Executor executor = new PriorityExecutor(3, true);

	/**
	 * The callers waiting on each file being fetched, by its path: a file asked for again while
	 * on its way is not fetched a second time (xUtils would cancel the first fetch, and its caller
	 * would never hear).
	 */
	private static final Map<String, List<DownloadCallback>> fetching = new HashMap<String, List<DownloadCallback>>();

	/** the callers of a fetch that has ended */
	private static List<DownloadCallback> done(String file) {
		synchronized (fetching) {
			// The entry is removed under the lock, so a later request for the same path starts a
			// fresh fetch. The returned list is no longer shared, so callers are notified outside
			// the lock.
			List<DownloadCallback> callers = fetching.remove(file);
			return callers == null ? Collections.<DownloadCallback>emptyList() : callers;
		}
	}
	
	/*
	 *下载 opf  异步方式
	 */
	public static void downloadOpf(final String basePath, final int id, final DownloadCallback callback) {
		// The request URL comes from the app's HTTP prefix; the action and id body fields select
		// the book's content.opf.
		RequestParams params = new RequestParams(HttpHeaders.getHttpPrefix(CommonApplication.context));
		params.addBodyParameter("action", "onlineDmmOpf");
		params.addBodyParameter("id", Integer.toString(id));
		download(basePath, id, "content.opf", params, callback);
	}
	
	//返回结果对象，在下载回调中填充
	public static TaskResult fetchOpf(final DownloadListener dl, final String basePath, final int id){
	    final TaskResult result = new TaskResult();
	    
	    RequestParams params = new RequestParams(HttpHeaders.getHttpPrefix(CommonApplication.context));
        params.addBodyParameter("action", "onlineDmmOpf");
        params.addBodyParameter("id", Integer.toString(id));
        
        // The TaskResult is handed back before this callback runs, because x.http().post runs the
        // request asynchronously. Until the fetch ends, the caller sees code -2 and null data.
        download(basePath, id, "content.opf", params, new DownloadCallback() {
            
            @Override
            public void onSuccess() {
                result.setCode(OnlineConstants.SUCCESS);
                result.setData(Boolean.TRUE);
            }
            
            @Override
            public void onError(int httpcode, String string) {
                // Data stays null on error, so a caller that checks data for TRUE sees a failure.
                result.setCode(httpcode);
            }
        });
	    return result;
	}
	/*
	 * 下载Page：
	 */
	public static void downloadResource(final OnlineItem item, final String basePath, final int id, final String name, final String pageHref, final ResourceCallback callback) {
		// Unlike fetchOpf, the result is passed to the callback once it is filled in, not
		// returned.
		final TaskResult result = new TaskResult();
		
		RequestParams params = new RequestParams(HttpHeaders.getHttpPrefix(CommonApplication.context));
		params.addBodyParameter("action", "onlineDmmResource");
		params.addBodyParameter("id", Integer.toString(id));
		params.addBodyParameter("name", name);
		params.addBodyParameter("pagehref", pageHref);
		
		download(basePath, id, name, params, new DownloadCallback() {
			
			@Override
			public void onSuccess() {
				result.setCode(OnlineConstants.SUCCESS);
				result.setData(Boolean.TRUE);
				
				// The callback may be null; the download still runs, and only the file on disk
				// records the outcome.
				if (callback != null) {
					callback.onResult(result);
				}
			}
			
			@Override
			public void onError(int httpcode, String string) {
				result.setCode(httpcode);
				Log.d(TAG, "name:" +  name + " -httpcode:" + httpcode + " -String:" + string);
				if (callback != null) {
					callback.onResult(result);
				}
			}
		});

	}
	
	/**
	 * @param basePath  本地存放文件根目录
	 * @param id        资源ID,用于生成目录
	 * @param name      存放文件名
	 */
	public static void download(final String basePath, final int id, final String name, RequestParams params, final DownloadCallback callback) {
		// For basePath "/sdcard/books/", id 12 and name "content.opf" this gives
		// "/sdcard/books/12/content.opf". basePath must end in a separator for the id folder to
		// sit inside it.
		final String file = basePath + id + "/" + name;
		synchronized (fetching) {
			// A second request for the same path only adds its callback to the list and returns;
			// its params are not used.
			if (fetching.containsKey(file)) {
				fetching.get(file).add(callback);
				return;
			}
			// The list is mutable so that later callers can be added to it.
			fetching.put(file, new ArrayList<DownloadCallback>(Collections.singletonList(callback)));
		}
		// every caller waiting on this file hears its outcome
		final DownloadCallback waiting = new DownloadCallback() {
			// done hands the list to whichever of these calls or onFinished runs first, so no
			// caller is notified twice.
			public void onSuccess() {
				for (DownloadCallback c : done(file))
					c.onSuccess();
			}

			public void onError(int httpcode, String string) {
				for (DownloadCallback c : done(file))
					c.onError(httpcode, string);
			}
		};
		//打印输入的参数
		HttpHeaders.logParams(params);
		
		// Resume picks up a partial .vc file from an earlier fetch. Auto rename is off, so the
		// response is written to exactly the .vc path below, which the success path renames.
		params.setAutoResume(true);
		params.setAutoRename(false);
		
		//设置断点续传,文件保存目录
		params.setSaveFilePath(basePath + id + "/" + name + ".vc");
		
		params.setExecutor(executor);  // 优先线程池
		params.setCancelFast(true);    // 可打断线程池任务
		
		LogUtil2.logInfo(TAG, params.getQueryStringParams().toString());
		
		x.http().post(params, new Callback.CommonCallback<File>() {

			@Override
			public void onSuccess(File result) {
				// 将 .vc 去掉
				new File(basePath + id + "/" + name + ".vc").renameTo(new File(basePath + id + "/" + name));
				LogUtil2.logInfo(TAG, name + " - download success...");
				waiting.onSuccess();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// An HTTP error status such as 404 is passed on as the error code, and this code
				// leaves any partial .vc file in place.
				if (ex instanceof HttpException) { // 网络错误
					HttpException httpEx = (HttpException) ex;
					int responseCode = httpEx.getCode();
					waiting.onError(responseCode, name + "-down error ...");
					LogUtil.e(name + "-download error--" + isOnCallback+"--"+responseCode);
					 
				} else { // 其他错误
					if (ex != null){
						// Any other failure counts as success if the file is already on disk,
						// either whole or as a .vc file that is first renamed into place. Callers
						// get -1 only when neither file exists.
						if (new File(basePath+ id + "/" + name).exists()) { //文件已存在
							LogUtil2.logError(TAG, "exists: " +  basePath+ id + "/" + name);
							waiting.onSuccess(); 
						} else if ( new File(basePath+ id + "/" + name +".vc").exists()) {
							new File(basePath + id + "/" + name +".vc").renameTo(new File(basePath + id + "/" + name));
							LogUtil2.logError(TAG, "exists: " +  basePath+ id + "/" + name +".vc");
							waiting.onSuccess();
						} else 
						{
							waiting.onError(-1, name + "down error ...");
							LogUtil2.logError(TAG, name + " - download error... " + ex.getMessage() + "--" + isOnCallback);
						}
					}
				}
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {}

			@Override
			public void onFinished() {
				// Clears the entry on every ending, including a cancel, so a later request can
				// fetch the path again. After onSuccess or onError it finds nothing left.
				done(file);
			}
			
		});
		
	}

	

	
	//检查网络连接状态
	public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) CommonApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);   
        // With no active network this returns false instead of dereferencing null.
        return (cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isAvailable() : false);
    }
}
