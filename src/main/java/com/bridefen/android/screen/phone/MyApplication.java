/*
 * Sets up process-wide services once, when the application starts. After CommonApplication's own
 * setup it stores itself in a static field. It then configures the session SDK from string
 * resources and device info, and primes display metrics. Last come storage paths, third-party
 * statistics and the sharing SDK, in that order. Other code can reach this object through
 * instance, along with its context and online-service fields.
 */
package com.bridefen.android.screen.phone;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.bridefen.android.ad.R;
import com.bridefen.android.SessionManager;
import com.bridefen.android.analytics.ThirdAdConfig;
import com.bridefen.android.common.DisplayUtil;
import com.bridefen.android.http.HttpHeaders;
import com.bridefen.android.online.service.IOnlineService;
import com.bridefen.android.reader.mainfile.CommonApplication;
import com.bridefen.share.ShareConfig;

public class MyApplication extends CommonApplication {
	public IOnlineService onlineService;	
	public Context appContext;
	public static MyApplication instance;
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Must be assigned before initConfig, which reads every resource and passes the context
    	// through this static field; moved later, initConfig would dereference null.
    	instance = this;
    	appContext = getBaseContext();
    	
    	initConfig();
    	
    	DisplayUtil.getInstance(appContext);
    	// Must run before any getRootPath or getShelfPath call, or those return the default
    	// "/bridefen/" paths.
    	AppStoragePaths.init(appContext);
    	initStatistics();
    	initShare();	
    }
    
    private void initConfig() {
    	// All five values come from string resources, so each build flavour can supply its own
    	// client, version, app, channel and language codes.
    	String client_type = instance.getString(R.string.Client_Type);
    	String version_num = instance.getString(R.string.Version_Num);
    	String app_code = instance.getString(R.string.App_Code);
    	String channel_code = instance.getString(R.string.Channel_Code);
    	String lang = instance.getString(R.string.Lang);
    	String deviceInfo = HttpHeaders.getDeviceInfo(instance);
    	SessionManager.getInstance().initSdkWithParams(instance, appContext, client_type, version_num, app_code, channel_code, lang, deviceInfo);
    }
    
    private void initStatistics(){
        // getInstance can return null here, and statistics setup is then skipped without error.
        ThirdAdConfig config = ThirdAdConfig.getInstance(this);
        if(config != null){
            config.init(this);
        }
    }
	
	private void initShare(){
		//初始化分享sdk
		ShareSDK.initSDK(appContext);
		// ShareConfig is initialised only after ShareSDK.initSDK has run on the same context.
		ShareConfig.init(appContext);
	}
}
