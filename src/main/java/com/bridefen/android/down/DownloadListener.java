/*
 * Download events; DownloadInfo's built-in listener implements them and forwards them to an
 * outside one.
 */
package com.bridefen.android.down;

import java.io.File;

public interface DownloadListener{

	void onStart();

	void onLoading(long total, long current, boolean isDownloading);

	void onSuccess2(File result);

	void onFailure(String strMsg);

	void onCancelled2();
	
}
