package com.ads.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for the ad SDK's network helper: the device's own IPv4 address (the first one not on
 * loopback, "" when there is none; fetchIp and getIpAddress are one job under two names) and
 * whether a network is connected.
 */
public class NetworkUtil {
	public static String fetchIp() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
					if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			LogUtil.e("NetworkUtil", "fetchIp: " + e);
		}
		return "";
	}

	public static String getIpAddress() {
		return fetchIp();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}
}
