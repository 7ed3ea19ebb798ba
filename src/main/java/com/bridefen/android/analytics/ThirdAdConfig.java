/*
 * Reads boolean flags from string resources to decide whether third-party stats are on and which
 * providers are active. getInstance hands out a lazily built singleton only when
 * is_open_third_stats parses as true. init then sets the static umengEnabled and baiduEnabled
 * flags that ThirdAdDispatcher reads, and runs each provider's setup, so init must run before any
 * events are dispatched.
 */
package com.bridefen.android.analytics;

import android.content.Context;
import android.util.Log;

import com.bridefen.android.ad.R;

/**
 * 第三方广告统计配置 
 * 
 */
public class ThirdAdConfig {

    private static final String TAG = "ThirdAdConfig";
    
    private static final boolean enabled = true;

    /**
     * Static and read by ThirdAdDispatcher; both stay false until init runs.
     */
    public static boolean umengEnabled = false;
    public static boolean baiduEnabled = false;

    public ThirdAdConfig() {
        Log.d(TAG, "Third ad instance ... ");
    }

    /**
     * Boolean.parseBoolean accepts "true" in any letter case; any other text gives null, so
     * callers must null-check the result.
     */
    public static ThirdAdConfig getInstance(Context context) {

    	String isThirdAd = context.getString(R.string.is_open_third_stats);
        if(!Boolean.parseBoolean(isThirdAd)) {
        	return null;
        }
        
        return InstanceHolder.instance;
    }

    public void init(Context context) {
    	String isThirdAdUmeng = context.getString(R.string.is_open_third_umeng);
    	String isThirdAdBaidu = context.getString(R.string.is_open_third_baidu);
    	umengEnabled = Boolean.parseBoolean(isThirdAdUmeng);
    	baiduEnabled = Boolean.parseBoolean(isThirdAdBaidu);
    	
        initUmeng(context);
        initBaidu(context);
    }

    private void initUmeng(Context context) {
        if (!umengEnabled) return;

        // Runs only when the Umeng flag is set; passes two fixed flags, then the umeng_appkey and
        // umeng_channel resources, to these calls.
        com.c.a.c.e(true);
        com.c.a.c.d(false);
        com.c.a.a_2.a(context.getString(R.string.umeng_appkey));
        com.c.a.a_2.b(context.getString(R.string.umeng_channel));
    }

    private void initBaidu(Context context) {
        if (!baiduEnabled) return;
        // 百度统计暂未做任何初始化
    }
    
    /**
     * The holder defers creating the instance until first access, and class initialization makes
     * that creation happen once.
     */
    private static class InstanceHolder {
        private static ThirdAdConfig instance = new ThirdAdConfig();
    }
    
    /**
     * 判断是否开启天彩统计
     * @param context
     * @return
     */
    public static boolean isTiancaiEnabled(Context context) {
    	
    	// Only an exact lowercase "true" enables this, unlike the case-insensitive parseBoolean
    	// used for the other flags.
    	String isTiancaiStats = context.getResources().getString(R.string.ad_is_open_third_tiancai);
    	if("true".equals(isTiancaiStats)) {
    		return true;
    	}
    	
    	return false;
    }
    
}
