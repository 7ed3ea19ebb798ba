/*
 * Sends a login action by POST and parses a non-null response into a UserInfo. That UserInfo
 * becomes the saved and current session user before the listener is told. A null response gives
 * onEmpty, and an unparsable one gives an error Resource with id -201. Errors given to handleError
 * reach the listener unchanged.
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

public class PreLoginExe extends BaseExecutor{

	public PreLoginExe(Context context,ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		params.addBodyParameter("action", "login");
	}
	
	@Override
	public void handleResult(Object o) {
		if(listener != null){
			if(o == null){
				listener.onEmpty();
			}else{
		parseResponse((String) o);
		try {
			// If this constructor throws, neither HttpHeaders nor SessionManager has been changed
			// yet, so a bad response leaves the previous session in place.
			UserInfo userInfo = new UserInfo((String)o);
			HttpHeaders.userId = userInfo.getUserId();
			userInfo.setUserId(userInfo.getUserId());
			// The user is stored before onResult, so the listener already sees the new
			// currentUser.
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
		request(HttpMethod.POST, params, context);
	}

	@Override
	public Object parseResponse(String reponseString) {
		// Only the length is logged, for example 0 for null, and handleResult ignores the returned
		// value.
		LogUtil2.logInfo("PreLoginExe", "user info received, length: " + (reponseString == null ? 0 : reponseString.length()));
		return null;
	}

}
