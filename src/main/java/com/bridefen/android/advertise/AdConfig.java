/*
 * Holds storage-folder names and play-mode codes for ad screens, builds the per-ad cache directory
 * on external storage, and decodes hex-encoded values with a resource key. createAdPath creates
 * each missing directory level in turn, and the path it returns ends in a slash so a file name can
 * be joined to it directly.
 */
package com.bridefen.android.advertise;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.bridefen.android.ad.R;
import com.bridefen.android.util.AesUtil;

import java.io.File;

public class AdConfig {

	public static final String TEXT_DIR = "ad/text";
	public static final String IMAGE_DIR = "ad/image";
	public static final String VIDEO_DIR = "ad/video";
	public static final String GIF_DIR = "ad/gif";

	/**
	 * Play-mode codes that AdLayout.getScreenView compares with AdScreen.getPlay() to choose the
	 * carousel widget; modes 1 and 3 share one widget and differ only in scroll mode.
	 */
	public static final int LAYOUT_TYPE_LEFT_AUTO = 1;
	public static final int LAYOUT_TYPE_THUMBNAIL = 2;
	public static final int LAYOUT_TYPE_LEFT_SCROLL = 3;
	public static final int LAYOUT_TYPE_TOP_AUTO = 4;

	private static final String AD_SUBDIR = "AD/";
	
	public static String createAdPath(Context cxt, String adID) {
		StringBuilder sb = new StringBuilder();
		// The path has the shape external storage + /appdata/<last package segment>/AD/<adID>/,
		// e.g. package a.b.demo and ID 7 give .../appdata/demo/AD/7/; if the package lookup fails,
		// that segment is left out.
		sb.append(Environment.getExternalStorageDirectory() + "/appdata/");
		Log.d("AdConfig", "ad path：" + sb.toString());
		try {
			String packageName = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).packageName;
			String[] packNames = packageName.split("\\.");
			sb.append(packNames[packNames.length-1] + "/");
			Log.d("AdConfig", "ad path：" + sb.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		File dir = null;
		dir = new File(sb.toString());
		if (!dir.exists()) {
			// mkdirs is used here because appdata and the package folder may both be absent; the
			// later levels use mkdir and rely on the parent made just above.
			dir.mkdirs();
		}
		sb.append(AD_SUBDIR);
		dir = new File(sb.toString());
		if (!dir.exists()) {
			dir.mkdir();
		}
		sb.append(adID);
		sb.append("/");
		dir = new File(sb.toString());
		if (!dir.exists()) {
			dir.mkdir();
		}
		return sb.toString();
	}

	/** Hex-decodes the value and XORs it with the ad key. */
	public static String decryptValue(Context cxt, String encryptV){
		// Null and empty input come back unchanged; otherwise the hex-decoded bytes are XORed with
		// the key string's bytes and turned into a String with the platform default charset.
		if(encryptV != null && !"".equals(encryptV)){
			byte[] parseB = AesUtil.xorBytes(AesUtil.hexToBytes(encryptV), cxt.getString(R.string.ad_key_parse).getBytes());
			encryptV = new String(parseB);
			return encryptV;
		}
		return encryptV;
	}

}
