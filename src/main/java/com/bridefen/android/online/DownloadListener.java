package com.bridefen.android.online;

import com.bridefen.android.online.models.Turn;

/**
 * What the download state machine (DownloadTask and its states) tells its owner about one
 * download item: id is the item's id.
 */
public interface DownloadListener {
	void onPrepare(int id);

	void onStart(int id);

	void onStop(int id);

	void onComplete(int id);

	void onTurnLoaded(int id, Turn turn);

	void onError(int id, int code, String message);

	void onProgress(int id, int progress);

	/**
	 * Takes no id, so it is not tied to one item.
	 */
	void onFinished();

	/** the text for an error code */
	String getErrorMessage(int code);
}
