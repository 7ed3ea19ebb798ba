/*
 * Switches to another account by POSTing switchID with a username and password, then parses a
 * non-null response into a UserInfo. That UserInfo becomes the saved and current session user. The
 * saved user carries the password given here, and its userId may be replaced by the session token
 * of the user who was current before. A null response gives onEmpty, and a parse failure gives
 * -201 while leaving the session unchanged.
 */
package com.bridefen.android.net.request;

import android.content.Context;

import com.bridefen.android.SessionManager;
import com.bridefen.android.exception.WrappedException;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.UserInfo;
import com.bridefen.android.util.LogUtil2;
import com.bridefen.android.util.StringUtil;

import org.xutils.http.HttpMethod;

public class SwitchUserExe extends BaseExecutor {
	
	/**
	 * Held so that handleResult can put the password on the saved UserInfo.
	 */
	private String password;
	
	public SwitchUserExe(Context context, 
			String username, 
			String password,
			ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.password = password;//保存起来
		
		params.addBodyParameter("action", "switchID");
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
	}

	@Override
	public void handleResult(Object o) {
		if(listener !=null){
			if(o == null){
				listener.onEmpty();
			}else{
		parseResponse((String) o);
		try {
			UserInfo userInfo = new UserInfo((String)o);
			// This id is taken before the override below, so HttpHeaders.userId keeps the server
			// id even when the saved user's userId becomes the earlier session token.
			HttpHeaders.userId = userInfo.getUserId(); //保存这个userId
			//沿用当前用户的sessionToken作为userId
			if (SessionManager.getInstance().currentUser != null && !StringUtil.isEmpty(SessionManager.getInstance().currentUser.getSessionToken())) {
				userInfo.setUserId(SessionManager.getInstance().currentUser.getSessionToken());
				}
			// The password is set before saveUser so that it is part of what gets saved, and
			// saving happens before onResult so the listener sees the new currentUser.
			userInfo.setPassword(password);
			SessionManager.getInstance().saveUser(context,userInfo);//保存用户信息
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
		LogUtil2.logInfo("SwitchUserExe", "user info received, length: " + (reponseString == null ? 0 : reponseString.length()));
		return null;
	}

}
