/*
 * Callbacks for an ad slot config request: success, failure or an empty result.
 */
package com.bridefen.android.advertise;

/**
 * 广告位配置请求的结果
 */
public interface AdLoadListener {
	void onRequestSuccess();

	void onRequestFail();

	void onRequestNull();
}
