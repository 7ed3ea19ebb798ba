/*
 * Reports a download of one id by POSTing the downloadReport action. The raw response object is
 * passed to the listener without parsing. There is no onEmpty path, and errors pass straight
 * through.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.models.Resource;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class ReportDownloadExe extends BaseExecutor{

	
	public ReportDownloadExe(Context context,String id,ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		
		params.addBodyParameter("action", "downloadReport");
		params.addBodyParameter("id", id);
	}
	
	@Override
	public void handleResult(Object responseString) {
		// The cast throws ClassCastException if a non-null result is not a String. Otherwise the
		// same object is handed on as-is.
		parseResponse((String) responseString);
		if(listener != null){
			listener.onResult(responseString);
		}
		
	}
	/**
	 * 请求下载失败会调用这里
	 */
	@Override
	public void handleError(Resource resource) {
		if(listener != null){
			listener.onError(resource);
		}
	}

	@Override
	public void start() {
		request(HttpMethod.POST, params, context);
	}

	
	/**
	 * 输出响应调试信息
	 */
	@Override
	public Object parseResponse(String reponseString) {
		LogUtil2.logInfo("ReportDownload", reponseString);
		return null;
	}

	
}
