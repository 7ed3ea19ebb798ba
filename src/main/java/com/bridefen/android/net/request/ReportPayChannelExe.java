/*
 * POSTs a channelSubscription payment report with code, fee, order type, order method and receipt.
 * An ordertoken is built from signKey, code and fee. The raw response goes to the listener
 * unparsed, and errors pass through unchanged. There is no onEmpty path.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Resource;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class ReportPayChannelExe extends BaseExecutor{
	
	public ReportPayChannelExe(Context context,String signKey,float fee,String code,
			String orderType,
			String orderMethod,
			String outReceipt, 
			ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		
		params.addBodyParameter("action", "channelSubscription");
		params.addBodyParameter("code", code);
		// fee+"" gives the float's decimal text, for example 6.0f becomes "6.0". The same text is
		// signed below, so the token matches the fee that is sent.
		params.addBodyParameter("fee", fee+"");
		params.addBodyParameter("ordertype", orderType);
		params.addBodyParameter("ordermethod", orderMethod);
		params.addBodyParameter("outreceipt", outReceipt);
		// signKey is used only to build this token and is not sent as a parameter.
		String orderToken = HttpHeaders.buildCodeSign(signKey, code, fee+"");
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
		LogUtil2.logInfo("ReportPayChannelExe", reponseString);
		return null;
	}
}
