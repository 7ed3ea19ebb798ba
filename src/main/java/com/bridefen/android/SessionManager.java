/*
 * Process-wide singleton that starts the xUtils library with debug output on, configures
 * HttpHeaders and keeps the signed-in user in the "userinfo" SharedPreferences file. It uses the
 * same file and key names as AppConfig's user methods and adds userstatus and token, so both
 * classes read and clear the same stored user.
 */
package com.bridefen.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.models.UserInfo;

import org.xutils.x;

public class SessionManager {

	/**
	 * The holder class is initialized on the first call, so the JVM creates the single instance
	 * then, exactly once.
	 */
	public static final SessionManager getInstance() {
		return InstanceHolder.instance;
	}	
	
	public UserInfo currentUser;

	/**
	 * Hands HttpHeaders only the context, while initSdkWithParams passes the client settings to
	 * HttpHeaders.setConfig explicitly.
	 */
	public void initSdk(Application app, Context applictionContext) {
		x.Ext.init(app);
		x.Ext.setDebug(true);
		HttpHeaders.init(applictionContext);
	}
	public void initSdkWithParams(Application app, Context applictionContext, String clientType, 
			String versionNum, String appCode, String channelCode,
			String lang, String deviceInfo) {
		x.Ext.init(app);
		x.Ext.setDebug(true);
		HttpHeaders.setConfig(applictionContext, clientType, versionNum, appCode, channelCode, lang, deviceInfo);
	}
	/**
	 * Returns currentUser once saveUser has set it; before that each call reads the nine keys into
	 * a new UserInfo.
	 */
	public UserInfo loadUser(Context context) {
		if(currentUser == null) {
			SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			UserInfo ui = new UserInfo();
			ui.setUserId(prefs.getString("userid", null));
			ui.setUserName(prefs.getString("username", null));
			ui.setPassword(prefs.getString("password", null));
			
			ui.setThirdUserId(prefs.getString("tuserid", null));
			ui.setThirdUserName(prefs.getString("tusername", null));
			ui.setThirdType(prefs.getString("ttype", null));			
			ui.setPerUid(prefs.getString("peruid", null));
			ui.setUserStatus(prefs.getString("userstatus", null));
			ui.setToken(prefs.getString("token", null));
			return ui;
		} else
			return currentUser;
	}

	/**
	 * A null getter value passed to putString removes that key instead of storing it.
	 */
	public void saveUser(Context context, UserInfo user) {
		SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("userid", user.getUserId());
		editor.putString("username", user.getUserName());
		editor.putString("password", user.getPassword());
		
		editor.putString("tuserid", user.getThirdUserId());
		editor.putString("tusername", user.getThirdUserName());
		editor.putString("ttype", user.getThirdType());
		editor.putString("peruid", user.getPerUid());
		editor.putString("userstatus", user.getUserStatus());
		editor.putString("token", user.getToken());
		editor.commit();
		currentUser = user;
	}

	/**
	 * Clears HttpHeaders.userId and the in-memory user, then empties the whole "userinfo" file,
	 * including the keys AppConfig reads.
	 */
	public void clearUser(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		HttpHeaders.userId = null;
		currentUser = null;
		editor.clear();
		editor.commit();
	}
	private static class InstanceHolder{
		private static final SessionManager instance = new SessionManager();
	}

}
