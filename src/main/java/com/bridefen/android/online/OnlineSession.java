/*
 * Keeps a process-wide user in a static field and sets up AppConfig once from the login
 * parameters.
 */
package com.bridefen.android.online;

import android.content.Context;

import com.bridefen.android.AppConfig;
import com.bridefen.android.models.UserInfo;

public class OnlineSession {
	public static UserInfo user;
	public static void login(Context context,
		      String packagename,
		      String clientType,
		      String partner,
		      String customername,
		      String imei,
		      String apiurl,
		      int returnType){
		// Only the first call with no AppConfig instance takes effect; later calls change nothing.
		if (AppConfig.instance==null){
		       AppConfig.initializeAndGet(context, packagename, clientType, partner, customername,
		    		   imei, apiurl, returnType);
		}     
	}
}
