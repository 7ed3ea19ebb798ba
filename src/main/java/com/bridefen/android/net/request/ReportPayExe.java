/*
 * POSTs a download action for one id with payment details: fee, order type, order method and
 * receipt. An ordertoken is built from signKey, id and fee. The raw response goes to the listener
 * unparsed, and errors pass through unchanged. There is no onEmpty path.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Resource;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class ReportPayExe extends BaseExecutor {

	public ReportPayExe(Context context,String signKey, String id,String fee,
			String orderType,
			String orderMethod,
			String outReceipt, 
			ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		params.addBodyParameter("action", "download");
		params.addBodyParameter("id", id);
		// fee comes in already as a string and is both sent and signed with that exact text, so no
		// float formatting takes place here.
		params.addBodyParameter("fee", fee);
		params.addBodyParameter("ordertype", orderType);
		params.addBodyParameter("ordermethod", orderMethod);
		params.addBodyParameter("outreceipt", outReceipt);
		// The token is built with buildContentSign over the item id, whereas the channel executors
		// use buildCodeSign over a code.
		String orderToken = HttpHeaders.buildContentSign(signKey, id, fee);
		params.addBodyParameter("ordertoken", orderToken);
	}
	@Override
	public void handleResult(Object o) {
		parseResponse((String) o);
		if(listener != null){
			listener.onResult(o);
		}
	}
	/**
	 * 请求失败会调用这里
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
		LogUtil2.logInfo("ReportPayExe", reponseString);
		return null;
	}
}
