/*
 * Both checks read the active network from ConnectivityManager and return false when the service
 * or an active network is absent.
 */
package com.bridefen.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

	/** 有可用网络时返回 true */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// True when a connection is possible, even if it is not yet established.
		return info != null && info.isAvailable();
	}

	/** 网络已连接时返回 true */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Requires the network to be up and able to carry data, which is stricter than
		// isAvailable.
		return info != null && info.isConnected();
	}
}
