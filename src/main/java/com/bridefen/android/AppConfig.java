/*
 * Keeps process-wide client settings in static fields that initialize fills once: app and channel
 * codes, the gateway prefix, client type, a user-agent string and a device description. It also
 * stores the signed-in user in the "userinfo" SharedPreferences file and keeps the last saved
 * UserInfo in memory until clearUser runs. Its path methods build directories on external storage
 * when it is mounted and under the app's data directory otherwise. Only the two "init" preference
 * methods need the singleton instance; the string settings stay null until initialize runs.
 */
package com.bridefen.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bridefen.android.net.AdStatsKeys;
import com.bridefen.android.models.UserInfo;

public class AppConfig {
	public static int timeoutMillis = 30000;
	public static String appCode = null;		//软件代码
	public static String channelCode = null;	//渠道代码
	public static String userAgent = null;	//user agent
	public static String httpPrefix = null;
	public static String deviceInfo = null;		//设备信息
	public static String clientType = null;		//终端类型
	public static int versionNum = 1;			//版本号
	public static final String tempDirName = "temp";
	
	public static final String agentHeader = "x-bridefen-agent";
	public static final String mcpHeader = "x-bridefen-mcp";
	public static final String langHeader = "x-bridefen-lang";
	public static final String appCodeHeader = "x-bridefen-app-code";
	public static final String weiboPlatform = "WEIBO";
	public static final String qqPlatform = "QQ";
	public static final String emptyPlatform = "";
	public static final String renrenPlatform = "RENREN";
	public static final String kaixinPlatform = "KAIXIN001";
	public static final String weixinPlatform = "WEIXIN";
	public static final String emptyPlatform2 = "";
	public static final String facebookPlatform = "FACEBOOK";
	public static final String twitterPlatform = "TWITTER";
	
	public static AppConfig instance;
	
	private AppConfig() {}
	
	/**
	 * Creates the shared instance on first use without running initialize, so if this runs first,
	 * initializeAndGet later finds an instance and skips initialization.
	 */
	public static AppConfig getInstance() {
		if(instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}
	
	public static String defaultSuffix = "";
	
	/**
	 * Initializes only when this call is the one that creates the instance; otherwise it returns
	 * the existing instance and leaves the settings as they are.
	 */
	public static AppConfig initializeAndGet(Context ctx, String webroot, String appCode, 
			String channelCode, String lang, String clientType,
			String clientVersion, int versionNum){
		if(instance == null){
			instance = new AppConfig();
			initialize(ctx, appCode, channelCode, webroot, clientType, clientType, clientVersion, versionNum);
		}
		return instance;
	}
	
	public static boolean initialized = false;
	
	public static void initialize(Context ctx, String appCode, 
			String channelCode, String webroot, String clientType,
			String clientName, String clientVersion, int versionNum) {	
		// The flag turns every call after the first into a no-op, so the first caller's arguments
		// stay in force for the life of the process.
		if(!initialized) {
			//软件代码、渠道代码、网关路径、客户端类型
			AppConfig.appCode = appCode;
			AppConfig.channelCode = channelCode;
			AppConfig.httpPrefix = webroot;
			AppConfig.clientType = clientType;
			
			// Built as brand/model;android/release;client/version, e.g.
			// "BRAND/MODEL;android/9;Reader/2.0" for release 9, client name Reader and version
			// 2.0.
			userAgent = Build.BRAND + "/" + Build.MODEL + ";"
					+ "android" + "/" + Build.VERSION.RELEASE + ";"
					+ clientName + "/" + clientVersion;
			Log.d("Config",": " + userAgent);
			
			AppConfig.versionNum = versionNum;
			
			// The flag is set before the device info is built, so if buildDeviceInfo throws,
			// deviceInfo stays null and later calls do not try again.
			initialized = true;
			deviceInfo = buildDeviceInfo(ctx);
		}
	}
	
	/**
	 * Returns "IMEI,<id>/MAC,<mac>;<height>*<width>"; for example id 123, MAC aa:bb and a screen
	 * 1920 tall and 1080 wide give "IMEI,123/MAC,aa:bb;1920*1080".
	 */
	public static String buildDeviceInfo(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// A null or empty id still keeps the "IMEI," label, so the result has the same shape on
		// every device; the MAC part below follows the same rule.
		if(imei == null || imei.equals(""))
			imei = "IMEI,";
		else
			imei = "IMEI," + imei;
		
		String mac;
		WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		mac = wifi.getConnectionInfo().getMacAddress();
		if(mac == null || mac.equals(""))
			mac = "MAC,";
		else
			mac = "MAC," + mac;
		
		DisplayMetrics dm = new DisplayMetrics();
		// Only an Activity context is measured; any other context leaves the size fields as a new
		// DisplayMetrics holds them.
		if(ctx instanceof Activity){
			((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		}		
		
		return imei + "/" + mac + ";" + dm.heightPixels + "*"+dm.widthPixels;
	}
	
	private static UserInfo cachedUser;
	
	/**
	 * Until saveUser has filled cachedUser, each call builds a new UserInfo from the stored keys,
	 * and absent keys give null fields.
	 */
	public static UserInfo loadUser(Context context) {
		if(cachedUser == null) {
			SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			UserInfo ui = new UserInfo();
			ui.setUserId(prefs.getString("userid", null));
			ui.setUserName(prefs.getString("username", null));
			ui.setPassword(prefs.getString("password", null));
			
			ui.setThirdUserId(prefs.getString("tuserid", null));
			ui.setThirdUserName(prefs.getString("tusername", null));
			ui.setThirdType(prefs.getString("ttype", null));
			
			ui.setPerUid(prefs.getString("peruid", null));
			return ui;
		} else
			return cachedUser;
	}
	/**
	 * commit writes synchronously, and only then does the object become the in-memory copy that
	 * later loadUser calls return.
	 */
	public static void saveUser(Context context, UserInfo user) {
		SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("userid", user.getUserId());
		editor.putString("username", user.getUserName());
		editor.putString("password", user.getPassword());
		
		editor.putString("tuserid", user.getThirdUserId());
		editor.putString("tusername", user.getThirdUserName());
		editor.putString("ttype", user.getThirdType());
		editor.putString("peruid", user.getPerUid());
		
		editor.commit();
		cachedUser = user;
		
	}
	
	/**
	 * Resets the ad statistics identity and the in-memory user, then removes every key in
	 * "userinfo", including the userstatus and token keys SessionManager writes to the same file.
	 */
	public static void clearUser(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		AdStatsKeys.userId = null;
		AdStatsKeys.userName = null;
		AdStatsKeys.token = null;
		cachedUser = null;
		editor.clear();
		editor.commit();
	}
	
	public static String getTempDir(Context context) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); 
		String path="";
		String packageName = context.getPackageName();
		// Keeps the text after the last dot, so "com.example.reader" becomes "reader"; a name with
		// no dot, or one starting with a dot, is kept whole.
		if(packageName.indexOf(".") > 0) 
			packageName = packageName.substring(packageName.lastIndexOf(".") + 1);
		// With storage mounted the path uses the short name, e.g.
		// <external>/bridefen/reader/news/temp.
		if (sdCardExist)
			path = Environment.getExternalStorageDirectory() + "/bridefen/" + packageName + "/news/temp";
		else
			path = "/data/data/" + context.getPackageName() + "/news/temp";
		return path;
	}
	
	/**
	 * Same rules as getTempDir, ending in news/faviate instead of news/temp.
	 */
	public static String getFavoriteDir(Context context) {
		String packageName = context.getPackageName();
		if(packageName.indexOf(".") > 0) 
			packageName = packageName.substring(packageName.lastIndexOf(".") + 1);
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); 
		String path="";
		if (sdCardExist)
			path = Environment.getExternalStorageDirectory() + "/bridefen/" + packageName + "/news/faviate";
		else
			path = "/data/data/" + context.getPackageName() + "/news/faviate";
		return path;
	}
	
	/**
	 * Base directory that the other path methods extend: <external>/bridefen/<short name> or
	 * /data/data/<full package name>.
	 */
	public static String getAppDir(Context context) {
		String packageName = context.getPackageName();
		if(packageName.indexOf(".") > 0) 
			packageName = packageName.substring(packageName.lastIndexOf(".") + 1);
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); 
		String path="";
		if (sdCardExist)
			path = Environment.getExternalStorageDirectory() + "/bridefen/" + packageName + "";
		else
			path = "/data/data/" + context.getPackageName() + "";
		return path;
	}

	public static String getNewsDir(Context context) {
		String packageName = context.getPackageName();
		if(packageName.indexOf(".") > 0) 
			packageName = packageName.substring(packageName.lastIndexOf(".") + 1);
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String path="";
		if (sdCardExist)
			path = Environment.getExternalStorageDirectory() + "/bridefen/" + packageName + "/news";
		else
			path = "/data/data/" + context.getPackageName() + "/news";
		return path;
	}
	
	/**
	 * Reads the "path" flag from the "init" preferences: 0 until markPathInitialized has stored 1.
	 */
	public int getInitPath(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("init",
				Context.MODE_PRIVATE);
		return prefs.getInt("path", 0);
	}

	public void markPathInitialized(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("init",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("path", 1);
		editor.commit();
	}
	public static String refersHeader = "x-bridefen-refers";
}
