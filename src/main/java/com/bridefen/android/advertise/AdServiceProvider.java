package com.bridefen.android.advertise;

import com.bridefen.android.ad.IAdService;

/**
 * 获取广告服务
 */
public interface AdServiceProvider {
	
	/**
	 * 获取广告服务
	 */
	IAdService getAdService();
}
