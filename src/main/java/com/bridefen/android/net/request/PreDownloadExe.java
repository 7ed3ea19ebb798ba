/*
 * Sends a download request for one item id and reports the outcome to a ResultListener as a
 * PurchaseList or an error Resource. start checks connectivity, then posts params through xUtils
 * with an Integer callback. A 2xx body goes to handleResult, while HTTP errors and other
 * throwables are turned into Resource objects and routed through handleError. Purchase data
 * arrives on the error path: an HTTP 402 body is parsed into a PurchaseList marked successful,
 * while a plain success yields an empty PurchaseList marked unsuccessful.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.PurchaseList;
import com.bridefen.android.models.Resource;
import com.bridefen.android.net.ResponseCode;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.util.LogUtil2;
import com.bridefen.android.util.NetworkUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.x;

/**
 * Builds a "download" POST with the given id and runs it directly through xUtils instead of
 * request. The success body is read as an Integer, not a String.
 */
public class PreDownloadExe extends BaseExecutor {
	
	private static final String TAG = "PreDownLoad";

	public PreDownloadExe(Context context, String id,ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		params.addBodyParameter("action", "download");
		params.addBodyParameter("id", id);
	}
	@Override
	public void handleResult(Object o) {
		if(listener != null){
			// A null body is reported with onEmpty and is not logged, and with no listener nothing
			// is done at all.
			if(o == null){
				listener.onEmpty();
			}else{
			// The Integer body is only logged, for example 1 becomes "1". The listener then gets a
			// new, empty PurchaseList with success false, so the number itself never reaches the
			// caller.
			parseResponse(Integer.toString((Integer) o));
			PurchaseList purchaseList = new PurchaseList();
			purchaseList.setSuccess(false);
			if(listener != null){
				listener.onResult(purchaseList);
			}
			}
		}
	}
	/**
	 * 请求下载失败会调用这里
	 */
	@Override
	public void handleError(Resource resource) {
		
		// For a 402, url holds the response body, as set by onError in start. That body is parsed
		// as the purchase list, and a parse failure is reported as -201 instead.
		if(resource.getId() == 402){
			try {
				String responString = resource.getUrl();
				PurchaseList purchaseList = new PurchaseList(responString);
				purchaseList.setSuccess(true);
				if(listener != null){
					listener.onResult(purchaseList);
				}
			} catch (WrappedException e) {
				Resource err = new Resource();
				err.setId(-201);
				if(listener != null){
					listener.onError(err);
				}
				LogUtil2.logError(TAG, e.getMessage());
			}
		}else if(resource.getId() == 405){
			// 405 is passed on as a new Resource holding only the id, so the title and body from
			// onError are dropped.
			Resource err = new Resource();
			err.setId(405);
			if(listener != null){
				listener.onError(err);
			}
		}
		else{
			// All other ids pass through unchanged, including the -200 no-network resource from
			// start and the -1 connection-failure resource from onError.
			if(listener != null){
				listener.onError(resource);
			}
		}
	}

	@Override
	public void start() {
		if (!NetworkUtils.isNetworkConnected(context)) {
			Resource resource = new Resource();
			resource.setId(-200);
			resource.setTitle(ResponseCode.NO_NETWORK_TIP);
			handleError(resource);
		} else {
			HttpHeaders.logParams(params);
			logParams(params);
			x.http().request(HttpMethod.POST, params,new Callback.CommonCallback<Integer>() {


				@Override
				public void onSuccess(Integer result) {
					handleResult(result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Resource err = new Resource();
					if(ex instanceof HttpException){ // 网络错误
						HttpException exception = (HttpException)ex;
						int code = exception.getCode();
						String msg = exception.getMessage();
						err.setId(code);
						err.setTitle(msg);
						err.setUrl(exception.getResult());   //返回的其实是请求的结果
					}else{
						err.setId(-1);
						err.setTitle(ResponseCode.CONNECT_FAILED_TIP);//这个是链接失败提示
					}
					handleError(err);
				}

				// Cancellation and completion give the listener no callback.
				@Override 
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}
			});
		}
	}	
		@Override
		public Object parseResponse(String reponseString) {
			LogUtil2.logInfo(TAG, reponseString);
			return null;
		}
	
}
