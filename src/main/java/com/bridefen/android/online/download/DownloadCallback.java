/*
 * Callback for one file download: success, or an error with its HTTP code and text.
 */
package com.bridefen.android.online.download;

/**
 * 下载中都会返回信号
 *
 */
public interface DownloadCallback {
	void onSuccess();

	void onError(int httpcode, String string);
}
