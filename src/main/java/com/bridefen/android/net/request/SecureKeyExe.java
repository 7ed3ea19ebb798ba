/*
 * POSTs a secureKey action for one id and hands the response string to the listener unparsed. A
 * null response gives onEmpty, and errors pass through unchanged. Only the response length is
 * logged.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.models.Resource;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class SecureKeyExe extends BaseExecutor {

	public SecureKeyExe(Context context,String id,ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		params.addBodyParameter("action", "secureKey");
		params.addBodyParameter("id", id);
	}
	@Override
	public void handleResult(Object o) {
		if(listener!= null){
			// With no listener nothing is done. A null response gives onEmpty, and any other
			// result is logged by length and then passed to onResult as received.
			if(o == null){
				if(listener != null){
					listener.onEmpty();
				}
			}else{
		parseResponse((String) o);
		if(listener != null){
			listener.onResult(o);
		}
			}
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

	@Override
	public Object parseResponse(String reponseString) {
		String tag = "SecureKeyExe";
		//不输出密钥内容
		LogUtil2.logInfo(tag, "secure key received, length: " + (reponseString == null ? 0 : reponseString.length()));
		return null;
	}

}
