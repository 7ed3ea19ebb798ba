/*
 * POSTs a thirdBind action with a third-party id, username and type, then parses a non-null
 * response into a UserInfo. The three third-party values are also kept in fields and copied onto
 * the UserInfo before it becomes the saved and current session user. A null response gives
 * onEmpty, and a parse failure gives -201 while leaving the session unchanged.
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

public class ThirdBindExe extends BaseExecutor{

	/**
	 * These are kept from the constructor because handleResult copies them onto the parsed user
	 * instead of reading them from the response.
	 */
	private String tid, tusername, ttype;
	
	public ThirdBindExe(Context context, 
			String tid, 
			String tusername,
			String ttype,
			ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.tid = tid;
		this.tusername = tusername;
		this.ttype = ttype;
		
		params.addBodyParameter("action", "thirdBind");
		params.addBodyParameter("tid", tid);
		params.addBodyParameter("tusername", tusername);
		params.addBodyParameter("ttype", ttype);
	}

	@Override
	public void handleResult(Object o) {
		if(listener != null){
			if(o == null){
				listener.onEmpty();
			}else{
		parseResponse((String) o);
		try {
			UserInfo userInfo = new UserInfo((String)o);
			// HttpHeaders gets the server's id before the override below, so it can differ from
			// the saved user's userId. For example, server id u1 and current token t9 give u1 and
			// t9.
			HttpHeaders.userId = userInfo.getUserId();
			//沿用当前用户的sessionToken作为userId
			if (SessionManager.getInstance().currentUser != null && !StringUtil.isEmpty(SessionManager.getInstance().currentUser.getSessionToken())) 
			{
				userInfo.setUserId(SessionManager.getInstance().currentUser.getSessionToken());
			}
			
			// The values sent with the request overwrite whatever the parsed UserInfo holds for
			// these fields.
			userInfo.setTid(tid);
			userInfo.setTusername(tusername);
			userInfo.setTtype(ttype);
			
			SessionManager.getInstance().saveUser(context,userInfo);
			SessionManager.getInstance().currentUser = userInfo;//当前用户为这个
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
		LogUtil2.logInfo("ThridBindExe", "user info received, length: " + (reponseString == null ? 0 : reponseString.length()));
		return null;
	}

}
