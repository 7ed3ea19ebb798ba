package com.bridefen.android.online.loader;

import com.bridefen.android.online.models.Turn;

/** What the ResourceLoader tells the download that runs it. */
public interface ResourceListener {
	/** a page is ready to show */
	void onTurnLoaded(Turn turn);

	/**
	 * Reports a failed load with a numeric code and a message.
	 */
	void onError(int code, String message);

	/** the whole book is in */
	void onComplete();

	/** the layouts of this page are in */
	void onProgress(int pageId);

	void onFinished();
}
