/*
 * Status codes and log tags shared by the download states. SUCCESS equals HTTP 200, and ErrorState
 * shows no toast for READY, IN_PROGRESS or ERROR.
 */
package com.bridefen.android.online.download;

import android.util.Log;

public class OnlineConstants {
	public static final String TAG_EXCEPTION = "Online_Exception";
	public static final String TAG_PROGRESS = "Online_Progress";

	public static final int READY = 1;              // 准备阶段
	public static final int IN_PROGRESS = 2 ;       // 下载中
	public static final int SUCCESS = 200;          // 成功
	public static final int ERROR = -200;
	
	public static final void logException(String msg) {
		Log.d(TAG_EXCEPTION, msg);
	}

	public static final void logProgress(String msg) {
		Log.d(TAG_PROGRESS, msg);
	}
}
