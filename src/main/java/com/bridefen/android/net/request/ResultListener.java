/*
 * Three callbacks executors use to report a result, an empty reply or an error Resource.
 */
package com.bridefen.android.net.request;

import com.bridefen.android.models.Resource;

/**
 * Http请求的返回值回调接口
 */
public interface ResultListener {
	public void onResult(Object result);

	public void onEmpty();

	public void onError(Resource resource);
}
