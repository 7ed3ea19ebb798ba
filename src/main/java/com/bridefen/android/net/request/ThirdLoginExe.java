/*
 * POSTs a thirdLogin action with a third-party id and type, then parses a non-null response into a
 * UserInfo. The id, type and username are copied onto that UserInfo, which becomes the saved and
 * current session user. Its userId may be replaced by the session token of the previous current
 * user. A null response gives onEmpty, and a parse failure gives -201 while leaving the session
 * unchanged.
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

public class ThirdLoginExe extends BaseExecutor {

	private String tid, ttype, tusername;
	
	/**
	 * The parameter order is tid, ttype, tusername, while ThirdBindExe takes tid, tusername,
	 * ttype, so callers must keep the two apart.
	 */
	public ThirdLoginExe(Context context,
			String tid, 
			String ttype,
			String tusername,
			ResultListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		this.tid = tid;
		this.ttype = ttype;
		this.tusername = tusername;
		
		// Only tid and ttype are sent. tusername is never sent to the server and is only applied
		// locally in handleResult.
		params.addBodyParameter("action", "thirdLogin");
		params.addBodyParameter("tid", tid);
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
			// This is set before the session-token override, so HttpHeaders.userId keeps the
			// server id even when the saved userId changes.
			HttpHeaders.userId = userInfo.getUserId();
			//沿用当前用户的sessionToken作为userId
			if (SessionManager.getInstance().currentUser != null && !StringUtil.isEmpty(SessionManager.getInstance().currentUser.getSessionToken())) 
			{
				userInfo.setUserId(SessionManager.getInstance().currentUser.getSessionToken());
				
			}
			userInfo.setTid(tid);
			userInfo.setTtype(ttype);
			// The third-party values come from the constructor and overwrite anything parsed from
			// the response.
			userInfo.setTusername(tusername);
			SessionManager.getInstance().saveUser(context,userInfo);//保存用户信息
			SessionManager.getInstance().currentUser = userInfo;//改变成当前的userInfo信息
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
		LogUtil2.logInfo("ThridLoginExe", "user info received, length: " + (reponseString == null ? 0 : reponseString.length()));
		return null;
	}

}
