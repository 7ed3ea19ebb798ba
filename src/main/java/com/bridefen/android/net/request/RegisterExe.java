/*
 * Registers an account by POSTing username, password, email and mobile, then parses a non-null
 * response into a UserInfo. That UserInfo becomes the saved and current session user before the
 * listener is told. The saved user carries the password given here and may take its userId from
 * the session token of the user who was current before. A null response gives onEmpty, and a parse
 * failure gives -201.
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

public class RegisterExe extends BaseExecutor {

	/**
	 * Held so that handleResult can copy the password onto the UserInfo it saves. It is also sent
	 * in the request body.
	 */
	private String password; //保存这里的password
	public RegisterExe(Context context, 
			String username, 
			String password,
			String email,
			String mobile, ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.password = password;
		
		params.addBodyParameter("action", "register");
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		params.addBodyParameter("email", email);
		params.addBodyParameter("mobile", mobile);
	}

	@Override
	public void handleResult(Object o) {
		if(listener != null){
			if(o == null){
				listener.onEmpty();
			}else{//有返回值
		parseResponse((String) o);
		try {
			UserInfo userInfo = new UserInfo((String)o);	
			// HttpHeaders gets the server's user id before the override below, so the two can
			// differ. For example, server id u1 with a current session token t9 leaves
			// HttpHeaders.userId as u1 and the saved user's userId as t9.
			HttpHeaders.userId = userInfo.getUserId();
			//沿用当前用户的sessionToken作为userId
			if (SessionManager.getInstance().currentUser != null && !StringUtil.isEmpty(SessionManager.getInstance().currentUser.getSessionToken())) {
				userInfo.setUserId(SessionManager.getInstance().currentUser.getSessionToken());
				}
			userInfo.setPassword(password);
			// Saving happens before onResult, so the listener sees the new currentUser. A parse
			// failure above skips all of this and leaves the old session unchanged.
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
		LogUtil2.logInfo("RegisterExe", "user info received, length: " + (reponseString == null ? 0 : reponseString.length()));
		return null;
	}

}
