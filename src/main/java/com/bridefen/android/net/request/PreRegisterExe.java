/*
 * Sends a preregister action and parses a non-null response into a UserInfo. That UserInfo becomes
 * the saved and current session user before the listener is told. A null response gives onEmpty,
 * and an unparsable one gives an error Resource with id -201. Errors given to handleError reach
 * the listener unchanged.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.SessionManager;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.util.LogUtil2;

import org.xutils.http.HttpMethod;

public class PreRegisterExe extends BaseExecutor {

	public PreRegisterExe(Context context,ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		params.addBodyParameter("action", "preregister");
	}

	@Override
	public void handleResult(Object o) {
		if(listener != null){
			if(o == null){
				listener.onEmpty();
			}else{
		parseResponse((String) o);
		try {
			// If parsing throws here, neither HttpHeaders nor SessionManager has been changed, so
			// the earlier session is kept.
			UserInfo userInfo = new UserInfo((String)o);
			HttpHeaders.userId = userInfo.getUserId();
			userInfo.setUserId(userInfo.getUserId());
			// The user is stored before onResult, so the listener sees it as currentUser.
			SessionManager.getInstance().saveUser(context,userInfo);
			SessionManager.getInstance().currentUser = userInfo;
			listener.onResult(userInfo);
		} catch (WrappedException e) {
			Resource resource = new Resource();
			resource.setId(-201);
			listener.onError(resource);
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
		// This executor uses GET, unlike the others in this package, but it keeps the same
		// body-parameter setup.
		request(HttpMethod.GET, params, context);
	}
	
	@Override
	public Object parseResponse(String responseString) {
		LogUtil2.logInfo("PreRegisterExe", "user info received, length: " + (responseString == null ? 0 : responseString.length()));
		return null;
	}

}
