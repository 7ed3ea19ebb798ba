/*
 * POSTs a channelSubscription payment with code, order type, order method and fee, signed with
 * signKey. A non-null response is parsed into a VcPayStatus for the listener. A null response
 * gives onEmpty, a parse failure gives -201, and errors pass through unchanged.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.VcPayStatus;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class VcPayChannelExe extends BaseExecutor {

	/**
	 * fee comes last here but fourth in ReportPayChannelExe, and this version takes no outReceipt.
	 */
	public VcPayChannelExe(Context context,	
			String signKey,
			String code,
			String orderType,
			String orderMehtod,
			float fee,
			ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		params.addBodyParameter("action", "channelSubscription");
		params.addBodyParameter("code", code);
		params.addBodyParameter("ordertype", orderType);
		params.addBodyParameter("ordermethod", orderMehtod);
		// Both fee+"" and Float.toString(fee) produce the same text, for example 6.0f becomes
		// "6.0" in each. So the signed fee matches the fee that is sent.
		params.addBodyParameter("fee", fee+"");
		String orderToken = HttpHeaders.buildCodeSign(signKey, code, Float.toString(fee));
		params.addBodyParameter("ordertoken", orderToken);
	}
	
	@Override
	public void handleResult(Object o) {
		if(listener != null){
			if(o == null){
				if(listener != null){
					listener.onEmpty();
				}
			}else{
			parseResponse((String) o);
		try {
			// VcPayStatus parses the response string. If it throws, the listener gets -201 and no
			// result.
			VcPayStatus vcPayStatus = new VcPayStatus((String)o);
			if(listener != null){
				listener.onResult(vcPayStatus);
			}
		} catch (WrappedException e) {
			Resource resource = new Resource();
			resource.setId(-201);
			if(listener != null){
				listener.onError(resource);
			}
			e.printStackTrace();
			}
			}
			
		}
	}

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

	
	@Override
	public Object parseResponse(String reponseString) {
		LogUtil2.logInfo("VcPayChannelExe", reponseString);
		return null;
	}
}
